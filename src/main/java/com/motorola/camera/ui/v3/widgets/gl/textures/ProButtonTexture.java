/*
 * Draws a clickable button with an icon on top and a lower element beneath it. Without double-icon
 * mode the lower element is a text label; in double-icon mode it is either a label or a second
 * icon, chosen by mIsNeedText. The constructor picks the mode and creates only the children that
 * mode uses; loadTexture loads them, enables clicking and sets mLoaded, and until then most
 * setters do nothing. updateLayout stacks the icon above the lower element with density-scaled
 * padding. Touches are mapped into local space for the touch behavior, and a single tap reaches
 * the onSingleTap(PointF, int) hook with the token given at construction.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public class ProButtonTexture extends Texture {

    private static final String TAG = ProButtonTexture.class.getSimpleName();

    private boolean mLoaded;
    private static final int WHITE = 0xFFFFFFFF;
    private static final float DEFAULT_SZ = 9.0f;
    /**
     * The label background is fully transparent, with an alpha of 0.
     */
    private static final int TEXT_BG_COLOR = 0x00000000;
    /**
     * The padding is in dp and is multiplied by the surface density in mPadding.
     */
    private static final int PADDING = 4;
    private boolean mIsDoubleIcon = false;
    /**
     * In double-icon mode, this chooses between the lower label and the second icon when drawing,
     * sizing, fading and laying out. It has no effect in single-icon mode.
     */
    private boolean mIsNeedText = true;

    private TextTexture mLabel;

    private ResourceTexture mIcon;
    private ResourceTexture mIconBelow;
    private TextTexture mLabelBelow;

    /**
     * This value is passed unchanged to onSingleTap(PointF, int) on every single tap.
     */
    private int mToken;
    /**
     * The initializer runs after super(renderer) returns, so it reads the renderer held by the
     * base class. For example, 4 dp at a density of 3 gives 12 px.
     */
    private float mPadding = PADDING * mRenderer.getSurfaceDensity();


    public boolean isDoubleIcon() {
        return mIsDoubleIcon;
    }

    public boolean isNeedText() {
        return mIsNeedText;
    }

    /**
     * This does not call updateLayout, so positions stay as they are until the next layout.
     */
    public void setIsNeedText(boolean needText) {
        this.mIsNeedText = needText;
    }

    public ProButtonTexture(iRenderer renderer, int tokenId, boolean isDoubleIcon) {
        super(renderer);

        mIcon = new ResourceTexture(mRenderer);

        mIsDoubleIcon = isDoubleIcon;
        // Only one set of lower children is created. mLabel stays null in double-icon mode, and
        // mIconBelow and mLabelBelow stay null otherwise, so later code branches on mIsDoubleIcon
        // or checks for null.
        if (mIsDoubleIcon) {
            mIconBelow = new ResourceTexture(mRenderer);
            mLabelBelow = new TextTexture(mRenderer,
                    CameraApp.getInstance().getString(R.string.pro_side_bar_auto), DEFAULT_SZ,
                    WHITE, TEXT_BG_COLOR);

        } else {
            mLabel = new TextTexture(mRenderer, "", DEFAULT_SZ, WHITE, TEXT_BG_COLOR);
        }

        mToken = tokenId;
    }

    @Override
    public void loadTexture() {
        mIcon.loadTexture();

        mIcon.setVisibility(true);

            if (mIsDoubleIcon) {
                mIconBelow.loadTexture();
                // The second icon starts hidden and the lower label visible; setTextBelow and
                // setTextIconBelow swap the two.
                mIconBelow.setVisibility(false);

                mLabelBelow.loadTexture();
                mLabelBelow.setVisibility(true);
                mLabelBelow.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
            } else {
                mLabel.loadTexture();
                mLabel.setVisibility(true);
                mLabel.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
            }


        // Touch handling is wired only once the children are loaded, and mLoaded then opens up the
        // setters.
        mTouchBehavior.setTexture(this);
        mTouchBehavior.setClickable(true);
        mLoaded = true;
        setClickable(true);
    }

    @Override
    public void unloadTexture() {
        mIcon.unloadTexture();


            if (mIsDoubleIcon) {
                mIconBelow.unloadTexture();
                mLabelBelow.unloadTexture();
            } else {
                mLabel.unloadTexture();
            }

        mLoaded = false;
    }

    @Override
    protected void onDraw(float[] vpMatrix, float[] projectionMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, vpMatrix);

        mIcon.draw(mMvpMatrix, projectionMatrix);

        // The lower element is chosen by mIsNeedText, not by the children's visibility flags.
        if (mIsDoubleIcon) {
            if (mIsNeedText) {
                mLabelBelow.draw(mMvpMatrix, projectionMatrix);
            } else {
                mIconBelow.draw(mMvpMatrix, projectionMatrix);
            }
        } else {
            mLabel.draw(mMvpMatrix, projectionMatrix);
        }
    }

    @Override
    public PointF getLayoutSize() {
        Point iconSize = mIcon.getSourceSize();

        PointF result;
        // The width is the wider of the icon and the lower element, and the height is their sum
        // plus padding. For example, a 48x48 icon with a 60x20 label and 12 px padding gives 60 by
        // 80.
        if (mIsDoubleIcon) {
            if (mIsNeedText) {
                Point belowSize = mLabelBelow.getSourceSize();
                result = new PointF(Math.max(iconSize.x, belowSize.x),
                        iconSize.y + mPadding + belowSize.y);
            } else {
                Point belowSize = mIconBelow.getSourceSize();
                result = new PointF(Math.max(iconSize.x, belowSize.x),
                        iconSize.y + mPadding + belowSize.y);

            }
        } else {
            Point size = mLabel.getSourceSize();

            result = new PointF(Math.max(iconSize.x, size.x), iconSize.y + mPadding + size.y);
        }


        return result;
    }

    @Override
    public synchronized RectWrapper getRect() {
        Point size = getSourceSize();

        // Creating a rectangle whose center point is at (0,0)
        return new RectWrapper(size.x / -2f, size.y / 2f, size.x / 2f, size.y / -2f);
    }

    @Override
    public void setDisplayOrientation(int degrees) {
        // This only passes the angle to the base class; child positions change on the next
        // updateLayout call.
        super.setDisplayOrientation(degrees);
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        // Before load, the alpha is ignored entirely. After load, it reaches the icon and the
        // lower element picked by mIsNeedText.
        if (mLoaded) {
            super.setAlpha(alpha);

            mIcon.setAlpha(alpha);

            if (mIsDoubleIcon) {
                if (mIsNeedText) {
                    mLabelBelow.setAlpha(alpha);
                } else {
                    mIconBelow.setAlpha(alpha);
                }
            } else {
                mLabel.setAlpha(alpha);
            }
        }
    }

    public void setIcon(int icon) {
        if (mLoaded) {
            mIcon.setResource(icon);

            updateLayout();
        }
    }

    public void setText(String text) {
        if (mLoaded) {

            // mLabel exists only when the button was built without double-icon mode.
            mLabel.setText(text);

            updateLayout();
        }
    }

    public void setTextBelow(String text) {
        if (mLoaded) {
            // This uses the double-icon children, which exist only when the button was built in
            // that mode.
            mIconBelow.setVisibility(false);
            mLabelBelow.setVisibility(true);

            mLabelBelow.setText(text);

            updateLayout();
        }
    }

    public void setTextIconBelow(int icon) {
        if (mLoaded) {
            // This hides the lower label so the icon resource set below is the one shown.
            mLabelBelow.setVisibility(false);
            mIconBelow.setVisibility(true);

            mIconBelow.setResource(icon);

            updateLayout();
        }
    }

    public void setTextSize(float size) {
        if (mLoaded) {
            // Only one of the two labels exists, depending on the icon mode
            if (mLabel != null) {
                mLabel.setTextSize(size);
            }

            // The lower label is resized only while it is the chosen lower element.
            if (mIsNeedText && mLabelBelow != null) {
                mLabelBelow.setTextSize(size);
            }
        }
    }

    public void setColor(int foregroundColor, int backgroundColor) {
        if (mLoaded) {
            if (mLabel != null) {
                mLabel.setTextColor(foregroundColor);
                mLabel.setBackgroundColor(backgroundColor);
            }

            // As with the text size, the lower label is recolored only while mIsNeedText is true.
            if (mIsNeedText && mLabelBelow != null) {
                mLabelBelow.setTextColor(foregroundColor);
                mLabelBelow.setBackgroundColor(backgroundColor);
            }
        }
    }

    public boolean onUiEvent(MotionEvent originalEvent) {
        // Transform the hit-point by the texture's transform
        MotionEvent transformedEvent = undoMotionEventTransforms(originalEvent);

        boolean result = mTouchBehavior.onTouch(transformedEvent);

        // The transformed copy is no longer needed once the touch behavior has handled it.
        transformedEvent.recycle();

        return result;
    }
    /**
     * This is an empty hook for subclasses; it receives the tap position and the construction
     * token.
     */
    protected void onSingleTap(PointF location, int viewId) {
    }

    /**
     * Layout when text or icon is changed.
     */
    public void updateLayout() {

        // only when loaded texture is valid.
        if (mLoaded) {
            Point iconSize = mIcon.getSourceSize();

            Point sizeBelow;
            if (mIsDoubleIcon) {
                if (mIsNeedText) {
                    sizeBelow = mLabelBelow.getSourceSize();
                } else {
                    sizeBelow = mIconBelow.getSourceSize();
                }
            } else {
                sizeBelow = mLabel.getSourceSize();
            }

            final float totalHeight;

            // At 0 and 180 degrees the heights are stacked, and at 90 and 270 the source widths
            // are. Any other angle matches no case, so nothing moves. For example, at 0 degrees
            // with an icon 48 high, a label 20 high and 12 px padding, the total is 80; the label
            // centre is -40 + 10 = -30 and the icon centre is 40 - 24 = 16, which leaves a 12 px
            // gap.
            switch (mDisplayOrientation) {
                case 0:
                case 180:
                    totalHeight = iconSize.y + mPadding + sizeBelow.y;
                    if (mIsDoubleIcon) {
                        if (mIsNeedText) {
                            mLabelBelow.setPostTranslation(0, -totalHeight / 2 + sizeBelow.y / 2f,
                                    0);
                        } else {
                            mIconBelow.setPostTranslation(0, -totalHeight / 2 + sizeBelow.y / 2f, 0);
                        }
                    } else {
                        mLabel.setPostTranslation(0, -totalHeight / 2 + sizeBelow.y / 2f, 0);
                    }

                    mIcon.setPostTranslation(0, totalHeight / 2 - iconSize.y / 2f, 0);
                    break;
                case 90:
                    totalHeight = iconSize.x + mPadding + sizeBelow.x;
                    if (mIsDoubleIcon) {
                        if (mIsNeedText) {
                            mLabelBelow.setPostTranslation(0,
                                    -totalHeight / 2 + sizeBelow.x / 2f, 0);
                        } else {
                            mIconBelow.setPostTranslation(0,
                                    -totalHeight / 2 + sizeBelow.x / 2f, 0);
                        }
                    } else {
                        mLabel.setPostTranslation(0, -totalHeight / 2 + sizeBelow.x / 2f, 0);
                    }
                    mIcon.setPostTranslation(0, totalHeight / 2 - iconSize.x / 2f, 0);
                    break;
                case 270:
                    totalHeight = iconSize.x + mPadding + sizeBelow.x;
                    if (mIsDoubleIcon) {
                        if (mIsNeedText) {
                            mLabelBelow.setPostTranslation(0,
                                    -totalHeight / 2 + sizeBelow.x / 2f, 0);
                        } else {
                            mIconBelow.setPostTranslation(0,
                                    -totalHeight / 2 + sizeBelow.x / 2f, 0);
                        }
                    } else {
                        mLabel.setPostTranslation(0, -totalHeight / 2 + sizeBelow.x / 2f, 0);
                    }
                    mIcon.setPostTranslation(0, totalHeight / 2 - iconSize.x / 2f, 0);
                    break;
            }
        }
    }

    @Override
    protected void onSingleTap(PointF pos, long timeDelta, long timeSinceDown) {
        // The tap time values are dropped, and only the position and mToken are passed on.
        onSingleTap(pos, mToken);
    }

}
