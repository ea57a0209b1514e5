#extension GL_OES_EGL_image_external : require
// Camera frame from the external (OES) texture, opaque, dimmed by uAlpha (premultiplied).
precision mediump float;
uniform samplerExternalOES sTexture;
uniform float uAlpha;
varying vec2 vTextureCoord;

void main() {
    gl_FragColor = vec4(texture2D(sTexture, vTextureCoord).rgb, 1.0) * uAlpha;
}
