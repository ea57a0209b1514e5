package com.motorola.camera.makernotes;

import android.util.Log;

import com.motorola.camera.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Main helper class for parsing MakerNotes fields
 */
public class MotMakerNotesParser {

  /**
   * Supported Maker Notes tags
   */
  public enum Tags {
    // Generic
    TAG_SOFTWAREVERSION(0x5500),
    TAG_ZSLMODE(0x5510),
    TAG_CAF_STATUS(0x5520),
    TAG_FOCUS_MODE(0x5530),
    TAG_JPEG_QUALITY(0x5540),
    TAG_JPEG_THUMBNAIL_QUALITY(0x5550),
    TAG_WHITEBALANCE(0x5560),
    TAG_SCENEMODE(0x5570),
    TAG_PREVIEW_MIN_FPS(0x5580),
    TAG_PREVIEW_MAX_FPS(0x5590),
    TAG_PREVIEW_WIDTH(0x55A0),
    TAG_PREVIEW_HEIGHT(0x55B0),
    TAG_PREVIEW_FRAME_RATE(0x55C0),
    TAG_PREVIEW_FORMAT(0x55D0),

    TAG_ACTUATOR_CAL_VER(0x55E1),
    TAG_ACTUATOR_HW_REV(0x55E2),
    TAG_ACTUATOR_INF_DAC(0x55E5),
    TAG_ACTUATOR_MACRO_DAC(0x55E6),
    TAG_ACTUATOR_INF_DAC_ORG(0x55E7),
    TAG_ACTUATOR_MACRO_DAC_ORG(0x55E8),
    TAG_ACTUATOR_ACTUATOR_ID(0x55E9),

    // Face Detection
    TAG_FD_NUMFACES(0x6000),
    TAG_FD_FACEID(0x6010),
    TAG_FD_SCORE(0x6020),
    TAG_FD_FACE_BOUNDRY_LEFT(0x6030),
    TAG_FD_FACE_BOUNDRY_TOP(0x6031),
    TAG_FD_FACE_BOUNDRY_WIDTH(0x6032),
    TAG_FD_FACE_BOUNDRY_HEIGHT(0x6033),
    TAG_FD_LEFT_EYE_CENTER_X(0x6040),
    TAG_FD_RIGHT_EYE_CENTER_X(0x6041),
    TAG_FD_LEFT_EYE_CENTER_Y(0x6050),
    TAG_FD_RIGHT_EYE_CENTER_Y(0x6051),
    TAG_FD_MOUTH_CENTER_X(0x6060),
    TAG_FD_MOUTH_CENTER_Y(0x6061),
    TAG_FD_SMILE_DEGREE(0x6070),
    TAG_FD_SMILE_CONFIDENCE(0x6071),
    TAG_FD_FACE_RECOGNISED(0x6080),
    TAG_FD_GAZE_ANGLE(0x6090),
    TAG_FD_UPDOWN_DIR(0x60A0),
    TAG_FD_LEFTRIGHT_DIR(0x60A1),
    TAG_FD_ROLL_DIR(0x60A2),
    TAG_FD_LEFT_RIGHT_GAZE(0x60B0),
    TAG_FD_TOP_BOTTOM_GAZE(0x60B1),
    TAG_FD_BLINK_DETECTED(0x60C0),
    TAG_FD_LEFT_BLINK(0x60C1),
    TAG_FD_RIGHT_BLINK(0x60C2),

    // HDR
    TAG_HDR_SETTING(0x6400),
    TAG_HDR_POST_PROC_MODE(0x6401),
    TAG_HDR_ATTEMPTED(0x6410),
    TAG_HDR_MERGE_STATUS(0x6420),
    TAG_HDR_LUX_INDEX(0x6430),
    TAG_HDR_AUTO_GHOST_DECISION(0x6431),
    TAG_HDR_AUTO_GHOST_VOTE(0x6432),
    TAG_HDR_DYNAMIC_RANGE_DECISION(0x6433),
    TAG_HDR_DYNAMIC_RANGE_VOTE(0x6434),
    TAG_HDR_GHOST_HYSTERESIS_DEPTH(0x6435),
    TAG_HDR_GHOST_HYSTERESIS_ON_THRESHOLD(0x6436),
    TAG_HDR_GHOST_HYSTERESIS_OFF_THRESHOLD(0x6437),
    TAG_HDR_DYNAMIC_RANGE_HYSTERESIS_DEPTH(0x6438),
    TAG_HDR_DYNAMIC_RANGE_HYSTERESIS_ON_THRESHOLD(0x6439),
    TAG_HDR_DYNAMIC_RANGE_HYSTERESIS_OFF_THRESHOLD(0x643a),
    TAG_HDR_EXPOSURE_BRACKETING(0x643b),
    TAG_HDR_MERGE_TIME(0x643C),
    TAG_HDR_AUTO_HYSTERESIS_GHOST_VOTES(0x6440),
    TAG_HDR_AUTO_HYSTERESIS_GHOST_LEVEL(0x6441),
    TAG_HDR_AUTO_HYSTERESIS_DYNAMIC_RANGE_VOTES(0x6442),
    TAG_HDR_AUTO_HYSTERESIS_DYNAMIC_RANGE_RESULTS(0x6443),
    TAG_HDR_AUTO_Y_HISTOGRAM_GROUP(0x644e),

    // ALTM
    TAG_ALTM_ATTEMPTED(0x6490),

    // VFW
    TAG_VFW_SHOT_TYPE(0x64C0),
    TAG_VFW_SEQ_BIT_FIELD(0x64C1),
    TAG_VFW_BEST_SHOT_BIT_FIELD(0x64C2),
    TAG_VFW_BEST_SHOT_SHUTTER_DELTA(0x64C4),

    // WNR
    TAG_WNR_ENABLED(0x6500),
    TAG_WNR_REQUESTED_PLANES(0x6501),
    TAG_WNR_APPLIED_PLANES(0x6502),
    TAG_WNR_RESULT(0x6503),
    TAG_WNR_PROCESSING_TIME(0x6504),

    // KPI
    TAG_KPI_PREVIEW_START_TIME(0x6530),
    TAG_KPI_FOCUS_ACHIEVED_TIME(0x6531),
    TAG_KPI_PICTURE_START_TIME(0x6532),
    TAG_KPI_YUV_SNAPSHOT_TIME(0x6533),
    TAG_KPI_POST_PROCESSING_TIME(0x6534),
    //Calibration
    TAG_CAL_ROLLOFF_ENABLED(0x6600),
    TAG_CAL_COLOR_ENABLED(0x6601),
    TAG_CAL_CALSTATUS(0x6602),
    TAG_CAL_CHECK_CIE_OTP(0x6603),
    TAG_CAL_CHECK_AWB_OTP(0x6604),
    TAG_CAL_VERSION(0x6640),
    TAG_AF_CAL_INFO_VALID(0x6641),
    TAG_CAL_SENSOR_NAME(0x665E),
    TAG_OTP_LENS_ID(0x6702),
    TAG_OTP_MANUFACTURE_ID(0x6703),
    TAG_OTP_MANUFACTURE_DATE(0x6705),

    TAG_MORPHO_NOISE_ENABLED(0x6800),
    ;

    /**
     * Map to quickly get the Enum value
     */
    private static final Map<Integer, Tags> mLookup = new HashMap<>();

    static {
      // Codes must be unique. A repeated code would leave only the later constant reachable
      // through getTag.
      for (Tags tag : Tags.values()) {
        mLookup.put(tag.mCode, tag);
      }
    }

    private int mCode;

    /**
     * Constructor for Tags enum
     * @param code - actual value of the tags
     */
    Tags(int code) {
      mCode = code;
    }

    /**
     * Method to get a Tag enum
     * @param code - integer code for the tag
     * @return Tag enum value
     */
    public static Tags getTag(int code) {
      // Returns null for any code not listed above, and readTags skips such entries.
      return mLookup.get(code);
    }
  }

  private static final String TAG = MotMakerNotesParser.class.getSimpleName();

  private static final int TYPE_UNSIGNED_BYTE = 1;

  private static final int TYPE_ASCII = 2;

  private static final int TYPE_UNSIGNED_SHORT = 3;

  private static final int TYPE_UNSIGNED_LONG = 4;

  private static final int TYPE_UNSIGNED_RATIONAL = 5;

  private static final int TYPE_SIGNED_BYTE = 6;

  private static final int TYPE_UNDEFINED = 7;

  private static final int TYPE_SIGNED_SHORT = 8;

  private static final int TYPE_SIGNED_LONG = 9;

  private static final int TYPE_SIGNED_RATIONAL = 10;

  private static final int TYPE_SINGLE_FLOAT = 11;

  private static final int TYPE_DOUBLE_FLOAT = 12;

  /**
   * Also the inline limit in the parse helpers: a value longer than four bytes lives elsewhere in
   * the block, and the entry holds its offset.
   */
  private static final int HEADER_SIZE = 4;

  private static final int REVISION_SIZE = 2;

  private static final int TAG_COUNT_SIZE = 2;

  /**
   * Fixed entry stride: tag (2), type (2), count (4), then the inline value or offset (4).
   */
  private static final int TAG_VALUE_SIZE = 12;

  private static final String MOT = "MOT";

  /**
   * parse never clears this map. A tag absent from a later block keeps its earlier value, and a
   * tag repeated within one block keeps its last value.
   */
  private Map<Tags, String> mMakerNotesMap = new EnumMap<>(Tags.class);

  private byte[] mData;

  private int mTagCount;

  /**
   * Parse the Maker Notes data
   * @param data - the Maker Notes data to be parsed
   * @throws IOException - thrown for any parsing problems
   */
  void parse(byte[] data) throws IOException {
    // Block layout: 4-byte header, two 2-byte revisions and a 2-byte entry count, so the first
    // entry starts at byte 10. All stored offsets index into this same array.
    mData = data;
    try {
      int idx = initialize();
      // mTagCount is only set by initialize, so initialize must run before this loop. Entries are
      // read back to back, with no bound other than the array end.
      for (int i = 0; i < mTagCount; i++) {
        idx += readTags(idx);
      }
    } catch (IndexOutOfBoundsException e) {
      throw new IOException("Malformed MakerNotes data", e);
    }
  }

  /**
   * Get the value for a specific Tag
   * @param tag - one of the supported tags listed in Tags enums
   * @return value
   */
  String get(Tags tag) {
    return mMakerNotesMap.get(tag);
  }

  private int initialize() throws IOException {
    int idx = 0;
    byte[] buf = new byte[HEADER_SIZE];
    System.arraycopy(mData, idx, buf, 0, HEADER_SIZE);
    // Only the first three header bytes are compared; the fourth is never checked.
    String header = new String(buf, 0, 3, "UTF-8");
    if (!MOT.equals(header)) {
      throw new IOException("Not Motorola MakerNotes Format: " + header);
    }
    if(Util.VERBOSE) {
      Log.v(TAG, "HEADER: " + header);
    }

    idx += HEADER_SIZE;
    // Both revisions are only logged. No revision value is rejected or changes how entries are
    // read.
    int structRev = readUshort(mData, idx);
    if(Util.VERBOSE) {
      Log.v(TAG, "STRUCT REV: " + Integer.toHexString(structRev));
    }

    idx += REVISION_SIZE;
    int tagRev = readUshort(mData, idx);
    if(Util.VERBOSE) {
      Log.v(TAG, "TAG REV: " + Integer.toHexString(tagRev));
    }

    idx += REVISION_SIZE;
    mTagCount = readUshort(mData, idx);
    if(Util.VERBOSE) {
      Log.v(TAG, "TAG COUNT: " + mTagCount);
    }

    idx += TAG_COUNT_SIZE;
    return idx;
  }

  /**
   * Read individual tags from Maker Notes
   * @param idx - current index in Maker Notes data
   * @return size of tags index
   * @throws IOException - For reading issues
   */
  private int readTags(int idx) throws IOException {

    int tag = readUshort(mData, idx);
    int type = readUshort(mData, idx + 2);
    int size = readInt(mData, idx + 4);
    // Entry bytes 8-11 hold the value itself when it fits in four bytes; otherwise they hold an
    // offset from the start of the block.
    int offset = idx + 8;
    String tagValue;
    Tags tags = Tags.getTag(tag);
    // Unknown tags and unsupported types still advance by the same 12 bytes, so the next entry is
    // read from the right place.
    if (tags == null) {
      if(Util.VERBOSE) {
        Log.v(TAG, "Unsupported tag 0x" + Integer.toHexString(tag) + ", skipping...");
      }
    } else {
      switch (type) {
        case TYPE_UNSIGNED_BYTE:
          tagValue = parseUbytes(mData, tags, offset, size);
          break;
        case TYPE_SIGNED_BYTE:
        case TYPE_UNDEFINED:
          tagValue = parseBytes(mData, tags, offset, size);
          break;
        case TYPE_ASCII:
          tagValue = parseString(mData, tags, offset, size);
          break;
        case TYPE_UNSIGNED_SHORT:
          tagValue = parseUshorts(mData, tags, offset, size);
          break;
        case TYPE_SIGNED_SHORT:
          tagValue = parseShorts(mData, tags, offset, size);
          break;
        case TYPE_UNSIGNED_LONG:
          tagValue = parseUints(mData, tags, offset, size);
          break;
        case TYPE_SIGNED_LONG:
          tagValue = parseInts(mData, tags, offset, size);
          break;
        case TYPE_UNSIGNED_RATIONAL:
        case TYPE_SIGNED_RATIONAL:
        case TYPE_DOUBLE_FLOAT:
          if(Util.VERBOSE) {
            Log.v(TAG, "Don't support RATIONAL or DOUBLE FLOATS yet");
          }
          return TAG_VALUE_SIZE;
        case TYPE_SINGLE_FLOAT:
          tagValue = parseFloats(mData, tags, offset, size);
          break;
        default:
          if(Util.VERBOSE) {
            Log.v(TAG, "Unknown type, update the parser");
          }
          return TAG_VALUE_SIZE;
      }
      if(Util.VERBOSE) {
        Log.v(TAG, tags + "=" + tagValue);
      }
      mMakerNotesMap.put(tags, tagValue);
    }
    return TAG_VALUE_SIZE;
  }

  /**
   * Helper to parse the byte Maker Notes fields
   * @param data - Maker Notes data
   * @param tags - associated Tag
   * @param idx - current index to read
   * @param size of fields
   * @return value of field
   */
  private static String parseBytes(byte[] data, Tags tags, int idx, int size) {
    int offset;
    String value;
    // The count is in bytes, so up to 4 are read inline; a count of 5 is read from the stored
    // offset. The output is comma-separated, and a count of 0 gives an empty string.
    if (size > HEADER_SIZE) {
      offset = readInt(data, idx);
    } else {
      offset = idx;
    }
    if (size == 1) {
      byte ival = readByte(data, offset);
      value = Integer.toString(ival);
    } else {
      StringBuilder strBuilder = new StringBuilder(128);
      for (int i = 0; i < size; i++) {
        byte ival = readByte(data, offset);
        offset++;
        strBuilder.append(Integer.toString(ival));
        if (i != (size - 1)) {
          strBuilder.append(',');
        }
      }
      value = strBuilder.toString();
    }
    return value;
  }

 /**
  * Helper to parse the unsigned byte Maker Notes fields
  * @param data - Maker Notes data
  * @param tags - associated Tag
  * @param idx - current index to read
  * @param size of fields
  * @return value of field
  */
  private static String parseUbytes(byte[] data, Tags tags, int idx, int size) {
    int offset;
    String value;
    if (size > HEADER_SIZE) {
      offset = readInt(data, idx);
    } else {
      offset = idx;
    }
    if (size == 1) {
      short ival = readUbyte(data, offset);
      value = Integer.toString(ival);
    } else {
      StringBuilder strBuilder = new StringBuilder(128);
      for (int i = 0; i < size; i++) {
        short ival = readUbyte(data, offset);
        offset++;
        strBuilder.append(Integer.toString(ival));
        if (i != (size - 1)) {
          strBuilder.append(',');
        }
      }
      value = strBuilder.toString();
    }
    return value;
  }

  /**
   * Helper to parse the signed short Maker Notes fields
   * @param data - Maker Notes data
   * @param tags - associated Tag
   * @param idx - current index to read
   * @param size of fields
   * @return value of field
   */
  private static String parseShorts(byte[] data, Tags tags, int idx, int size) {
    int offset;
    String value;
    // Two bytes each. Two shorts fit inline, while three (6 bytes) are read from the stored
    // offset.
    if ((size * 2) > HEADER_SIZE) {
      offset = readInt(data, idx);
    } else {
      offset = idx;
    }
    if (size == 1) {
      short ival = readShort(data, offset);
      value = Integer.toString(ival);
    } else {
      StringBuilder strBuilder = new StringBuilder(128);
      for (int i = 0; i < size; i++) {
        short ival = readShort(data, offset);
        offset += 2;
        strBuilder.append(Integer.toString(ival));
        if (i != (size - 1)) {
          strBuilder.append(',');
        }
      }
      value = strBuilder.toString();
    }
    return value;
  }

  /**
   * Helper to parse the unsigned short Maker Notes fields
   * @param data - Maker Notes data
   * @param tags - associated Tag
   * @param idx - current index to read
   * @param size of fields
   * @return value of field
   */
  private static String parseUshorts(byte[] data, Tags tags, int idx, int size) {
    int offset;
    String value;
    if ((size * 2) > HEADER_SIZE) {
      offset = readInt(data, idx);
    } else {
      offset = idx;
    }
    if (size == 1) {
      char ival = readUshort(data, offset);
      value = Integer.toString(ival);
    } else {
      StringBuilder strBuilder = new StringBuilder(128);
      for (int i = 0; i < size; i++) {
        char ival = readUshort(data, offset);
        offset += 2;
        strBuilder.append(Integer.toString(ival));
        if (i != (size - 1)) {
          strBuilder.append(',');
        }
      }
      value = strBuilder.toString();
    }
    return value;
  }

  /**
   * Helper to parse the signed integer Maker Notes fields
   * @param data - Maker Notes data
   * @param tags - associated Tag
   * @param idx - current index to read
   * @param size of fields
   * @return value of field
   */
  private static String parseInts(byte[] data, Tags tags, int idx, int size) {
    int offset;
    String value;
    // Four bytes each, so only a single value is inline. A count of 2 or more reads from the
    // stored offset.
    if ((size * 4) > HEADER_SIZE) {
      offset = readInt(data, idx);
    } else {
      offset = idx;
    }
    if (size == 1) {
      int ival = readInt(data, offset);
      value = Integer.toString(ival);
    } else {
      StringBuilder strBuilder = new StringBuilder(128);
      for (int i = 0; i < size; i++) {
        int ival = readInt(data, offset);
        offset += 4;
        strBuilder.append(Integer.toString(ival));
        if (i != (size - 1)) {
          strBuilder.append(',');
        }
      }
      value = strBuilder.toString();
    }
    return value;
  }

  /**
   * Helper to parse the unsigned integer Maker Notes fields
   * @param data - Maker Notes data
   * @param tags - associated Tag
   * @param idx - current index to read
   * @param size of fields
   * @return value of field
   */
  private static String parseUints(byte[] data, Tags tags, int idx, int size) {
    int offset;
    String value;
    if ((size * 4) > HEADER_SIZE) {
      offset = readInt(data, idx);
    } else {
      offset = idx;
    }
    if (size == 1) {
      // Read as long so FF FF FF FF prints 4294967295 rather than -1.
      long ival = readUint(data, offset);
      value = Long.toString(ival);
    } else {
      StringBuilder strBuilder = new StringBuilder(128);
      for (int i = 0; i < size; i++) {
        long ival = readUint(data, offset);
        offset += 4;
        strBuilder.append(Long.toString(ival));
        if (i != (size - 1)) {
          strBuilder.append(',');
        }
      }
      value = strBuilder.toString();
    }
    return value;
  }

  private static String parseString(byte[] data, Tags tags, int idx, int size) throws
          UnsupportedEncodingException {
    // The count includes the trailing terminator, which is dropped: a count of 5 reads 4
    // characters from the stored offset. A count of 0 gives length -1, which throws and ends the
    // whole parse.
    if (size > HEADER_SIZE) {
      idx = readInt(data, idx);
    }
    return new String(data, idx, size - 1, "UTF-8");
  }

  /**
   * Helper to parse the floating point Maker Notes fields
   * @param data - Maker Notes data
   * @param tags - associated Tag
   * @param idx - current index to read
   * @param size of fields
   * @return value of field
   */
  private static String parseFloats(byte[] data, Tags tags, int idx, int size) {
    int offset;
    String value;
    if ((size * 4) > HEADER_SIZE) {
      offset = readInt(data, idx);
    } else {
      offset = idx;
    }
    if (size == 1) {
      // Big-endian IEEE 754 single bits; 3F 80 00 00 gives "1.0".
      Float floatVal = Float.intBitsToFloat(readInt(data, offset));
      value = Float.toString(floatVal);
    } else {
      StringBuilder strBuilder = new StringBuilder(128);
      for (int i = 0; i < size; i++) {
        Float floatVal = Float.intBitsToFloat(readInt(data, offset));
        offset += 4;
        strBuilder.append(Float.toString(floatVal));
        if (i != (size - 1)) {
          strBuilder.append(',');
        }
      }
      value = strBuilder.toString();
    }
    return value;
  }

  /**
   * Big-endian. A first byte of 0x80 or more gives a negative int.
   */
  private static int readInt(byte[] array, int offset) {
    int b3 = array[offset++] & 0xFF;
    int b2 = array[offset++] & 0xFF;
    int b1 = array[offset++] & 0xFF;
    int b0 = array[offset++] & 0xFF;
    return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
  }

  private static long readUint(byte[] array, int offset) {
    long b3 = array[offset++] & 0xFF;
    long b2 = array[offset++] & 0xFF;
    long b1 = array[offset++] & 0xFF;
    long b0 = array[offset++] & 0xFF;
    return (b3 << 24) | (b2 << 16) | (b1 << 8) | b0;
  }

  private static short readShort(byte[] array, int offset) {
    short b1 = (short) (array[offset++] & 0xFF);
    short b0 = (short) (array[offset++] & 0xFF);
    // The cast keeps the sign: FF FE gives -2.
    return (short) ((b1 << 8) | b0);
  }

  private static char readUshort(byte[] array, int offset) {
    char b1 = (char) (array[offset++] & 0xFF);
    char b0 = (char) (array[offset++] & 0xFF);
    // char stays in 0 to 65535, so FF FE prints 65534.
    return (char) ((b1 << 8) | b0);
  }

  private static byte readByte(byte[] array, int offset) {
    // Cast back to byte, so the result is signed, -128 to 127.
    return (byte) (array[offset] & 0xFF);
  }

  private static short readUbyte(byte[] array, int offset) {
    return (short) (array[offset] & 0xFF);
  }
}
