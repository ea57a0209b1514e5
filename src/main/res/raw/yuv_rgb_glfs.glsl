// NV21 frame: Y in a LUMINANCE texture, the interleaved V,U pairs at half size in a
// LUMINANCE_ALPHA texture (V in the luminance, U in the alpha). Full-range BT.601 to RGB, opaque.
precision mediump float;
uniform sampler2D sTextureY;
uniform sampler2D sTextureUV;
varying vec2 vTextureCoord;

void main() {
    float y = texture2D(sTextureY, vTextureCoord).r;
    vec4 vu = texture2D(sTextureUV, vTextureCoord);
    float v = vu.r - 0.5;
    float u = vu.a - 0.5;
    vec3 rgb = vec3(y + 1.402 * v,
                    y - 0.344136 * u - 0.714136 * v,
                    y + 1.772 * u);
    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), 1.0);
}
