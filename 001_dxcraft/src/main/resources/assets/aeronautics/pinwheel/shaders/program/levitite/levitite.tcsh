// Levitite control stage: each quad is one 4-vertex patch, split more finely near the camera.
layout(vertices = 4) out;

in vec3 vPosition[];
in vec4 vColor[];
in vec2 vUV0[];
in vec2 vUV2[];
in vec3 vNormal[];

out vec3 tPosition[];
out vec4 tColor[];
out vec2 tUV0[];
out vec2 tUV2[];
out vec3 tNormal[];

void main() {
    tPosition[gl_InvocationID] = vPosition[gl_InvocationID];
    tColor[gl_InvocationID] = vColor[gl_InvocationID];
    tUV0[gl_InvocationID] = vUV0[gl_InvocationID];
    tUV2[gl_InvocationID] = vUV2[gl_InvocationID];
    tNormal[gl_InvocationID] = vNormal[gl_InvocationID];
    if (gl_InvocationID == 0) {
        vec3 centre = (vPosition[0] + vPosition[1] + vPosition[2] + vPosition[3]) * 0.25;
        float level = clamp(32.0 / (1.0 + length(centre)), 1.0, 4.0);
        gl_TessLevelOuter[0] = level;
        gl_TessLevelOuter[1] = level;
        gl_TessLevelOuter[2] = level;
        gl_TessLevelOuter[3] = level;
        gl_TessLevelInner[0] = level;
        gl_TessLevelInner[1] = level;
    }
}
