/*
 * Checks that ZxingResultParser.createTidbit turns each kind of decoded code into the matching
 * tidbit data, source and analytics type. parse() wraps a text and a format in a ZXing Result, and
 * assertType builds the expected AlwaysAwareData from a source and a content and compares type
 * values. The first test covers QR payloads by kind: contact card, phone, calendar event, email,
 * SMS, location, Wi-Fi, URL and plain text. The others cover typed vCard numbers and 1D barcodes
 * read as products, ISBNs or a VIN.
 */
package com.motorola.camera.detector.results;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.motorola.camera.analytics.AlwaysAwareData;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZxingResultParserTest {

    @Test
    public void qrCodesGiveTheDataOfTheirType() {
        String mecard = "MECARD:N:Lee,Ann;ORG:Host Labs;TEL:+16502530000;EMAIL:ann@example.com;;";
        // A MECARD's "Lee,Ann" name comes out in given-then-family order.
        Tidbit card = parse(BarcodeFormat.QR_CODE, mecard);
        Contact contact = (Contact) card.mData;
        assertArrayEquals(new String[] {"Ann Lee"}, contact.names);
        assertEquals("Host Labs", contact.org);
        assertArrayEquals(new String[] {"+16502530000"}, contact.phoneNumbers);
        assertArrayEquals(new String[] {"ann@example.com"}, contact.emails);
        assertType(card, OBJECT_SOURCE.QR_CODE, OBJECT_CONTENT.CONTACT);
        assertEquals(Tidbit.SOURCE_2D_CODE, card.mSource);
        // The key tells results apart: format ordinal plus text length.
        assertEquals(BarcodeFormat.QR_CODE.ordinal() + mecard.length(), card.getKey());

        // A bare tel: URI gives a contact with only a number, so names stay null.
        Tidbit tel = parse(BarcodeFormat.QR_CODE, "tel:+16502530000");
        assertArrayEquals(new String[] {"+16502530000"}, ((Contact) tel.mData).phoneNumbers);
        assertNull(((Contact) tel.mData).names);
        assertType(tel, OBJECT_SOURCE.QR_CODE, OBJECT_CONTENT.PHONE_NUMBER);

        // The event lines are separated by CRLF, as in iCalendar text.
        Tidbit event = parse(BarcodeFormat.QR_CODE, "BEGIN:VEVENT\r\nSUMMARY:Launch\r\n"
                + "DTSTART:20250101T100000Z\r\nDTEND:20250101T110000Z\r\nLOCATION:Hall\r\nEND:VEVENT");
        assertEquals("Launch", ((Event) event.mData).summary);
        assertEquals("Hall", ((Event) event.mData).location);
        // Without GEO the coordinates are the out-of-range marker, not NaN.
        assertEquals(Event.NOT_SET, ((Event) event.mData).latitude, 0);
        assertEquals(Event.NOT_SET, ((Event) event.mData).longitude, 0);
        assertType(event, OBJECT_SOURCE.QR_CODE, OBJECT_CONTENT.CALENDAR_EVENT);
        // GEO in an event separates latitude and longitude with a semicolon, not a comma.
        Tidbit placed = parse(BarcodeFormat.QR_CODE, "BEGIN:VEVENT\r\nSUMMARY:Launch\r\n"
                + "DTSTART:20250101T100000Z\r\nGEO:48.8582;2.2945\r\nEND:VEVENT");
        assertEquals(48.8582, ((Event) placed.mData).latitude, 1e-9);
        assertEquals(2.2945, ((Event) placed.mData).longitude, 1e-9);

        // The mailto query's subject and body parameters fill the message's subject and body.
        Tidbit email = parse(BarcodeFormat.QR_CODE, "mailto:ann@example.com?subject=Hi&body=Hello");
        assertEquals("ann@example.com", ((Message) email.mData).email);
        assertEquals("Hi", ((Message) email.mData).subject);
        assertEquals("Hello", ((Message) email.mData).body);
        assertType(email, OBJECT_SOURCE.QR_CODE, OBJECT_CONTENT.MESSAGE);

        // In smsto: the text after the second colon becomes the message body.
        Tidbit sms = parse(BarcodeFormat.QR_CODE, "smsto:+16502530000:Hello");
        assertArrayEquals(new String[] {"+16502530000"}, ((Message) sms.mData).numbers);
        assertEquals("Hello", ((Message) sms.mData).body);
        assertType(sms, OBJECT_SOURCE.QR_CODE, OBJECT_CONTENT.MESSAGE);

        // The third value of a geo: URI is read as altitude, here 35.
        Tidbit geo = parse(BarcodeFormat.QR_CODE, "geo:48.8582,2.2945,35");
        assertEquals(48.8582, ((Geo) geo.mData).latitude, 1e-9);
        assertEquals(2.2945, ((Geo) geo.mData).longitude, 1e-9);
        assertEquals(35, ((Geo) geo.mData).altitude, 1e-9);
        assertType(geo, OBJECT_SOURCE.QR_CODE, OBJECT_CONTENT.LOCATION);

        // H:true marks the network as hidden.
        Tidbit wifi = parse(BarcodeFormat.QR_CODE, "WIFI:S:HostNet;T:WPA;P:secret123;H:true;;");
        WifiAp ap = (WifiAp) wifi.mData;
        assertEquals("HostNet", ap.ssid);
        assertEquals("WPA", ap.networkEncryption);
        assertEquals("secret123", ap.password);
        assertTrue(ap.hidden);
        assertType(wifi, OBJECT_SOURCE.QR_CODE, OBJECT_CONTENT.WIFI);

        Tidbit url = parse(BarcodeFormat.QR_CODE, "http://example.com/path");
        assertEquals("http://example.com/path", ((Url) url.mData).url);
        assertType(url, OBJECT_SOURCE.QR_CODE, OBJECT_CONTENT.URI);

        // Text matching no other kind falls back to plain Text content.
        Tidbit text = parse(BarcodeFormat.QR_CODE, "Meet at the hall");
        assertEquals("Meet at the hall", ((Text) text.mData).text);
        assertType(text, OBJECT_SOURCE.QR_CODE, OBJECT_CONTENT.TEXT);
    }

    @Test
    public void aContactsNumbersKeepTheirOwnTypes() {
        // Two TEL lines, only the second with a type, so each number must keep its own type
        // position.
        Contact contact = (Contact) parse(BarcodeFormat.QR_CODE, "BEGIN:VCARD\r\nN:Lee;Ann\r\n"
                + "TEL:+16502530000\r\nTEL;TYPE=WORK:+16502530001\r\nEND:VCARD").mData;
        // Actions are built first, so the checks below see the arrays as they stand after that
        // step.
        contact.getAllActions();
        assertArrayEquals(new String[] {"+16502530000", "+16502530001"}, contact.phoneNumbers);
        assertEquals("WORK", contact.phoneTypes[1]);
    }

    @Test
    public void barcodesGiveProducts() {
        // An 8-digit UPC-E code; its product id is the expanded 12-digit UPC-A number.
        Tidbit upcE = parse(BarcodeFormat.UPC_E, "01234565");
        // A product keeps its normalised (UPC-A) number.
        assertEquals("012345000065", ((Product) upcE.mData).productId);
        assertEquals(Tidbit.SOURCE_1D_CODE, upcE.mSource);
        assertType(upcE, OBJECT_SOURCE.UPC_E, OBJECT_CONTENT.PRODUCT);

        // EAN-8 is counted with EAN-13.
        assertType(parse(BarcodeFormat.EAN_8, "96385074"), OBJECT_SOURCE.EAN_13,
                OBJECT_CONTENT.PRODUCT);

        // The product id is the 14-digit value after the (01) identifier; the other bracketed
        // fields are dropped.
        Tidbit expanded = parse(BarcodeFormat.RSS_EXPANDED,
                "(01)98898765432106(3202)012345(15)991231");
        assertEquals("98898765432106", ((Product) expanded.mData).productId);
        assertType(expanded, OBJECT_SOURCE.RSS_EXPANDED, OBJECT_CONTENT.PRODUCT);

        // The 978 prefix makes this EAN-13 an ISBN, not a plain product.
        Tidbit isbn = parse(BarcodeFormat.EAN_13, "9780201379624");
        assertEquals("9780201379624", ((Product) isbn.mData).productId);
        assertType(isbn, OBJECT_SOURCE.EAN_13, OBJECT_CONTENT.ISBN);

        // A 17-character Code 39 value is read as a VIN, yet it still counts as a 1D source.
        Tidbit vin = parse(BarcodeFormat.CODE_39, "1M8GDM9AXKP042788");
        assertEquals("1M8GDM9AXKP042788", ((Product) vin.mData).productId);
        assertEquals(Tidbit.SOURCE_1D_CODE, vin.mSource);
        assertType(vin, OBJECT_SOURCE.CODE_39, OBJECT_CONTENT.VIN);
    }

    private static Tidbit parse(BarcodeFormat format, String text) {
        // The Result has no raw bytes and no points, so parsing depends on the text and format
        // alone.
        return ZxingResultParser.createTidbit(new Result(text, null, new ResultPoint[0], format));
    }

    private static void assertType(Tidbit tidbit, OBJECT_SOURCE source, OBJECT_CONTENT content) {
        AlwaysAwareData expected = new AlwaysAwareData();
        expected.setType(source, content);
        assertEquals(expected.getType(), tidbit.mAlwaysAwareData.getType());
    }
}
