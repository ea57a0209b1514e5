// uColor fading out in one direction. uInvert flips an axis (1 - p); a straight direction takes
// the axis picked by uFactor, a diagonal one (uDiagonal 1) the product of both axes. UP is
// strongest at the bottom and fades upwards. Premultiplied output (blend ONE,
// ONE_MINUS_SRC_ALPHA).
precision mediump float;
uniform float uOpacity;
uniform vec4 uColor;
uniform float uDiagonal;
uniform vec2 uInvert;
uniform vec2 uFactor;
varying vec2 vPosition;

void main() {
    vec2 p = mix(vPosition, vec2(1.0) - vPosition, uInvert);
    float strength = (uDiagonal > 0.5) ? p.x * p.y : dot(p, uFactor);
    float alpha = uColor.a * clamp(strength, 0.0, 1.0) * uOpacity;
    gl_FragColor = vec4(uColor.rgb * alpha, alpha);
}
