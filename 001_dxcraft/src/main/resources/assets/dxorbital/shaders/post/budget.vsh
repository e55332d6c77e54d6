#version 330
#extension GL_ARB_separate_shader_objects : require
// Full-screen triangle from gl_VertexID: no vertex buffer.
layout(location=0) out vec2 uv;
void main() {
    vec2 p = vec2(float((gl_VertexID << 1) & 2), float(gl_VertexID & 2));
    uv = p;
    gl_Position = vec4(p * 2.0 - 1.0, 0.0, 1.0);
}
