package com.motorola.camera;

import java.util.UUID;

/**
 * A helper class to generate filenames for burst shots
 */
public class BurstShotFileUtils {
    /** The corresponding prefix in the generated filename for this BurstShot group */
    public static final String BURST_LITERAL = "BURST";

    /** The corresponding suffix in the generated filename for a primary burst shot */
    public static final String COVER = "COVER";

    public static final String UNDERSCORE = "_";

    /**
     * Zero-pads to at least three digits, so 7 becomes "007". Indices of 1000 and above give
     * longer strings, so equal length holds only for 0 to 999.
     */
    private static final String FORMAT_BURST_INDEX = "%03d";

    private static BurstShotFileUtils sBurstUtils = null;

    /**
     * Not synchronized, so concurrent first calls may create two instances. The class holds no
     * state, so either one works the same.
     */
    public static BurstShotFileUtils getInstance() {
        if (sBurstUtils == null) {
            sBurstUtils = new BurstShotFileUtils();
        }
        return sBurstUtils;
    }

    private BurstShotFileUtils() {
    }

    /**
     * Generate a random BurstGroup ID
     *
     * @return a random UUID string
     */
    public String generateBurstGroupID() {
        // A new random 36-character UUID string on each call.
        return UUID.randomUUID().toString();
    }

    /**
     * This method generates a BurstShot filename suffix from an index and a boolean specifying if
     * this file is the primary Burst Shot or not.
     * <p>
     * The generated suffix will be the same length regardless of the index
     * </p>
     *
     * @param burstIndex The index it is to be saved under
     * @param isPrimary  true if it is to be the primary burst image
     * @return the suffix string of the filename. This is intended to be appended to a supplied
     * base-filename
     */
    public String generateBurstSuffix(int burstIndex, boolean isPrimary) {
        // For example, (7, true) gives "BURST007_COVER" and (12, false) gives "BURST012".
        String index = String.format(FORMAT_BURST_INDEX, burstIndex);
        StringBuilder sb = new StringBuilder("");
        sb.append(BURST_LITERAL + index);
        if (isPrimary) {
            sb.append(UNDERSCORE + COVER);
        }

        return sb.toString();
    }
}
