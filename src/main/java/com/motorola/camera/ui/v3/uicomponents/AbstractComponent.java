package com.motorola.camera.ui.v3.uicomponents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Build;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewStub;

import com.motorola.camera.EventListener;
import com.motorola.camera.fsm.States;

import java.util.Collections;
import java.util.List;

/**
 *
 * A class to define common member fields and methods for UI components extending it.
 *
 * Derived UI components should override any methods they require. If this is done somewhere other
 * than right after assignment, it should call super.methodName().
 *
 */
public class AbstractComponent implements UIComponent {

    /**
     * The duration of the animation in milliseconds.
     */
    private static final long ANIMATION_DURATION = 200L;

    /**
     * The parent view of this ui component. It could be a view stub which could be
     * inflated later on, in which case this view is null.
     */
    protected View mParentView;

    /**
     * The view stub of this ui component if any and is yet to be inflated. When the
     * stub is inflated this must be set to null. A simple way to do that is calling
     * {@link #inflateViewStub()} from overridden {@link #onCameraStateEntry(States)}.
     * This will be skipped if {@link #isViewStubInflated()} returns true.
     */
    protected ViewStub mViewStub;

    /**
     * The orientation of the current UI.
     */
    protected int mOrientation;

    /**
     * The event bus hooked up to this ui component.
     */
    protected final EventListener mEventHandler;

    public enum Type {
        BEAUTY_BUTTON,
        CAMERA_SWITCH,
        CAMERA_VIEW,
        DEBUG_UI,
        DEBUG_UI_BUTTON,
        DIALOG_POPUP,
        GALLERY_LAUNCHER,
        HELP_BUTTON,
        INACTIVITY,
        MEDIA_CONTROL,
        MODE_UI,
        PANO_CAPTURE,
        PANO_SAVING,
        PERMISSIONS_REQUEST,
        PICTURE_REVIEW,
        MODE_SWITCH,
        SHUTTER_BUTTON,
        SETTING_MENU_UI,
        SETTING_PRO_WHEEL,
        TOAST,
        TOP_BAR,
        ZOOM_BUBBLE,
    }

    /**
     * Constructor.
     *
     * @param view the parent view of the ui component.
     * @param parent the event handler hooked up to the view.
     */
    protected AbstractComponent(View view, EventListener parent) {
        // A stub is kept apart and mParentView stays null until it is inflated, so every view
        // method here does nothing before inflation.
        if (view instanceof ViewStub) {
            mViewStub = (ViewStub) view;
        } else {
            mParentView = view;
        }

        mEventHandler = parent;

        // This runs before subclass field initializers, so an overriding init() sees those fields
        // still unset.
        init();
    }

    @Override
    public void animateHide() {
        if (mParentView != null) {
            ViewPropertyAnimator animator = mParentView.animate();
            if (null != animator) {
                // An unfinished show or hide is cancelled first, so only the newest fade acts on
                // the view.
                animator.cancel();
                // A view that is already invisible or gone is left as it is.
                if (View.VISIBLE == mParentView.getVisibility()) {
                    // withLayer and withEndAction need API 16; older releases use an animator
                    // listener instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        animator.setDuration(ANIMATION_DURATION)
                                .alpha(0).withLayer().withEndAction(new Runnable() {

                                @Override public void run() {
                                    hide();
                                }
                            });
                    } else {
                        animator.setDuration(ANIMATION_DURATION)
                                .alpha(0).
                                setListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                hide();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void animateRemove() {
        if (mParentView != null) {
            ViewPropertyAnimator animator = mParentView.animate();
            if (null != animator) {
                // Cancelled for the same reason as in animateHide, so that an unfinished show
                // cannot undo the removal.
                animator.cancel();
                if (View.VISIBLE == mParentView.getVisibility()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        animator.setDuration(ANIMATION_DURATION)
                                .alpha(0).withLayer().withEndAction(new Runnable() {

                                @Override public void run() {
                                    remove();
                                }
                            });
                    } else {
                        animator.setDuration(ANIMATION_DURATION)
                                .alpha(0).
                                setListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                remove();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void animateShow() {
        if (mParentView != null) {
            ViewPropertyAnimator animator = mParentView.animate();
            if (null != animator) {
                animator.cancel();
                // A view that is visible but partly faded, for example cut off mid fade-out, is
                // still faded back in.
                if ((View.VISIBLE != mParentView.getVisibility())
                        || (1.0f != mParentView.getAlpha())) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        animator.setDuration(ANIMATION_DURATION)
                                .alpha(1).withLayer().withStartAction(new Runnable() {

                                // The view becomes visible when the fade starts so the fade-in can
                                // be seen; show() at the end sets alpha to 1 again.
                                @Override public void run() {
                                    mParentView.setVisibility(View.VISIBLE);
                                }
                            }).withEndAction(new Runnable() {

                                @Override public void run() {
                                    show();
                                }
                            });
                    } else {
                        animator.setDuration(ANIMATION_DURATION)
                                .alpha(1).
                                setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                show();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void disableClick() {
        if (mParentView != null) {
            mParentView.setClickable(false);
        }
    }

    @Override
    public void enableClick() {
        if (mParentView != null) {
            mParentView.setClickable(true);
        }
    }

    @Override
    public void hide() {
        if (mParentView != null) {
            mParentView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void onCameraStateEntry(States state) {
        // Inflate the view stub (if any) if allowed for this state
        checkViewStubInflation(state);
    }

    @Override
    public void onCameraStateExit(States state) {
    }

    @Override
    public void pause() {
    }

    @Override
    public void remove() {
        if (mParentView != null) {
            mParentView.setVisibility(View.GONE);
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void rotate(int degree) {
        // Only the angle is stored; subclasses read mOrientation when they lay out or show their
        // own content.
        mOrientation = degree;
    }

    @Override
    public void show() {
        if (mParentView != null) {
            mParentView.setAlpha(1f);
            mParentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * Inflate a stub view, that shows up when a particular fsm state is
     * reached.
     *
     * @see AbstractComponent#mViewStub
     */
    protected void inflateViewStub() {
    }

    /**
     * @return The list of state(s) that this view stub is allowed to inflate on.
     */
    protected List<States> viewStubInflationStates() {
        // With an empty list, checkViewStubInflation never inflates a stub.
        return Collections.emptyList();
    }

    /**
     * @return {@code true}, if it's safe to access views inside this ui component.
     */
    protected boolean isViewStubInflated() {
        // When there is no view stub attached to start with its assumed to be inflated
        return (mViewStub == null);
    }

    /**
     * A simple helper to inflate the view stub (if any) on the specified states.
     *
     * @param enteredState the state entered.
     * @see AbstractComponent#onCameraStateEntry(States)
     */
    protected void checkViewStubInflation(States enteredState) {
        // isViewStubInflated is checked first, so once a subclass clears mViewStub, later entries
        // into the same state do not inflate it again.
        if (!isViewStubInflated() && viewStubInflationStates().contains(enteredState)) {
            inflateViewStub();
        }
    }
}
