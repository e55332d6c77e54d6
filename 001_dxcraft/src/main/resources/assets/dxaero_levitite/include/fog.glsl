// Linear fog from start to end distance.
vec4 dx_fog(vec4 colour, float dist, float start, float end, vec4 fogColour) {
    if (dist <= start) {
        return colour;
    }
    float amount = dist < end ? smoothstep(start, end, dist) : 1.0;
    return vec4(mix(colour.rgb, fogColour.rgb, amount * fogColour.a), colour.a);
}
