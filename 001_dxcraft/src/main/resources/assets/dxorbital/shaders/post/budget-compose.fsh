#version 330
#extension GL_ARB_separate_shader_objects : require
// Adds what the effect changed at the work size onto the full-size world, where the depths agree.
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
uniform sampler2D BudgetScene;
uniform sampler2D BudgetDepth;
uniform sampler2D BudgetBase;
uniform sampler2D BudgetEffect;
uniform sampler2D BudgetLowDepth;
layout(location=0) in vec2 uv;
layout(location=0) out vec4 colour;
void main() {
    vec4 scene = texture(BudgetScene, uv);
    float agree = abs(texture(BudgetDepth, uv).r - texture(BudgetLowDepth, uv).r) < 4.0 * frame.size.w ? 1.0 : 0.0;
    colour = vec4(scene.rgb + agree * (texture(BudgetEffect, uv).rgb - texture(BudgetBase, uv).rgb), scene.a);
}
