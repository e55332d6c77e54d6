#version 330
#extension GL_ARB_separate_shader_objects : require
// Orbital pass pass_volcano_false, join stage: the half-resolution result at the work size.
uniform sampler2D _group_0_binding_6_fs;
layout(location=0) in vec2 uv;
layout(location=0) out vec4 colour;
void main() {
    colour = texture(_group_0_binding_6_fs, uv);
}
