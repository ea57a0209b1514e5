/*
 * Serves as the abstract base for objects drawn with OpenGL in the camera UI. It keeps a model
 * matrix built from three ordered slots each of scale, rotation and translation: pre, regular and
 * post. Each setter that changes a slot calls applyMatrix, which rebuilds mMMatrix and marks the
 * cached bounds dirty; getRect recomputes the bounds through updateRect on its next call.
 * Subclasses supply loadTexture, unloadTexture and onDraw, and draw() calls onDraw only while the
 * texture is visible. Touch events enter through onUiEvent, go to a ButtonTouchBehavior, and come
 * back through the protected hook methods that subclasses override.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.ui.v3.widgets.gl.ButtonTouchBehavior;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * Bounds, visibility, alpha and applyMatrix synchronize on the instance. The slot setters and
 * getModelMatrix take no lock themselves, though applyMatrix takes it when a setter calls it.
 */
public abstract class Texture
{
    /**
     * Bytes in one Java float, for sizing native buffers of vertex data.
     */
    protected static final int FLOAT_SIZE_BYTES = 4;

    /**
     * Marker value for a texture id that has not been set.
     */
    protected static final int INVALID_TEXTURE_ID = -1;

    /**
     * A default-constructed vector, equal to what getTranslation returns for an empty slot;
     * updateRect compares against it to skip unset translations. Every instance shares it, so it
     * must never be modified.
     */
    protected static final Vector3F EMPTY_VECTOR = new Vector3F();

    // slots of the translations (x, y, z), in the order they are applied
    private static enum Translations
    {
        PRE_TRANSLATE, TRANSLATE, POST_TRANSLATE
    }

    /**
     * The (0, 0) point that updateRect maps through its 2D matrix to find the texture's center.
     */
    protected static final float[] MATRIX_ORIGIN = { 0.0f, 0.0f };

    // slots of the scaling factors (x, y, z)
    private static enum Scales
    {
        PRE_SCALE, SCALE, POST_SCALE
    }

    // slots of the rotations
    private static enum Rotations
    {
        PRE_ROTATE, ROTATE, POST_ROTATE
    }

    /**
     * Public, and written by setVisibility under the lock, while draw, drawFbo and onUiEvent read
     * it directly.
     */
    public boolean mVisible = true;

    // holds the transformation matrix that represents the texture translation,
    // scaling, and rotation
    protected float[] mMMatrix = new float[16];

    protected float[] mMvpMatrix = new float[16];

    /**
     * One entry per Translations constant, indexed by ordinal, where null means the slot is unset
     * and applyMatrix skips it. applyMatrix walks all three slot arrays with one index, so the
     * three enums must keep the same length and the same pre, regular, post order.
     */
    protected Vector3F[] mTranslations = new Vector3F[Translations.values().length];

    protected Rotation[] mRotations = new Rotation[Rotations.values().length];

    protected Vector3F[] mScales = new Vector3F[Scales.values().length];

    /**
     * Read and written through the synchronized accessors; 1 means fully opaque.
     */
    protected float mAlpha = 1.0f;

    /**
     * Set by applyMatrix and cleared by updateRect; while it is true, mRect is stale.
     */
    protected boolean mRectDirty;

    /**
     * Cached bounds in GL space; getRect hands out copies of it, never this object.
     */
    protected RectWrapper mRect = new RectWrapper(new RectF());

    protected Point mSourceSize = new Point();

    protected PointF mScaledSize = new PointF();

    protected int mDisplayOrientation;

    protected final iRenderer mRenderer;

    /**
     * Relays each gesture callback of the behavior to the matching overridable method on this
     * texture, so subclasses react to touches without subclassing the behavior.
     */
    protected final ButtonTouchBehavior mTouchBehavior = new ButtonTouchBehavior()
    {
        @Override
        protected void onChangePosition(PointF position)
        {
            Texture.this.onChangePosition(position);
        }

        @Override
        protected void onDrag(boolean enable, PointF start, PointF position, Vector3F worldPosition,
                long touchDownTime, long eventTime)
        {
            // The behavior's start point arrives as displayLocation and its position argument as
            // displayDelta in Texture.onDrag.
            Texture.this.onDrag(enable, start, position, worldPosition, touchDownTime, eventTime);
        }

        @Override
        protected void onLongPress(boolean enable, PointF position, long touchDownTime, long eventTime)
        {
            Texture.this.onLongPress(enable, position, touchDownTime, eventTime);
        }

        @Override
        protected void onSingleTap(PointF position, long touchDownTime, long eventTime)
        {
            Texture.this.onSingleTap(position, touchDownTime, eventTime);
        }

        @Override
        protected void onTouchDown(PointF downLocation, long downEventTime)
        {
            Texture.this.onTouchDown(downLocation, downEventTime);
        }

        @Override
        protected void onTouchUp(PointF upLocation, long downEventTime, long upEventTime)
        {
            Texture.this.onTouchUp(upLocation, downEventTime, upEventTime);
        }

        @Override
        protected void updateDrawableState()
        {
            Texture.this.updateDrawableState();
        }
    };

    public Texture(iRenderer renderer)
    {
        mRenderer = renderer;
        // Gives the behavior a reference to this texture.
        mTouchBehavior.setTexture(this);
    }

    // This function applies a translation to the current matrix
    public static void translate(float[] lhsRhsResult, float x, float y, float z)
    {
        float[] translationM = new float[16];

        // Builds a pure translation matrix and premultiplies it, so lhsRhsResult becomes T *
        // lhsRhsResult and the translation acts after whatever the matrix already did to a column
        // vector.
        Matrix.setIdentityM(translationM, 0);
        Matrix.translateM(translationM, 0, x, y, z);

        // lhs matrix
        Matrix.multiplyMM(lhsRhsResult, 0, translationM, 0, lhsRhsResult, 0);
    }

    public static void translate(float[] lhsRhsResult, Vector3F point)
    {
        translate(lhsRhsResult, point.x, point.y, point.z);
    }

    // This function applies a rotation to the current matrix
    public static void rotate(float[] lhsRhsResult, float a, float x, float y, float z)
    {
        float[] rotateM = new float[16];

        // Same premultiply as translate: a rotation of a degrees about the axis (x, y, z) acts
        // after the existing transform.
        Matrix.setIdentityM(rotateM, 0);
        Matrix.rotateM(rotateM, 0, a, x, y, z);

        // lhs matrix
        Matrix.multiplyMM(lhsRhsResult, 0, rotateM, 0, lhsRhsResult, 0);
    }

    public static void scale(float[] lhsRhsResult, float x, float y, float z)
    {
        float[] scaleM = new float[16];

        // Same premultiply as translate: the scale acts after the existing transform, so it also
        // scales any earlier translation.
        Matrix.setIdentityM(scaleM, 0);
        Matrix.scaleM(scaleM, 0, x, y, z);

        // lhs matrix
        Matrix.multiplyMM(lhsRhsResult, 0, scaleM, 0, lhsRhsResult, 0);
    }

    // Each matrix is multiplied from the left, so result = rhsMatrix * lhsMatrix
    public static void multiplyMatrix(float[] result, float[] lhsMatrix, float[] rhsMatrix)
    {
        // lhs matrix
        Matrix.setIdentityM(result, 0);
        // Identity times lhsMatrix gives lhsMatrix, and premultiplying by rhsMatrix then yields
        // rhsMatrix * lhsMatrix, so lhsMatrix acts first on a vector.
        Matrix.multiplyMM(result, 0, lhsMatrix, 0, result, 0);
        Matrix.multiplyMM(result, 0, rhsMatrix, 0, result, 0);
    }

    // Each matrix is multiplied from the left, so result = thirdMatrix * rhsMatrix * lhsMatrix
    public static void multiplyMatrix(float[] result, float[] lhsMatrix, float[] rhsMatrix,
            float[] thirdMatrix)
    {
        // lhs matrix
        Matrix.setIdentityM(result, 0);
        Matrix.multiplyMM(result, 0, lhsMatrix, 0, result, 0);
        Matrix.multiplyMM(result, 0, rhsMatrix, 0, result, 0);
        Matrix.multiplyMM(result, 0, thirdMatrix, 0, result, 0);
    }

    // Each matrix is multiplied from the left, so
    // result = fourthMatrix * thirdMatrix * rhsMatrix * lhsMatrix
    public static void multiplyMatrix(float[] result, float[] lhsMatrix, float[] rhsMatrix,
            float[] thirdMatrix, float[] fourthMatrix)
    {
        // lhs matrix
        Matrix.setIdentityM(result, 0);
        // Each further matrix is premultiplied, so on a vector lhsMatrix acts first and
        // fourthMatrix last.
        Matrix.multiplyMM(result, 0, lhsMatrix, 0, result, 0);
        Matrix.multiplyMM(result, 0, rhsMatrix, 0, result, 0);
        Matrix.multiplyMM(result, 0, thirdMatrix, 0, result, 0);
        Matrix.multiplyMM(result, 0, fourthMatrix, 0, result, 0);
    }

    public void setPostScale(float x, float y, float z)
    {
        // Goes through the private setScale, which rebuilds the matrix only when the post-scale
        // slot actually changes.
        setScale(Scales.POST_SCALE, new Vector3F(x, y, z));
    }

    public Vector3F getPostScale()
    {
        // Returns a fresh vector, (1, 1, 1) when the slot is empty; editing it does not change the
        // texture.
        return getScale(Scales.POST_SCALE);
    }

    public void setPostScale(Vector3F postScale)
    {
        setScale(Scales.POST_SCALE, postScale);
    }

    public void setPreRotation(float r, float x, float y, float z)
    {
        // r is an angle in degrees about the axis (x, y, z), as applyMatrix passes it to
        // Matrix.rotateM; updateRect and the touch mapping use only x and y, as a 2D pivot.
        setRotation(Rotations.PRE_ROTATE, new Rotation(r, x, y, z));
    }

    public void setPostRotation(float r, float x, float y, float z)
    {
        setRotation(Rotations.POST_ROTATE, new Rotation(r, x, y, z));
    }

    public Rotation getPreRotation()
    {
        // Returns a fresh Rotation, default-constructed when the slot is empty; editing it does
        // not change the texture.
        return getRotation(Rotations.PRE_ROTATE);
    }

    public void setPreRotation(Rotation preRotation)
    {
        setRotation(Rotations.PRE_ROTATE, preRotation);
    }

    public Rotation getPostRotation()
    {
        return getRotation(Rotations.POST_ROTATE);
    }

    public void setPostRotation(Rotation postRotation)
    {
        setRotation(Rotations.POST_ROTATE, postRotation);
    }

    public void setPreTranslation(float x, float y, float z)
    {
        setTranslation(Translations.PRE_TRANSLATE, new Vector3F(x, y, z));
    }

    public Vector3F getPreTranslation()
    {
        // Returns a fresh vector, default-constructed when the slot is empty.
        return getTranslation(Translations.PRE_TRANSLATE);
    }

    public void setPreTranslation(Vector3F preTranslation)
    {
        setTranslation(Translations.PRE_TRANSLATE, preTranslation);
    }

    public void setPostTranslation(float x, float y, float z)
    {
        setTranslation(Translations.POST_TRANSLATE, new Vector3F(x, y, z));
    }

    public Vector3F getPostTranslation()
    {
        return getTranslation(Translations.POST_TRANSLATE);
    }

    public void setPostTranslation(Vector3F postTranslation)
    {
        setTranslation(Translations.POST_TRANSLATE, postTranslation);
    }

    public void setPreScale(float x, float y, float z)
    {
        setScale(Scales.PRE_SCALE, new Vector3F(x, y, z));
    }

    public Vector3F getPreScale()
    {
        return getScale(Scales.PRE_SCALE);
    }

    public void setPreScale(Vector3F preScale)
    {
        setScale(Scales.PRE_SCALE, preScale);
    }

    public void setTranslation(float x, float y, float z)
    {
        setTranslation(Translations.TRANSLATE, new Vector3F(x, y, z));
    }

    public Vector3F getTranslation()
    {
        return getTranslation(Translations.TRANSLATE);
    }

    public void setTranslation(Vector3F translation)
    {
        setTranslation(Translations.TRANSLATE, translation);
    }

    public void setRotation(float r, float x, float y, float z)
    {
        setRotation(Rotations.ROTATE, new Rotation(r, x, y, z));
    }

    public Rotation getRotation()
    {
        return getRotation(Rotations.ROTATE);
    }

    public void setRotation(Rotation rotation)
    {
        setRotation(Rotations.ROTATE, rotation);
    }

    public void setScale(float x, float y, float z)
    {
        setScale(Scales.SCALE, new Vector3F(x, y, z));
    }

    public Vector3F getScale()
    {
        return getScale(Scales.SCALE);
    }

    public void setScale(Vector3F scale)
    {
        setScale(Scales.SCALE, scale);
    }

    public void clearPostScale()
    {
        // Empties only the post-scale slot, and rebuilds the matrix even if the slot was already
        // empty.
        mScales[Scales.POST_SCALE.ordinal()] = null;
        applyMatrix();
    }

    public void clearRotation()
    {
        // Empties all three rotation slots, then rebuilds the matrix once.
        mRotations[Rotations.POST_ROTATE.ordinal()] = null;
        mRotations[Rotations.ROTATE.ordinal()] = null;
        mRotations[Rotations.PRE_ROTATE.ordinal()] = null;
        applyMatrix();
    }

    public void clearTranslation()
    {
        mTranslations[Translations.PRE_TRANSLATE.ordinal()] = null;
        mTranslations[Translations.TRANSLATE.ordinal()] = null;
        mTranslations[Translations.POST_TRANSLATE.ordinal()] = null;
        applyMatrix();
    }

    public void clearScale()
    {
        mScales[Scales.PRE_SCALE.ordinal()] = null;
        mScales[Scales.SCALE.ordinal()] = null;
        mScales[Scales.POST_SCALE.ordinal()] = null;
        applyMatrix();
    }

    public void clearPreScale()
    {
        mScales[Scales.PRE_SCALE.ordinal()] = null;
        applyMatrix();
    }

    public synchronized RectWrapper getRect()
    {
        // Bounds are recomputed lazily, only after a transform change. Because this and
        // applyMatrix share the lock, a caller never sees bounds computed halfway through a matrix
        // rebuild.
        if (mRectDirty)
        {
            updateRect();
        }
        return new RectWrapper(mRect.mRectF.left, mRect.mRectF.top, mRect.mRectF.right,
                mRect.mRectF.bottom);
    }

    protected synchronized void applyMatrix()
    {
        // For each slot (pre, regular, post) this applies the scaling, rotation and
        // translation in that order

        // initialize the model matrix as identity
        Matrix.setIdentityM(mMMatrix, 0);
        // Slot i is pre (0), regular (1) and post (2) in all three arrays. With each step
        // premultiplied, M = Tpost Rpost Spost T R S Tpre Rpre Spre, so a vertex gets the pre
        // scale first and the post translation last. Example: a pre scale of 0.5 and a pre
        // translation of (1, 0, 0) take the vertex (1, 0, 0) to (1.5, 0, 0).
        for (int i = 0; i < Scales.values().length; i++)
        {
            if (mScales[i] != null)
            {
                Texture.scale(mMMatrix, mScales[i].x, mScales[i].y, mScales[i].z);
            }
            if (mRotations[i] != null)
            {
                Texture.rotate(mMMatrix, mRotations[i].mRot, mRotations[i].mX, mRotations[i].mY,
                        mRotations[i].mZ);
            }
            if (mTranslations[i] != null)
            {
                Texture.translate(mMMatrix, mTranslations[i].x, mTranslations[i].y,
                        mTranslations[i].z);
            }
        }

        // Invalidate the rect so it is recomputed when it's requested
        mRectDirty = true;
    }

    public float[] getModelMatrix()
    {
        // Returns the live array, which changes on the next applyMatrix.
        return mMMatrix;
    }

    public int getDisplayOrientation()
    {
        return mDisplayOrientation;
    }

    public void setDisplayOrientation(int displayOrientation)
    {
        this.mDisplayOrientation = displayOrientation;
    }

    public synchronized void setVisibility(boolean visible)
    {
        mVisible = visible;
    }

    public synchronized boolean isVisible()
    {
        return mVisible;
    }

    /**
     * Draws this {@link Texture} using the provided view and projection matrices.
     *
     * @param viewMatrix The view matrix
     * @param projectionMatrix The projection matrix
     */
    public void draw(float[] viewMatrix, float[] projectionMatrix)
    {
        // Invisible textures skip onDraw entirely, so subclasses need not check mVisible
        // themselves.
        if (mVisible)
        {
            onDraw(viewMatrix, projectionMatrix);
        }
    }

    protected abstract void onDraw(float[] viewMatrix, float[] projectionMatrix);

    public void drawFbo(float[] viewMatrix, float[] projectionMatrix)
    {
        // Same visibility check as draw, for the onDrawFbo pass, which does nothing unless a
        // subclass overrides it.
        if (mVisible)
        {
            onDrawFbo(viewMatrix, projectionMatrix);
        }
    }

    public void onPreDraw(float[] viewMatrix, float[] projectionMatrix)
    {
        // Default implementation does nothing.
    }

    protected void onDrawFbo(float[] viewMatrix, float[] projectionMatrix)
    {
        // Default implementation does nothing.
    }

    public float getScaledWidth()
    {
        float scaledWidth = 2.0f; // The size of this Texture in GL space is
                                  // initially 2 (from -1 to 1)
        for (int i = 0; i < Scales.values().length; i++)
        {
            // Multiplies the base width by the x factor of each set scale slot, with an empty slot
            // counting as 1. Example: a pre scale x of 0.5 and a scale x of 0.25 give 2 * 0.5 *
            // 0.25 = 0.25. Rotations and translations do not change it.
            scaledWidth *= (mScales[i] != null ? mScales[i].x : 1.0f);
        }
        return scaledWidth;
    }

    public float getScaledHeight()
    {
        float scaledHeight = 2.0f; // The size of this Texture in GL space is
                                   // initially 2 (from -1 to 1)
        for (int i = 0; i < Scales.values().length; i++)
        {
            // Same as getScaledWidth, but with the y factors.
            scaledHeight *= (mScales[i] != null ? mScales[i].y : 1.0f);
        }
        return scaledHeight;
    }

    /**
     * Synchronized getter for the alpha value.
     *
     * @return The Alpha value of the texture
     */
    public synchronized float getAlpha()
    {
        return mAlpha;
    }

    /**
     * Synchronized setter for the alpha value.
     *
     * @param alpha
     */
    public synchronized void setAlpha(float alpha)
    {
        mAlpha = alpha;
    }

    /**
     * Will attempt to convert a 2D touch location to a texture coordinate.
     *
     * @param x The x location of the touch
     * @param y The y location of the touch
     * @param z The z location to go in the GL coordinate
     * @param viewMatrix A view matrix
     * @param projectionMatrix A projection matrix
     * @param screenDimensions The screen dimensions in the format of an array: [x, y, screenWidth,
     *            screenHeigth]
     * @return A {@link Vector3F} representation of the touch coordinate in the model space
     */
    public Vector3F mapTouchToModelCoords(float x, float y, float z, float[] viewMatrix,
            float[] projectionMatrix, int[] screenDimensions)
    {
        // compute the model view matrix
        // modelView = view * model;
        float[] modelViewMatrix = new float[16];
        // Unprojecting with view * model instead of view alone lands the point in this texture's
        // own model space rather than in world space.
        Matrix.multiplyMM(modelViewMatrix, 0, viewMatrix, 0, mMMatrix, 0);

        // screen upside down
        y = screenDimensions[3] - y;

        // Receives the homogeneous x, y, z and w from gluUnProject.
        float[] result = new float[] { 0, 0, 0, 0 };

        // The normalized z value to go in gluUnProject. It should be a value
        // between 0 and 1
        // 0 point to the near plane, and 1 to the far plane

        GLU.gluUnProject(x, y, z, modelViewMatrix, 0, projectionMatrix, 0,
                screenDimensions, 0, result, 0);

        // perspective divide to convert projection X, Y and Z coordinates from
        // homogeneous coordinates into cartesian coordinates
        result[0] = result[0] / result[3];
        result[1] = result[1] / result[3];
        result[2] = result[2] / result[3];
        result[3] = 1.0f;

        // Only x, y and z are returned. Example: an unprojected (2, 4, 6, 2) becomes (1, 2, 3).
        return new Vector3F(result[0], result[1], result[2]);
    }

    public iRenderer getRenderer()
    {
        return mRenderer;
    }

    public abstract void loadTexture();

    public abstract void unloadTexture();

    public void setSizes(PreviewSize visibleSize, PreviewSize previewSize)
    {
        // default implementation does nothing. Subclasses should override this
        // if they need size information.
    }

    /**
     * Three cases change the slot. Null clears it, a first value creates the slot's own Vector3F
     * from the argument, and a different value is copied into the existing vector with set. An
     * equal value changes nothing, so applyMatrix is skipped and the cached bounds stay valid.
     */
    private void setTranslation(Translations type, Vector3F translation)
    {
        boolean updateMatrix = false;
        if (translation == null)
        {
            if (mTranslations[type.ordinal()] != null)
            {
                mTranslations[type.ordinal()] = null;
                updateMatrix = true;
            }
        }
        else if (mTranslations[type.ordinal()] == null)
        {
            // Stores a new Vector3F built from the argument rather than the caller's object.
            mTranslations[type.ordinal()] = new Vector3F(translation);
            updateMatrix = true;
        }
        else if (!mTranslations[type.ordinal()].equals(translation))
        {
            mTranslations[type.ordinal()].set(translation);
            updateMatrix = true;
        }

        if (updateMatrix)
        {
            applyMatrix();
        }
    }

    /**
     * Same rules as setTranslation, applied to the scale slots.
     */
    private void setScale(Scales type, Vector3F scale)
    {
        boolean updateMatrix = false;
        if (scale == null)
        {
            if (mScales[type.ordinal()] != null)
            {
                mScales[type.ordinal()] = null;
                updateMatrix = true;
            }
        }
        else if (mScales[type.ordinal()] == null)
        {
            mScales[type.ordinal()] = new Vector3F(scale);
            updateMatrix = true;
        }
        else if (!mScales[type.ordinal()].equals(scale))
        {
            mScales[type.ordinal()].set(scale);
            updateMatrix = true;
        }

        if (updateMatrix)
        {
            applyMatrix();
        }
    }

    /**
     * Same rules as setTranslation, applied to the rotation slots; equality is decided by
     * Rotation.equals.
     */
    private void setRotation(Rotations type, Rotation rotation)
    {
        boolean updateMatrix = false;
        if (rotation == null)
        {
            if (mRotations[type.ordinal()] != null)
            {
                mRotations[type.ordinal()] = null;
                updateMatrix = true;
            }
        }
        else if (mRotations[type.ordinal()] == null)
        {
            mRotations[type.ordinal()] = new Rotation(rotation);
            updateMatrix = true;
        }
        else if (!mRotations[type.ordinal()].equals(rotation))
        {
            mRotations[type.ordinal()].set(rotation);
            updateMatrix = true;
        }

        if (updateMatrix)
        {
            applyMatrix();
        }
    }

    private Vector3F getTranslation(Translations translationType)
    {
        // Copies the slot into a new vector so callers cannot reach the stored one; an empty slot
        // yields a default-constructed vector, which equals EMPTY_VECTOR.
        Vector3F result = new Vector3F();
        if (mTranslations[translationType.ordinal()] != null)
        {
            result.set(mTranslations[translationType.ordinal()]);
        }
        return result;
    }

    private Vector3F getScale(Scales scaleType)
    {
        // An empty scale slot reads as (1, 1, 1), the identity scale, so callers can multiply by
        // it without a null check.
        Vector3F result = new Vector3F(1, 1, 1);
        if (mScales[scaleType.ordinal()] != null)
        {
            result.set(mScales[scaleType.ordinal()]);
        }
        return result;
    }

    private Rotation getRotation(Rotations rotationType)
    {
        // An empty slot reads as a default-constructed Rotation, so callers need no null check.
        Rotation result = new Rotation();
        if (mRotations[rotationType.ordinal()] != null)
        {
            result.set(mRotations[rotationType.ordinal()]);
        }
        return result;
    }

    /**
     * Gets the actual size of the texture.
     *
     * @return texture size
     */
    public final Point getSourceSize()
    {
        // Returns the field itself, so changes made through the returned Point change this
        // texture.
        return mSourceSize;
    }

    public final PointF getScaledSize()
    {
        return mScaledSize;
    }

    public PointF getLayoutSize()
    {
        // The base version returns the same object as getScaledSize; subclasses may override it.
        return mScaledSize;
    }

    protected void updateRect()
    {
        // Builds a 2D android.graphics.Matrix from the translations and from the regular and post
        // rotations, maps the origin through it to find the center, then sizes the rect from the
        // scaled width and height. Scales only affect the size, and the pre rotation only decides
        // whether width and height swap.
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        Rotation preRot = getPreRotation();
        Rotation postRot = getPostRotation();
        Rotation regRot = getRotation();
        Vector3F preTrans = getPreTranslation();
        Vector3F regTrans = getTranslation();
        Vector3F postTrans = getPostTranslation();

        if (!EMPTY_VECTOR.equals(preTrans))
        {
            matrix.preTranslate(preTrans.x, preTrans.y);
        }
        // The regular rotation is applied with its sign negated and the post rotation with its own
        // sign; each uses mX and mY as the 2D pivot.
        if (regRot.mRot != 0)
        {
            matrix.postRotate(-regRot.mRot, regRot.mX, regRot.mY);
        }
        if (!EMPTY_VECTOR.equals(regTrans))
        {
            matrix.postTranslate(regTrans.x, regTrans.y);
        }
        if (postRot.mRot != 0)
        {
            matrix.postRotate(postRot.mRot, postRot.mX, postRot.mY);
        }
        if (!EMPTY_VECTOR.equals(postTrans))
        {
            matrix.postTranslate(postTrans.x, postTrans.y);
        }

        float[] point = new float[2];
        matrix.mapPoints(point, MATRIX_ORIGIN);

        // Assuming the rotation has 0 or 180 degrees rotation if these values are dividable by 180
        boolean isFlipped = (Math.abs((preRot.mRot + postRot.mRot) % 180) < 0.001f);

        // isFlipped is true when the pre plus post rotation is a multiple of 180 degrees; then the
        // width stays along x, otherwise width and height swap. Example: pre 90 and post 0 give 90
        // % 180 = 90, so isFlipped is false and halfWidth becomes h / 2. Java's % keeps the sign,
        // and Math.abs handles negative sums such as -90.
        float w = getScaledWidth();
        float h = getScaledHeight();
        float halfWidth = (isFlipped ? w / 2.0f : h / 2.0f);
        float halfHeight = (isFlipped ? h / 2.0f : w / 2.0f);
        // top is the center y plus halfHeight and bottom is the center y minus it, since y grows
        // upward in GL space. Example: with center (0.5, 0), w 1, h 0.5 and no rotation, left is
        // 0, top 0.25, right 1 and bottom -0.25.
        mRect.mRectF.set(point[0] - halfWidth, point[1] + halfHeight, point[0] + halfWidth, point[1]
                - halfHeight);

        mRectDirty = false;
    }

    protected MotionEvent undoMotionEventTransforms(MotionEvent event)
    {
        // obtain makes a new event from the input, so the caller's event is left unchanged, and
        // the returned copy is the caller's to recycle.
        MotionEvent newEvent = MotionEvent.obtain(event);
        newEvent.transform(getEventTransformationMatrix());
        return newEvent;
    }

    public PointF undoTouchLocationTransforms(PointF location)
    {
        float[] newLocation = new float[] {
                location.x, location.y
        };
        // Maps the point through the same 2D matrix that undoMotionEventTransforms uses for
        // events.
        getEventTransformationMatrix().mapPoints(newLocation);
        return new PointF(newLocation[0], newLocation[1]);
    }

    private android.graphics.Matrix getEventTransformationMatrix()
    {
        // Uses reciprocal scales, negated translations and negated rotations, each taking only x
        // and y, with mX and mY of a rotation as its pivot. setScale, setTranslate and setRotate
        // replace the whole matrix, while the pre and post calls stack onto what came before, so
        // the order of these blocks shapes the result.
        android.graphics.Matrix result = new android.graphics.Matrix();
        if (mScales[Scales.PRE_SCALE.ordinal()] != null)
        {
            Vector3F scale = mScales[Scales.PRE_SCALE.ordinal()];
            result.postScale(1f / scale.x, 1f / scale.y);
        }
        if (mScales[Scales.SCALE.ordinal()] != null)
        {
            Vector3F scale = mScales[Scales.SCALE.ordinal()];
            result.setScale(1f / scale.x, 1f / scale.y);
        }
        if (mScales[Scales.POST_SCALE.ordinal()] != null)
        {
            Vector3F scale = mScales[Scales.POST_SCALE.ordinal()];
            result.preScale(1f / scale.x, 1f / scale.y);
        }
        if (mTranslations[Translations.PRE_TRANSLATE.ordinal()] != null)
        {
            Vector3F translate = mTranslations[Translations.PRE_TRANSLATE.ordinal()];
            result.postTranslate(-translate.x, -translate.y);
        }
        if (mTranslations[Translations.TRANSLATE.ordinal()] != null)
        {
            Vector3F translate = mTranslations[Translations.TRANSLATE.ordinal()];
            result.setTranslate(-translate.x, -translate.y);
        }
        if (mTranslations[Translations.POST_TRANSLATE.ordinal()] != null)
        {
            Vector3F translate = mTranslations[Translations.POST_TRANSLATE.ordinal()];
            result.preTranslate(-translate.x, -translate.y);
        }
        if (mRotations[Rotations.PRE_ROTATE.ordinal()] != null)
        {
            Rotation rotate = mRotations[Rotations.PRE_ROTATE.ordinal()];
            result.postRotate(-rotate.mRot, rotate.mX, rotate.mY);
        }
        if (mRotations[Rotations.ROTATE.ordinal()] != null)
        {
            Rotation rotate = mRotations[Rotations.ROTATE.ordinal()];
            result.setRotate(-rotate.mRot, rotate.mX, rotate.mY);
        }
        if (mRotations[Rotations.POST_ROTATE.ordinal()] != null)
        {
            Rotation rotate = mRotations[Rotations.POST_ROTATE.ordinal()];
            result.preRotate(-rotate.mRot, rotate.mX, rotate.mY);
        }
        return result;
    }

    @Override
    public String toString()
    {
        return "sourceSize:" + mSourceSize + ", scaledSize:" + mScaledSize;
    }

    public boolean onUiEvent(MotionEvent event)
    {
        // A hidden texture returns false without passing the event to the behavior.
        return mVisible && mTouchBehavior.onTouch(event);
    }

    public void setClickable(boolean clickable)
    {
        mTouchBehavior.setClickable(clickable);
    }

    public void setLongClickable(boolean longClickable)
    {
        mTouchBehavior.setLongClickable(longClickable);
    }

    public void setDraggable(boolean draggable)
    {
        mTouchBehavior.setDraggable(draggable);
    }

    public boolean isPressed()
    {
        return mTouchBehavior.isPressed();
    }

    public void setTouchSlop(float slop)
    {
        // Forwards to the behavior's setInitialTouchSlop.
        mTouchBehavior.setInitialTouchSlop(slop);
    }

    public void cancelTouch()
    {
        mTouchBehavior.cancel();
    }

    /**
     * Called when the touch behavior recognizes a single tap
     */
    protected void onSingleTap(PointF location, long touchDownTime, long eventTime)
    {
        // default implementation does nothing
    }

    /**
     * Called when the long click was recognized.
     */
    protected void onLongPress(boolean enable, PointF location, long touchDownTime, long eventTime)
    {
        // default implementation does nothing
    }

    /**
     * Called when the drag was recognized.
     */
    protected void onDrag(boolean enable, PointF displayLocation, PointF displayDelta,
            Vector3F worldLocation, long touchDownTime, long eventTime)
    {
        // default implementation does nothing
    }

    /**
     * Called when the drawable state should be updated based on UI events
     */
    protected void updateDrawableState()
    {
        // default implementation does nothing
    }

    /**
     * Called when the position of this view changes
     */
    protected void onChangePosition(PointF position)
    {
        // default implementation does nothing
    }

    /**
     * Called when the texture is touched down
     */
    protected void onTouchDown(PointF downLocation, long downEventTime)
    {
        // default implementation does nothing
    }

    /**
     * Called when the finger is lifted from the texture
     */
    protected void onTouchUp(PointF upLocation, long downEventTime, long upEventTime)
    {
        // default implementation does nothing
    }
}
