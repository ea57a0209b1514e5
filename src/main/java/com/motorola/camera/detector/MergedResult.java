package com.motorola.camera.detector;

/**
 * Holds one result, which may be null; MitavikDetector treats a null mResult as nothing merged yet.
 */
public class MergedResult<T> {

   public T mResult;

   public MergedResult(T result) {
      super();
      mResult = result;
   }

}
