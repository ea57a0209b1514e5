/*
 * Turns a recognized business card (a MocrBusinessCardExt made of typed text fields) into a Tidbit
 * holding a Contact, or returns null when the card lacks a name or a usable way to reach the
 * person. parseResult sorts each field by type into lists, copies the non-empty lists into Contact
 * arrays, and then decides whether the result is worth keeping. validatePhone makes that decision
 * for the first phone number using libphonenumber. A number starting with '+' is parsed with no
 * region. Any other number is tried against the device's default country, then against a fixed
 * list of regions, and the first valid match wins.
 */
package com.motorola.camera.detector.results;

import android.os.SystemClock;
import android.util.Log;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.AlwaysAwareData;
import com.motorola.camera.detector.MocrBusinessCardExt;
import com.motorola.camera.detector.results.tidbit.Contact;
import com.motorola.camera.detector.results.tidbit.Tidbit;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MitavikResultParser {
    private static final String TAG = MitavikResultParser.class.getSimpleName();

    /**
     * Two-letter region codes passed to libphonenumber, tried in this order after the device's own
     * country; since the loop returns on the first valid match, the order only affects how soon a
     * number is accepted.
     */
    private static final String[] VALID_REGIONS = {"BR", "US", "GB", "ES", "IN", "CA", "DE", "AU", "FR"};

    private MitavikResultParser() {
        // hide constructor
    }

    /**
     * Returns null whenever parseResult rejects the card, so callers must check before using the
     * Tidbit.
     */
    public static Tidbit createTidbit(MocrBusinessCardExt result) {
        return parseResult(result);
    }

    private static Tidbit parseResult(MocrBusinessCardExt result) {
        Tidbit tidbit = null;

        if (Util.VERBOSE) {
            Log.v(TAG, "Decoded bCard text: \n === BEGIN === \n "
                    + result.toString()
                    + "\n === END ===");
        }

        Contact contact = new Contact();
        // phoneNumbers and phoneTypes stay parallel: each phone-kind field appends exactly one
        // entry to both, so phoneTypes[i] labels phoneNumbers[i]; emails and emailTypes follow the
        // same rule.
        ArrayList<String> phoneNumbers = new ArrayList<String>();
        ArrayList<String> phoneTypes = new ArrayList<String>();
        ArrayList<String> addresses = new ArrayList<String>();
        ArrayList<String> urls = new ArrayList<String>();
        ArrayList<String> emails = new ArrayList<String>();
        ArrayList<String> emailTypes = new ArrayList<String>();
        ArrayList<String> names = new ArrayList<String>();

        List<MocrBusinessCardExt.MocrBcrFieldExt> fields = result.getFields();
        for (MocrBusinessCardExt.MocrBcrFieldExt field : fields) {
            // Field types without a case are dropped. Company and Job overwrite rather than
            // append, so with two Company fields only the later one is kept.
            switch (field.type) {
                case Phone:
                    phoneNumbers.add(field.text);
                    phoneTypes.add("Work");
                    break;
                case Fax:
                    phoneNumbers.add(field.text);
                    phoneTypes.add("Fax");
                    break;
                case Mobile:
                    phoneNumbers.add(field.text);
                    phoneTypes.add("Mobile");
                    break;
                case Email:
                    emails.add(field.text);
                    emailTypes.add("Work");
                    break;
                case Web:
                    urls.add(field.text);
                    break;
                case Address:
                    addresses.add(field.text);
                    break;
                case Name:
                    names.add(field.text);
                    break;
                case Company:
                    contact.org = field.text;
                    break;
                case Job:
                    contact.title = field.text;
                    break;
            }
        }

        // Each array is assigned only when something was found, so a card with no phone leaves
        // contact.phoneNumbers and phoneTypes at whatever Contact initializes them to.
        if (!phoneNumbers.isEmpty()) {
            contact.phoneNumbers = phoneNumbers
                    .toArray(new String[phoneNumbers.size()]);
            contact.phoneTypes = phoneTypes
                    .toArray(new String[phoneTypes.size()]);
        }

        if (!emails.isEmpty()) {
            contact.emails = emails.toArray(new String[emails.size()]);
            contact.emailTypes = emailTypes
                    .toArray(new String[emailTypes.size()]);
        }

        if (!urls.isEmpty()) {
            contact.urls = urls.toArray(new String[urls.size()]);
        }

        if (!addresses.isEmpty()) {
            contact.addresses = addresses.toArray(new String[addresses.size()]);
        }

        if (!names.isEmpty()) {
            contact.names = names.toArray(new String[names.size()]);
        }


        // A name counts if any Name field exists or the organization is non-empty. Only the first
        // phone number is validated, while any email or URL is accepted as is. For example, name
        // "Ann" with only phone "12" and no email or URL yields null.
        boolean hasName = !names.isEmpty()
                || (contact.org != null && !contact.org.isEmpty());
        boolean hasContact = (!phoneNumbers.isEmpty() && validatePhone(phoneNumbers
                .iterator().next())) || !emails.isEmpty() || !urls.isEmpty();
        if (hasName && hasContact) {
            // When names is empty, hasName guarantees a non-null, non-empty org, so org.length()
            // cannot hit null here; e.g. first name "Ann Lee" gives key 7.
            int key = names.isEmpty() ? contact.org.length() : names.get(0).length();
            tidbit = new Tidbit(key);
            tidbit.mData = contact;
            tidbit.mSource = Tidbit.SOURCE_BUSINESS_CARD;
            tidbit.mAlwaysAwareData.setType(AlwaysAwareData.OBJECT_SOURCE.BUSINESS_CARD, AlwaysAwareData.OBJECT_CONTENT.CONTACT);
            if (Util.DEBUG) {
                Log.d(TAG, "Contact: " + contact);
            }
        }
        return tidbit;
    }

    public static boolean validatePhone(String number) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // time is only read in debug logs, so it is captured only when Util.DEBUG is on.
        long time = 0;

        if (Util.DEBUG) {
            time = SystemClock.elapsedRealtime();
        }

        // Trimming is used only for this leading-'+' test; the untrimmed string is what gets
        // parsed below.
        if (number.trim().charAt(0) == '+') {
            // phone in international format
            if (Util.DEBUG) {
                Log.d(TAG, "Validating against country code.");
            }
            try {
                // A null region makes libphonenumber rely on the number's own country code; a
                // parse failure returns false at once, with no region fallback.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, null);
                return phoneUtil.isValidNumber(phoneNumber);
            } catch (NumberParseException e) {
                return false;
            }
        } else {
            // first validate with the current locale then with a list of default regions
            try {
                String currentLocale = Locale.getDefault().getCountry();
                if (Util.DEBUG) {
                    Log.d(TAG, "Validating current locale: " + currentLocale);
                }
                // A parse failure for the device country is swallowed so the fixed region list
                // still gets a chance.
                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, currentLocale);
                if (phoneUtil.isValidNumber(phoneNumber)) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "Number: " + number + " Validated for locale: " + currentLocale
                                + "time taken: " + (SystemClock.elapsedRealtime() - time));
                    }
                    return true;
                }
            } catch (NumberParseException e) {
                // ignore exception
            }

            for (String locale : VALID_REGIONS) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Validating locale: " + locale);
                }
                try {
                    Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number, locale);
                    if (phoneUtil.isValidNumber(phoneNumber)) {
                        if (Util.DEBUG) {
                            Log.d(TAG, "Number: " + number + " Validated for locale: " + locale
                                    + "time taken: " + (SystemClock.elapsedRealtime() - time));
                        }
                        return true;
                    }
                } catch (NumberParseException e) {
                    // ignore exception
                }
            }

            if (Util.DEBUG) {
                Log.d(TAG, "Validation failed, time taken: " + (SystemClock.elapsedRealtime() - time));
            }
            // Reached only after the device country and every entry of VALID_REGIONS failed to
            // produce a valid number.
            return false;
        }
    }
}
