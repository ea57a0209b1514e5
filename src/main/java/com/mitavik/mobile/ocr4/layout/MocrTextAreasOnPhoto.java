package com.mitavik.mobile.ocr4.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Environment;
import android.util.Log;

import com.mitavik.mobile.Keep;
import com.mitavik.mobile.ocr4.RecognitionManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import junit.framework.Assert;

/**
 * Holds the text areas found on one photo together with a handle to a native structure. close()
 * must be called to release that structure through the recognition manager.
 */
public class MocrTextAreasOnPhoto
{
	private static final long serialVersionUID = 1;

	private ArrayList<MocrTextAreaOnPhoto> _textAreas;
	private String _debugTimersReport = null;
	private Bitmap _bitmap;
	private RecognitionManager _manager = null;
	/**
	 * Zero means no native structure is held, and close() then releases nothing.
	 */
	@Keep
	private long _pointerToNativeStruct = 0;

	MocrTextAreasOnPhoto()
	{
		_textAreas = new ArrayList<MocrTextAreaOnPhoto>();
	}

	public Collection<MocrTextAreaOnPhoto> 	getTextAreas()
	{
		// Returns the live list, not a copy. Changes made by the caller show up in toString,
		// drawAreas and writeAllAreasToDisk.
		return _textAreas;
	}

	private void	addTextArea( MocrTextAreaOnPhoto area )
	{
		_textAreas.add( area );
	}

	/** Returns the pointer to a corresponding native structure.
	 * It is used internaly and the most programs will never use it.
	 */
	@Keep
	public long getPointerToNativeStruct()
	{
		return _pointerToNativeStruct;
	}

	private void setPointerToNativeStruct( long pointer )
	{
		_pointerToNativeStruct = pointer;
	}

	/** Sets the corresponding recognition manager. It is needed to let close() call RecognitionManager.closeTextAreas.
	 * It is used internaly and the most programs will never use it.
	 */
	public void setRecognitionManager( RecognitionManager manager )
	{
		_manager = manager;
	}

	private void clear()
	{
		_textAreas.clear();
		_debugTimersReport = null;
	}

	/** Closes the structure of recognized text areas.
	 * After the closing the associated native memory is released through the recognition manager.
	 * After closing it is not allowed to call any methods of recognized text areas
	 * Note: this procedure must be called or the memory leaks will happen.
	 */
	public void close()
	{
		_textAreas.clear();
		// Release needs both a handle and a manager. If the manager is not set yet, the handle is
		// kept so a later close() can still release it.
		if ( _pointerToNativeStruct != 0 && _manager != null )
		{
			_manager.closeTextAreas( this );
			// Reset after the release so that a second close() does not release the same structure
			// twice.
			_pointerToNativeStruct = 0;
		}
	}

	/** Returns the timers report of processing the text areas, or an empty string if there is none */
	public String getDebugTimersReport()
	{
		return _debugTimersReport == null ? new String() : _debugTimersReport;
	}

	private void setDebugTimersReport( String report )
	{
		_debugTimersReport = report;
	}

	/** Returns an a explanatory photo as a Bitmap */
	public Bitmap getBitmap()
	{
		return _bitmap;
	}

	private void setBitmap(Bitmap bitmap )
	{
		_bitmap = bitmap;
	}

	/** Converts text areas to a string */
	@Override
	public String toString()
	{
		String result = getDebugTimersReport();
		result += "\n";
		for ( int i = 0; i < _textAreas.size(); i++ )
		{
			result += _textAreas.get( i ).toString();
		};
		result += "\n";
		return result;
	}

	//////////////////////////////////////////////////////////////////////////
	// Debug
	//////////////////////////////////////////////////////////////////////////

	// Returns the first numbered log directory that does not exist yet (debug only)
	// Result {relative-dir-name, absolute-dir-name}
	private static String[] getLogDirectory(String suffix)
	{
		// The result is <external storage>/findText[.suffix].logs/<n>. For example, with suffix
		// "x" and folders 0 and 1 present, it returns {"2", ".../findText.x.logs/2"}.
		String homeLogDir = "findText";

		if (suffix != null && !suffix.isEmpty())
			homeLogDir += "." + suffix;

		homeLogDir += ".logs";

		// Tries 0 to 9999 and returns the first number that has no folder yet.
		for (int i = 0; i < 10000; i++)
		{
			String dirNumber = Integer.toString(i);
			String testLogDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + homeLogDir + "/" +  dirNumber;
			// Check if it exist
			File f = new File(testLogDir);
			if (!f.exists())
				return new String[]{dirNumber, testLogDir};
		}
		// Throws AssertionFailedError when all 10000 folders exist, so the return below is never
		// reached.
		Assert.assertTrue(false);
		return new String[]{"", ""};
	}

	// Save the image as PNG in file "filename" (debug only)
	private static void saveBitmapToFile(String filename, Bitmap image)
	{
		FileOutputStream fOut = null;
		try
		{
			File file = new File(filename);
			fOut = new FileOutputStream(file);

			// PNG is lossless, so the quality value of 100 has no effect.
			image.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (Exception e)
		{
			// Failures are only printed, so the caller goes on to write the remaining files.
			e.printStackTrace();
		}
		finally
		{
			if (fOut != null)
			{
				try
				{
					fOut.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	// Save the text in file "filename" (debug only)
	private static void saveTextToFile(String filename, String text)
	{
		FileWriter out = null;
		try {
			out = new FileWriter(new File(filename));
			out.write(text);
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					Log.e("Exception", "File close failed: " + e.toString());
				}
			}
		}
	}

	// Draw the text area quadrangles on a copy of the image (debug only)
	private Bitmap drawAreas(Bitmap image)
	{
		// Canvas needs a mutable bitmap, so the drawing goes on an ARGB_8888 copy and the source
		// stays untouched.
		Bitmap imageWithAreas = image.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(imageWithAreas);

		Paint paint = new Paint();
		paint.setARGB( 255, 255, 128, 0);
		paint.setStyle( Paint.Style.STROKE );
		for (int i = 0; i < _textAreas.size(); i++)
		{
			MocrTextAreaOnPhoto area = _textAreas.get(i);
			// Joins vertex k to vertex (k+1)%4, so the last edge runs from 3 back to 0 and closes
			// the quadrangle.
			for (int k = 0; k < 4; k++)
			{
				Point pt1 = area.getQuadrangleVertex(k);
				Point pt2 = area.getQuadrangleVertex((k + 1) % 4);
				canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, paint);
			}
		}
		return imageWithAreas;
	}

	/// Writes all text areas to disk (debug only)
	/// path to results will be [logdir]/num/num.source.png
	///                         [logdir]/num/num.[sourceFileName] (only if sourceFileName is not empty)
	///                         [logdir]/num/num.sourceWithAreas.png
	///                         [logdir]/num/num.area_#.png
	///                         [logdir]/num/num.timers.txt
	///                         [logdir]/num/num.recognized.txt
	public void writeAllAreasToDisk( Bitmap sourceImage, String sourceFileName, String destDirSuffix )
	{
		String[] folders = getLogDirectory( destDirSuffix );
		String logDirectory = folders[1];
		String prefix = folders[0];
		// Every file is named "<n>.<name>" inside folder <n>, for example
		// ".../findText.logs/2/2.source.png".
		String fullPathPrefix = logDirectory + "/" + prefix + "." ;

		File dir = new File( logDirectory );
		// mkdirs also creates the parent .logs folder. Its result is not checked, so a failure
		// only shows up as errors from the saves below.
		dir.mkdirs();

		saveBitmapToFile( fullPathPrefix + "source.png",         sourceImage );

		if (sourceFileName != null && !sourceFileName.isEmpty())
			saveBitmapToFile(fullPathPrefix + sourceFileName, sourceImage);

		saveBitmapToFile( fullPathPrefix + "sourceWithAreas.png", drawAreas(sourceImage) );

		for (int i = 0; i < _textAreas.size(); i++)
		{
			Bitmap image = _textAreas.get(i).getImage();
            String str = fullPathPrefix + "area_" + Integer.toString(i) + ".png";
			saveBitmapToFile(str, image);
			// Every area must have an image. A null image throws here on getWidth.
			Log.i( "writeAllAreasToDisk", "image#" + Integer.toString( i ) + "  w:" + image.getWidth() + "  h:" + image.getHeight() );
		}
		saveTextToFile( fullPathPrefix + "timers.txt", getDebugTimersReport() );

		String results = "";

		for (int i = 0; i < _textAreas.size(); i++)
		{
			results += Integer.toString( i ) + "):  " + _textAreas.get( i ).getText();
			results += "\n";
		}
		saveTextToFile( fullPathPrefix + "recognized.txt", results );
	}

}
