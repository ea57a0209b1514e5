/*
 * Plain mutable holder of four int values, with public fields and a getter/setter pair for each.
 * No range checks are made, so any int, including a negative one, is stored as given.
 */
package com.motorola.camera.device;

/**
 * Face beauty related data
 */
public class FaceBeauty {
    public int mAge;
    public int mSex;
    public int mSmileDegree;
    public int mOrientation;

    public int getmAge() {
        return mAge;
    }
    public void setmAge(int mAge) {
        this.mAge = mAge;
    }
    public int getmOrientation() {
        return mOrientation;
    }
    public void setmOrientation(int mOrientation) {
        this.mOrientation = mOrientation;
    }
    public int getmSex() {
        return mSex;
    }
    public void setmSex(int mSex) {
        this.mSex = mSex;
    }
    public int getmSmileDegree() {
        return mSmileDegree;
    }
    public void setmSmileDegree(int mSmileDegree) {
        this.mSmileDegree = mSmileDegree;
    }


}
