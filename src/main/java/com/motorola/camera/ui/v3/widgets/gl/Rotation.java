package com.motorola.camera.ui.v3.widgets.gl;

/**
 * A rotation of mRot degrees about the axis (mX, mY, mZ), as Matrix.rotateM takes it. Equality
 * is by value, so a texture rebuilds its matrix only when a rotation really changes.
 */
public class Rotation {
    public float mRot;
    public float mX;
    public float mY;
    public float mZ;

    /**
     * No rotation, about the z axis. The axis is not zero, so applying it never yields NaN.
     */
    public Rotation() {
        this(0f, 0f, 0f, 1f);
    }

    public Rotation(float rot, float x, float y, float z) {
        mRot = rot;
        mX = x;
        mY = y;
        mZ = z;
    }

    public Rotation(Rotation other) {
        this(other.mRot, other.mX, other.mY, other.mZ);
    }

    public void set(Rotation other) {
        mRot = other.mRot;
        mX = other.mX;
        mY = other.mY;
        mZ = other.mZ;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Rotation)) {
            return false;
        }
        Rotation other = (Rotation) o;
        return mRot == other.mRot && mX == other.mX && mY == other.mY && mZ == other.mZ;
    }

    @Override
    public int hashCode() {
        int result = bits(mRot);
        result = 31 * result + bits(mX);
        result = 31 * result + bits(mY);
        result = 31 * result + bits(mZ);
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
        return "Rotation(" + mRot + " deg about " + mX + ", " + mY + ", " + mZ + ")";
    }
}
