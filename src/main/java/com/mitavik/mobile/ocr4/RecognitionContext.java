/*
 * Wraps one native recognition context and the Java-side state it needs for each operation.
 * createInstance builds the Java object, asks native code to create its counterpart, then loads
 * the license into it. Each public operation follows the same steps: mark the context BUSY, push
 * configuration, image and callbacks into native state, load patterns, dictionaries, keywords or
 * find-text data from the shared RecognitionData as needed, run one native call, and return to
 * READY in a finally block. A native result that is a String is an error message and becomes
 * RecognitionFailedException; any other result is cast to the expected type. The private @Keep
 * methods are never called from Java and serve as entry points for native code, using the callback
 * and timers listener stored for the current operation.
 */
package com.mitavik.mobile.ocr4;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.mitavik.mobile.Keep;
import com.mitavik.mobile.ocr4.License.BadLicenseException;
import com.mitavik.mobile.ocr4.RecognitionManager.RecognitionCallback;
import com.mitavik.mobile.ocr4.RecognitionManager.RotationType;
import com.mitavik.mobile.ocr4.RecognitionManagerImpl.TimersListener;
import com.mitavik.mobile.ocr4.layout.MocrBarcode;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrImageRegion;
import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Set;

final class RecognitionContext {

	/**
	 * Upper bound in bytes for one slice of bitmap pixels sent by loadImage(Bitmap). At 4 bytes
	 * per pixel, a 1000-pixel-wide image gives 1048576 / 4000 = 262 lines per chunk.
	 */
	private static final int MAX_FINE_IMAGE_CHUNK_SIZE = 1024 * 1024;

	/**
	 * READY accepts a new operation, BUSY rejects one, and DESTROYED is final: no path leads from
	 * DESTROYED back to another state.
	 */
	private enum ContextState {
		READY, BUSY, DESTROYED
	}

	/**
	 * Read and written only while holding _contextStateLock, so the check and the change in
	 * trySetContextState happen as one step across threads.
	 */
	private ContextState _contextState;
	private final Object _contextStateLock;

	/**
	 * Java only sets this to 0L. Any other value must come from native code, which receives this
	 * object in every native call.
	 */
	@Keep
	private final long pointerToNativeContext;

	/**
	 * Fetched once from the Engine singleton and shared with other contexts. Its load methods
	 * receive this context, and the public nativeSet* methods are the only native setters
	 * reachable from outside this class.
	 */
	private RecognitionData _recognitionData;
	/**
	 * Set by loadConfiguration for the current operation. Every loadImage overload reads the image
	 * resolution from it, so loadConfiguration must run before any image is loaded.
	 */
	private RecognitionConfiguration _configuration;
	/**
	 * Replaced at the start of each operation that calls prepareRecognitionData and not cleared
	 * afterwards. translateText and performMotionCorrection leave it unchanged.
	 */
	private RecognitionCallback _callbackObject;
	private TimersListener _timersListener;

	/**
	 * Builds only the Java side. The native context is created later by createInstance, so an
	 * object made directly with this constructor has no native counterpart.
	 */
	public RecognitionContext() {
		_contextState = ContextState.READY;
		_contextStateLock = new Object();
		pointerToNativeContext = 0L;
		_recognitionData = Engine.getInstance().getRecognitionData();
	}

	/**
	 * Returns null when the native context cannot be created. A BadLicenseException from
	 * loadLicense is passed to the caller unchanged.
	 */
	public static RecognitionContext createInstance() throws BadLicenseException {
		RecognitionContext _instance = new RecognitionContext();

		// The license is loaded only after the native context exists, because loadLicense receives
		// the finished instance.
		if (_instance.tryToInstantiateNativeContext()) {
			try {
				Engine.getInstance().getLicense().loadLicense(_instance);
			} catch (BadLicenseException e) {
				throw e;
			}
		} else {
			_instance = null;
		}
		return _instance;
	}

	/**
	 * A null instance is ignored. If the context is BUSY or already DESTROYED, trySetContextState
	 * throws before native destruction, so a running or destroyed context is never freed a second
	 * time.
	 */
	public static void destroyInstance(RecognitionContext _instance) throws IllegalStateException {
		if (_instance != null) {
			_instance.destroy();
		}
	}

	private void destroy() throws IllegalStateException {
		// The state check comes first. If it fails, the exception leaves the native context
		// untouched.
		trySetContextState(ContextState.DESTROYED);
		destroyNativeContextInstance();
	}

	/**
	 * Works as a compare-and-set under the lock. The state changes only when the current state is
	 * READY. For example, if two threads request BUSY, the second one gets "Recognition in
	 * progress." The new state itself is not checked, so READY to READY is accepted.
	 */
	void trySetContextState(ContextState newContextState) throws IllegalStateException {
		synchronized(_contextStateLock) {
			switch (_contextState) {
			case DESTROYED:
				throw new IllegalStateException("Engine is destroyed.");

			case BUSY:
				throw new IllegalStateException("Recognition in progress.");

			default:
				_contextState = newContextState;
				break;
			}
		}
	}

	/**
	 * Called from every finally block, so BUSY is released even when loading or a native call
	 * throws. It also moves the state to READY from BUSY or READY without any check.
	 */
	void resetContextState() {
		synchronized(_contextStateLock) {
			if (_contextState == ContextState.DESTROYED) {
				throw new IllegalStateException("RecognitionContext is already destroyed.");
			} else {
				_contextState = ContextState.READY;
			}
		}
	}

	/**
	 * A null listener is accepted. hasTimersListener then reports false, and onTimerResult drops
	 * the results.
	 */
	private void setTimersListener(final TimersListener timersListener) {
		_timersListener = timersListener;
	}

	/**
	 * Lets the native side ask whether timing results would be delivered at all.
	 */
	@Keep
	private boolean hasTimersListener() {
		return _timersListener != null;
	}

	@Keep
	private void onTimerResult(final String timerName, final int timeInMilliseconds) {
		if (_timersListener != null) {
			_timersListener.onTimerResult(timerName, timeInMilliseconds);
		}
	}

	/**
	 * The callback is set first. The configuration must be loaded before the image, because
	 * loadImage reads the resolution from _configuration.
	 */
	private void prepareRecognitionData(RecognitionConfiguration recognitionConfiguration,
		final Bitmap image, final RecognitionCallback callbackObject, final TimersListener timersListener) {
		_callbackObject = callbackObject;
		loadConfiguration(recognitionConfiguration);
		loadImage(image);
		setTimersListener(timersListener);
	}

	/**
	 * Used by the NV21 paths, which load the frame afterwards through loadImage(NV21Image). That
	 * method also depends on _configuration being set here first.
	 */
	private void prepareRecognitionData(RecognitionConfiguration recognitionConfiguration,
		final RecognitionCallback callbackObject, final TimersListener timersListener) {
		_callbackObject = callbackObject;
		loadConfiguration(recognitionConfiguration);
		setTimersListener(timersListener);
	}

	/**
	 * If the stream image fails to load, the exception skips setTimersListener, so the listener
	 * from the previous operation stays in place.
	 */
	private void prepareRecognitionData(RecognitionConfiguration recognitionConfiguration,
		final InputStream image, ImageLoadingOptions imageLoadingOptions,
		final RecognitionCallback callbackObject, final TimersListener timersListener) throws ImageLoadingFailedException {
		_callbackObject = callbackObject;
		loadConfiguration(recognitionConfiguration);
		loadImage(image, imageLoadingOptions);
		setTimersListener(timersListener);
	}

	/**
	 * Holds BUSY around the call so the thread count cannot change while a recognition runs. The
	 * count is passed to native code without any check.
	 */
	public void setRecognizerThreadsCount(final int count) {
		trySetContextState(ContextState.BUSY);
		try {
			nativeSetRecognizerThreadsCount(count);
		} finally {
			resetContextState();
		}
	}

	/**
	 * Patterns and dictionaries are loaded after the image. Either load can throw IOException, and
	 * the finally block still resets the state.
	 */
	public MocrLayout recognizeText(final RecognitionConfiguration recognitionConfiguration,
		final Bitmap image, final RecognitionCallback callbackObject,
		final TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException {
		trySetContextState(ContextState.BUSY);
		try {
			prepareRecognitionData(recognitionConfiguration, image, callbackObject, timersListener);
			_recognitionData.loadPatterns(this, _configuration);
			_recognitionData.loadDictionaries(this, _configuration);
			final Object result = nativeRecognizeTextOnImage();
			// This is an exact class check. A null result would make getClass() throw
			// NullPointerException rather than the recognition exception.
			if (result.getClass() == String.class) {
				throw new RecognitionFailedException(result.toString());
			} else {
				return (MocrLayout)result;
			}
		} finally {
			resetContextState();
		}
	}

	/**
	 * The crop rectangle, flags and resolution choice come from imageLoadingOptions. An image
	 * loading failure is raised before any patterns are loaded.
	 */
	public MocrLayout recognizeText(final RecognitionConfiguration recognitionConfiguration,
		final InputStream image, ImageLoadingOptions imageLoadingOptions,
		final RecognitionCallback callbackObject,
		final TimersListener timersListener)
		throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException {
		trySetContextState(ContextState.BUSY);
		try {
			prepareRecognitionData(recognitionConfiguration, image, imageLoadingOptions, callbackObject, timersListener);
			_recognitionData.loadPatterns(this, _configuration);
			_recognitionData.loadDictionaries(this, _configuration);
			final Object result = nativeRecognizeTextOnImage();
			if (result.getClass() == String.class) {
				throw new RecognitionFailedException(result.toString());
			} else {
				return (MocrLayout)result;
			}
		} finally {
			resetContextState();
		}
	}

	/**
	 * The region is set after the configuration and image are loaded and before the dictionaries.
	 * The native region variant then works only inside the given rectangles.
	 */
	public MocrLayout recognizeText(final RecognitionConfiguration recognitionConfiguration,
		final Bitmap image, final MocrImageRegion imageRegion, final RecognitionCallback callbackObject,
		final TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException {
		trySetContextState(ContextState.BUSY);
		try {
			prepareRecognitionData(recognitionConfiguration, image, callbackObject, timersListener);
			setImageRegion(imageRegion);
			_recognitionData.loadPatterns(this, _configuration);
			_recognitionData.loadDictionaries(this, _configuration);
			final Object result = nativeRecognizeTextOnImageRegion();
			if (result.getClass() == String.class) {
				throw new RecognitionFailedException(result.toString());
			} else {
				return (MocrLayout)result;
			}
		} finally {
			resetContextState();
		}
	}

	/**
	 * Like the region overload, but it also passes blockAttributes to native code unchanged before
	 * the data is loaded.
	 */
	public MocrLayout recognizeTextRegion(final RecognitionConfiguration recognitionConfiguration,
		final Bitmap image, final MocrImageRegion imageRegion, final int blockAttributes,
		final RecognitionCallback callbackObject, final TimersListener timersListener)
		throws RecognitionFailedException, IllegalStateException, IOException {
		trySetContextState(ContextState.BUSY);
		try {
			prepareRecognitionData(recognitionConfiguration, image, callbackObject, timersListener);
			setImageRegion(imageRegion);
			// The block attributes are set before the patterns are loaded, so all region settings
			// are in place when nativeRecognizeTextRegion runs.
			nativeSetBlockAttributes(blockAttributes);
			_recognitionData.loadPatterns(this, _configuration);
			_recognitionData.loadDictionaries(this, _configuration);
			final Object result = nativeRecognizeTextRegion();
			if (result.getClass() == String.class) {
				throw new RecognitionFailedException(result.toString());
			} else {
				return (MocrLayout)result;
			}
		} finally {
			resetContextState();
		}
	}

	/**
	 * Business cards also need keywords, which are loaded after patterns and dictionaries.
	 */
	public MocrBusinessCard recognizeBusinessCard(final RecognitionConfiguration recognitionConfiguration, 
		final Bitmap image, final RecognitionCallback callbackObject, final TimersListener timersListener) 
		throws RecognitionFailedException, IllegalStateException, IOException {
		trySetContextState(ContextState.BUSY);
		try{
			prepareRecognitionData(recognitionConfiguration, image, callbackObject, timersListener);
			_recognitionData.loadPatterns(this, _configuration);
			_recognitionData.loadDictionaries(this, _configuration);
			_recognitionData.loadKeywords(this, _configuration);
			final Object result = nativeRecognizeBusinessCardOnImage();
			if (result.getClass() == String.class) {
				throw new RecognitionFailedException(result.toString());
			} else {
				return (MocrBusinessCard)result;
			}
		} finally {
			resetContextState();
		}
	}

	/**
	 * prepareRecognitionData runs without an image, so the configuration is set before
	 * loadImage(NV21Image) reads the resolution from it.
	 */
	public MocrBusinessCard recognizeBusinessCard(final RecognitionConfiguration recognitionConfiguration, 
		final NV21Image image, final RecognitionCallback callbackObject, final TimersListener timersListener) 
		throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
		trySetContextState(ContextState.BUSY);
		try{
			prepareRecognitionData(recognitionConfiguration, callbackObject, timersListener);
			loadImage(image);
			_recognitionData.loadPatterns(this, _configuration);
			_recognitionData.loadDictionaries(this, _configuration);
			_recognitionData.loadKeywords(this, _configuration);
			final Object result = nativeRecognizeBusinessCardOnImage();
			if (result.getClass() == String.class) {
				throw new RecognitionFailedException(result.toString());
			} else {
				return (MocrBusinessCard)result;
			}
		} finally {
			resetContextState();
		}
	}

	public MocrBusinessCard recognizeBusinessCard(final RecognitionConfiguration recognitionConfiguration, 
		final InputStream image, ImageLoadingOptions imageLoadingOptions, 
		final RecognitionCallback callbackObject, final TimersListener timersListener) throws ImageLoadingFailedException, 
		RecognitionFailedException, IllegalStateException, IOException {
		trySetContextState(ContextState.BUSY);
		try{
			prepareRecognitionData(recognitionConfiguration, image, imageLoadingOptions, callbackObject, timersListener);
			_recognitionData.loadPatterns(this, _configuration);
			_recognitionData.loadDictionaries(this, _configuration);
			_recognitionData.loadKeywords(this, _configuration);
			final Object result = nativeRecognizeBusinessCardOnImage();
			if (result.getClass() == String.class) {
				throw new RecognitionFailedException(result.toString());
			} else {
				return (MocrBusinessCard)result;
			}
		} finally {
			resetContextState();
		}
	}

	/**
	 * Barcode recognition loads no patterns or dictionaries. Only the configuration, including the
	 * barcode types, and the image reach native code.
	 */
	public MocrBarcode recognizeBarcode(final RecognitionConfiguration recognitionConfiguration,
		final Bitmap image, final RecognitionCallback callbackObject,
		final TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException {
		trySetContextState(ContextState.BUSY);
		try {
			prepareRecognitionData(recognitionConfiguration, image, callbackObject, timersListener);
			final Object result = nativeRecognizeBarcodeOnImage();
			if (result.getClass() == String.class) {
				throw new RecognitionFailedException(result.toString());
			} else {
				return (MocrBarcode)result;
			}
		} finally {
			resetContextState();
		}
	}

	/**
	 * Returns a MocrLayout holding the barcodes found, rather than the single MocrBarcode that
	 * recognizeBarcode returns.
	 */
	public MocrLayout extractBarcodes(final RecognitionConfiguration recognitionConfiguration,
		final Bitmap image, final RecognitionCallback callbackObject, final TimersListener timersListener)
		throws RecognitionFailedException, IllegalStateException, IOException {
		trySetContextState(ContextState.BUSY);
		try {
			prepareRecognitionData(recognitionConfiguration, image, callbackObject, timersListener);
			final Object result = nativeExtractBarcodesOnImage();
			if (result.getClass() == String.class) {
				throw new RecognitionFailedException(result.toString());
			} else {
				return (MocrLayout)result;
			}
		} finally {
			resetContextState();
		}
	}

    /**
     * Same as the Bitmap overload, except the NV21 frame is loaded separately after the
     * configuration.
     */
    public MocrLayout extractBarcodes(final RecognitionConfiguration recognitionConfiguration,
		final NV21Image image, final RecognitionCallback callbackObject, final TimersListener timersListener)
		throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
		trySetContextState(ContextState.BUSY);
		try {
			prepareRecognitionData(recognitionConfiguration, callbackObject, timersListener);
			loadImage(image);
			final Object result = nativeExtractBarcodesOnImage();
			if (result.getClass() == String.class) {
				throw new RecognitionFailedException(result.toString());
			} else {
				return (MocrLayout)result;
			}
		} finally {
			resetContextState();
		}
	}

	public MocrLayout extractBarcodes(final RecognitionConfiguration recognitionConfiguration,
		final InputStream image, ImageLoadingOptions imageLoadingOptions,
		final RecognitionCallback callbackObject, final TimersListener timersListener)
		throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException {
		trySetContextState(ContextState.BUSY);
		try {
			prepareRecognitionData(recognitionConfiguration, image, imageLoadingOptions, callbackObject, timersListener);
			final Object result = nativeExtractBarcodesOnImage();
			if (result.getClass() == String.class){
				throw new RecognitionFailedException(result.toString());
			} else {
				return (MocrLayout)result;
			}
		} finally {
			resetContextState();
		}
	}

	/**
	 * Always passes false, so no region images are requested for a still photo.
	 */
	public MocrTextAreasOnPhoto findTextOnPhoto(final RecognitionConfiguration recognitionConfiguration, 
		final Bitmap image, final RecognitionCallback callbackObject, final TimersListener timersListener) 
		throws RecognitionFailedException, IllegalStateException, IOException {
		trySetContextState(ContextState.BUSY);
		try{
			prepareRecognitionData(recognitionConfiguration, image, callbackObject, timersListener);
			_recognitionData.loadPatterns(this, _configuration);
			_recognitionData.loadDictionaries(this, _configuration);
			_recognitionData.loadFindTextData(this, _configuration);		
			final Object result = nativeFindTextOnImage(false);
			if (result.getClass() == String.class) {
				throw new RecognitionFailedException(result.toString());
			} else {
				return (MocrTextAreasOnPhoto)result;
			}
		} finally {
			resetContextState();
		}
	}

	/**
	 * Unlike findTextOnPhoto, the caller decides whether region images are created.
	 */
	public MocrTextAreasOnPhoto findTextOnVideo(final RecognitionConfiguration recognitionConfiguration, 
		final NV21Image image, final boolean createRegionImages, final RecognitionCallback callbackObject, 
		final TimersListener timersListener) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException {
		trySetContextState(ContextState.BUSY);
		try{
			prepareRecognitionData(recognitionConfiguration, callbackObject, timersListener);
			loadImage(image);
			_recognitionData.loadPatterns(this, _configuration);
			_recognitionData.loadDictionaries(this, _configuration);
			_recognitionData.loadFindTextData(this, _configuration);
			final Object result = nativeFindTextOnImage(createRegionImages);
			if (result.getClass() == String.class) {
				throw new RecognitionFailedException(result.toString());
			} else {
				return (MocrTextAreasOnPhoto)result;
			}
		} finally {
			resetContextState();
		}
	}

	/**
	 * Does not call loadConfiguration. The configuration supplies only the image resolution, and
	 * the callback and listener are not updated. The || operator stops early: if the current frame
	 * fails to load, the reference frame is never attempted.
	 */
	public Boolean performMotionCorrection(final RecognitionConfiguration recognitionConfiguration, 
		final NV21Image currentImage, final NV21Image referenceImage, final MocrTextAreasOnPhoto textAreas, final boolean createRegionImages)
		throws RecognitionFailedException, IllegalStateException, ImageLoadingFailedException {
		trySetContextState(ContextState.BUSY);
		try {
			// arrayOffset() requires an accessible backing array. For a direct or read-only
			// buffer, it throws UnsupportedOperationException or ReadOnlyBufferException.
			if (!loadCurrentVideoFrame(currentImage.buffer, currentImage.buffer.arrayOffset(), currentImage.width, currentImage.height, 
				currentImage.orientation, recognitionConfiguration.getImageResolution()) || !loadReferenceVideoFrame(referenceImage.buffer, 
				referenceImage.buffer.arrayOffset(), referenceImage.width, referenceImage.height, referenceImage.orientation, 
				recognitionConfiguration.getImageResolution())) {
				throw new ImageLoadingFailedException("Loading nv21 image failed");
		}
		final Object result = nativePerformMotionCorrection(textAreas, createRegionImages);
		// Unlike the other operations, null is a valid result here and is returned as a null
		// Boolean. Only a String counts as failure.
		if (result == null || result.getClass() != String.class) {
			return (Boolean)result;
		} else {
			throw new RecognitionFailedException(result.toString());
		}
		} finally {
			resetContextState();
		}
	}

	/**
	 * Needs no image and no callback. The configuration and find-text data are loaded before
	 * native translation runs.
	 */
	public String translateText(final RecognitionConfiguration recognitionConfiguration, final String text)
		throws RecognitionFailedException, IllegalStateException, IOException {
		trySetContextState(ContextState.BUSY);
		try{
			loadConfiguration(recognitionConfiguration);
			_recognitionData.loadFindTextData(this, _configuration);
			final String result = (String) nativeTranslateText(text);
			// Failure is detected by text, not by class: any result beginning with "Error" becomes
			// RecognitionFailedException. A non-String result would fail earlier at the cast.
			if (result.startsWith("Error")) {
				throw new RecognitionFailedException(result);
			} else {
				return result;
			}
		} finally {
			resetContextState();
		}
	}

	/**
	 * The stream counterpart of recognizeBarcode(Bitmap). It also skips loading patterns and
	 * dictionaries.
	 */
	public MocrBarcode recognizeBarcode(final RecognitionConfiguration recognitionConfiguration, 
		final InputStream image, ImageLoadingOptions imageLoadingOptions, 
		final RecognitionCallback callbackObject, final TimersListener timersListener) throws ImageLoadingFailedException, 
		RecognitionFailedException, IllegalStateException, IOException {
		trySetContextState(ContextState.BUSY);
		try{
			prepareRecognitionData(recognitionConfiguration, image, imageLoadingOptions, callbackObject, timersListener);
			final Object result = nativeRecognizeBarcodeOnImage();
			if (result.getClass() == String.class) {
				throw new RecognitionFailedException(result.toString());
			} else {
				return (MocrBarcode)result;
			}
		} finally {
			resetContextState();
		}
	}

	/**
	 * Converts the callback's boolean into an int for native code: true gives 0 and false gives 1.
	 * It needs _callbackObject to be set.
	 */
	@Keep
	private int onRecognitionProgress(final int progress, final int warning) {
		return (_callbackObject.onRecognitionProgress(progress, warning)  ? 0 : 1);
	}

	@Keep
	private void onPrebuiltWordsInfoReady(final MocrPrebuiltLayoutInfo prebuiltLayoutInfo) {
		_callbackObject.onPrebuiltWordsInfoReady(prebuiltLayoutInfo);
	}

	/**
	 * The native int is used directly as an index into RotationType.values(), so native numbering
	 * must follow the enum's declaration order. For example, 0 maps to the first constant, and a
	 * value outside the range throws ArrayIndexOutOfBoundsException.
	 */
	@Keep
	void onRotationTypeDetected(final int rotationType) {
		_callbackObject.onRotationTypeDetected(RotationType.values()[rotationType]);
	}

	/**
	 * Built-in language ids come first, then user ids, in a single array sized to both. For
	 * example, two built-in languages and one user language give three ids. Built-in order follows
	 * the Set's iteration order, and a null user id would fail on unboxing.
	 */
	private static int[] getRecognitionLanguagesIds(final Set<RecognitionLanguage> recognitionLanguages, final UserRecognitionLangaugesSet userRecognitionLanguages) {
		final int[]languageIds = new int[recognitionLanguages.size() + userRecognitionLanguages.size()];
		int i = 0;
		for (RecognitionLanguage language : recognitionLanguages) {
			languageIds[i++] = language.getLanguageId(); 
		}
		for (Integer language : userRecognitionLanguages) {
			languageIds[i++] = language;
		}
		return languageIds;
	}

	/**
	 * Stores the configuration first, then pushes each setting to native code. Enum values are
	 * sent by ordinal, so their declaration order is part of the contract with native code.
	 */
	private void loadConfiguration(RecognitionConfiguration recognitionConfiguration) {
		_configuration = recognitionConfiguration;
		nativeSetImageProcessingOptions(_configuration.getImageProcessingOptionsInternal());
		nativeSetRecognitionMode(_configuration.getRecognitionMode().ordinal());
		nativeSetBarcodeTypes(_configuration.getBarcodeTypes(), _configuration.getDetectBarcodeOrientation());
		nativeSetDefaultCodePage(_configuration.getDefaultCodePage().getCodePage());
		nativeSetUnknownLetter(_configuration.getUnknownLetter());
		nativeSetConfidenceLevel(_configuration.getRecognitionConfidenceLevel().ordinal());
		nativeSetFineFindTextParams(_configuration.getFindMultipleAreasMode().ordinal(), 
		_configuration.getProhibitVerticalText());
		final int[] recognitionLanguagesIds = getRecognitionLanguagesIds(_configuration.getRecognitionLanguages(), _configuration.getUserRecognitionLanguagesInternal());
		// A false result from nativeSetLanguages is reported as OutOfMemoryError, which the
		// operation methods do not catch.
		if (!nativeSetLanguages(recognitionLanguagesIds)) {
			throw new OutOfMemoryError("Memory allocation failed in nativeSetLanguages() method.");
		}
	}

	/**
	 * Flattens each rectangle into four ints: left, top, right, bottom. For example, two
	 * rectangles give an array of 8 values. An empty collection sends an empty array.
	 */
	private void setImageRegion(final MocrImageRegion imageRegion) {
		final Collection<Rect> recognitionRegionRects = imageRegion.getRects();
		final int[] recognitionRegionCoords = new int[recognitionRegionRects.size() * 4];
		int i = 0;
		for (Rect rect : recognitionRegionRects) {
			recognitionRegionCoords[i++] = rect.left;
			recognitionRegionCoords[i++] = rect.top;
			recognitionRegionCoords[i++] = rect.right;
			recognitionRegionCoords[i++] = rect.bottom;
		}
		nativeSetImageRegion(recognitionRegionCoords);
	}

	/**
	 * Decodes the stream as UTF-8 in chunks of 3245 characters and appends each chunk. The loop
	 * stops at the first read that returns 0 or -1.
	 */
	private String readPatternFile(final InputStream inputPatternStream) {
		final int readChunkSize = 3245;
		final char[] dataBuffer = new char[readChunkSize];
		String fileContent = "";
		try {
			final Reader patternReader = new InputStreamReader(inputPatternStream, "UTF-8");
			for (;;) {
				final int readLen = patternReader.read(dataBuffer, 0, readChunkSize);
				if (readLen > 0) {
					fileContent += String.copyValueOf(dataBuffer, 0, readLen);
				} else {
					break;
				}
			}
		} catch (IOException exception) {
			// a read error returns the content read so far
		}
		return fileContent;
	}

	/**
	 * Allocates the native image first, then sends the pixels in horizontal slices so the Java
	 * buffer never exceeds MAX_FINE_IMAGE_CHUNK_SIZE bytes.
	 */
	private void loadImage(Bitmap image) {
		final int width = image.getWidth();
		final int height = image.getHeight();
		final int imageResolution = _configuration.getImageResolution();
		if (!initFineImage(width, height, imageResolution)) {
			throw new OutOfMemoryError("Memory allocation failed in initFineImage() method.");
		}

		final int bytesPerPixel = 4;
		final int bytesPerLine = bytesPerPixel * width;
		// Integer division rounds down, so every full chunk stays within the byte limit.
		final int linesPerChunk = MAX_FINE_IMAGE_CHUNK_SIZE / bytesPerLine;
		final int[] imageChunk = new int[width * linesPerChunk];

		// For example, width 1000 and height 600 give 262 lines per chunk, so the slices are 262,
		// 262 and 76 lines. The last slice fills only the first 76 × 1000 entries of the reused
		// buffer.
		for (int y = 0; y < height; y += linesPerChunk) {
			final int chunkHeight = Math.min(height - y, linesPerChunk);
			// A stride equal to the width packs the rows with no gaps. getPixels returns packed
			// ARGB ints, which is why the byte estimate uses 4 bytes per pixel.
			image.getPixels(imageChunk, 0, width, 0, y, width, chunkHeight);
			if (!pushFineImageChunk(chunkHeight, imageChunk)) {
				throw new IllegalArgumentException("Illegal argument was passed to pushFineImageChunk() method.");
			}
		}
	}

	/**
	 * A null crop rectangle is sent as an empty Rect with all four edges at zero. A native
	 * out-of-memory failure becomes ImageLoadingFailedException with the same message.
	 */
	private void loadImage(InputStream image, ImageLoadingOptions imageLoadingOptions) throws ImageLoadingFailedException {
		// The crop edges, loading flags, configured resolution and the original-resolution choice
		// all go into one native call, along with the stream itself.
		Rect cropRegion = imageLoadingOptions.getCropRect();
		if (cropRegion == null) {
			cropRegion = new Rect();
		}		
		try {
			nativeLoadImage(image, cropRegion.left, cropRegion.top, cropRegion.right, cropRegion.bottom,
				imageLoadingOptions.getFlags(), _configuration.getImageResolution(),
				imageLoadingOptions.shouldUseOriginalImageResolution());
		} catch(OutOfNativeMemoryException exception) {
			throw new ImageLoadingFailedException(exception.getMessage());
		}
	}

	private void loadImage(NV21Image image) throws ImageLoadingFailedException {
		// The buffer must be array-backed, since arrayOffset() is read here. Its offset is passed
		// with the buffer, and a false result becomes ImageLoadingFailedException.
		if (!loadVideoFrame(image.buffer, image.buffer.arrayOffset(), image.width, image.height, image.orientation, _configuration.getImageResolution()))
			throw new ImageLoadingFailedException("Loading nv21 video frame failed");
	}

	/**
	 * Called only from destroy, after the state has become DESTROYED.
	 */
	private native void destroyNativeContextInstance();
	/**
	 * A false result makes createInstance return null instead of a context.
	 */
	private native boolean tryToInstantiateNativeContext();

	private native void nativeSetRecognizerThreadsCount(final int count);
	/**
	 * Each of these recognition natives returns either a result object or a String error message,
	 * as the callers check.
	 */
	private native Object nativeRecognizeTextOnImage();
	private native Object nativeRecognizeTextOnImageRegion();
	private native Object nativeRecognizeTextRegion();

	private native Object nativeRecognizeBarcodeOnImage();
	private native Object nativeExtractBarcodesOnImage();
	private native void nativeLoadImage(InputStream image, int left, int top, int right, int bottom, int flags, int resolution, boolean useOriginalResolution)
		throws OutOfNativeMemoryException;

	/**
	 * Public, and not guarded by the context state. These setters are how RecognitionData's load
	 * methods, which receive this context, can hand their data to native code.
	 */
	public native boolean nativeSetPatterns(final long europeanPatterns, final long cjkPatterns, final long koreanSpecificPatterns, final long koreanHanjaPatterns, final long userPatterns);
	public native boolean nativeSetDictionaries(long[] dictionaries);
	private native boolean nativeSetLanguages(final int[] languageIds);
	private native void nativeSetImageProcessingOptions(final int imageProcessingFlags);
	private native void nativeSetRecognitionMode(final int mode);
	private native void nativeSetBarcodeTypes(final int barcodeTypes, boolean detectionOrientation);
	private native void nativeSetDefaultCodePage(int defaultCodePage);
	private native void nativeSetUnknownLetter(final char unknownLetter);
	private native void nativeSetConfidenceLevel(final int confidenceLevel);
	private native void nativeSetFineFindTextParams(final int findMultipleAreasMode, boolean prohibitVerticalText);
	private native void nativeSetImageRegion(final int[] regionCoordinates);
	private native void nativeSetBlockAttributes(final int blockAttributes);
	private native Object nativeTranslateText(final String text);

	public native boolean nativeSetFindTextPatterns(long findTextPatterns, long translationDictionary);

	private native Object nativeFindTextOnImage(final boolean createRegionImages);
	/**
	 * Public, and takes no BUSY state, unlike the recognition operations.
	 */
	public native void nativeCloseTextAreas(MocrTextAreasOnPhoto textAreas);

	/**
	 * Valid only after initFineImage. loadImage(Bitmap) treats a false result as an illegal
	 * argument.
	 */
	private native boolean pushFineImageChunk(int chunkHeight, int[] imageChunk);
	private native Object nativePerformMotionCorrection(MocrTextAreasOnPhoto textAreas, final boolean createRegionImages);
	private native boolean initFineImage(int width, int height, int imageResolution);
	private native Object nativeRecognizeBusinessCardOnImage();
	public native boolean nativeSetKeywords(long[] keywords);
		
	/**
	 * The reference and current frames are loaded separately so performMotionCorrection can
	 * compare them. loadVideoFrame serves the single-frame operations.
	 */
	private native boolean loadReferenceVideoFrame(ByteBuffer imageData, int imageDataOffset, int width, int height, int orientation, int imageResolution);
	private native boolean loadCurrentVideoFrame(ByteBuffer imageData, int imageDataOffset, int width, int height, int orientation, int imageResolution);
	private native boolean loadVideoFrame(ByteBuffer imageData, int imageDataOffset, int width, int height, int orientation, int imageResolution);
}
