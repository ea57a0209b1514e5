package com.motorola.camera.panorama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.PreviewSurfaceView;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.ThumbnailQueue;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ThumbnailTexture;

import host.Host;
import host.HostCamera;
import host.NewProcess;
import host.PanScene;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Panorama mode as the user meets it: picked from the mode list, the shutter starts the capture,
 * the phone is panned over a scene the camera stand-in shows, and the panorama is previewed and
 * saved. Bitmaps are real (native graphics), as the saved JPEG is decoded and rotated.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanoramaJobsTest {

    private static final double LATITUDE = 41.8781;
    private static final double LONGITUDE = -87.6298;
    /** Below sea level, which EXIF writes as a positive altitude with reference 1. */
    private static final double ALTITUDE = -28;
    /** Frames (of the preview's height) the phone pans per preview frame: about 1.7 degrees. */
    private static final double PAN = 0.035;
    private static final float VERTICAL_VIEW_ANGLE = 49.4f;

    private Host mHost;
    /** Held here, as the state machine holds its listeners weakly. */
    private CameraStateListener mListener;
    private final PanScene mScene = new PanScene();

    @After
    public void tearDown() {
        if (mHost != null) {
            mHost.finish();
        }
    }

    @Test
    public void panningCapturesPreviewsAndSavesTheRotatedPanoramaWithDateAndPlace()
            throws IOException {
        openPanoramaMode();
        int rowsBefore = savedImages();

        tapGl(TextureManager.DrawOrder.SHUTTER_BUTTON);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.PANO_CAPTURE, 5000));
        int[] previewSize = previewSize();
        mScene.pan(0, -PAN);
        // The progress bar shows the pan, and the capture stops by itself at the widest sweep.
        assertTrue(mHost.runUntil(() -> progressBar().isShown() && progress() < -30, 10000));
        assertTrue("capture did not end: " + mHost.entered(),
                mHost.runUntil(() -> mHost.state() != States.PANO_CAPTURE, 20000));
        double panned = -mScene.position()[1];
        assertEquals(panned * VERTICAL_VIEW_ANGLE, -progress(), 4);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE && HostCamera.previewing(),
                20000));
        assertEquals(List.of(States.PANO_STOP_PREVIEW, States.PANO_GET_PREVIEW,
                States.PANO_SAVING, States.PANO_CLEANUP), after(States.PANO_CAPTURE, 4));

        // The mosaic's preview was shown, turned upright: wider than high for a sideways pan.
        Bitmap preview = ((BitmapDrawable) ((ImageView) mHost.activity()
                .findViewById(R.id.pano_saving_preview_image)).getDrawable()).getBitmap();
        assertTrue(preview.getWidth() > preview.getHeight());

        // The saved JPEG: the frames laid along the pan, turned upright, with date and place.
        assertEquals(rowsBefore + 1, savedImages());
        Uri saved;
        try (Cursor row = newestImage()) {
            String path = row.getString(row.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            try (FileInputStream in = new FileInputStream(path)) {
                BitmapFactory.decodeStream(in, null, size);
            }
            assertEquals(previewSize[0], size.outHeight);
            double along = (double) size.outWidth / previewSize[1] - 1;
            assertTrue("mosaic " + size.outWidth + " for a pan of " + panned,
                    along > panned - 0.3 && along < panned + 0.05);
            assertEquals(size.outWidth, row.getInt(row.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)));
            saved = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    row.getLong(row.getColumnIndexOrThrow(MediaStore.Images.Media._ID)));

            ExifInterface exif = exif(path);
            long taken = row.getLong(row.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));
            assertEquals(new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(taken),
                    exif.getAttribute(ExifInterface.TAG_DATETIME));
            float[] latLong = new float[2];
            assertTrue(exif.getLatLong(latLong));
            assertEquals(LATITUDE, latLong[0], 1e-4);
            assertEquals(LONGITUDE, latLong[1], 1e-4);
            assertEquals(ALTITUDE, exif.getAltitude(0), 1e-3);
        }
        // The photo roll's newest item shows the panorama's bitmap, wider than high.
        assertTrue("the roll shows no panorama", mHost.runUntil(() -> rollHead() != null
                && saved.equals(rollHead().getCameraData().getUri()) && rollHead().isSaveThumb(),
                5000));
        PointF shown = rollHead().getImageSize();
        assertTrue(shown.x + "x" + shown.y, shown.x > shown.y);
        assertEquals(2, CameraApp.getInstance().getSettings().getModeSetting().getValue()
                .intValue());
    }

    @Test
    public void panningTooFastOrBackPastTheStartWarnsAndBackEndsTheCaptureWithWhatWasPanned() {
        openPanoramaMode();
        int rowsBefore = savedImages();
        tapGl(TextureManager.DrawOrder.SHUTTER_BUTTON);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.PANO_CAPTURE, 5000));
        TextView message = mHost.activity().findViewById(R.id.pano_pan_error_msg);
        String tooFast = CameraApp.getInstance().getString(R.string.dialog_panorama_too_fast);
        String wrongWay = CameraApp.getInstance().getString(R.string.dialog_panorama_wrong_direction);

        mScene.pan(0, PAN);
        assertTrue(mHost.runUntil(() -> progress() > 10, 5000));
        assertFalse(message.isShown());
        mScene.pan(0, 2 * PAN);
        assertTrue(mHost.runUntil(() -> message.isShown()
                && tooFast.equals(message.getText().toString()), 2000));
        mScene.pan(0, PAN);
        assertTrue(mHost.runUntil(() -> !message.isShown(), 2000));
        mScene.pan(0, -PAN);
        assertTrue(mHost.runUntil(() -> message.isShown()
                && wrongWay.equals(message.getText().toString()), 10000));
        assertEquals(States.PANO_CAPTURE, mHost.state());

        // Back ends the capture early; what was panned is still saved.
        pressKey(KeyEvent.KEYCODE_BACK);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE && HostCamera.previewing(),
                20000));
        assertEquals(List.of(States.PANO_STOP_PREVIEW, States.PANO_GET_PREVIEW,
                States.PANO_SAVING, States.PANO_CLEANUP), after(States.PANO_CAPTURE, 4));
        assertEquals(rowsBefore + 1, savedImages());
    }

    @Test
    public void cancelWhileSavingSavesNothingAndTheNextPanoramaSaves() {
        openPanoramaMode();
        int rowsBefore = savedImages();
        // On a phone the full-size stitch takes seconds, and the saving screen's progress task
        // passes the user's cancel on to it. Here the stitch waits for that task to stop polling.
        final Object stitcher = ReflectionHelpers.getField(
                MosaicFrameProcessor.getInstance(), "mLock");
        final CountDownLatch polling = new CountDownLatch(1);
        final Executor holdingTheStitch = task -> {
            if (!(Thread.currentThread() instanceof PanoramaService.PanoHandlerThread)) {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
                return;
            }
            Thread poller = new Thread(() -> {
                synchronized (stitcher) {
                    polling.countDown();
                    task.run();
                }
            });
            poller.start();
            await(polling);
            // Should the cancel never reach the task, it is stopped, and the stitch goes on.
            new Thread(() -> {
                try {
                    poller.join(10000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                ((Future<?>) task).cancel(true);
            }).start();
        };
        // The user taps the saving screen's cancel button while it saves.
        final Runnable cancel = () -> {
            await(polling);
            ShadowPausedAsyncTask.overrideExecutor(null);
            ((View) mHost.activity().findViewById(R.id.pano_review_cancel_button)).performClick();
        };
        mListener = new CameraStateListener() {
            private boolean mCancelled;

            @Override
            public void onCameraStateEntry(States state) {
                if (state == States.PANO_SAVING && !mCancelled) {
                    mCancelled = true;
                    ShadowPausedAsyncTask.overrideExecutor(holdingTheStitch);
                    new Handler(Looper.getMainLooper()).postAtFrontOfQueue(cancel);
                }
            }

            @Override
            public void onCameraStateExit(States state) {
            }
        };
        mHost.fsm().registerStateListener(mListener);

        capturePanorama();
        assertEquals(List.of(States.PANO_CLEANUP, States.PANO_RESET_CAMERA,
                States.PANO_START_PREVIEW, States.INIT_START_FACE_DETECTION),
                after(States.PANO_SAVING, 4));
        assertEquals(rowsBefore, savedImages());
        assertFalse(mHost.activity().findViewById(R.id.pano_saving_preview_image).isShown());

        // The cancel is not left over for the next panorama.
        capturePanorama();
        assertEquals(List.of(States.PANO_CLEANUP), after(States.PANO_SAVING, 1));
        assertEquals(rowsBefore + 1, savedImages());
    }

    /** Shutter, pan until the capture stops at the widest sweep, and wait for the viewfinder. */
    private void capturePanorama() {
        tapGl(TextureManager.DrawOrder.SHUTTER_BUTTON);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.PANO_CAPTURE, 5000));
        mScene.pan(0, -PAN);
        assertTrue(mHost.runUntil(() -> mHost.state() != States.PANO_CAPTURE, 20000));
        mScene.pan(0, 0);
        assertTrue("not back: " + mHost.entered(), mHost.runUntil(
                () -> mHost.state() == States.IDLE && HostCamera.previewing(), 20000));
    }

    /**
     * Starts the app as a user who tags photos with the place, with a GPS fix, and switches to
     * panorama through the mode list, dismissing the panorama help shown the first time.
     */
    private void openPanoramaMode() {
        NewProcess.start();
        Host.returningUser();
        CameraApp.getInstance().getSettings().getLocationSetting().setValue(true);
        HostCamera.setScene(mScene);
        mHost = Host.launch(null, null);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE && HostCamera.previewing(),
                20000));
        gpsFix();

        tapGl(TextureManager.DrawOrder.MODE_SWITCH);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.MODE_UI, 2000));
        Object modes = textureManager().getComponent(TextureManager.DrawOrder.MODES_LIST);
        Texture list = ReflectionHelpers.getField(modes, "mListTexture");
        Texture panorama = ReflectionHelpers.<Map<Integer, Texture>>getField(modes, "mModesMap")
                .get(2);
        // The list slides in; its items take taps once it is still.
        assertTrue(mHost.runUntil(() -> clickable(panorama), 20000));
        Vector3F item = panorama.getPostTranslation();
        Vector3F at = list.getPostTranslation();
        tapWorld(new Vector3F(at.x + item.x, at.y + item.y, 0));

        assertTrue(mHost.runUntil(() -> mHost.state() == States.FIRST_USE_PANORAMA_HELP, 5000));
        Object help = textureManager().getComponent(TextureManager.DrawOrder.HELP_SCREENS);
        Texture gotIt = ReflectionHelpers.getField(help, "mNinePatchTexture");
        assertTrue(mHost.runUntil(() -> clickable(gotIt), 5000));
        tapWorld(gotIt.getPostTranslation());
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE && HostCamera.previewing(),
                5000));
        assertEquals(2, CameraApp.getInstance().getSettings().getModeSetting().getValue()
                .intValue());
    }

    /** The phone's GPS reports where it is. */
    private void gpsFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LATITUDE);
        fix.setLongitude(LONGITUDE);
        fix.setAltitude(ALTITUDE);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) CameraApp.getInstance()
                .getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        mHost.run(100);
    }

    private ThumbnailTexture rollHead() {
        ThumbnailQueue<ThumbnailTexture> photos = ReflectionHelpers.getField(
                textureManager().getComponent(TextureManager.DrawOrder.PHOTO_ROLL), "mPhotos");
        return photos.size() == 0 ? null : photos.getList().get(0);
    }

    private TextureManager textureManager() {
        return ((PreviewSurfaceView) mHost.glView()).getTextureManager();
    }

    private void tapGl(TextureManager.DrawOrder component) {
        tapWorld(textureManager().getComponent(component).getPosition());
    }

    /**
     * A finger taps the screen where the GL UI draws the given world point. The finger is lifted
     * at once: the mode list measures a tap's length on the wall clock against its press
     * animation, which the host draws slower than a phone.
     */
    private void tapWorld(Vector3F world) {
        PointF at = GlToolBox.convertToTouchCoords(world,
                ReflectionHelpers.getField(textureManager(), "mViewSize"));
        View root = mHost.activity().findViewById(R.id.main);
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at.x, at.y,
                0));
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, at.x, at.y,
                0));
        mHost.run(100);
    }

    private static boolean clickable(Texture texture) {
        Object touch = ReflectionHelpers.getField(texture, "mTouchBehavior");
        return texture.isVisible()
                && (ReflectionHelpers.<Integer>getField(touch, "mFlags") & 1) != 0;
    }

    private void pressKey(int keyCode) {
        mHost.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mHost.run(50);
        mHost.activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private View progressBar() {
        return mHost.activity().findViewById(R.id.pano_pan_progress_bar);
    }

    /** The pan the progress bar shows, in degrees. */
    private int progress() {
        return ReflectionHelpers.<Integer>getField(progressBar(), "mProgress");
    }

    /** The preview size the camera runs now, as {width, height}. */
    private static int[] previewSize() {
        String parameters = HostCamera.currentParameters(0);
        String size = parameters.replaceAll("(?s).*(^|;)preview-size=([0-9x]+);.*", "$2");
        String[] wh = size.split("x");
        return new int[] {Integer.parseInt(wh[0]), Integer.parseInt(wh[1])};
    }

    /** The count states entered after the last entry of the given one. */
    private List<States> after(States state, int count) {
        List<States> entered = mHost.entered();
        int at = entered.lastIndexOf(state);
        return entered.subList(at + 1, Math.min(entered.size(), at + 1 + count));
    }

    private static int savedImages() {
        try (Cursor c = CameraApp.getInstance().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c == null ? 0 : c.getCount();
        }
    }

    private static Cursor newestImage() {
        Cursor c = CameraApp.getInstance().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                MediaStore.Images.Media._ID + " DESC");
        assertNotNull(c);
        assertTrue(c.moveToFirst());
        return c;
    }

    private static void await(CountDownLatch latch) {
        try {
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static ExifInterface exif(String path) {
        try {
            return new ExifInterface(path);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
