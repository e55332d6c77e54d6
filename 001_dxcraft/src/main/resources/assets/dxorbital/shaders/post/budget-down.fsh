#version 330
#extension GL_ARB_separate_shader_objects : require
// Reduces the world colour and depth to the work size.
uniform sampler2D BudgetScene;
uniform sampler2D BudgetDepth;
layout(location=0) in vec2 uv;
layout(location=0) out vec4 colour;
void main() {
    colour = texture(BudgetScene, uv);
    gl_FragDepth = texture(BudgetDepth, uv).r;
}
