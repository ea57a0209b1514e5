/*
 * A template for drag handling, where drag() is called once per touch sample. The first sample
 * with dragging true starts the drag and continuous rendering. Later samples are desensed,
 * recorded for velocity and applied. A sample with dragging false ends the drag, returns to
 * render-when-dirty and reports the averaged velocity. Subclasses override the hooks.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.os.SystemClock;

public abstract class DragBehavior
{
    private boolean         mDragEnable;
    private long            mLastSampleTime;
    private VelocityTracker mVelocityTracker    = new VelocityTracker();
    
    /**
     * The common drag handling 
     */
    public final void drag(PointF start, float delta, boolean dragging, iGlComponent component)
    {
        long now = SystemClock.uptimeMillis();

        if (!mDragEnable)
        {
            if (dragging)
            {
                mDragEnable = true;
                mLastSampleTime = now;
                component.mRenderer.requestRenderContinuesly(component);
                onDragStart(start);
            }
            else
            {
                // A release with no active drag goes to onDragError and applies no value.
                onDragError();
                return;
            }
        }
        else if (!dragging)
        {
            mDragEnable = false;
            component.mRenderer.requestRenderWhenDirty(component);
            onDragEnd(mVelocityTracker.getAveragedVelocity());
            // The queue is cleared so the next drag's velocity starts from fresh samples.
            mVelocityTracker.clearVelocityQueue();
            return;
        }

        float value = onDragDesense(delta);

        // Samples within the same millisecond are skipped to avoid a zero time step; for example,
        // a value of 12 after 16 ms is added with an interval of 16.
        if (mLastSampleTime != now)
        {
            mVelocityTracker.addVelocity(value, now - mLastSampleTime);
            mLastSampleTime = now;
        }

        onDragApplyValue(value);
    }
    
    public void onDragStart(PointF start)
    {
    }
    
    public void onDragEnd(float velocity)
    {
    }
    
    public void onDragError()
    {
    }
    
    /**
     * The default applies no scaling and passes the raw delta through.
     */
    public float onDragDesense(float delta)
    {
        return delta;
    }
    
    public abstract void onDragApplyValue(float delta);

}
