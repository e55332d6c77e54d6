// Levitite vertex stage: places each vertex relative to the camera (or, on a sub-level, to its
// rotation point) and hands the quad's corners on to tessellation.
in vec3 Position;
in vec4 Color;
in vec2 UV0;
in ivec2 UV2;
in vec3 Normal;

uniform vec3 ChunkOffset;

out vec3 vPosition;
out vec4 vColor;
out vec2 vUV0;
out vec2 vUV2;
out vec3 vNormal;

void main() {
    vPosition = Position + ChunkOffset;
    vColor = Color;
    vUV0 = UV0;
    vUV2 = vec2(UV2);
    vNormal = Normal;
}
