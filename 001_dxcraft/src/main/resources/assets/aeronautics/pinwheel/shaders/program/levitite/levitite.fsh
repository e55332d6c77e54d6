// Levitite fragment stage: block texture and colour under the lightmap, a shimmer from the noise
// texture, face shade on sub-levels, fainter ghost layers behind the scene, then fog.
#include veil:fog

uniform sampler2D Sampler0;
uniform sampler2D Noise;
uniform sampler2D Sampler2;
uniform sampler2D DiffuseDepthSampler;
uniform mat3 NormalMat;
uniform vec4 ColorModulator;
uniform vec2 ScreenSize;
uniform float time;
uniform int layerIndex;
uniform float VeilBlockFaceBrightness[6];
uniform float SableEnableNormalLighting;
uniform float SableSkyLightScale;
uniform int FogShape;
uniform float FogStart;
uniform float FogEnd;
uniform vec4 FogColor;

in vec4 fColor;
in vec2 fUV0;
in vec2 fUV2;
in vec3 fNormal;
in float fDistance;

out vec4 fragColor;

void main() {
    vec4 colour = texture(Sampler0, fUV0) * fColor * ColorModulator;
    if (colour.a < 0.1) {
        discard;
    }
    vec2 light = clamp(vec2(fUV2.x, fUV2.y * SableSkyLightScale) / 256.0, vec2(0.5 / 16.0), vec2(15.5 / 16.0));
    colour.rgb *= texture(Sampler2, light).rgb;
    if (SableEnableNormalLighting > 0.5) {
        vec3 n = fNormal;
        vec3 a = abs(n);
        int face = a.y >= a.x && a.y >= a.z ? (n.y < 0.0 ? 0 : 1) : a.z >= a.x ? (n.z < 0.0 ? 2 : 3) : (n.x < 0.0 ? 4 : 5);
        colour.rgb *= VeilBlockFaceBrightness[face];
    }
    colour.rgb *= 0.85 + 0.3 * texture(Noise, fUV0 * 4.0 + vec2(time * 0.002)).r;
    if (layerIndex != 0) {
        float scene = texture(DiffuseDepthSampler, gl_FragCoord.xy / ScreenSize).r;
        colour.a *= gl_FragCoord.z > scene ? 0.15 : 0.35;
    }
    fragColor = dx_fog(colour, fDistance, FogStart, FogEnd, FogColor);
}
