// Shared by frame_1 and frame_2: the interpolated colour faded by uOpacity. Straight alpha
// (blend SRC_ALPHA, ONE_MINUS_SRC_ALPHA).
precision mediump float;
uniform float uOpacity;
varying vec4 vColor;

void main() {
    gl_FragColor = vec4(vColor.rgb, vColor.a * uOpacity);
}
