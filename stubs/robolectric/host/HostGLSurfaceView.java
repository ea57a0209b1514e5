package host;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the GL thread behind GLSurfaceView, which Robolectric does not run (there is no EGL
 * here, so the app's EGL context factory is not asked for a context). Once the host gives the view
 * a surface ({@link #startSurface}), a GL thread does what Android's does for the renderer: it calls
 * onSurfaceCreated and onSurfaceChanged, runs queued events, and draws a frame on each request (or
 * continuously, in that render mode: one frame each CONTINUOUS_FRAME_MS of the host's simulated
 * time, so animations counted in frames keep pace with the clock the app reads). Pausing the view
 * loses the context, and the app's context factory releases it (destroyContext, with an EGL that
 * has nothing behind it); resuming calls onSurfaceCreated and onSurfaceChanged again, as without
 * preserveEGLContextOnPause.
 */
@Implements(GLSurfaceView.class)
public class HostGLSurfaceView extends ShadowGLSurfaceView {

    private static final long CONTINUOUS_FRAME_MS = 33;

    @RealObject
    private GLSurfaceView mView;
    private final Object mLock = new Object();
    private final ArrayDeque<Runnable> mEvents = new ArrayDeque<>();
    private GLSurfaceView.Renderer mRenderer;
    private int mRenderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean mRenderRequested;
    private boolean mPaused;
    private boolean mBusy;
    private boolean mExit;
    private boolean mHasContext;
    private int mWidth;
    private int mHeight;
    private Thread mThread;
    /** Simulated time at which the next continuous frame is due. */
    private long mNextFrameMs;

    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                if (method.getName().equals("glGetString")) {
                    return HostGLES20.glGetString((Integer) args[0]);
                }
                Class<?> type = method.getReturnType();
                return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
            });

    /** The host part of the view, to give it a surface and wait for its GL thread. */
    public static HostGLSurfaceView of(GLSurfaceView view) {
        return Shadow.extract(view);
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        mRenderer = renderer;
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        synchronized (mLock) {
            mRenderMode = renderMode;
            mLock.notifyAll();
        }
    }

    @Implementation
    protected int getRenderMode() {
        synchronized (mLock) {
            return mRenderMode;
        }
    }

    @Implementation
    protected void requestRender() {
        synchronized (mLock) {
            mRenderRequested = true;
            mLock.notifyAll();
        }
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        synchronized (mLock) {
            mEvents.add(r);
            mLock.notifyAll();
        }
    }

    @Implementation
    @Override
    protected void onPause() {
        synchronized (mLock) {
            mPaused = true;
            mLock.notifyAll();
        }
    }

    @Implementation
    @Override
    protected void onResume() {
        synchronized (mLock) {
            mPaused = false;
            mRenderRequested = true;
            mLock.notifyAll();
        }
    }

    /** Gives the view a surface of the given size and starts its GL thread. */
    public void startSurface(int width, int height) {
        synchronized (mLock) {
            mWidth = width;
            mHeight = height;
            if (mThread != null) {
                return;
            }
            mExit = false;
            mThread = new Thread(this::guardedRun, "GLThread host");
            mThread.setDaemon(true);
            mThread.start();
        }
    }

    /** Takes the surface away and ends the GL thread. */
    public void stopSurface() {
        Thread thread;
        synchronized (mLock) {
            mExit = true;
            mLock.notifyAll();
            thread = mThread;
            mThread = null;
        }
        if (thread != null) {
            try {
                thread.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Waits until the GL thread has run every queued event and drawn every requested frame.
     *
     * @return false if that did not happen in time
     */
    public boolean awaitIdle(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (mLock) {
            // Simulated time may have moved on: the GL thread looks whether a frame is due.
            mLock.notifyAll();
            while (mThread != null && (mBusy || !mEvents.isEmpty()
                    || (mRenderRequested && !mPaused) || (!mHasContext && !mPaused)
                    || (continuousFrameDue() && !mPaused))) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                try {
                    mLock.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return true;
        }
    }

    private void guardedRun() {
        while (true) {
            Runnable event = null;
            boolean create = false;
            boolean destroy = false;
            boolean draw = false;
            synchronized (mLock) {
                while (true) {
                    if (mExit) {
                        destroy = mHasContext;
                        mHasContext = false;
                        break;
                    }
                    if (mPaused) {
                        if (mHasContext) {
                            destroy = true;
                            mHasContext = false;
                            break;
                        }
                    } else if (!mHasContext) {
                        create = true;
                        mHasContext = true;
                        break;
                    } else if (!mEvents.isEmpty()) {
                        event = mEvents.poll();
                        break;
                    } else if (mRenderRequested || continuousFrameDue()) {
                        mRenderRequested = false;
                        mNextFrameMs = SystemClock.uptimeMillis() + CONTINUOUS_FRAME_MS;
                        draw = true;
                        break;
                    }
                    mLock.notifyAll();
                    try {
                        mLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                mBusy = true;
            }
            try {
                if (destroy) {
                    GLSurfaceView.EGLContextFactory factory =
                            org.robolectric.util.ReflectionHelpers.getField(mView,
                                    "mEGLContextFactory");
                    if (factory != null) {
                        factory.destroyContext(new HostEGL(), null, null);
                    }
                }
                if (create) {
                    mRenderer.onSurfaceCreated(GL, null);
                    mRenderer.onSurfaceChanged(GL, mWidth, mHeight);
                    synchronized (mLock) {
                        mRenderRequested = true;
                    }
                }
                if (event != null) {
                    event.run();
                }
                if (draw) {
                    mRenderer.onDrawFrame(GL);
                }
            } finally {
                synchronized (mLock) {
                    mBusy = false;
                    mLock.notifyAll();
                }
            }
            if (mExit && !mHasContext) {
                return;
            }
        }
    }

    /** Whether, rendering continuously, the next frame is due by the simulated clock. */
    private boolean continuousFrameDue() {
        return mRenderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY && mHasContext
                && SystemClock.uptimeMillis() >= mNextFrameMs;
    }
}
