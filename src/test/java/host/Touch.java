package host;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.PreviewSurfaceView;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.textures.ListTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The user's hand on the phone: touches go to the activity as the window delivers them
 * (dispatchTouchEvent), key presses as the keys deliver them (dispatchKeyEvent), and time passes
 * between them as it does for a hand. The GL controls are found where the app lays them out: from
 * their textures' rects and transforms, mapped to the screen as the app maps touches.
 */
public final class Touch {

    /** A phone's screen (1080x1920 at xxhdpi), the size the app lays its controls out for. */
    public static final String PHONE = "w360dp-h640dp-xxhdpi";

    private static final long MOVE_MS = 20;
    /** The time a gesture leaves the app to answer once the finger lifts or the key comes up. */
    private static final long AFTER_MS = 400;

    private final Host mHost;

    public Touch(Host host) {
        mHost = host;
    }

    /**
     * Starts the app as a returning user with the intent (null: the launcher's) and waits until
     * its preview runs in IDLE, or in VID_IDLE for a video capture request.
     */
    public static Touch start(Intent intent) {
        States idle = intent != null && MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction())
                ? States.VID_IDLE : States.IDLE;
        Host.returningUser();
        Host host = Host.launch(intent, null);
        if (!host.runUntil(() -> host.state() == idle && HostCamera.previewing(), 20000)) {
            throw new AssertionError("did not start: " + host.entered());
        }
        return new Touch(host);
    }

    public Host host() {
        return mHost;
    }

    /** The GL layer's component in the given draw slot. */
    @SuppressWarnings("unchecked")
    public <T extends iGlComponent> T component(TextureManager.DrawOrder slot) {
        return (T) ((PreviewSurfaceView) mHost.glView()).getTextureManager().getComponent(slot);
    }

    /**
     * Taps the setting's control on the top bar, then the value in the list it opens, and waits
     * until the app is back in IDLE with the value set.
     *
     * @return how many values the list showed
     */
    public int pickOnTopBar(AppSettings.SETTING setting, Object value) {
        openOnTopBar(setting);
        iGlComponent controlsList = component(TextureManager.DrawOrder.TOPBAR_CONTROLS);
        Texture list = field(controlsList, "mControlsList");
        List<Texture> items = field(controlsList, "mControlsAdapter");
        int shown = items.size();
        ISetting<?> current = CameraApp.getInstance().getSettings().get(setting);
        Texture item = items.get(current.getAllowedSupportedValues().indexOf(value));
        tap(at(item.getRect(), list, item));
        await(() -> mHost.state() == States.IDLE && value.equals(
                CameraApp.getInstance().getSettings().get(setting).getValue()), "not set");
        return shown;
    }

    /** Taps the setting's control on the top bar and waits until its list takes touches. */
    public void openOnTopBar(AppSettings.SETTING setting) {
        iGlComponent bar = component(TextureManager.DrawOrder.SETTING_CONTROLS);
        Texture barTexture = field(bar, "mTexture");
        Object[] slots = field(barTexture, "mSettings");
        List<AppSettings.SETTING> controls = Arrays.asList(
                (AppSettings.SETTING[]) field(bar, "mSettingTypes"));
        Texture icon = field(slots[controls.indexOf(setting)], "mSettingTex");
        tap(at(icon.getRect(), barTexture, icon));
        await(() -> mHost.state() == States.SETTING_BAR_LIST_OPENED, "list not open");

        iGlComponent controlsList = component(TextureManager.DrawOrder.TOPBAR_CONTROLS);
        Texture list = field(controlsList, "mControlsList");
        // The list takes touches once it has faded in.
        await(() -> list.isVisible() && list.getAlpha() == 1f, "list not shown");
    }

    private void await(java.util.function.BooleanSupplier condition, String failure) {
        if (!mHost.runUntil(condition, 5000)) {
            throw new AssertionError(failure + ": " + mHost.entered());
        }
    }

    /** Opens the mode list from the mode button and waits until its items take touches. */
    public void openModeList() {
        tap(button(TextureManager.DrawOrder.MODE_SWITCH));
        // The list takes touches once it has slid and faded in.
        Object animations = field(component(TextureManager.DrawOrder.MODES_LIST),
                "mAnimationTracker");
        await(() -> mHost.state() == States.MODE_UI
                && ((Map<?, ?>) field(animations, "mAnimationMap")).isEmpty(),
                "mode list not open");
    }

    /** Taps the mode's item in the open mode list. */
    public void tapMode(int mode) {
        iGlComponent modes = component(TextureManager.DrawOrder.MODES_LIST);
        Map<Integer, Texture> items = field(modes, "mModesMap");
        Texture list = field(modes, "mListTexture");
        Texture item = items.get(mode);
        // An item ignores a press within 300 ms of wall-clock time after the last one, and the
        // host's simulated time runs faster than the wall clock.
        try {
            Thread.sleep(310);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        tap(at(item.getRect(), list, item));
    }

    /** The screen point at the centre of a GL button (CAMERA_SWITCH, MODE_SWITCH, ...). */
    public PointF button(TextureManager.DrawOrder slot) {
        Texture texture = field(component(slot), "mButtonTexture");
        return screen(texture.getRect());
    }

    /** The screen point of a GL world point, as the app converts between them. */
    public PointF screen(float worldX, float worldY) {
        return GlToolBox.convertToTouchCoords(new Vector3F(worldX, worldY, 0), viewSize());
    }

    /** The screen point at the centre of a GL rect (world coordinates, y up). */
    public PointF screen(RectWrapper rect) {
        return screen(rect.centerX(), rect.centerY());
    }

    /**
     * The screen point that a map from GL world coordinates (such as a texture's own
     * undoTouchLocationTransforms) takes nearest to the target: where the user has to touch to
     * reach that point of a rotated or nested control.
     */
    public PointF screenWhere(java.util.function.Function<PointF, PointF> worldToLocal,
            PointF target) {
        PreviewSize size = viewSize();
        PointF best = null;
        double bestDistance = Double.MAX_VALUE;
        int step = 8;
        int x0 = 0, x1 = size.width, y0 = 0, y1 = size.height;
        while (step >= 1) {
            for (int x = x0; x <= x1; x += step) {
                for (int y = y0; y <= y1; y += step) {
                    PointF world = GlToolBox.convertToWorldCoords(new Vector3F(x, y, 0), size);
                    PointF local = worldToLocal.apply(world);
                    double d = Math.hypot(local.x - target.x, local.y - target.y);
                    if (d < bestDistance) {
                        bestDistance = d;
                        best = new PointF(x, y);
                    }
                }
            }
            x0 = Math.max(0, (int) best.x - step);
            x1 = Math.min(size.width, (int) best.x + step);
            y0 = Math.max(0, (int) best.y - step);
            y1 = Math.min(size.height, (int) best.y + step);
            step /= 2;
        }
        return best;
    }

    /**
     * The screen point at the centre of a rect that a control tests its touches against, after the
     * given textures (outermost first) have undone their transforms on the event.
     */
    public PointF at(RectWrapper rect, Texture... chain) {
        return screenWhere(world -> {
            PointF p = world;
            for (Texture texture : chain) {
                p = texture.undoTouchLocationTransforms(p);
            }
            return p;
        }, new PointF(rect.centerX(), rect.centerY()));
    }

    /**
     * The window point at the middle of the part of a list's item that shows within the list's
     * rect (the item's place found as the list hit-tests its items), or null if none of it shows.
     */
    public PointF onScreen(ListTexture list, Texture item) {
        PreviewSize size = viewSize();
        float sumX = 0;
        float sumY = 0;
        int hits = 0;
        Vector3F offset = list.getViewMatrixOffset();
        Vector3F position = item.getPostTranslation();
        for (int y = 0; y < size.height; y += 2) {
            for (int x = 0; x < size.width; x += 2) {
                PointF local = list.undoTouchLocationTransforms(
                        GlToolBox.convertToWorldCoords(new Vector3F(x, y, 0), size));
                // In the item's own frame.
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

    public PreviewSize viewSize() {
        return new PreviewSize(mHost.glView().getWidth(), mHost.glView().getHeight());
    }

    public void tap(PointF p) {
        press(p, 60);
    }

    /** Presses at p for the given time, then lifts. */
    public void press(PointF p, long ms) {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, p);
        mHost.run(ms);
        send(down, MotionEvent.ACTION_UP, p);
        mHost.run(AFTER_MS);
    }

    /** A tap on the middle of a view (as far as it is on the screen), on the frame last drawn. */
    public void tap(View view) {
        frame();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int width = mHost.activity().getWindow().getDecorView().getWidth();
        float x = Math.min(at[0] + view.getWidth() / 2f, (at[0] + width) / 2f);
        tap(new PointF(x, at[1] + view.getHeight() / 2f));
    }

    /**
     * The display draws the window before the user looks at it. Robolectric draws no frames, so
     * work the views do while drawn (a scroll settling) would otherwise never end.
     */
    public void frame() {
        View decor = mHost.activity().getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        screen.recycle();
    }

    /** A short press of a key. */
    public void key(int keyCode) {
        long down = SystemClock.uptimeMillis();
        mHost.activity().dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, keyCode,
                0));
        mHost.run(50);
        mHost.activity().dispatchKeyEvent(new KeyEvent(down, SystemClock.uptimeMillis(),
                KeyEvent.ACTION_UP, keyCode, 0));
        mHost.run(AFTER_MS);
    }

    /** One finger from a to b in the given number of moves. */
    public void drag(PointF a, PointF b, int moves) {
        drag(a, b, moves, 0);
    }

    /** One finger from a to b in the given number of moves, held at b for holdMs. */
    public void drag(PointF a, PointF b, int moves, long holdMs) {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, a);
        for (int i = 1; i <= moves; i++) {
            mHost.run(MOVE_MS);
            float t = i / (float) moves;
            send(down, MotionEvent.ACTION_MOVE,
                    new PointF(a.x + (b.x - a.x) * t, a.y + (b.y - a.y) * t));
        }
        mHost.run(MOVE_MS + holdMs);
        send(down, MotionEvent.ACTION_UP, b);
        mHost.run(AFTER_MS);
    }

    /**
     * Two fingers about the centre, moving apart (or together) from one span to another, then
     * held still for holdMs before they lift.
     */
    public void pinch(PointF centre, float fromSpan, float toSpan, int moves, long holdMs) {
        long down = SystemClock.uptimeMillis();
        send(down, MotionEvent.ACTION_DOWN, centre, fromSpan, 1);
        mHost.run(MOVE_MS);
        send(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                centre, fromSpan, 2);
        float span = fromSpan;
        for (int i = 1; i <= moves; i++) {
            mHost.run(MOVE_MS);
            span = fromSpan + (toSpan - fromSpan) * i / moves;
            send(down, MotionEvent.ACTION_MOVE, centre, span, 2);
        }
        mHost.run(MOVE_MS + holdMs);
        send(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                centre, span, 2);
        mHost.run(MOVE_MS);
        send(down, MotionEvent.ACTION_UP, centre, span, 1);
        mHost.run(AFTER_MS);
    }

    private void send(long down, int action, PointF p) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, p.y,
                0);
        event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        mHost.activity().dispatchTouchEvent(event);
        event.recycle();
    }

    private void send(long down, int action, PointF centre, float span, int fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = centre.x;
            coords[i].y = centre.y + (i == 0 ? -span / 2 : span / 2);
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers,
                properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        mHost.activity().dispatchTouchEvent(event);
        event.recycle();
    }

    /** A field of an app object, read as the app holds it. */
    public static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }
}
