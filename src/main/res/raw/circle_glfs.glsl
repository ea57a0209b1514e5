// Filled circle of radius uRadius, or the sector from uAngles.x to uAngles.y (degrees,
// counter-clockwise from +x). The sector may wrap: (270, 90) is the right half. Straight alpha
// (blend SRC_ALPHA, ONE_MINUS_SRC_ALPHA).
precision mediump float;
uniform float uOpacity;
uniform float uRadius;
uniform vec2 uAngles;
varying vec2 vPosition;
varying vec4 vColor;

void main() {
    if (length(vPosition) > uRadius) {
        discard;
    }
    float span = uAngles.y - uAngles.x;
    if (abs(span) < 360.0) {
        float angle = mod(degrees(atan(vPosition.y, vPosition.x)) - uAngles.x, 360.0);
        if (angle > mod(span, 360.0)) {
            discard;
        }
    }
    gl_FragColor = vec4(vColor.rgb, vColor.a * uOpacity);
}
