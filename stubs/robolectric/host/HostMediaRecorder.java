package host;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import javax.imageio.ImageIO;

/**
 * Stand-in for the media server behind MediaRecorder, which Robolectric's ShadowMediaRecorder only
 * records settings for. Like the media server, it opens the output the app gave (the path, on
 * prepare, or the file descriptor) and, while recording, writes the encoded stream to it as time
 * passes: an ISO media file ('ftyp' box, then an 'mdat' box) whose data grow at the configured
 * video and audio bit rates, with a JPEG key frame of what the camera sees ({@link HostCamera}'s
 * scene, at the video size) at the start and every second. It stops by itself and tells the info
 * listener when the maximum file size or duration is reached. It does not write the index a player
 * needs ('moov'), so the file is not playable.
 */
@Implements(MediaRecorder.class)
public class HostMediaRecorder extends ShadowMediaRecorder {

    private static final long CHUNK_MS = 100;
    private static final long KEY_FRAME_MS = 1000;
    private static final byte[] FTYP = {
            0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0,
            'i', 's', 'o', 'm', 'm', 'p', '4', '2'};
    /** An 'mdat' header of size 0: the box runs to the end of the file. */
    private static final byte[] MDAT = {0, 0, 0, 0, 'm', 'd', 'a', 't'};

    private static volatile HostMediaRecorder sLast;

    @RealObject
    private MediaRecorder mRecorder;
    private String mPath;
    private FileDescriptor mFd;
    private FileChannel mOut;
    private Handler mHandler;
    private long mWritten;
    private long mLastWriteMs;
    private long mRecordedMs;
    private long mNextKeyFrameMs;
    private boolean mRecording;
    private int mOrientationHint;
    private int mFrames;

    private final Runnable mChunk = this::writeChunk;

    /** The recorder that recorded last (the one recording now, if any); null if none did. */
    public static HostMediaRecorder last() {
        return sLast;
    }

    /** Whether a recorder is recording now. */
    public static boolean recording() {
        HostMediaRecorder last = last();
        return last != null && last.mRecording;
    }

    /** The path the app gave, or null if it gave a file descriptor. */
    public String path() {
        return mPath;
    }

    /** The number of key frames written. */
    public int keyFrames() {
        return mFrames;
    }

    public int orientationHint() {
        return mOrientationHint;
    }

    @Implementation
    @Override
    protected void setOutputFile(String path) {
        super.setOutputFile(path);
        mPath = path;
        mFd = null;
    }

    @Implementation
    @Override
    protected void setOutputFile(FileDescriptor fd) {
        super.setOutputFile(fd);
        mFd = fd;
        mPath = null;
    }

    @Implementation
    protected void setOrientationHint(int degrees) {
        if (degrees != 0 && degrees != 90 && degrees != 180 && degrees != 270) {
            throw new IllegalArgumentException("Unsupported angle: " + degrees);
        }
        mOrientationHint = degrees;
    }

    /** Opens the output as the framework's prepare does: a path is opened read-write here. */
    @Implementation
    @Override
    protected void prepare() {
        closeOutput();
        try {
            if (mPath != null) {
                mOut = new RandomAccessFile(mPath, "rw").getChannel();
            } else if (mFd != null) {
                mOut = new FileOutputStream(mFd).getChannel();
            } else {
                throw new IllegalStateException("No output file specified");
            }
            mOut.truncate(0);
        } catch (IOException e) {
            HostMediaRecorder.<RuntimeException>sneakyThrow(e);
        }
        super.prepare();
    }

    @Implementation
    @Override
    protected void start() {
        if (mOut == null) {
            throw new IllegalStateException("start called in an invalid state");
        }
        super.start();
        Looper looper = Looper.myLooper();
        mHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
        mWritten = 0;
        mRecordedMs = 0;
        mNextKeyFrameMs = 0;
        mFrames = 0;
        mRecording = true;
        sLast = this;
        write(ByteBuffer.wrap(FTYP));
        write(ByteBuffer.wrap(MDAT));
        mLastWriteMs = SystemClock.elapsedRealtime();
        writeKeyFrame();
        mHandler.postDelayed(mChunk, CHUNK_MS);
    }

    @Implementation
    @Override
    protected void stop() {
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("stop called in an invalid state: " + getState());
        }
        // After a limit the recorder has stopped already; the stop then only closes the file.
        writeChunk();
        finish();
        super.stop();
    }

    @Implementation
    @Override
    protected void reset() {
        finish();
        super.reset();
    }

    @Implementation
    @Override
    protected void release() {
        finish();
        super.release();
    }

    private void finish() {
        mRecording = false;
        if (mHandler != null) {
            mHandler.removeCallbacks(mChunk);
        }
        closeOutput();
    }

    private void closeOutput() {
        if (mOut != null) {
            try {
                mOut.force(false);
                if (mPath != null) {
                    mOut.close();
                }
            } catch (IOException e) {
                // The file stays as far as it was written.
            }
            mOut = null;
        }
    }

    /** Writes the stream recorded since the last chunk, and ends the recording at its limits. */
    private void writeChunk() {
        if (!mRecording) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long elapsed = Math.max(0, now - mLastWriteMs);
        mLastWriteMs = now;
        mRecordedMs += elapsed;
        long bitRate = (long) getVideoEncodingBitRate()
                + (getAudioChannels() > 0 ? getAudioEncodingBitRate() : 0);
        long bytes = bitRate * elapsed / 8000;
        long limit = getMaxFileSize();
        int info = 0;
        if (limit > 0 && mWritten + bytes >= limit) {
            bytes = Math.max(0, limit - mWritten);
            info = MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED;
        } else if (getMaxDuration() > 0 && mRecordedMs >= getMaxDuration()) {
            info = MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED;
        }
        if (mRecordedMs >= mNextKeyFrameMs && info == 0) {
            bytes -= writeKeyFrame();
        }
        if (bytes > 0) {
            write(ByteBuffer.allocate((int) Math.min(bytes, Integer.MAX_VALUE)));
        }
        if (info != 0) {
            // The recorder stops by itself at a limit and then tells the app.
            mRecording = false;
            final int what = info;
            mHandler.post(() -> {
                MediaRecorder.OnInfoListener listener = getInfoListener();
                if (listener != null) {
                    listener.onInfo(mRecorder, what, 0);
                }
            });
        } else {
            mHandler.postDelayed(mChunk, CHUNK_MS);
        }
    }

    /** Writes a JPEG of the scene at the video size; returns its length. */
    private int writeKeyFrame() {
        mNextKeyFrameMs += KEY_FRAME_MS;
        int w = getVideoWidth();
        int h = getVideoHeight();
        if (w <= 0 || h <= 0) {
            return 0;
        }
        BufferedImage image = HostCamera.sceneImage(w, h, mFrames);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", jpeg);
        } catch (IOException e) {
            throw new RuntimeException("JPEG encoding failed", e);
        }
        mFrames++;
        write(ByteBuffer.wrap(jpeg.toByteArray()));
        return jpeg.size();
    }

    private void write(ByteBuffer data) {
        try {
            while (data.hasRemaining()) {
                mWritten += mOut.write(data);
            }
        } catch (IOException e) {
            mRecording = false;
            mHandler.post(() -> {
                MediaRecorder.OnErrorListener listener = getErrorListener();
                if (listener != null) {
                    listener.onError(mRecorder, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    @SuppressWarnings("unchecked")
    private static <E extends Throwable> void sneakyThrow(Throwable e) throws E {
        throw (E) e;
    }
}
