/*
 * Implements the recognition manager by forwarding each recognition, extraction, text-area and
 * translation call to a RecognitionContext that the manager creates for itself, adding the stored
 * configuration and, for most calls, the optional timers listener. Arguments go through unchanged,
 * so results, nulls on cancel and exceptions come straight from the context. Text-area results
 * from a photo or video frame are tagged with this manager before they are returned. close
 * releases the context and then unregisters the manager from the Engine singleton.
 */
package com.mitavik.mobile.ocr4;

import android.graphics.Bitmap;

import com.mitavik.mobile.ocr4.layout.MocrBarcode;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrImageRegion;
import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto;

import java.io.IOException;
import java.io.InputStream;

final class RecognitionManagerImpl implements RecognitionManager {

    /**
     * Receives named timing results in milliseconds; this class only stores the listener and hands
     * it to the context with each call, so when and how often it fires is up to the context.
     */
    interface TimersListener {
		void onTimerResult(String timerName, int milliseconds);
	}

	/**
	 * Stays null until setTimersListener is called, and null is then passed to the context as is.
	 */
	private TimersListener _timersListener;


	/**
	 * The declared BadLicenseException can only come from RecognitionContext.createInstance, since
	 * that is the sole call here that can throw a checked exception.
	 */
	public RecognitionManagerImpl(RecognitionConfiguration recognitionConfiguration) throws License.BadLicenseException{
		_recognitionConfiguration = recognitionConfiguration;

		// Each manager owns its own context instance, which close later passes to destroyInstance.
		_recognitionContext = RecognitionContext.createInstance();
	}

	/**
	 * The field is read at the start of each recognition call, so a new listener applies to calls
	 * made after this one.
	 */
	public void setTimersListener(TimersListener timersListener) {
		_timersListener = timersListener;
	}
	
	/* (non-Javadoc)
	 * @see com.mitavik.mobile.ocr4.RecognitionManager#getRecognitionConfiguration()
	 */
	@Override
	public RecognitionConfiguration getRecognitionConfiguration() {
		return _recognitionConfiguration;
	}

	/* (non-Javadoc)
	 * @see com.mitavik.mobile.ocr4.RecognitionManager#setRecognizerThreadsCount(int)
	 */
	@Override
	public void setRecognizerThreadsCount(int threadsCount) throws IllegalStateException {
		// Forwarded unchanged; per the interface, 0 asks the engine to use the system core count.
		_recognitionContext.setRecognizerThreadsCount(threadsCount);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.mitavik.mobile.ocr4.RecognitionManager#recognizeText(android.graphics.Bitmap, 
	 * com.mitavik.mobile.ocr4.RecognitionManager.RecognitionCallback)
	 */
	@Override
	public MocrLayout recognizeText(Bitmap bitmap,
			RecognitionCallback recognitionCallback)
			throws RecognitionFailedException, IllegalStateException, IOException {
		return _recognitionContext.recognizeText(_recognitionConfiguration, bitmap, recognitionCallback, _timersListener);
	}

	@Override
	public MocrLayout recognizeText(Bitmap bitmap, MocrImageRegion imageRegion, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException {
		// The region is passed as given; the interface expects a normalized region, or an empty
		// one for the whole image.
		return _recognitionContext.recognizeText(_recognitionConfiguration, bitmap, imageRegion, recognitionCallback, _timersListener);
	}

	@Override
	public MocrLayout recognizeTextRegion(Bitmap bitmap, MocrImageRegion imageRegion, RecognitionCallback recognitionCallback, int attributes) throws RecognitionFailedException, IllegalStateException, IOException {
		// The context takes attributes before the callback, the reverse of this method's parameter
		// order, so keep them in this order when editing.
		return _recognitionContext.recognizeTextRegion(_recognitionConfiguration, bitmap, imageRegion, attributes, recognitionCallback, _timersListener);
	}

	@Override
	public MocrLayout recognizeText(InputStream imageStream, ImageLoadingOptions imageLoadingOptions, RecognitionCallback recognitionCallback) throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException {
		// The stream is handed to the context for decoding and is not closed in this method.
		return _recognitionContext.recognizeText(_recognitionConfiguration, imageStream, imageLoadingOptions, recognitionCallback, _timersListener);
	}

	@Override
	public MocrBusinessCard recognizeBusinessCard(Bitmap bitmap, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException {
		return _recognitionContext.recognizeBusinessCard(_recognitionConfiguration, bitmap, recognitionCallback, _timersListener);
	}

	@Override
	public MocrBusinessCard recognizeBusinessCard(NV21Image nv21Image, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
		// Variant for camera frames in NV21 format; decoding failures surface as
		// ImageLoadingFailedException.
		return _recognitionContext.recognizeBusinessCard(_recognitionConfiguration, nv21Image, recognitionCallback, _timersListener);
	}

	@Override
	public MocrBusinessCard recognizeBusinessCard(InputStream imageStream, ImageLoadingOptions imageLoadingOptions, RecognitionCallback recognitionCallback) throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException {
		return _recognitionContext.recognizeBusinessCard(_recognitionConfiguration, imageStream, imageLoadingOptions, recognitionCallback, _timersListener);
	}

	@Override
	public MocrBarcode recognizeBarcode(Bitmap bitmap, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException {
		return _recognitionContext.recognizeBarcode(_recognitionConfiguration, bitmap, recognitionCallback, _timersListener);
	}

	@Override
	public MocrBarcode recognizeBarcode(InputStream imageStream, ImageLoadingOptions imageLoadingOptions, RecognitionCallback recognitionCallback) throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException {
		return _recognitionContext.recognizeBarcode(_recognitionConfiguration, imageStream, imageLoadingOptions, recognitionCallback, _timersListener);
	}

	@Override
	public MocrLayout extractBarcodes(Bitmap bitmap, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException {
		return _recognitionContext.extractBarcodes(_recognitionConfiguration, bitmap, recognitionCallback, _timersListener);
	}

	@Override
	public MocrLayout extractBarcodes(NV21Image nv21Image, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
		return _recognitionContext.extractBarcodes(_recognitionConfiguration, nv21Image, recognitionCallback, _timersListener);
	}

	@Override
	public MocrLayout extractBarcodes(InputStream imageStream, ImageLoadingOptions imageLoadingOptions, RecognitionCallback recognitionCallback) throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException {
		return _recognitionContext.extractBarcodes(_recognitionConfiguration, imageStream, imageLoadingOptions, recognitionCallback, _timersListener);
	}

	/* (non-Javadoc)
	 * @see com.mitavik.mobile.ocr4.RecognitionManager#findTextOnPhoto(android.graphics.Bitmap, com.mitavik.mobile.ocr4.RecognitionManager.RecognitionCallback)
	 */
	@Override
	public MocrTextAreasOnPhoto findTextOnPhoto(Bitmap bitmap,
			RecognitionCallback recognitionCallback)
			throws RecognitionFailedException, IllegalStateException, IOException {
		MocrTextAreasOnPhoto textAreasOnPhoto = _recognitionContext.findTextOnPhoto(_recognitionConfiguration, bitmap, recognitionCallback, _timersListener);
		// Tags the result with this manager so the text areas can be linked back to the manager
		// that produced them.
		textAreasOnPhoto.setRecognitionManager(this);
		return textAreasOnPhoto;
	}

	/* (non-Javadoc)
	 * @see com.mitavik.mobile.ocr4.RecognitionManager#findTextOnVideo(com.mitavik.mobile.ocr4.NV21Image, boolean, com.mitavik.mobile.ocr4.RecognitionManager.RecognitionCallback)
	 */
	@Override
	public MocrTextAreasOnPhoto findTextOnVideo(NV21Image nv21Image,
			boolean createImages, RecognitionCallback recognitionCallback)
			throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
		MocrTextAreasOnPhoto textAreasOnPhoto = _recognitionContext.findTextOnVideo(_recognitionConfiguration, nv21Image, createImages,
			recognitionCallback, _timersListener);
		// Same tagging as in findTextOnPhoto, so closeTextAreas and motion correction can be used
		// with the frame result.
		textAreasOnPhoto.setRecognitionManager(this);
		return textAreasOnPhoto;
	}

	@Override
	public Boolean performMotionCorrection(NV21Image currentNV21Image, NV21Image referenceNV21Image, MocrTextAreasOnPhoto textAreas, boolean createImages) throws RecognitionFailedException, IllegalStateException, ImageLoadingFailedException {
		// Unlike the recognition calls, no timers listener or callback is passed; per the
		// interface, textAreas is updated in place and a null Boolean means complete failure.
		return _recognitionContext.performMotionCorrection(_recognitionConfiguration, currentNV21Image, referenceNV21Image, textAreas, createImages);
	}

	@Override
	public String translateText(String originalText) throws RecognitionFailedException, IllegalStateException, IOException {
		// Translation also goes through the context with the manager's configuration, so it uses
		// the same shared native state as recognition.
		return _recognitionContext.translateText(_recognitionConfiguration, originalText);
	}

	/* (non-Javadoc)
	 * @see com.mitavik.mobile.ocr4.RecognitionManager#close()
	 */
	@Override
	public void close() throws IllegalStateException {
		// The context is released first, then the manager is removed from the Engine so the engine
		// no longer tracks it; the field keeps the reference to the released context.
		RecognitionContext.destroyInstance(_recognitionContext);
		Engine.getInstance().removeRecognitionManager(this);
	}
	
	@Override
	public void closeTextAreas(MocrTextAreasOnPhoto textAreasOnPhoto) {
        // Only forwards the call; the documented idempotence and the interruption of running
        // findTextOnVideo or performMotionCorrection calls are handled by the context.
        _recognitionContext.nativeCloseTextAreas(textAreasOnPhoto);
	}

	/**
	 * Fixed at construction and supplied to every context call, so all operations of one manager
	 * share one configuration.
	 */
	private final RecognitionConfiguration _recognitionConfiguration;
	private RecognitionContext _recognitionContext;
}
