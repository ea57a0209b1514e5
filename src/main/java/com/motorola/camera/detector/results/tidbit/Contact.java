/*
 * Holds the fields of a recognized contact as public arrays and strings and turns them into user
 * actions: an insert-contact intent, dial, SMS, email, map, URL, vCard share and clipboard copy.
 * getAllActions first collapses duplicate phone numbers in place and then calls each builder in a
 * fixed order, dropping those that return null, so every later builder sees the deduplicated
 * numbers. Each type array lines up by index with its value array, and builders read a type only
 * when that index exists, some also requiring it to be non-empty. getContactActionWithImage adds a
 * square photo to an insert action built earlier.
 */
package com.motorola.camera.detector.results.tidbit;

import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.actions.ClipboardAction;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.MultiIntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements ITidbitData with Kind.Contact; the fields are public and set from outside, and no
 * method here requires any one of them to be present.
 */
public class Contact implements ITidbitData {

    private static final String TAG = Contact.class.getSimpleName();

    /**
     * Appended in place of a type suffix when an entry has no usable type.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Exact, case-sensitive labels that getPhoneType turns into ContactsContract phone types; any
     * other label is passed to the insert intent as custom text.
     */
    public static final String TYPE_MOBILE = "Mobile";
    public static final String TYPE_FAX = "Fax";
    public static final String TYPE_WORK = "Work";
    public static final String TYPE_HOME = "Home";

    /**
     * Name parts; getContactAction joins them with spaces, while the vCard writes them both
     * space-joined as FN and semicolon-joined as N.
     */
    public String[] names;
    public String[] nicknames;
    public String pronunciation;
    /**
     * Phone numbers, paired by index with phoneTypes; removeDuplicatePhones may replace both
     * arrays with new, shorter ones.
     */
    public String[] phoneNumbers;
    public String[] phoneTypes;
    /**
     * Emails paired by index with emailTypes; a shorter type array just leaves the later emails
     * untyped.
     */
    public String[] emails;
    public String[] emailTypes;
    public String instantMessenger;
    public String note;
    /**
     * Free-text addresses paired by index with addressTypes; the insert intent takes only the
     * first entry.
     */
    public String[] addresses;
    public String[] addressTypes;
    public String org;
    public String birthday;
    public String title;
    public String[] urls;
    /**
     * Only the first two entries are read, as the two comma-separated parts of a geo URI or the
     * two semicolon-separated parts of the vCard GEO value.
     */
    public String[] geo;

    /**
     * Maps slots 0, 1 and 2 to the primary, secondary and tertiary phone extra and its type extra;
     * there are only these three slots, so callers cap the index at 2.
     */
    private final static SparseArray<String[]> mNumberExtras = new SparseArray<>();

    static {
        mNumberExtras.put(0, new String[] {
                ContactsContract.Intents.Insert.PHONE,
                ContactsContract.Intents.Insert.PHONE_TYPE
        });
        mNumberExtras.put(1, new String[] {
                ContactsContract.Intents.Insert.SECONDARY_PHONE,
                ContactsContract.Intents.Insert.SECONDARY_PHONE_TYPE
        });
        mNumberExtras.put(2, new String[] {
                ContactsContract.Intents.Insert.TERTIARY_PHONE,
                ContactsContract.Intents.Insert.TERTIARY_PHONE_TYPE
        });
    }

    /**
     * Same three-slot mapping as mNumberExtras, for the email extras and their type extras.
     */
    private final static SparseArray<String[]> mEmailExtras = new SparseArray<>();

    static {
        mEmailExtras.put(0, new String[] {
                ContactsContract.Intents.Insert.EMAIL,
                ContactsContract.Intents.Insert.EMAIL_TYPE
        });
        mEmailExtras.put(1, new String[] {
                ContactsContract.Intents.Insert.SECONDARY_EMAIL,
                ContactsContract.Intents.Insert.SECONDARY_EMAIL_TYPE
        });
        mEmailExtras.put(2, new String[] {
                ContactsContract.Intents.Insert.TERTIARY_EMAIL,
                ContactsContract.Intents.Insert.TERTIARY_EMAIL_TYPE
        });
    }

    /**
     * Matches one non-digit, so replaceAll with it keeps only digits, e.g. "+1 (555) 010-0199"
     * becomes "15550100199".
     */
    public static final String NUMERIC_REGEX = "[^0-9]";
    private static final String FINISH_CONTACTS_ACTIVITY = "finishActivityOnSaveCompleted";
    private static final String NEW_LINE = "\n";

    /**
     * Side of the square contact photo in pixels; the image is scaled so its longer side equals
     * this.
     */
    private static final int CONTACT_IMAGE_MAX_DIM = 720;

    /**
     * Builds an insert-contact intent from the fields and wraps it as a CONTACT action. Returns
     * null when no field that sets containsMetadata was present, since URL rows alone do not
     * count, or when TidbitAction.isSupported rejects the intent.
     */
    public static TidbitAction getContactAction(Contact contacts) {
        boolean containsMetadata = false;
        // Insert.ACTION with the contacts directory type opens the contact editor prefilled from
        // the extras put below.
        Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
        contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        // Set to true to finish the creation activity upon save
        contactIntent.putExtra(FINISH_CONTACTS_ACTIVITY, true);

        // Name(s)
        if (validArray(contacts.names)) {
            // Joins every part with single spaces, e.g. ["Ann", "Lee"] gives "Ann Lee".
            StringBuilder name = new StringBuilder();
            for (String str : contacts.names) {
                if (name.length() > 0) {
                    name.append(" ");
                }
                name.append(str);
            }
            contactIntent.putExtra(ContactsContract.Intents.Insert.NAME, name.toString());
            containsMetadata = true;
        }

        // Email
        if (validArray(contacts.emails)) {
            // The i < 3 bound matches the three slots of mEmailExtras, so a fourth email is
            // ignored. An empty email leaves its slot unused; the next email still takes its own
            // index slot instead of moving up.
            for (int i = 0; i < contacts.emails.length && i < 3; i++) {
                String email = contacts.emails[i];
                if (validString(email)) {
                    contactIntent.putExtra(mEmailExtras.get(i)[0], email);
                    containsMetadata = true;

                    // Set email type if it exists
                    if (validArray(contacts.emailTypes) && i < contacts.emailTypes.length) {
                        // Put even when the type entry is null or empty, as long as the index
                        // exists.
                        contactIntent.putExtra(mEmailExtras.get(i)[1], contacts.emailTypes[i]);
                    }
                }
            }
        }

        // Phone number
        if (validArray(contacts.phoneNumbers)) {
            // Same three-slot cap as the emails, using mNumberExtras.
            for (int i = 0; i < contacts.phoneNumbers.length && i < 3; i++) {
                String number = contacts.phoneNumbers[i];
                if (validString(number)) {
                    contactIntent.putExtra(mNumberExtras.get(i)[0], number);
                    containsMetadata = true;

                    // Set phone number type if it exists
                    if (validArray(contacts.phoneTypes) && i < contacts.phoneTypes.length &&
                            contacts.phoneTypes[i] != null) {
                        // A known label becomes the integer type; an unknown label such as "Pager"
                        // maps to TYPE_OTHER and the raw string is sent instead, so the editor
                        // shows it as the label.
                        int type = getPhoneType(contacts.phoneTypes[i]);
                        if (type != ContactsContract.CommonDataKinds.Phone.TYPE_OTHER) {
                            contactIntent.putExtra(mNumberExtras.get(i)[1], type);
                        } else {
                            contactIntent.putExtra(mNumberExtras.get(i)[1], contacts.phoneTypes[i]);
                        }
                    }
                }
            }
        }

        // Address - only the first one can be used to quick create
        if (validArray(contacts.addresses)) {
            // Takes addresses[0] as it is, without checking that it is non-empty, and marks
            // metadata present.
            contactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL, contacts.addresses[0]);
            containsMetadata = true;

            // Set address type if it exists
            if (validArray(contacts.addressTypes)) {
                // Uses addressTypes[0] whenever the type array is non-empty, even if that entry is
                // null.
                contactIntent.putExtra(ContactsContract.Intents.Insert.POSTAL_TYPE,
                        contacts.addressTypes[0]);
            }
        }

        // IM
        if (validString(contacts.instantMessenger)) {
            contactIntent.putExtra(ContactsContract.Intents.Insert.IM_HANDLE,
                    contacts.instantMessenger);
            containsMetadata = true;
        }

        // Organization/company name
        if (validString(contacts.org)) {
            contactIntent.putExtra(ContactsContract.Intents.Insert.COMPANY, contacts.org);
            containsMetadata = true;
        }

        // Title / job title
        if (validString(contacts.title)) {
            contactIntent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contacts.title);
            containsMetadata = true;
        }

        if (validString(contacts.note)) {
            contactIntent.putExtra(ContactsContract.Intents.Insert.NOTES, contacts.note);
            containsMetadata = true;
        }

        // URLs for the Contact
        if (validArray(contacts.urls)) {
            // Each non-empty URL becomes a Website data row; the list goes under Insert.DATA even
            // if it ends up empty, and these rows never set containsMetadata.
            ArrayList<ContentValues> contactData = new ArrayList<>();
            for (String url : contacts.urls) {
                if (validString(url)) {
                    ContentValues urlRow = new ContentValues();
                    urlRow.put(ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
                    urlRow.put(ContactsContract.CommonDataKinds.Website.URL,
                            Url.getUri(url).toString());
                    contactData.add(urlRow);
                }
            }
            contactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA,
                    contactData);
        }

        return (containsMetadata && TidbitAction.isSupported(contactIntent)) ?
                new IntentAction(TidbitAction.Resource.CONTACT, contactIntent) : null;
    }

    /**
     * Adds a 720 by 720 PNG of tidbit.mImage as a Photo data row to the intent of an already built
     * contact action. Without an image, or when the updated intent is not supported, the given
     * action is returned; otherwise a new CONTACT action wraps the intent returned by
     * contactAction.getData().
     */
    public static IntentAction getContactActionWithImage(Tidbit tidbit, IntentAction contactAction) {
        if (tidbit.mImage != null) {
            // Figure out a scaling to get the largest dimension to 720
            Intent intent = contactAction.getData();
            ArrayList<ContentValues> contactData =
                    intent.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
            // No URL rows were put earlier, so a fresh data list is started.
            if (contactData == null) {
                contactData = new ArrayList<>();
            }

            // Scale and rotate a new Bitmap
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Final square canvas; the scaled image is drawn centred on it over black.
            Bitmap contactBitmap = Bitmap.createBitmap(CONTACT_IMAGE_MAX_DIM,
                    CONTACT_IMAGE_MAX_DIM, Bitmap.Config.ARGB_8888);
            Bitmap originalBitmap = tidbit.mImage;
            int actualHeight = originalBitmap.getHeight();
            int actualWidth = originalBitmap.getWidth();
            // Scales the longer side to 720 and the other in proportion with integer division,
            // e.g. 1080 wide by 1920 high gives 720*1080/1920 = 405 by 720. A square image takes
            // the else branch and becomes 720 by 720.
            if (actualHeight > actualWidth) {
                originalBitmap = Bitmap.createScaledBitmap(originalBitmap,
                        (CONTACT_IMAGE_MAX_DIM * actualWidth) / actualHeight,
                        CONTACT_IMAGE_MAX_DIM, false);
            } else {
                originalBitmap = Bitmap.createScaledBitmap(originalBitmap,
                        CONTACT_IMAGE_MAX_DIM, (CONTACT_IMAGE_MAX_DIM * actualHeight) / actualWidth,
                        false);
            }

            // Rotate image, if needed
            if (tidbit.mImageRotation != 270) {
                // Rotates by mImageRotation + 90 degrees, e.g. 0 turns 90 and 90 turns 180; a
                // rotation of 270 would turn a full 360 and is skipped. For these multiples of 90
                // the longer side stays 720, so the result still fits the canvas.
                Matrix matrix = new Matrix();
                matrix.postRotate(tidbit.mImageRotation + 90);
                originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                        originalBitmap.getHeight(), matrix, true);
            }

            // Place the bitmap in the center, keeping the aspect ratio
            Canvas tempCanvas = new Canvas(contactBitmap);
            tempCanvas.drawARGB(0xFF, 0x00, 0x00, 0x00);
            // The offsets centre the image, e.g. a 405 by 720 image rotated to 720 by 405 lands at
            // (0, 157.5), leaving black bands above and below.
            tempCanvas.drawBitmap(originalBitmap,
                    (CONTACT_IMAGE_MAX_DIM - originalBitmap.getWidth()) / 2f,
                    (CONTACT_IMAGE_MAX_DIM - originalBitmap.getHeight()) / 2f, null);
            // PNG is lossless, so the quality argument has no effect; the bytes go straight into
            // the Photo row.
            contactBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] contactBytes = stream.toByteArray();

            ContentValues photoRow = new ContentValues();
            photoRow.put(ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            photoRow.put(ContactsContract.CommonDataKinds.Photo.PHOTO, contactBytes);
            contactData.add(photoRow);

            // Create the new IntentAction to replace the one we have
            intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, contactData);

            return TidbitAction.isSupported(intent) ?
                    new IntentAction(TidbitAction.Resource.CONTACT, intent) : contactAction;
        }
        return contactAction;
    }

    /**
     * Gets the correct type for the insert contact intent.
     */
    private static int getPhoneType(String phoneType) {
        // A switch on a String matches exactly and case-sensitively and throws on null, which is
        // why the caller checks for null first; "Fax" becomes the work fax type.
        switch (phoneType) {
            case TYPE_HOME:
                return ContactsContract.CommonDataKinds.Phone.TYPE_HOME;
            case TYPE_MOBILE:
                return ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE;
            case TYPE_FAX:
                return ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK;
            case TYPE_WORK:
                return ContactsContract.CommonDataKinds.Phone.TYPE_WORK;
            default:
                return ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
        }
    }

    /**
     * Builds one entry per phone number, an SMS compose intent for Resource.SMS and a dialer
     * intent for any other resource. Returns null when there are no numbers; otherwise the result
     * is whatever MultiIntentAction.buildMultiIntentAction makes of the list, which may be empty.
     */
    public static TidbitAction getDialOrSmsAction(Contact contacts,
                                                  TidbitAction.Resource resource) {
        TidbitAction result = null;
        if (validArray(contacts.phoneNumbers)) {
            List<Pair<String, Intent>> touples = new ArrayList<>();
            for (int phoneIndex = 0; phoneIndex < contacts.phoneNumbers.length; phoneIndex++) {

                Intent intent;

                if (resource == TidbitAction.Resource.SMS) {
                    intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.fromParts("smsto", contacts.phoneNumbers[phoneIndex], null));
                } else {
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.fromParts("tel", contacts.phoneNumbers[phoneIndex], null));
                }

                // A number is listed only when its intent is supported and the device has
                // telephony; the feature check runs again for each number.
                if (TidbitAction.isSupported(intent) && hasTelephonyFeature()) {
                    // The label reads like "Home: 5550100" when a non-empty type exists at this
                    // index, else it is the bare number.
                    if (contacts.phoneTypes != null && phoneIndex < contacts.phoneTypes.length
                            && contacts.phoneTypes[phoneIndex] != null
                            && !contacts.phoneTypes[phoneIndex].isEmpty()) {
                        Pair<String, Intent> info = new Pair<>(
                                contacts.phoneTypes[phoneIndex] + ": "
                                        + contacts.phoneNumbers[phoneIndex], intent);
                        touples.add(info);
                    } else {
                        Pair<String, Intent> info = new Pair<>(contacts.phoneNumbers[phoneIndex],
                                intent);
                        touples.add(info);
                    }
                }
            }
            // Dial and SMS share this builder; resource decides both the intents built above and
            // the kind of the combined action.
            result = MultiIntentAction.buildMultiIntentAction(resource, touples);
        }
        return result;
    }

    /**
     * Same pattern as getDialOrSmsAction for emails: a mailto intent that also carries the address
     * in EXTRA_EMAIL, labelled with its type when one exists, and with no telephony check.
     */
    public static TidbitAction getEmailAction(Contact contacts) {
        TidbitAction result = null;
        if (validArray(contacts.emails)) {
            List<Pair<String, Intent>> touples = new ArrayList<>();
            for (int emailIndex = 0; emailIndex < contacts.emails.length; emailIndex++) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.fromParts("mailto", contacts.emails[emailIndex], null));
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {contacts.emails[emailIndex]});
                if (TidbitAction.isSupported(intent)) {
                    if (validArray(contacts.emailTypes) && emailIndex < contacts.emailTypes.length
                            && validString(contacts.emailTypes[emailIndex])) {
                        Pair<String, Intent> info = new Pair<>(
                                contacts.emailTypes[emailIndex] + ": "
                                        + contacts.emails[emailIndex], intent);
                        touples.add(info);
                    } else {
                        Pair<String, Intent> info = new Pair<>(contacts.emails[emailIndex], intent);
                        touples.add(info);
                    }
                }
            }
            result = MultiIntentAction.buildMultiIntentAction(TidbitAction.Resource.EMAIL, touples);
        }
        return result;
    }

    /**
     * Prefers coordinates: when geo has exactly two non-empty entries a single geo view action is
     * built, and if it is unsupported null is returned without trying addresses. Otherwise each
     * non-empty address becomes a geo:0,0?q= search intent with the address URI-encoded, collected
     * into a multi-choice action; with no addresses the result is null.
     */
    public static TidbitAction getMapAction(Contact contacts) {
        TidbitAction result = null;
        /* Honor the geo first if present */
        if (contacts.geo != null && contacts.geo.length == 2
                && validString(contacts.geo[0]) && validString(contacts.geo[1])) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.fromParts("geo", contacts.geo[0] + "," + contacts.geo[1], null));
            if (TidbitAction.isSupported(intent)) {
                result = new IntentAction(TidbitAction.Resource.LOCATION, intent);
            }
        } else if (validArray(contacts.addresses)) {
            List<Pair<String, Intent>> touples = new ArrayList<>();
            for (int addIndex = 0; addIndex < contacts.addresses.length; addIndex++) {
                if (!validString(contacts.addresses[addIndex])) {
                    continue;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(String.format("geo:0,0?q=%s",
                        Uri.encode(contacts.addresses[addIndex]))));
                if (TidbitAction.isSupported(intent)) {
                    if (validArray(contacts.addressTypes) && addIndex < contacts.addressTypes.length
                            && validString(contacts.addressTypes[addIndex])) {
                        Pair<String, Intent> info = new Pair<>(
                                contacts.addressTypes[addIndex] + ": "
                                        + contacts.addresses[addIndex], intent);
                        touples.add(info);
                    } else {
                        Pair<String, Intent> info = new Pair<>(contacts.addresses[addIndex], intent);
                        touples.add(info);
                    }
                }
            }
            result = MultiIntentAction.buildMultiIntentAction(TidbitAction.Resource.LOCATION,
                    touples);
        }
        return result;
    }

    /**
     * Asks the package manager of the application's base context whether the device reports
     * FEATURE_TELEPHONY.
     */
    private static boolean hasTelephonyFeature() {
        return CameraApp.getInstance()
                .getBaseContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    @Override
    public ITidbitData.Kind getKind() {
        return Kind.Contact;
    }

    @Override
    public List<TidbitAction> getAllActions() {
        // Deduplication runs first and changes this object, so the insert, dial and SMS actions
        // all see the same numbers; the order of the adds below is the order of the returned
        // actions.
        removeDuplicatePhones();
        List<TidbitAction> result = new ArrayList<>();
        TidbitAction action;

        action = getContactAction(this);
        if (action != null) {
            result.add(action);
        }

        action = getDialOrSmsAction(this, TidbitAction.Resource.DIAL);
        if (action != null) {
            result.add(action);
        }

        action = getEmailAction(this);
        if (action != null) {
            result.add(action);
        }

        action = getDialOrSmsAction(this, TidbitAction.Resource.SMS);
        if (action != null) {
            result.add(action);
        }

        action = getUrlAction();
        if (action != null) {
            result.add(action);
        }

        action = getShareAction();
        if (action != null) {
            result.add(action);
        }

        action = getCopyAction();
        if (action != null) {
            result.add(action);
        }

        action = getMapAction(this);
        if (action != null) {
            result.add(action);
        }

        return result;
    }

    @Override
    public List<String> getAllActionsInfo() {
        List<String> result = new ArrayList<>();
        StringBuilder actionInfo = new StringBuilder();
        // Builds a single line of the form "label: value".
        actionInfo.append(CameraApp.getInstance().getString(R.string.aware_info_contact));
        actionInfo.append(":");
        actionInfo.append(" ");
        // Only index 0 of each array is considered, in the order name, phone, email, URL; the name
        // must be non-blank after trimming, while the others need only be non-empty. With none of
        // them the line ends after the colon and space.
        if (validArray(names) && names[0] != null && !names[0].trim().isEmpty()) {
            actionInfo.append(names[0]);
        } else if (validArray(phoneNumbers) && validString(phoneNumbers[0])) {
            actionInfo.append(phoneNumbers[0]);
        } else if (validArray(emails) && validString(emails[0])) {
            actionInfo.append(emails[0]);
        } else if (validArray(urls) && validString(urls[0])) {
            actionInfo.append(urls[0]);
        }
        result.add(actionInfo.toString());
        return result;
    }

    /**
     * Drops phone numbers whose digits-only form was already seen, keeping the first spelling and
     * its type, e.g. "(555) 010-0199" followed by "555.010.0199" keeps only the first. Numbers
     * with no digits all reduce to "" and collapse into one. Null numbers are dropped along with
     * their types. Runs only for two or more numbers, and a second call changes nothing.
     */
    public void removeDuplicatePhones() {
        if (phoneNumbers != null && phoneNumbers.length > 1) {
            ArrayList<String> realPhoneNumbers = new ArrayList<>();
            ArrayList<String> realPhoneTypes = new ArrayList<>();

            Set<String> uniqueNumbers = new HashSet<>();
            for (int i = 0; i < phoneNumbers.length; i++) {
                if (phoneNumbers[i] == null) {
                    continue;
                }
                String phoneNumber = phoneNumbers[i].replaceAll(NUMERIC_REGEX, "");

                if (!uniqueNumbers.contains(phoneNumber)) {
                    realPhoneNumbers.add(phoneNumbers[i]);
                    // A type is kept only when the number is kept and its type entry exists.
                    // A null type is stored as a gap, so later types keep their index.
                    if (phoneTypes != null && phoneTypes.length > i) {
                        realPhoneTypes.add(phoneTypes[i]);
                    }
                } else {
                    if (Util.DEBUG) {
                        Log.d(TAG, "Removing duplicate phone number: " + phoneNumbers[i]);
                    }
                }
                // Adding a key that is already present leaves the set unchanged, so this runs for
                // both branches.
                uniqueNumbers.add(phoneNumber);
            }

            // Replaces the field with a new array rather than editing the old one in place.
            phoneNumbers = realPhoneNumbers.toArray(new String[realPhoneNumbers.size()]);
            // When no kept number had a type entry, phoneTypes keeps its previous array.
            if (!realPhoneTypes.isEmpty()) {
                phoneTypes = realPhoneTypes.toArray(new String[realPhoneTypes.size()]);
            }
        }
    }

    /**
     * vCard 3.0 lines end with CR LF.
     */
    private static final String VCARD_NEW_LINE = "\r\n";
    private static final String VCARD_BEGIN = "BEGIN:VCARD" + VCARD_NEW_LINE;
    private static final String VCARD_VERSION = "VERSION:3.0" + VCARD_NEW_LINE;
    private static final String VCARD_EMAIL = "EMAIL";
    private static final String VCARD_FULLNAME = "FN:";
    private static final String VCARD_TEL = "TEL";
    private static final String VCARD_ADDRESS = "ADR";
    private static final String VCARD_NICKNAME = "NICKNAME:";
    private static final String VCARD_URL = "URL:";
    private static final String VCARD_GEO = "GEO:";
    private static final String VCARD_ORG = "ORG:";
    private static final String VCARD_BDAY = "BDAY:";
    private static final String VCARD_TITLE = "TITLE:";
    private static final String VCARD_NAME = "N:";
    private static final String VCARD_NOTE = "NOTE:";
    private static final String VCARD_END = "END:VCARD" + VCARD_NEW_LINE;
    /**
     * Characters escaped with a backslash: backslash, comma and semicolon; backslash comes first
     * so the backslashes added for the others are not doubled again.
     */
    private static final String VCARD_ESCAPE_CHARS = "\\,;";
    private static final String VCARD_NEWLINE_SEARCH = "\\r\\n|\\r|\\n";
    /**
     * As a regex replacement this produces a backslash followed by the letter n, so each line
     * break becomes that two-character escape.
     */
    private static final String VCARD_NEWLINE_REPLACE = "\\\\n";
    private static final String VCARD_TYPE = "TYPE=";

    /**
     * Fixed name, so each share overwrites the previous card in the external cache directory.
     */
    private static final String VCARD_FILE_NAME = "vcard.vcf";

    @Override
    public TidbitAction getShareAction() {
        // Writes a vCard 3.0 file of the non-empty fields and returns a share action pointing at
        // it. Requires at least one name entry and mounted external storage; returns null when
        // either is missing, on a write error, or when the send intent is not supported.
        if (names == null || names.length == 0) {
            return null;
        }
        final String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }
        File vCardFile = new File(CameraApp.getInstance().getExternalCacheDir(), VCARD_FILE_NAME);
        BufferedWriter vCardWriter = null;

        try {
            vCardWriter = new BufferedWriter(new FileWriter(vCardFile));
            vCardWriter.write(VCARD_BEGIN);
            vCardWriter.write(VCARD_VERSION);

            if (validArray(names)) {
                StringBuilder fullName = new StringBuilder();
                StringBuilder name = new StringBuilder();
                // Non-empty parts are escaped and joined, e.g. ["Ann", "Lee"] gives N:Ann;Lee and
                // FN:Ann Lee; empty parts are skipped without leaving empty fields.
                for (String str : names) {
                    if (validString(str)) {
                        if (fullName.length() > 0) {
                            fullName.append(" ");
                            name.append(";");
                        }
                        fullName.append(vcardEscape(str));
                        name.append(vcardEscape(str));
                    }
                }
                vCardWriter.write(VCARD_NAME + name.toString() + VCARD_NEW_LINE);
                vCardWriter.write(VCARD_FULLNAME + fullName.toString() + VCARD_NEW_LINE);
            }

            if (validArray(nicknames)) {
                StringBuilder nn = new StringBuilder();
                for (String nickname : nicknames) {
                    if (validString(nickname)) {
                        if (nn.length() > 0) {
                            nn.append(",");
                        }
                        nn.append(vcardEscape(nickname));
                    }
                }
                vCardWriter.write(VCARD_NICKNAME + nn.toString() + VCARD_NEW_LINE);
            }

            if (validArray(emails)) {
                for (int i = 0; i < emails.length; i++) {
                    String email = emails[i];
                    if (!validString(email)) {
                        continue;
                    }
                    if (emailTypes != null && i < emailTypes.length
                            && validString(emailTypes[i])) {
                        // Email values are written unescaped; the type becomes a TYPE= parameter,
                        // e.g. EMAIL;TYPE=Work:x@y.
                        vCardWriter.write(
                                VCARD_EMAIL + ";" + VCARD_TYPE + emailTypes[i] + ":" + email
                                        + VCARD_NEW_LINE);
                    } else {
                        vCardWriter.write(VCARD_EMAIL + ":" + email + VCARD_NEW_LINE);
                    }
                }
            }

            if (validArray(phoneNumbers)) {
                for (int i = 0; i < phoneNumbers.length; i++) {
                    String phone = phoneNumbers[i];
                    if (!validString(phone)) {
                        continue;
                    }
                    if (phoneTypes != null && i < phoneTypes.length
                            && validString(phoneTypes[i])) {
                        // Phone numbers are escaped but their type text is written as is.
                        vCardWriter.write(
                                VCARD_TEL + ";" + VCARD_TYPE + phoneTypes[i] + ":" + vcardEscape(
                                        phone) + VCARD_NEW_LINE);
                    } else {
                        vCardWriter.write(VCARD_TEL + ":" + vcardEscape(phone) + VCARD_NEW_LINE);
                    }
                }
            }

            if (validArray(addresses)) {
                for (int i = 0; i < addresses.length; i++) {
                    String address = addresses[i];
                    if (!validString(address)) {
                        continue;
                    }
                    if (addressTypes != null && i < addressTypes.length
                            && validString(addressTypes[i])) {
                        vCardWriter.write(VCARD_ADDRESS + ";" + VCARD_TYPE + addressTypes[i] + ":"
                                + vcardEscape(address) + VCARD_NEW_LINE);
                    } else {
                        vCardWriter.write(VCARD_ADDRESS + ":" + vcardEscape(address)
                                + VCARD_NEW_LINE);
                    }
                }
            }

            if (validArray(urls)) {
                for (String url : urls) {
                    if (!validString(url)) {
                        continue;
                    }
                    // URLs are written unescaped.
                    vCardWriter.write(VCARD_URL + url + VCARD_NEW_LINE);
                }
            }

            // Needs at least two non-empty entries, while getMapAction needs exactly two; extra
            // entries are ignored.
            if (geo != null && geo.length > 1 && validString(geo[0]) && validString(geo[1])) {
                vCardWriter.write(VCARD_GEO + geo[0] + ";" + geo[1] + VCARD_NEW_LINE);
            }

            if (validString(org)) {
                vCardWriter.write(VCARD_ORG + vcardEscape(org) + VCARD_NEW_LINE);
            }

            if (validString(title)) {
                vCardWriter.write(VCARD_TITLE + vcardEscape(title) + VCARD_NEW_LINE);
            }

            if (validString(birthday)) {
                vCardWriter.write(VCARD_BDAY + vcardEscape(birthday) + VCARD_NEW_LINE);
            }

            if (validString(note)) {
                vCardWriter.write(VCARD_NOTE + vcardEscape(note) + VCARD_NEW_LINE);
            }

            vCardWriter.write(VCARD_END);

        } catch (IOException e) {
            if (Util.DEBUG) {
                Log.d("TAG", "VCard IOException:" + e);
            }
            // Any write failure discards the share action; the finally block still closes the
            // writer.
            return null;
        } finally {
            if (vCardWriter != null) Util.closeSilently(vCardWriter);
        }

        // Shares the cached card as a file URI with the text/x-vcard MIME type.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/x-vcard");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(vCardFile));
        return TidbitAction.isSupported(intent) ?
                new IntentAction(TidbitAction.Resource.SHARE, intent) : null;
    }

    @Override
    public TidbitAction getCopyAction() {
        // Collects labelled lines through TidbitAction.addToCopyString in a fixed field order and
        // joins them into one plain-text clip labelled with the app name; returns null when
        // nothing was collected.
        ArrayList<String> temp = new ArrayList<>();
        String copyStr = null;
        // Separator between the values of one field, read from resources.
        String listSeparator = CameraApp.getInstance().getResources().getString(
                R.string.aware_copy_delim_list);
        try {
            TidbitAction.addToCopyString(
                    temp,
                    CameraApp.getInstance().getString(R.string.aware_copy_contact_name),
                    names,
                    listSeparator);
            TidbitAction.addToCopyString(
                    temp,
                    CameraApp.getInstance().getString(R.string.aware_copy_contact_nickname),
                    nicknames,
                    listSeparator);
            TidbitAction.addToCopyString(
                    temp,
                    CameraApp.getInstance().getString(R.string.aware_copy_contact_pronunciation),
                    pronunciation);

            if (validArray(phoneNumbers)) {
                String[] numberCopyLabels = new String[phoneNumbers.length];
                for (int i = 0; i < numberCopyLabels.length; i++) {
                    // Appends the type text formatted with aware_copy_type when this number has a
                    // non-empty type, else nothing.
                    numberCopyLabels[i] = phoneNumbers[i] + (
                            phoneTypes != null && i < phoneTypes.length && validString(
                                    phoneTypes[i])
                                    ? String.format(CameraApp.getInstance().getString(
                                    R.string.aware_copy_type), phoneTypes[i])
                                    : EMPTY_STRING);
                }
                TidbitAction.addToCopyString(
                        temp,
                        CameraApp.getInstance().getString(R.string.aware_copy_number),
                        numberCopyLabels,
                        listSeparator);
            }

            if (validArray(emails)) {
                String[] emailCopyLabels = new String[emails.length];
                for (int i = 0; i < emailCopyLabels.length; i++) {
                    // Same type suffix rule as the phone numbers, for emails.
                    emailCopyLabels[i] = emails[i]
                            + (emailTypes != null && i < emailTypes.length && validString(
                            emailTypes[i])
                            ? String.format(CameraApp.getInstance().getString(
                            R.string.aware_copy_type), emailTypes[i])
                            : EMPTY_STRING);
                }
                TidbitAction.addToCopyString(
                        temp,
                        CameraApp.getInstance().getString(R.string.aware_copy_email),
                        emailCopyLabels,
                        listSeparator);
            }

            TidbitAction.addToCopyString(
                    temp,
                    CameraApp.getInstance().getString(R.string.aware_copy_contact_im),
                    instantMessenger);
            TidbitAction.addToCopyString(
                    temp,
                    CameraApp.getInstance().getString(R.string.aware_copy_contact_note),
                    note);

            if (validArray(addresses)) {
                String[] addressCopyStrings = new String[addresses.length];
                for (int i = 0; i < addressCopyStrings.length; i++) {
                    // Same type suffix rule again; the addresses are then separated by line breaks
                    // instead of the list separator.
                    addressCopyStrings[i] = addresses[i] + (
                            addressTypes != null && i < addressTypes.length && validString(
                                    addressTypes[i])
                                    ? String.format(CameraApp.getInstance().getString(
                                    R.string.aware_copy_type), addressTypes[i])
                                    : EMPTY_STRING);
                }
                TidbitAction.addToCopyString(
                        temp,
                        CameraApp.getInstance().getString(R.string.aware_copy_contact_address),
                        addressCopyStrings,
                        NEW_LINE);
            }

            TidbitAction.addToCopyString(
                    temp,
                    CameraApp.getInstance().getString(R.string.aware_copy_contact_company),
                    org);
            TidbitAction.addToCopyString(
                    temp,
                    CameraApp.getInstance().getString(R.string.aware_copy_contact_title),
                    title);

            TidbitAction.addToCopyString(
                    temp,
                    CameraApp.getInstance().getString(R.string.aware_copy_contact_birthday),
                    birthday);
            TidbitAction.addToCopyString(
                    temp,
                    CameraApp.getInstance().getString(R.string.aware_copy_contact_url),
                    urls,
                    listSeparator);
            TidbitAction.addToCopyString(
                    temp,
                    CameraApp.getInstance().getString(R.string.aware_copy_gps),
                    geo,
                    listSeparator);
        } catch (NullPointerException e) {
            // A null pointer exception ends collection early; lines already in temp are still
            // copied.
            if (Util.DEBUG)
                Log.d(TAG, "NPE: " + e);
        }

        if (temp.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < temp.size(); i++) {
                sb.append(temp.get(i));
                // Adds a newline between entries unless the previous one already ends with one,
                // and none after the last, so an entry ending in a line break is not followed by
                // an empty line.
                if (i < temp.size() - 1 && sb.charAt(sb.length() - 1) != '\n') {
                    sb.append('\n');
                }
            }
            copyStr = sb.toString();
        }
        String label = CameraApp.getInstance().getResources().getString(R.string.app_name);
        return (copyStr != null ? new ClipboardAction(ClipData.newPlainText(label, copyStr)) : null);
    }

    public TidbitAction getUrlAction() {
        // Only the first URL is offered, through Url.getUrlAction; the other URLs appear only in
        // the share and copy output.
        return (validArray(urls) && validString(urls[0])) ? Url.getUrlAction(urls[0]) : null;
    }

    @Override
    public int getFieldsCount() {
        // Counts every array slot, including null or empty ones, plus one per non-null scalar even
        // if empty; type arrays are not counted. E.g. two names, one phone and org "" give 4.
        int totalContactFields = (names == null ? 0 : names.length)
                + (nicknames == null ? 0 : nicknames.length)
                + (pronunciation == null ? 0 : 1)
                + (phoneNumbers == null ? 0 : phoneNumbers.length)
                + (emails == null ? 0 : emails.length)
                + (instantMessenger == null ? 0 : 1)
                + (note == null ? 0 : 1)
                + (addresses == null ? 0 : addresses.length)
                + (org == null ? 0 : 1)
                + (birthday == null ? 0 : 1)
                + (title == null ? 0 : 1)
                + (urls == null ? 0 : urls.length)
                + (geo == null ? 0 : geo.length);
        return totalContactFields;
    }

    @Override
    public String toString() {
        // Arrays.toString prints "null" for a null array, so unset fields print without throwing.
        return "Contact{" +
                "names=" + Arrays.toString(names) +
                ", nicknames=" + Arrays.toString(nicknames) +
                ", pronunciation='" + pronunciation + '\'' +
                ", phoneNumbers=" + Arrays.toString(phoneNumbers) +
                ", phoneTypes=" + Arrays.toString(phoneTypes) +
                ", emails=" + Arrays.toString(emails) +
                ", emailTypes=" + Arrays.toString(emailTypes) +
                ", instantMessenger='" + instantMessenger + '\'' +
                ", note='" + note + '\'' +
                ", addresses=" + Arrays.toString(addresses) +
                ", addressTypes=" + Arrays.toString(addressTypes) +
                ", org='" + org + '\'' +
                ", birthday='" + birthday + '\'' +
                ", title='" + title + '\'' +
                ", urls=" + Arrays.toString(urls) +
                ", geo=" + Arrays.toString(geo) +
                '}';
    }

    /**
     * Escapes vCard special characters, e.g. "a,b;c" becomes a\,b\;c, and turns each line break
     * into a backslash followed by n. Callers pass only non-empty strings.
     */
    public static String vcardEscape(String str) {
        String escaped = str;
        for (int i = 0; i < VCARD_ESCAPE_CHARS.length(); i++) {
            String chr = VCARD_ESCAPE_CHARS.substring(i, i + 1);
            escaped = escaped.replace(chr, "\\" + chr);
        }
        // The pattern tries CR LF before a lone CR or LF, so a CR LF pair becomes one escape, not
        // two.
        return escaped.replaceAll(VCARD_NEWLINE_SEARCH, VCARD_NEWLINE_REPLACE);
    }

    /**
     * True for any non-empty array, even one holding only nulls; callers check the elements
     * separately.
     */
    public static boolean validArray(Object[] arr) {
        return (arr != null && arr.length > 0);
    }

    /**
     * No trimming is done, so a string of spaces counts as valid.
     */
    public static boolean validString(String str) {
        return (str != null && !str.isEmpty());
    }
}
