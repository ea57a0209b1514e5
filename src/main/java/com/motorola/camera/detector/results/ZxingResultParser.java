/*
 * Converts a ZXing decode Result into a Tidbit. createTidbit builds the Tidbit, keys it by barcode
 * format and text length, and tags it as a 2D or 1D source. parseResult then lets ZXing's
 * ResultParser classify the decoded text and sends the typed result to a helper that sets
 * tidbit.mData to a Contact, Event, Message, Geo, Product, Text, Url or WifiAp. Analytics are
 * recorded last: the source comes from the format map and the content kind from the parsed type.
 * The helpers share no state, and each writes only mData on the Tidbit it is given.
 */
package com.motorola.camera.detector.results;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ExpandedProductParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.TextParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.VINParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.AlwaysAwareData.OBJECT_CONTENT;
import com.motorola.camera.analytics.AlwaysAwareData.OBJECT_SOURCE;
import com.motorola.camera.detector.results.tidbit.Contact;
import com.motorola.camera.detector.results.tidbit.Event;
import com.motorola.camera.detector.results.tidbit.Geo;
import com.motorola.camera.detector.results.tidbit.Message;
import com.motorola.camera.detector.results.tidbit.Product;
import com.motorola.camera.detector.results.tidbit.Text;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.results.tidbit.Url;
import com.motorola.camera.detector.results.tidbit.WifiAp;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ZxingResultParser {
    private static final String TAG = ZxingResultParser.class.getSimpleName();

    /**
     * Formats listed here give SOURCE_2D_CODE; every other format falls to SOURCE_1D_CODE in
     * createTidbit.
     */
    private static final Set<BarcodeFormat> FORMATS_2D = EnumSet
            .of(BarcodeFormat.AZTEC,
                    BarcodeFormat.DATA_MATRIX,
                    BarcodeFormat.PDF_417,
                    BarcodeFormat.QR_CODE
            );

    /**
     * Filled once in the static block below and only read afterwards. A format with no entry makes
     * get return null, and that null source is passed on to setType.
     */
    private static final Map<BarcodeFormat, OBJECT_SOURCE> mSourceAnalytics = new EnumMap<BarcodeFormat, OBJECT_SOURCE>(BarcodeFormat.class);

    static {
        mSourceAnalytics.put(BarcodeFormat.AZTEC, OBJECT_SOURCE.AZTEC);
        mSourceAnalytics.put(BarcodeFormat.CODABAR, OBJECT_SOURCE.CODABAR);
        mSourceAnalytics.put(BarcodeFormat.CODE_39, OBJECT_SOURCE.CODE_39);
        mSourceAnalytics.put(BarcodeFormat.CODE_93, OBJECT_SOURCE.CODE_93);
        mSourceAnalytics.put(BarcodeFormat.CODE_128, OBJECT_SOURCE.CODE_128);
        mSourceAnalytics.put(BarcodeFormat.DATA_MATRIX, OBJECT_SOURCE.DATA_MATRIX);
        mSourceAnalytics.put(BarcodeFormat.EAN_8, OBJECT_SOURCE.EAN_13);
        mSourceAnalytics.put(BarcodeFormat.EAN_13, OBJECT_SOURCE.EAN_13);
        mSourceAnalytics.put(BarcodeFormat.ITF, OBJECT_SOURCE.ITF);
        mSourceAnalytics.put(BarcodeFormat.MAXICODE, OBJECT_SOURCE.MAXICODE);
        mSourceAnalytics.put(BarcodeFormat.PDF_417, OBJECT_SOURCE.PDF_417);
        mSourceAnalytics.put(BarcodeFormat.QR_CODE, OBJECT_SOURCE.QR_CODE);
        mSourceAnalytics.put(BarcodeFormat.RSS_14, OBJECT_SOURCE.RSS_14);
        mSourceAnalytics.put(BarcodeFormat.RSS_EXPANDED, OBJECT_SOURCE.RSS_EXPANDED);
        mSourceAnalytics.put(BarcodeFormat.UPC_A, OBJECT_SOURCE.UPC_A);
        mSourceAnalytics.put(BarcodeFormat.UPC_E, OBJECT_SOURCE.UPC_E);
        mSourceAnalytics.put(BarcodeFormat.UPC_EAN_EXTENSION, OBJECT_SOURCE.UPC_EAN_EXTENSION);
    }


    private ZxingResultParser() {
        // hide constructor
    }

    /**
     * Sum of the format's enum ordinal and the decoded text length, e.g. ordinal 3 with a
     * 20-character text gives 23. Different results can therefore share a key.
     */
    public static int getKey(Result result) {
        return result.getBarcodeFormat().ordinal() + result.getText().length();
    }

    /**
     * A Tidbit is always returned: mSource is set first, then parseResult fills mData and
     * analytics. For a parsed type with no case below, mData stays unset.
     */
    public static Tidbit createTidbit(Result result) {
        Tidbit tidbit = new Tidbit(getKey(result));
        tidbit.mSource = FORMATS_2D.contains(result.getBarcodeFormat())
                ? Tidbit.SOURCE_2D_CODE : Tidbit.SOURCE_1D_CODE;
        parseResult(tidbit, result);
        return tidbit;
    }

    private static void parseResult(Tidbit tidbit, Result result) {
        if (Util.DEBUG) {
            Log.d(TAG, "parsing: " + result.getBarcodeFormat().name());
        }
        OBJECT_SOURCE source = mSourceAnalytics.get(result.getBarcodeFormat());
        OBJECT_CONTENT contentAnalytics = OBJECT_CONTENT.UNKNOWN;
        // Each case below casts to the subclass that matches getType, so the switch must stay in
        // step with ZXing's type-to-class pairing or a ClassCastException follows.
        ParsedResult parsedResult = ResultParser.parseResult(result);
        switch (parsedResult.getType()) {
            case ADDRESSBOOK:
                parseContact(tidbit, (AddressBookParsedResult) parsedResult);
                contentAnalytics = OBJECT_CONTENT.CONTACT;
                break;
            case CALENDAR:
                parseEvent(tidbit, (CalendarParsedResult) parsedResult);
                contentAnalytics = OBJECT_CONTENT.CALENDAR_EVENT;
                break;
            case EMAIL_ADDRESS:
                parseMessage(tidbit, (EmailAddressParsedResult) parsedResult);
                contentAnalytics = OBJECT_CONTENT.MESSAGE;
                break;
            case GEO:
                parseLocation(tidbit, (GeoParsedResult) parsedResult);
                contentAnalytics = OBJECT_CONTENT.LOCATION;
                break;
            case PRODUCT:
                // PRODUCT can arrive as either ExpandedProductParsedResult or ProductParsedResult,
                // which are separate classes, so instanceof picks the right overload before the
                // cast.
                if (parsedResult instanceof ExpandedProductParsedResult) {
                    parseProduct(tidbit, (ExpandedProductParsedResult) parsedResult);
                } else {
                    parseProduct(tidbit, (ProductParsedResult) parsedResult);
                }
                contentAnalytics = OBJECT_CONTENT.PRODUCT;
                break;
            case ISBN:
                parseIsbn(tidbit, (ISBNParsedResult) parsedResult);
                contentAnalytics = OBJECT_CONTENT.ISBN;
                break;
            case SMS:
                parseMessage(tidbit, (SMSParsedResult) parsedResult);
                contentAnalytics = OBJECT_CONTENT.MESSAGE;
                break;
            case TEL:
                // A TEL code reuses the Contact holder but is reported as PHONE_NUMBER content,
                // not CONTACT.
                parseContact(tidbit, (TelParsedResult) parsedResult);
                contentAnalytics = OBJECT_CONTENT.PHONE_NUMBER;
                break;
            case TEXT:
                parseText(tidbit, (TextParsedResult) parsedResult);
                contentAnalytics = OBJECT_CONTENT.TEXT;
                break;
            case URI:
                parseUri(tidbit, (URIParsedResult) parsedResult);
                contentAnalytics = OBJECT_CONTENT.URI;
                break;
            case VIN:
                parseVin(tidbit, (VINParsedResult) parsedResult);
                contentAnalytics = OBJECT_CONTENT.VIN;
                break;
            case WIFI:
                parseWifi(tidbit, (WifiParsedResult) parsedResult);
                contentAnalytics = OBJECT_CONTENT.WIFI;
                break;
            default:
                break;
        }
        // Runs for every type, including the default case, where content stays UNKNOWN.
        tidbit.mAlwaysAwareData.setType(source, contentAnalytics);
    }

    /**
     * Copies each address-book field across one by one; ZXing may return null for fields the code
     * did not carry, and those nulls pass straight into the Contact.
     */
    private static void parseContact(Tidbit tidbit, AddressBookParsedResult book) {
        if (book != null) {
            Contact contact = new Contact();
            contact.names = book.getNames();
            contact.nicknames = book.getNicknames();
            contact.pronunciation = book.getPronunciation();
            contact.phoneNumbers = book.getPhoneNumbers();
            contact.phoneTypes = book.getPhoneTypes();
            contact.emails = book.getEmails();
            contact.emailTypes = book.getEmailTypes();
            contact.instantMessenger = book.getInstantMessenger();
            contact.note = book.getNote();
            contact.addresses = book.getAddresses();
            contact.addressTypes = book.getAddressTypes();
            contact.title = book.getTitle();
            contact.org = book.getOrg();
            contact.urls = book.getURLs();
            contact.birthday = book.getBirthday();
            contact.geo = book.getGeo();
            tidbit.mData = contact;
        }
    }

    private static void parseContact(Tidbit tidbit, TelParsedResult tel) {
        if (tel != null) {
            Contact contact = new Contact();
            // Wraps the single number in a one-element array so it fits Contact's array shape;
            // phoneTypes and every other field stay unset.
            contact.phoneNumbers = new String[]{tel.getNumber()};
            tidbit.mData = contact;
        }
    }

    private static void parseEvent(Tidbit tidbit, CalendarParsedResult calendar) {
        if (calendar != null) {
            Event event = new Event();
            event.summary = calendar.getSummary();
            event.start = calendar.getStart();
            event.startAllDay = calendar.isStartAllDay();
            event.end = calendar.getEnd();
            event.endAllDay = calendar.isEndAllDay();
            event.location = calendar.getLocation();
            event.organizer = calendar.getOrganizer();
            event.attendees = calendar.getAttendees();
            event.description = calendar.getDescription();
            event.latitude = calendar.getLatitude();
            event.longitude = calendar.getLongitude();

            // ZXing reports a missing coordinate as NaN; it is replaced with the fixed value
            // -1000.1 so the Event never holds NaN.
            if (Double.isNaN(event.latitude)) {
                event.latitude = -1000.1;
            }

            if (Double.isNaN(event.longitude)) {
                event.longitude = -1000.1;
            }

            tidbit.mData = event;
        }
    }

    private static void parseMessage(Tidbit tidbit, EmailAddressParsedResult email) {
        if (email != null) {
            Message message = new Message();
            message.email = email.getEmailAddress();
            message.subject = email.getSubject();
            message.body = email.getBody();
            tidbit.mData = message;
        }
    }

    private static void parseMessage(Tidbit tidbit, SMSParsedResult sms) {
        if (sms != null) {
            Message message = new Message();
            message.numbers = sms.getNumbers();
            message.vias = sms.getVias();
            message.subject = sms.getSubject();
            message.body = sms.getBody();
            tidbit.mData = message;
        }
    }

    private static void parseLocation(Tidbit tidbit, GeoParsedResult geo) {
        if (geo != null) {
            Geo location = new Geo();
            location.latitude = geo.getLatitude();
            location.longitude = geo.getLongitude();
            location.altitude = geo.getAltitude();
            tidbit.mData = location;
        }
    }

    private static void parseProduct(Tidbit tidbit, ProductParsedResult product) {
        if (product != null) {
            Product p = new Product();
            // Uses the normalized ID here, while the expanded variant below stores the raw product
            // ID.
            p.productId = product.getNormalizedProductID();
            tidbit.mData = p;
        }
    }

    private static void parseProduct(Tidbit tidbit, ExpandedProductParsedResult product) {
        if (product != null) {
            Product p = new Product();
            p.productId = product.getProductID();
            tidbit.mData = p;
        }
    }

    /**
     * ISBN and VIN codes (see parseVin) are both stored as a Product with only productId set; the
     * analytics content type is what tells them apart.
     */
    private static void parseIsbn(Tidbit tidbit, ISBNParsedResult isbn) {
        if (isbn != null) {
            Product p = new Product();
            p.productId = isbn.getISBN();
            tidbit.mData = p;
        }
    }


    @TargetApi(21)
    private static void parseText(Tidbit tidbit, TextParsedResult text) {
        if (text != null) {
            Text t = new Text();
            t.text = text.getText();
            String language = text.getLanguage();
            // Locale.forLanguageTag needs API 21, the first level above KITKAT_WATCH, so on older
            // devices, or when no language is given, t.locale stays unset.
            if (language != null && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                t.locale = Locale.forLanguageTag(text.getLanguage());
            }
            tidbit.mData = t;
        }
    }

    private static void parseUri(Tidbit tidbit, URIParsedResult uri) {
        if (uri != null) {
            Url url = new Url();
            url.url = uri.getURI();
            tidbit.mData = url;
        }
    }

    private static void parseVin(Tidbit tidbit, VINParsedResult vin) {
        if (vin != null) {
            Product product = new Product();
            product.productId = vin.getVIN();
            tidbit.mData = product;
        }
    }

    /**
     * Copies SSID, encryption type, password and hidden flag as ZXing reports them; no field is
     * checked or defaulted here.
     */
    private static void parseWifi(Tidbit tidbit, WifiParsedResult wifi) {
        if (wifi != null) {
            WifiAp wap = new WifiAp();
            wap.ssid = wifi.getSsid();
            wap.networkEncryption = wifi.getNetworkEncryption();
            wap.password = wifi.getPassword();
            wap.hidden = wifi.isHidden();
            tidbit.mData = wap;
        }
    }
}
