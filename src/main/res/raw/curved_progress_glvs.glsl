// Unit square centred on the origin; the fragment shader cuts the arc out of it.
uniform mat4 uMVPMatrix;
attribute vec4 aPosition;
varying vec2 vPosition;

void main() {
    gl_Position = uMVPMatrix * aPosition;
    vPosition = aPosition.xy;
}
