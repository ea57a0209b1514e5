// Ring between the radii uRadii.x and uRadii.y, over the angles uAngles.x to uAngles.y (degrees,
// counter-clockwise from +x). The part from the start angle up to the fraction uFactor of the
// arc is uColorFg, the rest uColorBg. Straight alpha (blend SRC_ALPHA, ONE_MINUS_SRC_ALPHA).
precision mediump float;
uniform float uOpacity;
uniform vec4 uColorFg;
uniform vec4 uColorBg;
uniform vec2 uRadii;
uniform vec2 uAngles;
uniform float uFactor;
varying vec2 vPosition;

void main() {
    float radius = length(vPosition);
    if (radius < uRadii.x || radius > uRadii.y) {
        discard;
    }
    float span = uAngles.y - uAngles.x;
    float angle = mod(degrees(atan(vPosition.y, vPosition.x)) - uAngles.x, 360.0);
    if (angle > span) {
        discard;
    }
    vec4 color = (angle / span <= uFactor) ? uColorFg : uColorBg;
    gl_FragColor = vec4(color.rgb, color.a * uOpacity);
}
