package com.motorola.camera.ui.v3.widgets.gl;

/**
 * Mutable 3D vector of floats. Every mutator changes this vector in place. Equality is by value,
 * so a texture slot can tell whether a new translation or scale really differs from the old one.
 */
public class Vector3F {
    public float x;
    public float y;
    public float z;

    public Vector3F() {
        this(0f, 0f, 0f);
    }

    public Vector3F(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3F(Vector3F other) {
        this(other.x, other.y, other.z);
    }

    public void set(Vector3F other) {
        set(other.x, other.y, other.z);
    }

    public void set(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void add(Vector3F other) {
        add(other.x, other.y, other.z);
    }

    public void add(float dx, float dy, float dz) {
        x += dx;
        y += dy;
        z += dz;
    }

    public void subtract(Vector3F other) {
        x -= other.x;
        y -= other.y;
        z -= other.z;
    }

    /**
     * Scales every component by the same factor.
     */
    public void multiply(float factor) {
        x *= factor;
        y *= factor;
        z *= factor;
    }

    /**
     * Multiplies component by component, e.g. (-1, 1, 1) mirrors x.
     */
    public void multiply(Vector3F other) {
        x *= other.x;
        y *= other.y;
        z *= other.z;
    }

    /**
     * Scales this vector to length 1. The zero vector stays zero rather than turning into NaN.
     */
    public void normalize() {
        float length = length();
        if (length > 0f) {
            x /= length;
            y /= length;
            z /= length;
        }
    }

    public float length() {
        return (float) Math.sqrt(length2());
    }

    /**
     * @return the squared length, which avoids the square root.
     */
    public float length2() {
        return x * x + y * y + z * z;
    }

    /**
     * @return the Euclidean distance between this point and the other.
     */
    public float distance(Vector3F other) {
        float dx = x - other.x;
        float dy = y - other.y;
        float dz = z - other.z;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Vector3F)) {
            return false;
        }
        Vector3F other = (Vector3F) o;
        // == on floats: 0 and -0 are equal, so a negated zero is not a change.
        return x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        int result = bits(x);
        result = 31 * result + bits(y);
        result = 31 * result + bits(z);
        return result;
    }

    /**
     * 0 and -0 hash alike, to agree with equals.
     */
    private static int bits(float value) {
        return value == 0f ? 0 : Float.floatToIntBits(value);
    }

    @Override
    public String toString() {
        return "Vector3F(" + x + ", " + y + ", " + z + ")";
    }
}
