package com.motorola.camera.detector.results.tidbit;

import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

import java.util.List;

/**
 * Common contract for the detected data kinds. Each implementation builds its actions on demand
 * from its public fields and returns null for any action it cannot offer.
 */
public interface ITidbitData {
    // Some constants
    public static final String COLON = ":";
    public static final String COMMA = ",";
    public static final String SPACE = " ";
    public static final String SEMICOLON = ";";

    public static final String SCHEME_SMS = "smsto";
    public static final String SCHEME_TEL = "tel";
    public static final String SCHEME_EMAIL = "mailto";
    public static final String SCHEME_GEO = "geo";
    /**
     * With 0,0 as the coordinates, map apps search for the query text. The %s must already be
     * URI-encoded.
     */
    public static final String SCHEME_GEO_ADDRESS = "geo:0,0?q=%s";

    public static final String MIME_TYPE_VCARD = "text/x-vcard";
    public static final String MIME_TYPE_ICAL = "text/calendar";
    /**
     * Calendar provider event directory type, used with ACTION_INSERT.
     */
    public static final String MIME_TYPE_EVENT = "vnd.android.cursor.dir/event";
    public static final String MIME_TYPE_PLAIN = "text/plain";

    public static final String EXTRA_SMS_BODY = "sms_body";
    public static final String EXTRA_SMS_SUBJECT = "subject";

    /**
     * The kind of data object
     */
    public enum Kind {
        Contact,    // vcard
        Event,      // ical
        Location,   // street or gps
        Message,    // sms, email
        Product,    // i.e. Products or ISBN
        Text,       // plain text
        Url,        // url
        WifiAp;     // wifi
    }

    /**
     * Returns the type of this data object
     *
     * @return the type of this data object.  Not null.
     */
    public Kind getKind();

    /**
     * Returns a list of available actionable items that can be performed from
     * the data represented by this object.
     *
     * @return a list of actions that can be performed. Should not be null.
     */
    public List<TidbitAction> getAllActions();

    /**
     * Short lines describing this object's data. Each implementation here returns one entry of the
     * form label, colon, space, value.
     */
    public List<String> getAllActionsInfo();

    /**
     * Returns a share action item for the data represented by this object.
     *
     * @return the share action for this object.  NULL if data represented does not have a share action.
     */
    public TidbitAction getShareAction();

    /**
     * Returns an copy action item to put the data represented by this object to the clipboard.
     *
     * @return the copy action for this object.
     */
    public TidbitAction getCopyAction();

    /**
     * Returns a count of how many fields of display-able information contained
     * by this object.
     *
     * @return the number of information fields that can be displayed. 0 if there
     * is none.
     */
    public int getFieldsCount();
}
