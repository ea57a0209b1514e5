// Lines and outlines in one colour (uColor).
uniform mat4 uMVPMatrix;
uniform vec4 uColor;
attribute vec4 aPosition;
varying vec4 vColor;

void main() {
    gl_Position = uMVPMatrix * aPosition;
    vColor = uColor;
}
