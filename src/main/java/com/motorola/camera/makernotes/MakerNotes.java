package com.motorola.camera.makernotes;

import android.util.Log;

import com.motorola.camera.Util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * Wrapper class for MotMakerNotesParser
 */
public class MakerNotes {

  private static final int EXIF_MARKER = 0xE1;
  private static final int SOI_MARKER = 0xD8;
  private static final int BASE_OFFSET = 12;
  private static final int MAKERNOTE_TAG_START = 0x92;
  private static final int MAKERNOTE_TAG_END = 0x7C;
  private static final int MAKERNOTE_TAG_COUNT = 7;

  private MotMakerNotesParser mParser;

  private String TAG = MakerNotes.class.getSimpleName();
  private static final Pattern STRING_PATTERN = Pattern.compile("^[a-zA-Z0-9\\-_.]*");


  /**
   * Constructor for MakerNotes
   */
  public MakerNotes() {
    mParser = new MotMakerNotesParser();
  }

  /**
   * Parse the MakerNotes data from jpeg data
   * @param jpegdata - the jpeg image
   * @return boolean - true if parsing was successful
   */
  public boolean processJpegForMakerNotes(byte[] jpegdata) {
    // The stream is read strictly in order. The marker check, the length and the tag search each
    // consume bytes, so these steps cannot be reordered.
    ByteArrayInputStream jpeg = new ByteArrayInputStream(jpegdata);
    int exifSize;
    int CurOffset = BASE_OFFSET;
    int makerNoteSize = 0;
    int makerNoteTagCount;
    int makerNoteOffset = 0;
    long t1 = System.nanoTime();

    // First check SOI and Exif Markers
    if ((jpeg.read() != 0xFF) || (jpeg.read() != SOI_MARKER) || (jpeg.read() != 0xFF)
        || (jpeg.read() != EXIF_MARKER)) {
      if(Util.DEBUG) {
        Log.e(TAG,"SOI or Exif Marker missing");
      }
      return false;
    }

    // Use Exif size to determine the upper limit for the search
    exifSize = ((jpeg.read() << 8) | (jpeg.read()));
    if(Util.VERBOSE) {
      Log.v(TAG,"ExifSize: " + exifSize);
    }

    // Now start searching for MakerNotes tag
    while (CurOffset < exifSize) {
      // A step that matches 0x92 but not 0x7C has consumed two bytes, so CurOffset counts search
      // steps rather than bytes.
      if ((jpeg.read() == MAKERNOTE_TAG_START) && (jpeg.read() == MAKERNOTE_TAG_END)) {
        makerNoteTagCount = ((jpeg.read() << 8) | (jpeg.read()));
        makerNoteSize = ((jpeg.read() << 24) | (jpeg.read() << 16) | (jpeg.read() << 8) | (jpeg
                .read()));
        makerNoteOffset = ((jpeg.read() << 24) | (jpeg.read() << 16) | (jpeg.read() << 8) | (jpeg
                .read()));

        if(Util.VERBOSE) {
          Log.v(TAG,"Maker notes tag found");
        }
        // The two bytes after the tag are compared with 7 only for logging. Any value is accepted.
        if (makerNoteTagCount != MAKERNOTE_TAG_COUNT  && Util.VERBOSE) {
          Log.v(TAG,"Maker notes tag count: " + makerNoteTagCount);
        }
        break;
      }
      CurOffset++;
    }

    if (CurOffset >= exifSize || makerNoteSize > exifSize) {
      return false;
    }

    // Widened to long so offset plus size cannot wrap before the length check; 0x7FFFFFF0 + 0x20
    // stays positive. An offset or size with its top bit set comes out negative from the shifts
    // and is rejected.
    long makerNoteStart = (long) BASE_OFFSET + makerNoteOffset;
    if (makerNoteOffset < 0 || makerNoteSize < 0
        || makerNoteStart + makerNoteSize > jpegdata.length) {
      if(Util.DEBUG) {
        Log.e(TAG,"MakerNotes offset or size out of range");
      }
      return false;
    }

    // MakerNotes offset is relative to the start of the TIFF header
    byte[] makerNotesData = Arrays.copyOfRange(jpegdata, BASE_OFFSET + makerNoteOffset, BASE_OFFSET
            + makerNoteOffset + makerNoteSize);

    // Send the MakerNotes for parsing
    try {
      // A failure is only logged and the method still returns true. Tags stored before the failure
      // stay readable.
      mParser.parse(makerNotesData);
    } catch (IOException e) {
      Log.e(TAG, "Parsing exception", e);
    }

    if(Util.DEBUG) {
      Log.d(TAG, "EXIF/MakerNotes parsing dur: " + (System.nanoTime()-t1)/1e6f + " ms");
    }

    return true;
  }

  /**
   * Get the value for a specific Maker Notes tag
   * @param Tag one of Tags enums
   * @return tag value
   */
  public String getTag(MotMakerNotesParser.Tags Tag) {
    return mParser.get(Tag);
  }


  /**
   * Helper method to get integer values from Maker Notes
   * @param makerNotes - Maker Notes instance
   * @param key - tag
   * @param val - default value
   * @return - tag value
   */
  public static int getMnIntValue(MakerNotes makerNotes, MotMakerNotesParser.Tags key, int val) {
    Integer result;
    try {
      // Integer.valueOf also throws NumberFormatException for a null (absent) tag and for values
      // outside int range, so both return the default.
      result = Integer.valueOf(makerNotes.getTag(key));
    } catch (NumberFormatException e) {
      result = val;
    }
    return result;
  }

  /**
   * Helper method to get long values from Maker Notes
   * @param makerNotes - Maker Notes instance
   * @param key - tag
   * @param val - default value
   * @return - tag value
   */
  public static long getMnLongValue(MakerNotes makerNotes, MotMakerNotesParser.Tags key, long val) {
    Long result;
    try {
      result = Long.valueOf(makerNotes.getTag(key));
    } catch (NumberFormatException e) {
      result = val;
    }
    return result;
  }

  /**
   * Helper method to get string values from Maker Notes
   * @param makerNotes - Maker Notes instance
   * @param key - tag
   * @param val - default value
   * @return - tag value
   */
  public static String getMnStringValue(MakerNotes makerNotes, MotMakerNotesParser.Tags key, String val) {
    String result = makerNotes.getTag(key);
    // matches() requires the whole value to be letters, digits, '-', '_' or '.'. An empty value
    // matches and is returned instead of the default.
    if(result != null && STRING_PATTERN.matcher(result).matches()) {
      return result;
    }
    return val;
  }

  /**
   * Helper method to get date values from Maker Notes
   * @param makerNotes - Maker Notes instance
   * @param key - tag
   * @param format - Date format to be used in default Date format returned
   * @param val - default value
   * @return - tag value
   */
  public static String getMnDateValue(MakerNotes makerNotes, MotMakerNotesParser.Tags key, String format, String val) {
    String dateValue = makerNotes.getTag(key);
    if (dateValue != null) {
      try {
        // Non-lenient, so out-of-range fields are rejected. The value is re-formatted so only text
        // in this format is returned; on any parse failure the default is returned.
        DateFormat observedFormat = new SimpleDateFormat(format);
        observedFormat.setLenient(false);
          Date date = observedFormat.parse(dateValue);
          dateValue = observedFormat.format(date);
          val = dateValue;
      } catch (ParseException e) {
        // Do Nothing.
      }
    }
    return val;
  }

  /**
   * Helper method to get Double values from Maker Notes
   * @param makerNotes - Maker Notes instance
   * @param key - tag
   * @param val - default value
   * @param scale - precision
   * @return - tag value
   */
  public static double getMnDoubleValue(MakerNotes makerNotes, MotMakerNotesParser.Tags key, double val, int scale) {
    double result;
    try {
      // Double.valueOf throws NullPointerException, not NumberFormatException, for an absent tag,
      // hence the wider catch.
      result = Double.valueOf(makerNotes.getTag(key));
      double pow10 = Math.pow(10, scale);
      // Rounds to scale decimals: 3.14159 with scale 2 gives round(314.159) / 100 = 3.14.
      result = Math.round(result * pow10) / pow10;
    } catch (NumberFormatException | NullPointerException e) {
      result = val;
    }
    return result;
  }
}
