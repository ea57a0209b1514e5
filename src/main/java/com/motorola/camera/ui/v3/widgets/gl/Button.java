package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ui.v3.widgets.gl.collision.FadeCollisionPolicy;
import com.motorola.camera.ui.v3.widgets.gl.textures.AnimatedButtonTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

public abstract class Button extends iGlComponent {
    /**
     * The button is split up into 2 texture layers, a background layer and a foreground layer.
     */
    protected AnimatedButtonTexture mButtonTexture;

    public Button(iTextureManager textureManager, iRenderer renderer) {
        // setupTexture is overridable and runs here, before any subclass field initialisers.
        super(textureManager, renderer);

        setupTexture();
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        mButtonTexture.loadTexture();
        // Starts hidden; callers must show it explicitly.
        mButtonTexture.hide();
        return true;
    }

    @Override
    public void unloadTextures() {
        mButtonTexture.unloadTexture();
    }

    @Override
    public void onRotate(int degree) {
        super.onRotate(degree);

        if (isTexInitialized()) {
            // Before the textures are loaded only the stored orientation changes.
            mButtonTexture.setDisplayOrientation(degree);
        }
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] cameraProjection,
            float[] hudProjection) {
        mButtonTexture.draw(viewMatrix, hudProjection);
    }

    /**
     * @see iGlComponent#onUiEvent(MotionEvent)
     */
    @Override
    public boolean onUiEvent(MotionEvent event) {
        return mButtonTexture.onUiEvent(event);
    }

    @Override
    public synchronized boolean onPreDraw(float[] viewMatrix, float[] cameraProjection,
            float[] hudProjection) {
        mButtonTexture.onPreDraw(viewMatrix, hudProjection);
        // Reports visibility to the renderer after the texture has been updated for this frame.
        return mButtonTexture.mVisible;
    }

    @Override
    public void onSurfaceChanged(PreviewSize viewSize) {
        // Re-applies the current orientation to the texture for the new surface.
        onRotate(mOrientation);
    }

    // //////////////////////////////////////////////////////////////////////////
    //
    // HELPER METHODS
    //
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Show the button immediately.
     */
    public synchronized void show() {
        mButtonTexture.show();
    }

    /**
     * Hide the button immediately.
     */
    public synchronized void hide() {
        mButtonTexture.hide();
    }

    /**
     * Animates to view to show the button.
     */
    public synchronized void animateShow() {
        mButtonTexture.animateShow();
    }

    /**
     * Animates to view to hide the button.
     */
    public synchronized void animateHide() {
        mButtonTexture.animateHide();
    }

    /**
     * Enables click events for this button.
     *
     * @param enable
     *            Whether clicks are enabled [or should be enabled, true], or not.
     */
    public void enableClick(boolean enable) {
        // The collision policy also calls setClickable, so whichever call runs last decides
        // whether clicks work.
        mButtonTexture.setClickable(enable);
    }

    /**
     * Enables long click events for this button.
     *
     * @param enable
     *            Whether long clicks are enabled [or should be enabled, true], or not.
     */
    public void enableLongClick(boolean enable) {
        mButtonTexture.setLongClickable(enable);
    }

    /**
     * Get the size of the button texture.
     *
     * @return Size of button being used for lookup.
     */
    @Override
    public PointF getLayoutSize() {
        return mButtonTexture.getLayoutSize();
    }

    /**
     * Select the current resource for the button. It is up to the caller to pick an appropriate
     * resource.
     *
     * @param unpressedBgRes
     *            Resource to use for the background Unpressed state.
     * @param pressedBgRes
     *            Resource to use for the background Pressed state.
     * @param unpressedFgRes
     *            Resource to use for the foreground Unpressed state.
     * @param pressedFgRes
     *            Resource to use for the foreground Pressed state.
     */
    public synchronized void setButtonResources(int unpressedBgRes, int pressedBgRes,
            int unpressedFgRes, int pressedFgRes) {
        mButtonTexture.setButtonResources(unpressedBgRes, pressedBgRes, unpressedFgRes,
                pressedFgRes);
    }

    /**
     * Get the Event that a short click on the button will trigger.
     *
     * @return A standard Event corrosponding to the button click. A value of null represents no
     *         button event.
     */
    protected abstract Event getButtonEvent();

    /**
     * Get the Event that a long-click gesture will trigger. A long-click translates into a
     * long-press for analytics purposes so the event is explicitly called the LongPressEvent.
     *
     * @param pressed
     *            whether the button is currently being pressed
     * @return A standard Event corrosponding to the button long-click. A value of null represents
     *         no event.
     */
    protected Event getButtonLongPressEvent(boolean pressed) {
        // Default is no long-press event; subclasses override it to enable one.
        return null;
    }

    /**
     * Creates the button texture and its collision policy.
     */
    protected void setupTexture() {
        // The texture forwards its event and tag lookups to this button, so subclasses only supply
        // the events.
        mButtonTexture = new AnimatedButtonTexture(mRenderer, this) {
            @Override
            protected Event getButtonEvent() {
                return Button.this.getButtonEvent();
            }

            @Override
            protected Event getButtonLongPressEvent(boolean pressed) {
                return Button.this.getButtonLongPressEvent(pressed);
            }

            @Override
            protected String getTag() {
                return Button.this.getTag();
            }
        };

        setCollisionPolicy(new FadeCollisionPolicy() {
            @Override
            protected void applyAlpha(float alpha) {
                // Sets both the alpha cap and the current alpha to the collision fade value.
                mButtonTexture.setMaxAlpha(alpha);
                mButtonTexture.setAlpha(alpha);
            }

            @Override
            protected Texture getTexture() {
                return mButtonTexture;
            }

            @Override
            protected void setClickEnable(boolean enable) {
                mButtonTexture.setClickable(enable);
            }
        });
    }
}
