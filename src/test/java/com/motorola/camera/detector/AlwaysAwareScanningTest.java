package com.motorola.camera.detector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mitavik.mobile.ocr4.DataSource;
import com.mitavik.mobile.ocr4.Engine;
import com.mitavik.mobile.ocr4.FileLicense;
import com.mitavik.mobile.ocr4.License;
import com.mitavik.mobile.ocr4.RecognitionConfiguration;
import com.mitavik.mobile.ocr4.SizedInputStream;
import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction.Resource;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.AlwaysAwarePopup;
import com.motorola.camera.ui.v3.widgets.gl.PreviewSurfaceView;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import host.Host;
import host.HostApps;
import host.HostCamera;
import host.HostSystemFiles;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Always-aware scanning on a phone that has it: a 13 MP back camera and the business-card reader's
 * system file (HostSystemFiles). The host cannot hand preview frames to the detectors (the app's
 * frame buffers are direct ByteBuffers, which have arrays on Android but not on the JVM), so the
 * scanning thread stops at its first frame request; the tests check that stop, then go on from the
 * first step the host allows: the app's own detector runs on the frame the camera shows, in an
 * array-backed buffer as Android's are, and reports to the app's own completion callback.
 * The OCR licence test is here too: the engine's native stand-in can serve one class loader only,
 * and this class's configuration gives it its own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostSystemFiles.class)
public class AlwaysAwareScanningTest {

    /** The picture sizes of a phone's 13 MP back camera; always-aware QR needs 12 MP. */
    private static final String BACK_13MP = "picture-size-values=4160x3120,4160x2340,3264x2448,"
            + "3264x1836,2592x1944,2048x1536,1920x1080,1600x1200,1280x960,1280x720,640x480";

    private final List<Throwable> mUncaught = Collections.synchronizedList(new ArrayList<>());
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Host mHost;

    @Before
    public void setUp() {
        // A new process has no scanning singletons; Robolectric keeps app statics between tests.
        ReflectionHelpers.setStaticField(ScanningHandlerThread.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ScanningEngine.class, "sInstance", null);
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> mUncaught.add(e));
    }

    @After
    public void tearDown() {
        if (mHost != null) {
            mHost.finish();
        }
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
    }

    @Test
    public void linkCodeReadTwiceShowsItsActionsAndWebOpensTheLink() throws Exception {
        launch();
        show(qr("http://example.com/path"));

        assertEquals(Arrays.asList(Resource.WEB, Resource.COPY), shownActions());
        tap(Resource.WEB);
        Intent started = shadowOf(mHost.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://example.com/path", started.getDataString());
    }

    @Test
    public void copyPutsTheCodeOnTheClipboard() throws Exception {
        launch();
        show(qr("http://example.com/path"));

        tap(Resource.COPY);
        ClipboardManager clipboard = (ClipboardManager) CameraApp.getInstance()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://example.com/path",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(popupTexture().isVisible());
    }

    @Test
    public void phoneNumberCodeDials() throws Exception {
        launch();
        show(qr("tel:+16502530000"));

        assertEquals(Arrays.asList(Resource.CONTACT, Resource.DIAL, Resource.SMS, Resource.COPY),
                shownActions());
        tap(Resource.DIAL);
        Intent started = shadowOf(mHost.activity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel", started.getData().getScheme());
        assertEquals("+16502530000", started.getData().getSchemeSpecificPart());
    }

    @Test
    public void contactCardCodeInsertsTheContactWithThePhoto() throws Exception {
        launch();
        show(qr("MECARD:N:Lee,Ann;ORG:Host Labs;TEL:+16502530000;;"));

        tap(Resource.CONTACT);
        Intent started = shadowOf(mHost.activity()).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, started.getAction());
        assertEquals("Ann Lee", started.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("Host Labs", started.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
        assertEquals("+16502530000", started.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        ArrayList<ContentValues> rows =
                started.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        assertEquals(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,
                rows.get(0).getAsString(ContactsContract.Data.MIMETYPE));
        assertNotNull(rows.get(0).getAsByteArray(ContactsContract.CommonDataKinds.Photo.PHOTO));
    }

    @Test
    public void wifiCodeConnectsThroughTheConnectingState() throws Exception {
        launch();
        show(qr("WIFI:S:HostNet;T:WPA;P:secret123;;"));

        assertEquals(Arrays.asList(Resource.WIFI, Resource.COPY), shownActions());
        // The connecting state tells its listeners only of its exit.
        final List<States> left = new ArrayList<>();
        CameraStateListener listener = new CameraStateListener() {
            @Override
            public void onCameraStateEntry(States state) {
            }

            @Override
            public void onCameraStateExit(States state) {
                left.add(state);
            }
        };
        mHost.fsm().registerStateListener(listener);
        tap(Resource.WIFI);
        mHost.run(1000);

        assertTrue(left.contains(States.ALWAYS_AWARE_CONNECTING_WIFI));
        WifiManager wifi = (WifiManager) CameraApp.getInstance().getSystemService(Context.WIFI_SERVICE);
        assertTrue(wifi.isWifiEnabled());
        List<WifiConfiguration> networks = wifi.getConfiguredNetworks();
        assertEquals(1, networks.size());
        assertEquals("\"HostNet\"", networks.get(0).SSID);
        assertEquals("\"secret123\"", networks.get(0).preSharedKey);
        assertEquals(States.IDLE, mHost.state());
    }

    @Test
    public void businessCardReaderStopsAtTheMissingLicenceWhileQrScanningGoesOn() {
        launch();

        List<Detector> detectors = ReflectionHelpers.getField(scanning(), "mDetectors");
        assertEquals(2, detectors.size());
        assertTrue(detectors.get(0) instanceof ZxingDetector);
        assertTrue(detectors.get(0).mInitialized);
        assertTrue(detectors.get(1) instanceof MitavikDetector);
        assertFalse(detectors.get(1).mInitialized);
        // The engine's library loaded; no licence file ships, so the engine was never created.
        List<String> log = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MitavikDetector")) {
            log.add(item.msg);
        }
        assertEquals(Collections.singletonList(
                "IOException: java.io.FileNotFoundException: always_aware_bcr.license"), log);
        assertFalse(License.isLoaded());
        assertNull(Engine.getInstance());
    }

    @Test
    public void ocrEngineRefusesTheLicenceDataItIsGiven() throws Exception {
        final byte[] data = "licence for com.motorola.camera".getBytes("UTF-8");
        DataSource source = name -> new SizedInputStream(new ByteArrayInputStream(data), data.length);
        Engine.loadNativeLibrary();
        Engine engine = Engine.createInstance(Collections.singletonList(source),
                new FileLicense(source, "host.license", CameraApp.getInstance().getPackageName()),
                new Engine.DataFilesExtensions(".mp3", ".mp3", ".mp3"));
        try {
            engine.getRecognitionManager(new RecognitionConfiguration());
            fail("licence accepted");
        } catch (License.BadLicenseException e) {
            // Refused by the engine's check, not for want of data.
            assertNull(e.getCause());
            assertFalse(License.isLoaded());
        } finally {
            Engine.destroyInstance();
        }
    }

    /**
     * Starts the app on the phone and lets it reach IDLE with scanning started. The scanning thread
     * then stops at its first frame request (ByteBuffer.array() of a direct buffer); the host
     * forgets that thread's failure so the app can go on (messages to it are lost).
     */
    private void launch() {
        HostCamera.reportParameters(0, BACK_13MP);
        HostApps.install(CameraApp.getInstance());
        Host.returningUser();
        mHost = Host.launch(null, null);
        assertTrue(mHost.runUntil(() -> mHost.state() == States.IDLE && HostCamera.previewing(), 20000));
        ScanningHandlerThread scanning = scanning();
        assertTrue("scanning did not start", mHost.runUntil(() -> !scanning.isAlive(), 2000));
        boolean stoppedAtFrameRequest = false;
        for (Throwable e : new ArrayList<>(mUncaught)) {
            stoppedAtFrameRequest |= e instanceof UnsupportedOperationException
                    && "requestFrameForAvailableBuffer".equals(e.getStackTrace()[1].getMethodName());
        }
        assertTrue(stoppedAtFrameRequest);
        Handler handler = ReflectionHelpers.getField(scanning, "mScanningHandler");
        ShadowPausedMessageQueue queue = Shadow.extract(handler.getLooper().getQueue());
        queue.reset();
    }

    /**
     * The camera shows the scene; the app's QR detector reads its frame, and again, reporting to
     * the app's completion callback. Only the second read of the same text shows the result.
     */
    private void show(HostCamera.Scene scene) throws Exception {
        HostCamera.setScene(scene);
        ScanningHandlerThread scanning = scanning();
        List<Detector> detectors = ReflectionHelpers.getField(scanning, "mDetectors");
        ScanningEngine.FrameInfo info = ReflectionHelpers.getField(scanning, "mFrameInfo");
        Detector.OnDetectionCompleteCallback done =
                ReflectionHelpers.getField(scanning, "mDetectorCallback");
        Detector detector = detectors.get(0);
        byte[] frame = HostCamera.frame(info.mSize.width, info.mSize.height);
        for (int read = 1; read <= 2; read++) {
            detector.mExecutor.submit(detector.getDetectorRunnable(0, ByteBuffer.wrap(frame), info,
                    done)).get();
            mHost.run(100);
            assertEquals("result shown after read " + read, read == 2, popupTexture().isVisible());
        }
    }

    private ScanningHandlerThread scanning() {
        return ScanningHandlerThread.getInstance();
    }

    private AlwaysAwarePopup popup() {
        TextureManager textures = ((PreviewSurfaceView) mHost.glView()).getTextureManager();
        return (AlwaysAwarePopup) textures.getComponent(TextureManager.DrawOrder.ALWAYS_AWARE);
    }

    private Texture popupTexture() {
        return ReflectionHelpers.getField(popup(), "mActionsTexture");
    }

    private List<Resource> shownActions() {
        Map<Resource, ?> actions = ReflectionHelpers.getField(popupTexture(), "mObjectActions");
        return new ArrayList<>(actions.keySet());
    }

    /** Taps the action's button as the user does: a touch on the screen where it is drawn. */
    private void tap(Resource resource) {
        Texture popup = popupTexture();
        Map<Resource, Texture> buttons = ReflectionHelpers.getField(popup, "mButtonTextures");
        // The button's centre, mapped out of the button, the grid and the popup to the GL world.
        float[] point = {0f, 0f};
        for (Texture texture : new Texture[] {buttons.get(resource),
                ReflectionHelpers.getField(popup, "mGridTexture"), popup}) {
            Matrix toTexture = ReflectionHelpers.callInstanceMethod(Texture.class, texture,
                    "getEventTransformationMatrix");
            Matrix fromTexture = new Matrix();
            assertTrue(toTexture.invert(fromTexture));
            fromTexture.mapPoints(point);
        }
        PreviewSize size = ReflectionHelpers.getField(
                ((PreviewSurfaceView) mHost.glView()).getTextureManager(), "mViewSize");
        PointF screen = new PointF(point[0] + size.width / 2f, size.height / 2f - point[1]);
        long down = SystemClock.uptimeMillis();
        mHost.activity().dispatchTouchEvent(
                MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, screen.x, screen.y, 0));
        mHost.run(50);
        mHost.activity().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, screen.x, screen.y, 0));
        mHost.run(300);
    }

    /** What the lens sees: the text's QR code, dark on a light card filling most of the frame. */
    private static HostCamera.Scene qr(String text) throws WriterException {
        final BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        return (nv21, width, height, n) -> {
            Arrays.fill(nv21, 0, width * height, (byte) 220);
            Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
            int module = Math.min(width, height) * 2 / 3 / code.getWidth();
            int left = (width - module * code.getWidth()) / 2;
            int top = (height - module * code.getHeight()) / 2;
            for (int y = 0; y < module * code.getHeight(); y++) {
                for (int x = 0; x < module * code.getWidth(); x++) {
                    if (code.get(x / module, y / module)) {
                        nv21[(top + y) * width + left + x] = 20;
                    }
                }
            }
        };
    }
}
