package com.motorola.camera.detector;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Holder for Camera frames by ID.
 * setDetectors() should be called any time the list of detectors changes.
 * 
 * tldr: Will let the camera know when a frame is available or has been checked in.
 */
public class DetectorFrameHolder {
   private static final String TAG = DetectorFrameHolder.class.getSimpleName();

   private List<Frame> mHolder = new ArrayList<Frame>();

   private OnFrameBufferCallback mCallback;

   /**
    * Updates the internal list of frame buffers to match the list of detectors (size-wise).
    * @param detectorList
    * @param frameSize
    */
   public void setDetectors(List<Detector> detectorList, int frameSize) {
      //remove any extra frames we don't need any longer
      for (int i = mHolder.size() - 1; i >= 0 && i > detectorList.size() - 1; i--) {
         // Keeps exactly one frame per detector: frames past the list size are dropped, frames of
         // the wrong capacity are replaced, and missing ones are appended.
         mHolder.remove(i);
      }
      //replace any frames that should be a different size
      for (int i = 0; i < mHolder.size(); i++) {
         // A replacement frame starts with a use count of zero, so a checkout still outstanding on
         // the old buffer no longer keeps this position busy.
         if (mHolder.get(i).getCapacity() != frameSize) {
            mHolder.set(i, new Frame(frameSize));
         }
      }
      //add any frames to match the detector list size
      for (int i = mHolder.size(); i < detectorList.size(); i++) {
         mHolder.add(i, new Frame(frameSize));
      }
   }

   public void cleanup() {
      mHolder.clear();
      // After this there are no frames and no callback until setDetectors and
      // setOnFrameBufferCallback are called again.
      mCallback = null;
   }

   /**
    * Returns a position for any available buffer.
    * @return position where a buffer is available or -1 if not available.
    */
   public int getAvailableBuffer() {
      // Returns the lowest free index. It returns -1 both when every frame is busy and when the
      // holder is empty.
      int position = -1;
      for (int i = 0; i < mHolder.size(); i++) {
         if (!mHolder.get(i).inUse()) {
            position = i;
            break;
         }
      }
      return position;
   }

   /**
    * Retrieve a byte buffer at a specific index and increment the usage count.
    * @param position
    * @return the buffer at index or null if out of bounds.
    */
   public ByteBuffer checkout(int position) {
      // A bad position returns null and leaves every count unchanged.
      return position >= 0 && position < mHolder.size() ? mHolder.get(position).checkout() : null;
   }

   /**
    * Check in a buffer at position that was previously checked out, this will decrement the usage count.
    * @param position
    */
   public void checkIn(int position) {
      if (position >= 0 && position < mHolder.size()) {
         Frame frame = mHolder.get(position);
         frame.checkIn();
         // The callback fires only when the count reaches zero. A check-in on an idle frame leaves
         // the count at zero and still fires it.
         if (!frame.inUse() && mCallback != null) {
            mCallback.onFrameBufferAvailable(position);
         }
      }
   }

   /**
    * Check a buffer in.  Should be done after a checkout.
    * @param data, the buffer to check in.
    */
   public void checkIn(ByteBuffer data) {
      // A buffer that is not found maps to -1, which the bounds check in checkIn ignores.
      checkIn(getPosition(data));
   }

   /**
    * Returns an integer, pos, representing the position within the collection of
    * the data ByteBuffer.  Note, calling this method requires a scan of the collection
    * and thus may be expensive.
    * @param data
    * @return the position of the data, or -1 if not found.
    */
   public int getPosition(ByteBuffer data) {
      int pos = -1;
      for (int i = 0; i < mHolder.size(); i++) {
         // Frames are matched by buffer or backing array identity, never by contents, so only the
         // frame whose buffer the camera filled is returned.
         ByteBuffer frame = mHolder.get(i).mFrame;
         if (data == frame || (data.hasArray() && frame.hasArray() && data.array() == frame.array())) {
            pos = i;
            break;
         }
      }
      return pos;
   }

   /**
    * Sets interface to be called back on buffer events.
    * @param callback
    */
   public void setOnFrameBufferCallback(OnFrameBufferCallback callback) {
      this.mCallback = callback;
   }

   /**
    * Frame class to manage usage.
    */
   public class Frame {
      private ByteBuffer mFrame;

      /**
       * Counts outstanding checkouts. Checkout has no upper bound, and every caller gets the same
       * buffer.
       */
      private int mCount;

      public Frame(int bufferSize) {
         mFrame = ByteBuffer.allocateDirect(bufferSize);
      }

      /**
       * Returns the frame buffer and increases usage count.
       * @return
       */
      public ByteBuffer checkout() {
         mCount++;
         return mFrame;
      }

      /**
       * Decrease the usage count.
       */
      public void checkIn() {
         if (mCount > 0) {
            mCount--;
         }
      }

      /**
       * Returns true if the usage count > 0
       * @return
       */
      public boolean inUse() {
         return (mCount > 0);
      }

      public int getCapacity() {
         return mFrame.capacity();
      }
   }

   /**
    * Method will be called when a frame buffer is available.
    */
   public interface OnFrameBufferCallback {
      public void onFrameBufferAvailable(int index);
   }
}
