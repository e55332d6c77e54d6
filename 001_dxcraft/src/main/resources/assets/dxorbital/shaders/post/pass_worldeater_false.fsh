#version 330
#extension GL_ARB_separate_shader_objects : require
// Orbital pass pass_worldeater_false: the reduced scene under the strike's flash.
// The 592-byte std140 block OriginalStrikeRenderer writes each frame.
layout(std140) uniform Frame_block_0Fragment {
    mat4 view;
    mat4 projection;
    mat4 inverseView;
    mat4 inverseProjection;
    vec4 camera;
    vec4 size;
    vec4 time;
    vec4 sun;
    vec4 sky;
    vec4 horizon;
    vec4 misc;
    vec4 params[4];
    vec4 cameraRemainder;
    mat4 previousView;
    mat4 previousProjection;
    vec4 previousCamera;
} frame;
uniform sampler2D _group_0_binding_0_fs;
uniform sampler2D _group_0_binding_1_fs;
layout(location=0) in vec2 uv;
layout(location=0) out vec4 colour;
// The scene, lifted toward the sky colour by the strike's first parameter (0 to 1).
vec3 strike(vec3 scene) {
    return mix(scene, frame.sky.rgb, clamp(frame.params[0].x, 0.0, 1.0));
}
void main() {
    colour = vec4(strike(texture(_group_0_binding_0_fs, uv).rgb), 1.0);
}
