// Bitmap, atlas sprite or off-screen texture. Texels are premultiplied (blend ONE,
// ONE_MINUS_SRC_ALPHA), so the output is premultiplied as well.
// uMask 1: the sprite's alpha only masks the colour uColorBg (e.g. the tinted front flash);
//   with uColorChange 1 as well, the sprite keeps its shading and is tinted to uColorBg
//   (the mode icons). uColorChange alone changes nothing.
// uMask 0: the sprite is drawn over uColorBg (0 when the texture has no background colour).
// Atlas coordinates need more than mediump on the larger atlases where highp is available.
#ifdef GL_FRAGMENT_PRECISION_HIGH
precision highp float;
#else
precision mediump float;
#endif
uniform sampler2D sTexture;
uniform float uOpacity;
uniform int uMask;
uniform int uColorChange;
uniform vec4 uColorBg;
varying vec2 vTextureCoord;

void main() {
    vec4 texel = texture2D(sTexture, vTextureCoord);
    vec4 background = vec4(uColorBg.rgb * uColorBg.a, uColorBg.a);
    vec4 color;
    if (uMask == 1) {
        if (uColorChange == 1) {
            color = vec4(texel.rgb * background.rgb, texel.a * background.a);
        } else {
            color = background * texel.a;
        }
    } else {
        color = texel + background * (1.0 - texel.a);
    }
    gl_FragColor = color * uOpacity;
}
