package com.mitavik.mobile.ocr4;

import android.graphics.Bitmap;

import com.mitavik.mobile.ocr4.layout.MocrBarcode;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrImageRegion;
import com.mitavik.mobile.ocr4.layout.MocrLayout;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto;

import java.io.IOException;
import java.io.InputStream;

/**
 * Recognition manager.
 * 
 * Used to perform image recognition operations.
 * 
 * Is created when the {@link com.mitavik.mobile.ocr4.Engine#createRecognitionManager(RecognitionConfiguration)}) is successfully called,
 * and must be closed when you've finished working with Mobile OCR Engine (you must call
 * both {@link com.mitavik.mobile.ocr4.RecognitionManager#close()} and {@link com.mitavik.mobile.ocr4.Engine#close()}).<br>
 * 
 */
public interface RecognitionManager {
	
	/**
	 * Callback interface to perform image recognition.
	 */
	public interface RecognitionCallback {
		/**
		 * Used to notify about the initial rotation type.
		 * 
		 * @param rotationType
		 */
		public void onRotationTypeDetected(RotationType rotationType);
		
		/**
		 * Used to notify progress from the background thread to update the progress bar.
		 * 
		 * @param progress
		 * @param total
		 * 
		 * @return true to continue the recognition process, false to stop it.
		 */
		public boolean onRecognitionProgress(int progress, int total);

		/**
		 * Used to notify about the prebuilt words info.
		 * 
		 * @param wordsInfo
		 */
		void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo wordsInfo);
	}
	
	/**
	 * The original image rotation type.
	 */
	public enum RotationType {
		/**
		 * The image was not rotated during the recognition process.
		 */
		NO_ROTATION, 
		/**
		 * The image was rotated 90 degrees counterclockwise during the recognition process.
		 */
		CLOCKWISE,
		/**
		 * The image was rotated 180 degrees during the recognition process.
		 */
		UPSIDE_DOWN,
		/**
		 * The image was rotated 90 degrees clockwise during the recognition process.
		 */
		COUNTERCLOCKWISE
	}
	

	/**
	 * Returns RecognitionConfiguration corresponding to this recognition manager.
	 * 
	 * @return
	 */
	public RecognitionConfiguration getRecognitionConfiguration();
	
	/**
	 * Sets a desired number of recognizer threads.<br>
	 * 
	 * The system core count if used by default.
	 * 
	 * @param threadsCount A desired number of the recognizer threads.
	 * The 0 value means that the system core count will be used by the engine.
	 * @throws IllegalStateException the Engine is closed.
	 */
	public void setRecognizerThreadsCount(int threadsCount) throws IllegalStateException;


	/**
	 * Performs text recognition of the image.<br>
	 * This method blocks until the image processing completion or an error occurs.
	 * 
	 * If an error occurs during processing, may throw 
	 * an {link com.mitavik.mobile.ocr4.RecognitionFailedException} or an {link java.io.IOException}.
	 * 
	 * @param bitmap The image to process.
	 * @param recognitionCallback called when some event occurs during processing.
	 * 
	 * @return
	 * Returns the obtained result.
	 * 
	 * @throws RecognitionFailedException an error occurred during processing.
	 * Null is returned if processing was canceled.
	 * @throws IllegalStateException the Engine is closed.
	 * @throws IOException Thrown when the filesystem is used and write was attempted when the filesystem is full.
	 */
    MocrLayout recognizeText(Bitmap bitmap, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException;
	
	/**
	 * Performs text recognition of the selected rectangle part of the image.
	 * This method works just like the previous one, but allows you to select a part of the image
	 * as a rectangle, which will be recognized.
	 * 
	 * @param bitmap
	 * @param region Region that will be recognized.<br>
	 * Must be empty {@link MocrImageRegion} to recognize the whole image.<br>
	 * Must be normalized, see @link MocrImageRegion#transform(android.graphics.Matrix)}
	 * @param recognitionCallback
	 * @return
	 * @throws RecognitionFailedException
	 * @throws IllegalStateException
	 * @throws IOException 
	 * 
	 * @see #recognizeText(Bitmap, RecognitionCallback)
	 */
	MocrLayout recognizeText(Bitmap bitmap, MocrImageRegion region, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException;

	/**
	 * Performs text recognition of the whole specified image or selected rectangle part of the image.<br>
	 *
	 * This method blocks until the image processing completion or an error occurs.<br>
	 *
	 * You can use it for specific use cases, it allows recognizing the same region of the same image repetitively with
	 * different attributes of the recognized image blocks.
	 * In some languages (e.g. Thai) it is impossible to split a string into words without OCR processing.
	 * But for one word there can be more than one result of its splitting.
	 * You can recognize the same word several times using a hint on the word length so that
	 * the right variant is to be usedError.<br>
	 *
	 * If an error occurs during processing, may throw
	 * an {link com.mitavik.mobile.ocr4.RecognitionFailedException} or an {link java.io.IOException}.
	 *
	 * @param bitmap The image to process.
	 * @param imageRegion region of image to recognize, must not be null. Normally,
	 *                       you should provide a rectangle region, but you can specify
	 *                       an empty region, which means that whole image will be processed.
	 * @param recognitionCallback called when some event occurs during processing.
	 * @param attributes attributes of the specified text block.
	 *
	 * @return
	 * Returns the obtained result.
	 *
	 * @throws RecognitionFailedException an error occurred during processing.
	 * Null is returned if processing was canceled.
	 * @throws IllegalStateException the Engine is closed.
	 * @throws IOException Thrown when the filesystem is used and files could not be opened
	 */
	MocrLayout recognizeTextRegion(Bitmap bitmap, MocrImageRegion imageRegion, RecognitionCallback recognitionCallback, int attributes) throws RecognitionFailedException, IllegalStateException, IOException;

	/**
	 * Performs text recognition of the image read from the specified stream.
	 * Note that GIF file formats are not supported
	 * Accepts images of BMP, JPEG, PNG and TIFF file formats
	 *
	 * This method blocks until the image file processing completion or an error occurs.
	 *
	 * If an error occurs during processing, may throw
	 * an {link com.mitavik.mobile.ocr4.ImageLoadingFailedException}, {link com.mitavik.mobile.ocr4.RecognitionFailedException} or an {link java.io.IOException}.
	 *
	 * @param imageStream The stream to read the image from.
	 * @param imageLoadingOptions options used to load the image.
	 * @param recognitionCallback called when some event occurs during processing.
	 *
	 * @return
	 * Returns the obtained result.
	 *
	 * @throws ImageLoadingFailedException an error occured during reading and decoding an image
	 * @throws RecognitionFailedException an error occurred during processing.
	 * Null is returned if processing was canceled.
	 * @throws IllegalStateException the Engine is closed.
	 * @throws IOException Thrown when the filesystem is used and files could not be opened.
	 * @throws IllegalArgumentException Thrown then the specified image cannot be decoded into bitmap
	 */
	MocrLayout recognizeText(InputStream imageStream, ImageLoadingOptions imageLoadingOptions, RecognitionCallback recognitionCallback) throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException;
	/**
	 * Extracts a business card from the image.
	 * 
	 * This method blocks until the image processing completion or an error occurs.
	 * 
	 * If an error occurs during processing, may throw 
	 * an {link com.mitavik.mobile.ocr4.RecognitionFailedException} or an {link java.io.IOException}.
	 * 
	 * @param bitmap The image to process.
	 * @param recognitionCallback called when some event occurs during processing.
	 * 
	 * @return
	 * Returns the obtained result as a new instance of {@link MocrBusinessCard}.
	 * 
	 * @throws RecognitionFailedException an error occurred during processing.
	 * Null is returned if processing was canceled.
	 * @throws IllegalStateException the Engine is closed.
	 * @throws IOException Thrown when the filesystem is used and write was attempted when the filesystem is full.
	 */
	MocrBusinessCard recognizeBusinessCard(Bitmap bitmap, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException;

	/**
	 * Performs business card recognition of the image in camera NV21Image format.
	 *
	 * This method blocks until the image processing completion or an error occurs.
	 *
	 * If an error occurs during processing, may throw
	 * an {link com.mitavik.mobile.ocr4.ImageLoadingFailedException}, {link com.mitavik.mobile.ocr4.RecognitionFailedException} or an {link java.io.IOException}.
	 *
	 * @param nv21Image The image to process.
	 * @param recognitionCallback called when some event occurs during processing.
	 *
	 * @return
	 * Returns the obtained result as a new instance of {@link MocrBusinessCard}.
	 *
	 * @throws RecognitionFailedException an error occurred during processing.
	 * Null is returned if processing was canceled.
	 * @throws IllegalStateException the Engine is closed.
	 * @throws IOException Thrown when the filesystem is used and write was attempted when the filesystem is full.
	 */
	MocrBusinessCard recognizeBusinessCard(NV21Image nv21Image, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException;

	/**
	 * Performs business card recognition of the image read from the specified stream.
	 * Note that GIF file formats are not supported
	 * Accepts images of BMP, JPEG, PNG and TIFF file formats
	 *
	 * This method blocks until the image file processing completion or an error occurs.
	 *
	 * If an error occurs during processing, may throw
	 * an {link com.mitavik.mobile.ocr4.ImageLoadingFailedException}, {link com.mitavik.mobile.ocr4.RecognitionFailedException} or an {link java.io.IOException}.
	 *
	 * @param imageStream The stream to read the image from.
	 * @param imageLoadingOptions options used to load the image.
	 * @param recognitionCallback called when some event occurs during processing.
	 *
	 * @return
	 * Returns the obtained result as a new instance of {@link MocrBusinessCard}.
	 *
	 * @throws ImageLoadingFailedException an error occured during reading and decoding an image
	 * @throws RecognitionFailedException an error occurred during processing.
	 * Null is returned if processing was canceled.
	 * @throws IllegalStateException the Engine is closed.
	 * @throws IOException Thrown when the filesystem is used and files could not be opened.
	 * @throws IllegalArgumentException Thrown then the specified image cannot be decoded into bitmap
	 */
	MocrBusinessCard recognizeBusinessCard(InputStream imageStream, ImageLoadingOptions imageLoadingOptions, RecognitionCallback recognitionCallback) throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException;


	/**
	 * Recognizes a barcode from the image.
	 *
	 * This method blocks until the image processing completion or an error occurs.
	 *
	 * If an error occurs during processing, may throw
	 * an {link com.mitavik.mobile.ocr4.RecognitionFailedException}, or an {link java.io.IOException}.
	 *
	 * @param bitmap The image to process.
	 * @param recognitionCallback called when some event occurs during processing.
	 *
	 * @return
	 * Returns the obtained result as a new instance of {@link MocrBarcode}.
	 * Null is returned if processing was canceled or no barcode was found on the image.
	 *
	 * @throws RecognitionFailedException an error occurred during processing.
	 * @throws IllegalStateException the Engine is closed.
	 * @throws IOException Thrown when the filesystem is used and write was attempted when the filesystem is full.
	 */
	MocrBarcode recognizeBarcode(Bitmap bitmap, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException;

	/**
	 * Recognizes a barcode from the image read from the specified stream.
	 * Note that GIF file formats are not supported
	 * Accepts images of BMP, JPEG, PNG and TIFF file formats
	 *
	 * This method blocks until the image file processing completion or an error occurs.
	 *
	 * If an error occurs during processing, may throw
	 * an {link com.mitavik.mobile.ocr4.ImageLoadingFailedException}, {link com.mitavik.mobile.ocr4.RecognitionFailedException}, or an {link java.io.IOException}.
	 *
	 * @param imageStream The stream to read the image from.
	 * @param imageLoadingOptions options used to load the image.
	 * @param recognitionCallback called when some event occurs during processing.
	 *
	 * @return
	 * Returns the obtained result.
	 * Null is returned if processing was canceled or no barcode was found on the image.
	 *
	 * @throws ImageLoadingFailedException an error occured during reading and decoding an image
	 * @throws RecognitionFailedException an error occurred during processing.
	 * Null is returned if processing was canceled.
	 * @throws IllegalStateException the Engine is closed.
	 * @throws IOException Thrown when the filesystem is used and files could not be opened.
	 * @throws IllegalArgumentException Thrown then the specified image cannot be decoded into bitmap
	 */
	MocrBarcode recognizeBarcode(InputStream imageStream, ImageLoadingOptions imageLoadingOptions, RecognitionCallback recognitionCallback) throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException;


	/**
	 * Extracts barcode images.
	 *
	 * This method blocks until the image processing completion or an error occurs.
	 *
	 * If an error occurs during processing, may throw
	 * an {link com.mitavik.mobile.ocr4.RecognitionFailedException} or an {link java.io.IOException}.
	 *
	 * @param bitmap The image to process.
	 * @param recognitionCallback called when some event occurs during processing.
	 *
	 * @return
	 * Returns the obtained result.
	 *
	 * @throws RecognitionFailedException an error occurred during processing.
	 * Null is returned if processing was canceled.
	 * @throws IllegalStateException the Engine is closed.
	 * @throws IOException Thrown when the filesystem is used and write was attempted when the filesystem is full.
	 */
	MocrLayout extractBarcodes(Bitmap bitmap, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException;

	/**
	 * Performs extract barcodes of the image in camera NV21Image format.
	 *
	 * This method blocks until the image processing completion or an error occurs.
	 *
	 * If an error occurs during processing, may throw
	 * an {link com.mitavik.mobile.ocr4.ImageLoadingFailedException}, {link com.mitavik.mobile.ocr4.RecognitionFailedException} or an {link java.io.IOException}.
	 *
	 * @param nv21Image The image to process.
	 * @param recognitionCallback called when some event occurs during processing.
	 *
	 * @return
	 * Returns the obtained result as a new instance of {@link MocrLayout}.
	 *
	 * @throws RecognitionFailedException an error occurred during processing.
	 * Null is returned if processing was canceled.
	 * @throws IllegalStateException the Engine is closed.
	 * @throws IOException Thrown when the filesystem is used and write was attempted when the filesystem is full.
	 */
	MocrLayout extractBarcodes(NV21Image nv21Image, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException;


	/**
	 * Extracts barcode images from the image read from the specified stream.
	 * Note that GIF file formats are not supported
	 * Accepts images of BMP, JPEG, PNG and TIFF file formats
	 *
	 * This method blocks until the image file processing completion or an error occurs.
	 *
	 * If an error occurs during processing, may throw
	 * an {link com.mitavik.mobile.ocr4.ImageLoadingFailedException}, {link com.mitavik.mobile.ocr4.RecognitionFailedException}, or an {link java.io.IOException}.
	 *
	 * @param imageStream The stream to read the image from.
	 * @param imageLoadingOptions options used to load the image.
	 * @param recognitionCallback called when some event occurs during processing.
	 *
	 * @return
	 * Returns the obtained result.
	 * Null is returned if processing was canceled or no barcode was found on the image.
	 *
	 * @throws ImageLoadingFailedException an error occured during reading and decoding an image
	 * @throws RecognitionFailedException an error occurred during processing.
	 * Null is returned if processing was canceled.
	 * @throws IllegalStateException the Engine is closed.
	 * @throws IOException Thrown when the filesystem is used and files could not be opened.
	 * @throws IllegalArgumentException Thrown then the specified image cannot be decoded into bitmap
	 */
	MocrLayout extractBarcodes(InputStream imageStream, ImageLoadingOptions imageLoadingOptions, RecognitionCallback recognitionCallback) throws ImageLoadingFailedException, RecognitionFailedException, IllegalStateException, IOException;



	/**
	 * Finds text areas on a photo.
	 *
	 * After finishing of working with MocrTextAreasOnPhoto, call {@link #closeTextAreas(com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto)}.
	 *
	 * @param bitmap The photo to process.
	 * @param recognitionCallback called when some event occurs during processing.
	 *
	 * @return
	 * Returns the obtained result as new instance of {@link MocrTextAreasOnPhoto}.<br>
	 *
	 * @throws RecognitionFailedException an error occurred during recognition.
	 * An MocrTextAreasOnPhoto instance is returned if recognition was canceled.
	 * @throws IllegalStateException the Engine is closed.
	 * @throws IOException Thrown when the filesystem is used and write was attempted when the filesystem is full.
	 */
	public MocrTextAreasOnPhoto findTextOnPhoto(Bitmap bitmap, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException;

	/**
	 * Finds text areas on a video frame.
	 *
	 * After finishing of working with MocrTextAreasOnPhoto, call {@link #closeTextAreas(com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto)}.
	 *
	 * @param nv21Image video frame to process.
	 * @param createImages whether to create images of text lines.
	 * @param recognitionCallback called when some event occurs during processing.
	 *
	 * @return
	 * Returns the obtained result as new instance of {@link MocrTextAreasOnPhoto}.<br>
	 * If the text recognition process was stopped by calling {@link #closeTextAreas(com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto)},
	 * then null is returned.
	 *
	 * @throws RecognitionFailedException an error occurred during recognition.
	 * An MocrTextAreasOnPhoto instance is returned if recognition was canceled.
	 * @throws IllegalStateException the Engine is closed.
	 * @throws IOException Thrown when the filesystem is used and write was attempted when the filesystem is full.
	 */
    MocrTextAreasOnPhoto findTextOnVideo(NV21Image nv21Image, boolean createImages, RecognitionCallback recognitionCallback) throws RecognitionFailedException, IllegalStateException, IOException, ImageLoadingFailedException;

	/**
	 * Performs motion correction.
	 *
	 * Recalculates the quadrangle vertices of each text line and updates the images of each text line.
	 * The last available video frames are taken as input.
	 *
	 * ATTENTION: calling this method requires serialization of all threads related to {@link #closeTextAreas(com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto)}
	 * until the perform motion correction completes.
	 *
	 * @param currentNV21Image current video frame (frame to be corrected).
	 *                         The first time you need to execute {@link #findTextOnVideo(NV21Image, boolean, RecognitionManager.RecognitionCallback)},
	 *                         and then pass the result of that method to the current
	 *                         method in subsequent calls (usually synchronized) as the current video frame.
	 *                         Could not be null.
	 * @param referenceNV21Image Reference video frame (frame against which is to be corrected).
	 *                           The same rules as for the previous parameter are valid.
	 *                           Could not be null.
	 * @param textAreas text areas, obtained as a result of the previous call of {@link #findTextOnVideo(NV21Image, boolean, RecognitionManager.RecognitionCallback)}
	 *                  or {@link #performMotionCorrection(NV21Image, NV21Image, MocrTextAreasOnPhoto, boolean)}.
	 *                  Must be switched off by the means of {@link #closeTextAreas(com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto)}
	 *                  because it will be used only for image-to-image transform of symbols, but not replaced.
	 *                  Could not be null.
	 * @param createImages whether to create images of text lines.
	 *                     Must be equal to the same parameter of the previous function call
	 *                     ({@link #findTextOnVideo(NV21Image, boolean, RecognitionManager.RecognitionCallback)}).
	 *
	 * @return
	 * <ul>
	 *     <li>true, if the motion correction has been successfully performed</li>
	 *     <li>false, if the motion correction has been performed unsuccessfully (the parameter textAreas will not be modified)</li>
	 *     <li>null - in case of a complete failure (the parameter textAreas will not be modified - the currentScanResult must be used in
	 *     further applications).
	 *     Further use of the method of recognition at the fixed cover is recommended.<br>
	 *     This situation can occur if:
	 *      <ul>
	 *          <li>at the start of the motion correction of a lost track of the camera by focusing errors</li>
	 *          <li>when calling a motion correction has been previously called {@link #closeTextAreas(com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto)}</li>
	 *     </ul>
	 *     </li>
	 * </ul>
	 */
    Boolean performMotionCorrection(NV21Image currentNV21Image, NV21Image referenceNV21Image, MocrTextAreasOnPhoto textAreas, boolean createImages) throws RecognitionFailedException, IllegalStateException, ImageLoadingFailedException;
	
	/**
	 * Closes the recognition manager and releases the occupied resources.
	 * <br>This method must be called when recognizeManager is no more needed.
	 * 
	 * @throws IllegalStateException
	 */
	public void close() throws IllegalStateException;

	/**
	 * Translates a text using MABBYY Language
	 *
	 * @param originalText text for translation
	 * @return translated text
	 *
	 * @throws RecognitionFailedException an error occurred during recognition.
	 * @throws IllegalStateException the Engine is closed.
	 * @throws IOException Thrown when the filesystem is used and write was attempted when the filesystem is full.
	 */
	public String translateText(String originalText) throws RecognitionFailedException, IllegalStateException, IOException;


	/**
	 * Closes the MocrTextAreasOnPhoto instance and releases the occupied resources.
	 * You must call this function on the obtained MocrTextAreasOnPhoto instance to release
	 * the associated resources then you are finished with the connected results.
	 *
	 * For the given instance, the method is idempotent.
	 * A repeated call to the method closeTextAreas with the same instance of texts has no effect.<br>
	 *
	 * By the {@link #closeTextAreas(com.mitavik.mobile.ocr4.layout.MocrTextAreasOnPhoto)} you interrupt all active and
	 * subsequent {@link #findTextOnVideo(NV21Image, boolean, RecognitionManager.RecognitionCallback)} and
	 * {@link #performMotionCorrection(NV21Image, NV21Image, MocrTextAreasOnPhoto, boolean)} calls
	 * with the specified close textArea parameter, that return null.
	 *
	 * @param textAreas instance of the result of recognition of frames
	 *        obtained in the calling findTextOnVideo.
	 */
    void closeTextAreas(MocrTextAreasOnPhoto textAreas);
}
