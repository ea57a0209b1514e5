package com.motorola.camera;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.motorola.camera.ui.v3.widgets.gl.PreviewSurfaceView;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.textures.ListTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import host.Host;

import org.robolectric.util.ReflectionHelpers;

/**
 * The user's finger and keys, for the job tests: touches and key presses go to the activity as the
 * input system delivers them, aimed at the place where the app draws what the user looks for.
 */
public final class TouchUser {

    private final Host mHost;

    public TouchUser(Host host) {
        mHost = host;
    }

    /** The app's GL component drawn at the given order. */
    @SuppressWarnings("unchecked")
    public <T extends iGlComponent> T component(TextureManager.DrawOrder order) {
        return (T) textureManager().getComponent(order);
    }

    /** A private field of an app object, read as the user reads the screen. */
    public static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    public void tap(float x, float y) {
        long down = SystemClock.uptimeMillis();
        mHost.activity().dispatchTouchEvent(
                MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        mHost.run(50);
        mHost.activity().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x, y, 0));
        mHost.run(500);
    }

    /** Taps the middle of a texture the app draws. */
    public void tap(Texture texture) {
        RectWrapper rect = texture.getRect();
        PointF point = toScreen(rect.centerX(), rect.centerY());
        tap(point.x, point.y);
    }

    /** Taps an item of a list the app draws, where the list shows it now. */
    public void tap(ListTexture list, Texture item) {
        PointF point = onScreen(list, item);
        tap(point.x, point.y);
    }

    /** Moves a finger across the screen in ten steps. */
    public void drag(float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        mHost.activity().dispatchTouchEvent(
                MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            mHost.run(20);
            mHost.activity().dispatchTouchEvent(MotionEvent.obtain(down,
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        mHost.run(20);
        mHost.activity().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, x1, y1, 0));
        mHost.run(1000);
    }

    public void pressKey(int keyCode) {
        mHost.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mHost.run(50);
        mHost.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        mHost.run(500);
    }

    public int width() {
        return mHost.glView().getWidth();
    }

    public int height() {
        return mHost.glView().getHeight();
    }

    /** Taps the shutter button. */
    public void tapShutter() {
        tap(TouchUser.<Texture>field(component(TextureManager.DrawOrder.SHUTTER_BUTTON),
                "mButtonTexture"));
    }

    private TextureManager textureManager() {
        return ((PreviewSurfaceView) mHost.glView()).getTextureManager();
    }

    /** GL world coordinates (y up, origin in the middle) to the screen's. */
    private PointF toScreen(float x, float y) {
        return new PointF(x + width() / 2f, height() / 2f - y);
    }

    /**
     * Where the item shows on screen: the list maps a screen point into the item's coordinates by
     * an affine transform, which is inverted here for the middle of the item.
     */
    private PointF onScreen(ListTexture list, Texture item) {
        float[] o = toItem(list, item, 0, 0);
        float[] x = toItem(list, item, 1, 0);
        float[] y = toItem(list, item, 0, 1);
        RectWrapper rect = item.getRect();
        float a = x[0] - o[0];
        float b = y[0] - o[0];
        float c = x[1] - o[1];
        float d = y[1] - o[1];
        float dx = rect.centerX() - o[0];
        float dy = rect.centerY() - o[1];
        float det = a * d - b * c;
        return new PointF((dx * d - b * dy) / det, (a * dy - c * dx) / det);
    }

    /** The point of the item a screen point falls on, as the list hit-tests its items. */
    private float[] toItem(ListTexture list, Texture item, float sx, float sy) {
        PointF world = new PointF(sx - width() / 2f, height() / 2f - sy);
        PointF inList = list.undoTouchLocationTransforms(world);
        Vector3F offset = list.getViewMatrixOffset();
        Vector3F translation = item.getPostTranslation();
        return new float[] {inList.x - offset.x - translation.x,
                inList.y - offset.y - translation.y};
    }
}
