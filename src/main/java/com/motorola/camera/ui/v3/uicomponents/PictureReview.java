/*
 * Shows a review screen after a still or video capture, with accept, cancel and, for video, play
 * buttons that dispatch review events or launch a video player. Its views come from a view stub
 * tied to the states returned by viewStubInflationStates. Outside those states the code checks
 * isViewStubInflated before touching mImage or the buttons. On entering a review state, the
 * preview bitmap is built on the thread pool and set on the image in onPostExecute. CLOSE, ERROR,
 * the exit of SS_START_PREVIEW and the exit of VID_REVIEW_CANCELED remove the screen and clear the
 * image.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.MediaFileInfo;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.RotateImageView;
import com.motorola.camera.wear.GoogleServicesClient;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This view is the UI layer shown when pictures
 * are being reviewed by the user.
 */
public class PictureReview extends AbstractComponent {
    /**
     * States handed to the base class through viewStubInflationStates; the list is unmodifiable,
     * so callers of that getter cannot change it.
     */
    private static final List<States> sInflationStates;
    private RotateImageView mAccept;
    private RotateImageView mCancel;
    private ImageView mImage;
    private RotateImageView mPlay;
    /**
     * Set on each VID_REVIEW entry and read by the play button to build the player intent.
     */
    private MediaFileInfo mVideoInfo;

    static {
        List<States> list = new ArrayList<States>();
        list.add(States.SS_REVIEW);
        list.add(States.VID_REVIEW);
        sInflationStates = Collections.unmodifiableList(list);
    }

    public PictureReview(View view, EventListener parent) {
        super(view, parent);
    }

    @Override
    public void onCameraStateEntry(States state) {
        super.onCameraStateEntry(state);
        switch (state) {
            case CLOSE:
            case ERROR:
                // The view fields are assigned only in inflateViewStub, so closing or failing
                // before any review state would otherwise touch null fields.
                if(isViewStubInflated()){
                    remove();
                    mImage.setImageBitmap(null);
                    mPlay.setVisibility(View.GONE);
                }
                break;
            case SS_REVIEW:
                // The capture arrives as a ByteBuffer in the state data. Decoding runs off the
                // main thread, and the image is filled in when the task finishes, after show() has
                // already made the screen visible.
                new GetBitmap((ByteBuffer)state.getStateData(), mOrientation)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                show();
                break;
            case VID_REVIEW:
                mVideoInfo = (MediaFileInfo)state.getStateData();
                // Without video info there is nothing to preview or play, so the review is
                // cancelled at once and the screen is not shown.
                if(mVideoInfo==null){
                    mEventHandler.dispatchEvent(new Event(Event.ACTION.REVIEW_CANCEL));
                }
                else {
                    new GetVidThumb(mVideoInfo, mOrientation)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    show();
                }
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        // if super inflated, then respond to exit events
        if (isViewStubInflated()) {
            // All exit handling, including the base class's, is skipped until the stub has been
            // inflated.
            super.onCameraStateExit(state);
            switch (state) {
                case SS_START_PREVIEW:
                case VID_REVIEW_CANCELED:
                    remove();
                    mImage.setImageBitmap(null);
                    mPlay.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void rotate(int degree) {
        super.rotate(degree);
        if (isViewStubInflated()) {
            mAccept.setOrientation(degree);
            mCancel.setOrientation(degree);
            mPlay.setOrientation(degree);
        }
    }

    @Override
    protected void inflateViewStub() {
        // Must run only once, because mViewStub is cleared right after inflating.
        mParentView = mViewStub.inflate();

        // release references to the viewstub to prevent memory leaks,
        mViewStub = null;

        // find views
        mImage = (ImageView)mParentView.findViewById(R.id.review_image);
        mAccept = (RotateImageView)mParentView.findViewById(R.id.review_approve);
        mCancel = (RotateImageView)mParentView.findViewById(R.id.review_cancel);
        mPlay = (RotateImageView)mParentView.findViewById(R.id.review_play);


        // setup listeners
        mAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling play keeps the player from being launched after the review is decided.
                // The next video thumbnail's onPostExecute enables it again, and the cancel button
                // does the same.
                mPlay.setEnabled(false);
                mEventHandler.dispatchEvent(new Event(Event.ACTION.REVIEW_ACCEPT));
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPlay.setEnabled(false);
                mEventHandler.dispatchEvent(new Event(Event.ACTION.REVIEW_CANCEL));
                GoogleServicesClient gsc = GoogleServicesClient.getInstance(CameraApp.getInstance());
                // Send a hint to close the Timer Notification immediately
                gsc.sendMsg("/camera/timer/cancel", null);
            }
        });
        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.VIEW");
                // mVideoInfo holds the value from the latest VID_REVIEW entry. Play becomes
                // visible only through the video thumbnail task, which is started only when that
                // value was non-null.
                intent.setDataAndType(mVideoInfo.mUri, mVideoInfo.mMimeType);
                Util.ActivityLaunchRequestInfo request = new Util.ActivityLaunchRequestInfo(intent,
                        null, Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.VIDEO_PLAYER, 0);
                mEventHandler.startActivity(request);
            }
        });
    }

    @Override
    protected List<States> viewStubInflationStates() {
        return sInflationStates;
    }

    private class GetVidThumb extends AsyncTask<Void, Void, Bitmap> {
        private final Uri mUri;

        private GetVidThumb(MediaFileInfo videoInfo, int orientation) {
            mUri = videoInfo != null ? videoInfo.mUri : null;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            // Any exception while reading the file leaves bitmap null, so a corrupt or unreadable
            // video produces an empty thumbnail rather than a crash.
            try {
                retriever.setDataSource(CameraApp.getInstance().getApplicationContext(), mUri);
                bitmap = retriever.getFrameAtTime();
            } catch (IllegalArgumentException ex) {
                // Assume this is a corrupt video file
            } catch (RuntimeException ex) {
                // Assume this is a corrupt video file.
            } finally {
                // Errors from release are swallowed so that the thumbnail result is still
                // returned.
                try {
                    retriever.release();
                } catch (RuntimeException | java.io.IOException ex) {
                    // Ignore failures while cleaning up.
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs even when no frame was read: the image is cleared to null, and play is still
            // enabled and shown so the video can be opened in the player.
            mImage.setImageBitmap(result);
            mPlay.setEnabled(true);
            mPlay.setVisibility(View.VISIBLE);
        }
    }

    private class GetBitmap extends AsyncTask<Void, Void, Bitmap> {
        private final ByteBuffer mData;
        private final int mOrientation;

        private GetBitmap(ByteBuffer data, int orientation) {
            mData = data;
            mOrientation = orientation;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            return Util.createBitmap(mData, 1024000);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            mImage.setImageBitmap(result);
        }
    }
}
