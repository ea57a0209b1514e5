package com.motorola.camera.provider.bestshotprovider;

import android.net.Uri;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BestShotProviderUtils {
    /** The constants to help us deal with bestshot alternates and bursts. */
    public static final String ALT_FOLDER_NAME = "Alternate";

    public static final int BEST_SHOT_INDEX = 0;
    public static final String MATCH_PATH_ICON_BASE = "icon/#";
    public static final int ORIGINAL_SHOT_INDEX = 1;
    private static final String BADGE = "badge";
    private static final String BEST_SHOT_IDENTIFIER = "_COVER";
    private static final String BEST_SHOT_BURST_ID =
            String.format("%03d", BEST_SHOT_INDEX);
    private static final String BURST = "_BURST";
    private static final String DIALOG = "dialog";
    private static final String ORIGINAL_SHOT_BURST_ID =
            String.format("%03d", ORIGINAL_SHOT_INDEX);
    private static final String PATH_DELIMITER = "/";
    private static final Pattern sAltShotPattern =
            Pattern.compile("([a-zA-Z0-9/-]+DCIM/Camera/)Alternate/(IMG_[0-9]+_[0-9]+)" +
                    BURST + "\\d+(\\.jpg)");
    private static final Pattern sBestShotPattern =
            Pattern.compile("([a-zA-Z0-9/-]+DCIM/Camera/)(IMG_[0-9]+_[0-9]+)"
                    + BURST + "\\d+" + BEST_SHOT_IDENTIFIER + "(\\.jpg)");

    /**
     * Extract the media store ID from a query type URI.
     *
     * @param uri The query type URI.
     * @return The media store ID.
     */
    public static long getMediaStoreIdFromQueryTypeUri(Uri uri) {
        // Decode the last path segment before parsing the ID.
        return Long.parseLong(Uri.decode(uri.getLastPathSegment()));
    }

    public static String getBadgeIconPathMatchExpression() {
        return MATCH_PATH_ICON_BASE + PATH_DELIMITER + BADGE;
    }

    public static String getDialogIconPatchMatchExpression() {
        return MATCH_PATH_ICON_BASE + PATH_DELIMITER + DIALOG;
    }

    public static boolean hasBestShot(String filePath) {
        // Match an alternate shot and check that its best shot exists.
        Matcher matcher = sAltShotPattern.matcher(filePath);
        if (matcher.find()) {
            final String parent = matcher.group(1);
            final String imageName = matcher.group(2);
            final String extn = matcher.group(3);

            final String bestFile = (parent + imageName
                    + BURST + BEST_SHOT_BURST_ID
                    + BEST_SHOT_IDENTIFIER
                    + extn);

            if (new File(bestFile).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAlternateShot(String filePath) {
        // Match a best shot and check that its alternate shot exists.
        Matcher matcher = sBestShotPattern.matcher(filePath);
        if (matcher.find()) {
            final String parent = matcher.group(1);
            final String imageName = matcher.group(2);
            final String extn = matcher.group(3);

            final String altFile =
                    (parent + ALT_FOLDER_NAME + PATH_DELIMITER + imageName
                            + BURST + ORIGINAL_SHOT_BURST_ID + extn);

            if (new File(altFile).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * This is a patterned implementation of Guava checkArgument intended to evaluate whether a
     * given tested expression has been satisfied.
     *
     * @param expression The expression to be tested.
     * @throws java.lang.IllegalArgumentException if the given argument is not satisfied.
     */
    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static String getSpecialTypeIdFromQueryDataUri(Uri queryDataUri) {
        return Uri.decode(queryDataUri.getLastPathSegment());
    }
}
