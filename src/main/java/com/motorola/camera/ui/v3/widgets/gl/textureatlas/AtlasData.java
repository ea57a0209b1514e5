/*
 * Holds one sprite's placement in a texture atlas: its pixel frame, trim data, untrimmed size, and
 * the frame as 0..1 texture coordinates computed once in the constructor.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The atlas meta data
 */
public class AtlasData {
    private static final String NINE = ".9";
    public String mFileName;
    public Rect mFrame;
    public boolean mTrimmed;
    public Rect mSpriteSourceSize;
    public Point mSourceSize;
    public RectF mFrameRel;
    public boolean mNinePatch;

    AtlasData() {
    }

    AtlasData(final String fileName, final Rect frame, final boolean trimmed,
            Rect spriteSourceSize, Point sourceSize, final Point textureSize) {
        mFileName = fileName;
        mFrame = frame;
        mTrimmed = trimmed;
        mSpriteSourceSize = spriteSourceSize;
        mSourceSize = sourceSize;

        // The assignment sets and tests the nine-patch flag at once, and the rects and point
        // passed in are changed in place. Example: frame (10,10,42,42) becomes (11,11,41,41), and
        // a 32x32 source size becomes 30x30.
        if (mNinePatch = mFileName.endsWith(NINE)) {
            //strip border for nine patches from frame
            mFrame.inset(1, 1);
            mSpriteSourceSize.inset(1, 1);
            mSourceSize.set(mSourceSize.x - 2, mSourceSize.y - 2);
        }

        // Dividing by the atlas size gives texture coordinates. Example: in a 256x256 atlas the
        // inset frame above gives left 11/256 = 0.043 and right 41/256 = 0.160.
        mFrameRel = new RectF(
                (float)mFrame.left/textureSize.x,
                (float)mFrame.top/textureSize.y,
                (float)mFrame.right/textureSize.x,
                (float)mFrame.bottom/textureSize.y);
    }

    @Override
    public String toString() {
        return "AtlasData{" +
                "mFileName='" + mFileName + '\'' +
                ", mFrame=" + mFrame +
                ", mTrimmed=" + mTrimmed +
                ", mSpriteSourceSize=" + mSpriteSourceSize +
                ", mSourceSize=" + mSourceSize +
                ", mFrameRel=" + mFrameRel +
                ", mNinePatch=" + mNinePatch +
                '}';
    }
}
