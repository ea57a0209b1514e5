/*
 * Keeps each camera id's parameters as one flattened string in a static map, rebuilt from fixed
 * defaults on every open and stored unchecked by setParameters, unlike a HAL, which rejects
 * unsupported values with a RuntimeException. Preview frames, focus results, zoom steps and
 * captures are posted on the handler of the looper that opened the camera, after fixed delays of
 * 66, 60, 10 per step and 40 ms, where a real device's timing follows its hardware.
 */
package host;

import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the phone's camera device (the camera HAL behind android.hardware.Camera), which the
 * host lacks. Robolectric's ShadowCamera has no cameras until a test registers them, shares one
 * Parameters object without thumbnail sizes, view angles, zoom, faces or video sizes, and does not
 * serve the 4-argument takePicture. This device has a back and a front camera with the parameters
 * a phone reports, delivers preview frames (NV21, from a {@link Scene}) and autofocus results on the
 * looper that opened the camera, and answers takePicture with the shutter and a real JPEG of the
 * chosen picture size, with the EXIF the HAL writes (orientation, GPS, date).
 */
@Implements(Camera.class)
public class HostCamera extends ShadowCamera {

    /** What the lens sees: fills an NV21 frame of the given size; n counts the frames. */
    public interface Scene {
        void fill(byte[] nv21, int width, int height, long n);
    }

    /** A plain, evenly lit grey frame. */
    public static final Scene PLAIN = (nv21, width, height, n) -> {
        java.util.Arrays.fill(nv21, 0, width * height, (byte) 128);
        java.util.Arrays.fill(nv21, width * height, nv21.length, (byte) 128);
    };

    private static final int FRAME_INTERVAL_MS = 66;
    private static final int FOCUS_TIME_MS = 60;
    private static final int CAPTURE_TIME_MS = 40;

    private static final Set<Integer> sOpen = new HashSet<>();
    private static final Map<Integer, String> sParameters = new HashMap<>();
    private static final Map<Integer, String> sOtherPhone = new HashMap<>();
    private static final Set<HostCamera> sDevices = new HashSet<>();
    private static volatile Scene sScene = PLAIN;

    @RealObject
    private Camera mCamera;
    private int mId;
    private Handler mHandler;
    private boolean mPreviewing;
    private long mFrameCount;
    private Camera.PreviewCallback mPreviewCallback;
    private boolean mOneShot;
    private boolean mWithBuffer;
    private final ArrayDeque<byte[]> mBuffers = new ArrayDeque<>();
    private Camera.AutoFocusCallback mFocusCallback;
    private Camera.OnZoomChangeListener mZoomListener;
    private final java.util.List<Runnable> mZoomSteps = new java.util.ArrayList<>();

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            deliverFrame();
        }
    };

    @Resetter
    public static void resetDevice() {
        synchronized (sOpen) {
            sOpen.clear();
            sDevices.clear();
        }
        synchronized (sParameters) {
            sParameters.clear();
            sOtherPhone.clear();
        }
        sScene = PLAIN;
    }

    /** The id of an open camera, or -1. */
    public static int openCamera() {
        synchronized (sOpen) {
            return sOpen.isEmpty() ? -1 : sOpen.iterator().next();
        }
    }

    /** Whether an open camera is running its preview. */
    public static boolean previewing() {
        synchronized (sOpen) {
            for (HostCamera device : sDevices) {
                if (device.mPreviewing) {
                    return true;
                }
            }
            return false;
        }
    }

    /** Sets what the lens sees from now on. */
    public static void setScene(Scene scene) {
        sScene = (scene == null) ? PLAIN : scene;
    }

    /**
     * Frame n of what the lens sees now at w x h, as a grey image of its luma (the recorder
     * stand-in records it too).
     */
    static BufferedImage sceneImage(int w, int h, long n) {
        byte[] nv21 = new byte[w * h * 3 / 2];
        sScene.fill(nv21, w, h, n);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int luma = nv21[y * w + x] & 0xff;
                row[x] = (luma << 16) | (luma << 8) | luma;
            }
            image.setRGB(0, y, w, 1, row, 0, w);
        }
        return image;
    }

    /** A preview frame of the given size (NV21) showing what the lens sees now. */
    public static byte[] frame(int width, int height) {
        byte[] nv21 = new byte[width * height * 3 / 2];
        sScene.fill(nv21, width, height, 0);
        return nv21;
    }

    /**
     * Makes the camera report, from its next open, these parameters (flattened "key=value;...")
     * over its own, as another phone's HAL does (e.g. a larger sensor's picture-size-values).
     */
    public static void reportParameters(int cameraId, String flattened) {
        synchronized (sParameters) {
            sOtherPhone.put(cameraId, flattened);
        }
    }

    /** The parameters the camera holds now, as the HAL would flatten them. */
    public static String currentParameters(int cameraId) {
        synchronized (sParameters) {
            return sParameters.get(cameraId);
        }
    }

    @Implementation
    protected static int getNumberOfCameras() {
        // Always two cameras, 0 back and 1 front, where a real device reports as many as it has.
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, CameraInfo info) {
        if (cameraId < 0 || cameraId > 1) {
            throw new RuntimeException("Unknown camera ID");
        }
        info.facing = cameraId == 0 ? CameraInfo.CAMERA_FACING_BACK : CameraInfo.CAMERA_FACING_FRONT;
        // Fixed mounting orientations and canDisableShutterSound true, not the device's own
        // values.
        info.orientation = cameraId == 0 ? 90 : 270;
        info.canDisableShutterSound = true;
    }

    @Implementation
    protected static Camera open(int cameraId) {
        synchronized (sOpen) {
            if (cameraId < 0 || cameraId > 1 || !sOpen.add(cameraId)) {
                throw new RuntimeException("Fail to connect to camera service");
            }
        }
        Camera camera = Shadow.newInstanceOf(Camera.class);
        HostCamera device = Shadow.extract(camera);
        device.mId = cameraId;
        synchronized (sOpen) {
            sDevices.add(device);
        }
        Looper looper = Looper.myLooper();
        device.mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        synchronized (sParameters) {
            // Each open starts from the HAL's defaults, as a newly connected camera does.
            String other = sOtherPhone.get(cameraId);
            sParameters.put(cameraId, defaultParameters(cameraId)
                    + (other != null ? ";" + other : ""));
        }
        return camera;
    }

    @Implementation
    protected static Camera open() {
        return open(0);
    }

    private static String defaultParameters(int cameraId) {
        StringBuilder p = new StringBuilder();
        if (cameraId == 0) {
            p.append("picture-size=3264x2448;picture-size-values=3264x2448,3264x1836,2592x1944,"
                    + "2048x1536,1920x1080,1600x1200,1280x960,1280x720,640x480;");
            p.append("preview-size=1280x960;preview-size-values=1920x1080,1440x1080,1280x960,"
                    + "1280x720,960x720,800x480,720x480,640x480,352x288,320x240,176x144;");
            p.append("video-size=1920x1080;video-size-values=1920x1080,1280x720,720x480,640x480,"
                    + "352x288,320x240,176x144;preferred-preview-size-for-video=1920x1080;");
            p.append("focus-mode=auto;focus-mode-values=auto,infinity,macro,continuous-video,"
                    + "continuous-picture;max-num-focus-areas=1;max-num-metering-areas=5;");
            p.append("flash-mode=off;flash-mode-values=off,auto,on,torch,red-eye;");
            p.append("horizontal-view-angle=62.9;vertical-view-angle=49.4;focal-length=3.82;");
            p.append("zoom=0;max-zoom=60;zoom-supported=true;smooth-zoom-supported=true;");
            p.append("max-num-detected-faces-hw=5;max-num-detected-faces-sw=0;");
            p.append("scene-mode=auto;scene-mode-values=auto,hdr,night,portrait,landscape,sports;");
            p.append("video-stabilization=false;video-stabilization-supported=true;");
        } else {
            p.append("picture-size=2592x1944;picture-size-values=2592x1944,2592x1458,1920x1080,"
                    + "1600x1200,1280x960,1280x720,640x480;");
            p.append("preview-size=1280x960;preview-size-values=1920x1080,1280x960,1280x720,"
                    + "960x720,800x480,720x480,640x480,320x240,176x144;");
            p.append("video-size=1920x1080;video-size-values=1920x1080,1280x720,720x480,640x480,"
                    + "320x240;preferred-preview-size-for-video=1280x720;");
            p.append("focus-mode=fixed;focus-mode-values=fixed;max-num-focus-areas=0;"
                    + "max-num-metering-areas=1;");
            p.append("horizontal-view-angle=70.0;vertical-view-angle=55.0;focal-length=2.2;");
            p.append("zoom=0;max-zoom=30;zoom-supported=true;smooth-zoom-supported=false;");
            p.append("max-num-detected-faces-hw=5;max-num-detected-faces-sw=0;");
            p.append("scene-mode=auto;scene-mode-values=auto,night,portrait;");
            p.append("video-stabilization=false;video-stabilization-supported=false;");
            p.append("mot-beauty=off;mot-beauty-values=off,auto,manual;mot-beauty-level=5;");
        }
        p.append("zoom-ratios=");
        int maxZoom = cameraId == 0 ? 60 : 30;
        for (int i = 0; i <= maxZoom; i++) {
            p.append(i == 0 ? "" : ",").append(100 + i * 5);
        }
        p.append(';');
        p.append("picture-format=jpeg;picture-format-values=jpeg;jpeg-quality=95;");
        p.append("jpeg-thumbnail-width=320;jpeg-thumbnail-height=240;jpeg-thumbnail-quality=90;"
                + "jpeg-thumbnail-size-values=320x240,176x144,0x0;");
        p.append("preview-format=yuv420sp;preview-format-values=yuv420sp,yuv420p;");
        p.append("preview-frame-rate=30;preview-frame-rate-values=15,24,30;");
        p.append("preview-fps-range=7500,30000;preview-fps-range-values=(15000,15000),"
                + "(7500,30000),(30000,30000);");
        p.append("whitebalance=auto;whitebalance-values=auto,incandescent,fluorescent,daylight,"
                + "cloudy-daylight;");
        p.append("antibanding=auto;antibanding-values=off,50hz,60hz,auto;");
        p.append("effect=none;effect-values=none,mono,negative,sepia;");
        p.append("exposure-compensation=0;max-exposure-compensation=12;"
                + "min-exposure-compensation=-12;exposure-compensation-step=0.166667;");
        p.append("auto-exposure-lock=false;auto-exposure-lock-supported=true;");
        p.append("auto-whitebalance-lock=false;auto-whitebalance-lock-supported=true;");
        p.append("focus-areas=(0,0,0,0,0);metering-areas=(0,0,0,0,0);");
        p.append("snapshot-picture-flip=off;");
        p.append("video-snapshot-supported=true;recording-hint=false;rotation=0;"
                + "focus-distances=0.10,1.20,Infinity");
        return p.toString();
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = ReflectionHelpers.callConstructor(Camera.Parameters.class,
                ClassParameter.from(Camera.class, mCamera));
        synchronized (sParameters) {
            parameters.unflatten(sParameters.get(mId));
        }
        return parameters;
    }

    @Implementation
    protected void setParameters(Camera.Parameters parameters) {
        synchronized (sParameters) {
            sParameters.put(mId, parameters.flatten());
        }
    }

    @Implementation
    protected void release() {
        super.release();
        synchronized (sOpen) {
            // A device released before frees nothing: the finalizer releases every Camera it
            // collects, and the id may belong to a camera opened since.
            if (!sDevices.remove(this)) {
                return;
            }
            sOpen.remove(mId);
        }
        stopFrames();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        if (!mPreviewing) {
            mPreviewing = true;
            // Frames come every 66 ms, about 15 a second, whatever preview-fps-range or
            // preview-frame-rate ask for.
            mHandler.postDelayed(mFrame, FRAME_INTERVAL_MS);
        }
    }

    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        stopFrames();
        cancelAutoFocus();
    }

    private void stopFrames() {
        mPreviewing = false;
        mHandler.removeCallbacks(mFrame);
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback cb) {
        setCallback(cb, false, false);
    }

    @Implementation
    protected void setOneShotPreviewCallback(Camera.PreviewCallback cb) {
        setCallback(cb, true, false);
    }

    @Implementation
    protected void setPreviewCallbackWithBuffer(Camera.PreviewCallback cb) {
        setCallback(cb, false, true);
    }

    private synchronized void setCallback(Camera.PreviewCallback cb, boolean oneShot,
            boolean withBuffer) {
        mPreviewCallback = cb;
        mOneShot = oneShot;
        mWithBuffer = withBuffer;
        if (!withBuffer) {
            mBuffers.clear();
        }
    }

    @Implementation
    protected synchronized void addCallbackBuffer(byte[] buffer) {
        if (buffer != null) {
            mBuffers.add(buffer);
        }
    }

    private void deliverFrame() {
        if (!mPreviewing) {
            return;
        }
        mHandler.postDelayed(mFrame, FRAME_INTERVAL_MS);
        Camera.PreviewCallback cb;
        byte[] frame;
        Camera.Size size = getParameters().getPreviewSize();
        // Frames are always NV21-sized, width*height*3/2, even with preview-format yuv420p:
        // 1280x960 gives 1843200 bytes.
        int length = size.width * size.height * 3 / 2;
        synchronized (this) {
            cb = mPreviewCallback;
            if (cb == null) {
                return;
            }
            if (mWithBuffer) {
                frame = mBuffers.poll();
                if (frame == null || frame.length < length) {
                    // Without a buffer large enough, the HAL drops the frame.
                    return;
                }
            } else {
                frame = new byte[length];
            }
            if (mOneShot) {
                mPreviewCallback = null;
            }
        }
        sScene.fill(frame, size.width, size.height, mFrameCount++);
        cb.onPreviewFrame(frame, mCamera);
    }

    @Implementation
    protected void autoFocus(final Camera.AutoFocusCallback cb) {
        super.autoFocus(cb);
        mFocusCallback = cb;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mFocusCallback == cb) {
                    mFocusCallback = null;
                    // Focus always succeeds, after 60 ms, even on camera 1 whose focus-mode is
                    // fixed; a real device can report failure, and without autofocus it answers at
                    // once.
                    cb.onAutoFocus(true, mCamera);
                }
            }
        }, FOCUS_TIME_MS);
    }

    @Implementation
    protected void cancelAutoFocus() {
        super.cancelAutoFocus();
        mFocusCallback = null;
    }

    @Implementation
    protected void setZoomChangeListener(Camera.OnZoomChangeListener listener) {
        mZoomListener = listener;
    }

    @Implementation
    protected void startSmoothZoom(final int value) {
        final Camera.Parameters parameters = getParameters();
        if (value < 0 || value > parameters.getMaxZoom()) {
            throw new IllegalArgumentException("Invalid zoom value=" + value);
        }
        final int start = parameters.getZoom();
        final int step = value >= start ? 1 : -1;
        // From zoom 0 to 3 this posts zoom 1, 2 and 3 at 10, 20 and 30 ms, only the last with
        // stopped true.
        for (int i = 1; i <= Math.abs(value - start); i++) {
            final int zoom = start + step * i;
            Runnable change = new Runnable() {
                @Override
                public void run() {
                    mZoomSteps.remove(this);
                    Camera.Parameters current = getParameters();
                    current.setZoom(zoom);
                    setParameters(current);
                    if (mZoomListener != null) {
                        mZoomListener.onZoomChange(zoom, zoom == value, mCamera);
                    }
                }
            };
            mZoomSteps.add(change);
            mHandler.postDelayed(change, 10L * i);
        }
    }

    /** Stops at the zoom reached so far and reports it as the last change, as the HAL does. */
    @Implementation
    protected void stopSmoothZoom() {
        if (mZoomSteps.isEmpty()) {
            return;
        }
        for (Runnable change : mZoomSteps) {
            mHandler.removeCallbacks(change);
        }
        mZoomSteps.clear();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mZoomListener != null) {
                    mZoomListener.onZoomChange(getParameters().getZoom(), true, mCamera);
                }
            }
        });
    }

    @Implementation
    protected void takePicture(final Camera.ShutterCallback shutter,
            final Camera.PictureCallback raw, final Camera.PictureCallback postview,
            final Camera.PictureCallback jpeg) {
        if (!mPreviewing) {
            throw new RuntimeException("takePicture failed");
        }
        final Camera.Parameters parameters = getParameters();
        // With the recording hint on, the HAL takes a live snapshot: the preview (and a recording
        // fed by it) goes on. Otherwise the preview stops for the capture; the app starts it again.
        if (!"true".equals(parameters.get("recording-hint"))) {
            stopFrames();
            super.stopPreview();
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shutter != null) {
                    shutter.onShutter();
                }
                // The postview callback is never called, and raw always gets null data.
                if (raw != null) {
                    raw.onPictureTaken(null, mCamera);
                }
                if (jpeg != null) {
                    // The JPEG holds the scene's luma as grey, written at ImageIO's default
                    // quality; jpeg-quality, effect and snapshot-picture-flip are not applied.
                    jpeg.onPictureTaken(encodeJpeg(parameters), mCamera);
                }
            }
        }, CAPTURE_TIME_MS);
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
            Camera.PictureCallback jpeg) {
        takePicture(shutter, raw, null, jpeg);
    }

    /** A JPEG of the picture size, made from the scene, with the EXIF the HAL writes. */
    private byte[] encodeJpeg(Camera.Parameters parameters) {
        Camera.Size size = parameters.getPictureSize();
        int w = size.width;
        int h = size.height;
        BufferedImage image = sceneImage(w, h, mFrameCount);
        try {
            File file = File.createTempFile("capture", ".jpg");
            try {
                ImageIO.write(image, "jpg", file);
                Camera.Size thumbnail = parameters.getJpegThumbnailSize();
                HostExifThumbnail.embed(file, image, thumbnail.width, thumbnail.height);
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        String.valueOf(exifOrientation(parameters.getInt("rotation"))));
                exif.setAttribute(ExifInterface.TAG_DATETIME,
                        new java.text.SimpleDateFormat("yyyy:MM:dd HH:mm:ss", java.util.Locale.US)
                                .format(new java.util.Date()));
                exif.setAttribute(ExifInterface.TAG_MAKE, "Host");
                exif.setAttribute(ExifInterface.TAG_MODEL, "Host camera " + mId);
                exif.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, String.valueOf(w));
                exif.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, String.valueOf(h));
                String latitude = parameters.get("gps-latitude");
                String longitude = parameters.get("gps-longitude");
                if (latitude != null && longitude != null) {
                    double lat = Double.parseDouble(latitude);
                    double lon = Double.parseDouble(longitude);
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDms(lat));
                    exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, lat >= 0 ? "N" : "S");
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDms(lon));
                    exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, lon >= 0 ? "E" : "W");
                    String altitude = parameters.get("gps-altitude");
                    if (altitude != null) {
                        double alt = Double.parseDouble(altitude);
                        exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE,
                                Math.round(Math.abs(alt) * 1000) + "/1000");
                        exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, alt >= 0 ? "0" : "1");
                    }
                    String timestamp = parameters.get("gps-timestamp");
                    if (timestamp != null) {
                        java.text.SimpleDateFormat utc =
                                new java.text.SimpleDateFormat("yyyy:MM:dd", java.util.Locale.US);
                        utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                        exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP,
                                utc.format(new java.util.Date(Long.parseLong(timestamp) * 1000)));
                    }
                    String method = parameters.get("gps-processing-method");
                    if (method != null) {
                        exif.setAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD, method);
                    }
                }
                exif.saveAttributes();
                return Files.readAllBytes(file.toPath());
            } finally {
                file.delete();
            }
        } catch (IOException e) {
            throw new RuntimeException("JPEG encoding failed", e);
        }
    }

    /** Degrees as the EXIF rational triple degrees, minutes, seconds. */
    private static String toDms(double value) {
        double v = Math.abs(value);
        int degrees = (int) v;
        int minutes = (int) ((v - degrees) * 60);
        long seconds = Math.round(((v - degrees) * 60 - minutes) * 60 * 1000);
        return degrees + "/1," + minutes + "/1," + seconds + "/1000";
    }

    private static int exifOrientation(int rotation) {
        switch (rotation) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }
}
