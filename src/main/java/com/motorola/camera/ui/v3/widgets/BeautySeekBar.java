/*
 * Draws a seek bar whose filled track ends at the left edge of the thumb and whose background
 * track begins at its right edge, so the thumb sits in the gap between the two. It replaces the
 * stock drawing: it reshapes the two layers of the progress LayerDrawable around the current thumb
 * bounds, then paints them and the thumb itself.
 */
package com.motorola.camera.ui.v3.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BeautySeekBar extends SeekBar {

  public BeautySeekBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public BeautySeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BeautySeekBar(Context context) {
    super(context);
  }

  @Override
  synchronized protected void onDraw(Canvas canvas) {
    Rect thumbBounds = null;
    Drawable thumb = getThumb();
    if(thumb != null) {
      thumbBounds = thumb.getBounds();
    }

    Drawable progressHolder = getProgressDrawable();
    Drawable progress = null;
    if(progressHolder != null) {
      progress = ((LayerDrawable) progressHolder).findDrawableByLayerId(android.R.id.progress);
    }

    Rect progressBounds = null;
    if(progress != null) {
      // Level 10000 is the maximum Drawable level, so the progress layer fills its whole bounds
      // and its visible length comes only from the right edge set below.
      progress.setLevel(10000);
      progressBounds = progress.getBounds();
    }

    Drawable background = null;
    if(progressHolder != null) {
      background = ((LayerDrawable) progressHolder).findDrawableByLayerId(android.R.id.background);
    }

    if( progressBounds != null && thumbBounds != null){
      progressBounds.right = thumbBounds.left - getThumbOffset();
      progress.setBounds(progressBounds);
    }

    if(background != null && thumbBounds != null){
      Rect backgroundBounds = background.getBounds();
      backgroundBounds.left = thumbBounds.right - getThumbOffset();
      background.setBounds(backgroundBounds);
    } else {
      return;
    }

    canvas.save();
    // Translate 0,0 to the padded content origin
    canvas.translate(getPaddingLeft(), getPaddingTop());
    if(progress != null)
      progress.draw(canvas);
    background.draw(canvas);
    // Shifts left by the thumb offset before drawing the thumb, matching the offset subtracted
    // from both track edges.
    canvas.translate(-getThumbOffset(), 0);
    if(thumb != null)
      thumb.draw(canvas);
    canvas.restore();
  }

}
