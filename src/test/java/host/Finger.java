package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.ui.v3.widgets.gl.PreviewSurfaceView;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.textures.ListTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import org.robolectric.util.ReflectionHelpers;

/**
 * The user's hand on the phone: touches and keys go to the activity as the touch screen and the
 * keys deliver them. Where a control is drawn by the GL UI, the user finds it on the screen as it
 * is drawn (its place is read from the drawn texture); the touch then takes the app's own path.
 */
public final class Finger {

    private Finger() {
    }

    /** A press and release of a key. */
    public static void press(Host host, int keyCode) {
        long down = SystemClock.uptimeMillis();
        host.activity().dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode, 0));
        host.run(50);
        host.activity().dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(),
                KeyEvent.ACTION_UP, keyCode, 0));
        host.run(50);
    }

    /**
     * The display draws the window before the user looks at it. Robolectric draws no frames, so
     * work the views do while drawn (a scroll settling) would otherwise never end.
     */
    public static void frame(Host host) {
        View decor = host.activity().getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        screen.recycle();
    }

    /** A tap at a point of the window, on the frame last drawn. */
    public static void tap(Host host, PointF at) {
        frame(host);
        long down = SystemClock.uptimeMillis();
        touch(host, down, MotionEvent.ACTION_DOWN, at.x, at.y);
        host.run(50);
        touch(host, down, MotionEvent.ACTION_UP, at.x, at.y);
        host.run(50);
    }

    /** A tap on the middle of a view, as far as it is on the screen. */
    public static void tap(Host host, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int width = host.activity().getWindow().getDecorView().getWidth();
        float x = Math.min(at[0] + view.getWidth() / 2f, (at[0] + width) / 2f);
        tap(host, new PointF(x, at[1] + view.getHeight() / 2f));
    }

    /** A finger drawn across the screen in even steps. */
    public static void swipe(Host host, float x0, float y0, float x1, float y1, int steps) {
        long down = SystemClock.uptimeMillis();
        touch(host, down, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= steps; i++) {
            host.step();
            touch(host, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / steps,
                    y0 + (y1 - y0) * i / steps);
        }
        host.step();
        touch(host, down, MotionEvent.ACTION_UP, x1, y1);
    }

    /** The GL UI component drawn in the given slot. */
    public static <T> T component(Host host, TextureManager.DrawOrder slot) {
        Object[] components = ReflectionHelpers.getField(textureManager(host), "mComponents");
        @SuppressWarnings("unchecked")
        T component = (T) components[slot.ordinal()];
        return component;
    }

    /** The window point at the middle of a texture drawn in the GL world. */
    public static PointF onScreen(Host host, Texture texture) {
        PreviewSize size = viewSize(host);
        RectWrapper rect = texture.getRect();
        return new PointF(rect.centerX() + size.width / 2f, size.height / 2f - rect.centerY());
    }

    /** The window point at the middle of the part of a list item that is on the screen, or null. */
    public static PointF onScreen(Host host, ListTexture list, Texture item) {
        PreviewSize size = viewSize(host);
        float sumX = 0;
        float sumY = 0;
        int hits = 0;
        Vector3F offset = list.getViewMatrixOffset();
        Vector3F position = item.getPostTranslation();
        for (int y = 0; y < size.height; y += 2) {
            for (int x = 0; x < size.width; x += 2) {
                PointF local = list.undoTouchLocationTransforms(
                        new PointF(x - size.width / 2f, size.height / 2f - y));
                // In the item's own frame, as the list hit-tests its items.
                PointF inItem = new PointF(local.x - offset.x - position.x,
                        local.y - offset.y - position.y);
                if (list.getRect().contains(local) && item.getRect().contains(inItem)) {
                    sumX += x;
                    sumY += y;
                    hits++;
                }
            }
        }
        return hits == 0 ? null : new PointF(sumX / hits, sumY / hits);
    }

    private static void touch(Host host, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        host.activity().dispatchTouchEvent(event);
        event.recycle();
    }

    private static TextureManager textureManager(Host host) {
        return ((PreviewSurfaceView) host.glView()).getTextureManager();
    }

    private static PreviewSize viewSize(Host host) {
        return ReflectionHelpers.getField(textureManager(host), "mViewSize");
    }
}
