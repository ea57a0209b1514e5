/*
 * Checks how business-card OCR results become tidbits. card() fills a card's field map from type
 * and text pairs, createTidbit either turns it into a Contact tidbit with a key and analytics type
 * or returns null, and validatePhone is also tested on its own. The default locale is set to US
 * for each test and restored afterwards, because phone validity depends on it.
 */
package com.motorola.camera.detector.results;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitavik.mobile.ocr4.layout.MocrBcrFieldType;
import com.motorola.camera.analytics.AlwaysAwareData;
import com.motorola.camera.detector.MocrBusinessCardExt;
import com.motorola.camera.detector.results.tidbit.Contact;
import com.motorola.camera.detector.results.tidbit.Tidbit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MitavikResultParserTest {

    private Locale mLocale;

    @Before
    public void setUp() {
        // Saved so tearDown can restore it; the default locale is JVM-wide and would otherwise
        // leak into later tests.
        mLocale = Locale.getDefault();
        // With US as the locale, "(650) 253-0000" is valid in the locale, while the Brazilian
        // number below has to pass by another route.
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void namedCardWithAValidPhoneBecomesAContact() {
        Tidbit tidbit = MitavikResultParser.createTidbit(card(
                MocrBcrFieldType.Name, "Ann Lee",
                MocrBcrFieldType.Company, "Host Labs",
                MocrBcrFieldType.Job, "Engineer",
                MocrBcrFieldType.Phone, "(650) 253-0000",
                MocrBcrFieldType.Mobile, "+44 7700 900123",
                MocrBcrFieldType.Fax, "(650) 253-0001",
                MocrBcrFieldType.Address, "1 Main St",
                MocrBcrFieldType.Text, "Since 1990"));

        Contact contact = (Contact) tidbit.mData;
        assertArrayEquals(new String[] {"Ann Lee"}, contact.names);
        assertEquals("Host Labs", contact.org);
        assertEquals("Engineer", contact.title);
        // Phone, mobile and fax numbers merge into one array in reading order, with a parallel
        // types array holding Work, Mobile and Fax at the same positions.
        assertArrayEquals(new String[] {"(650) 253-0000", "+44 7700 900123", "(650) 253-0001"},
                contact.phoneNumbers);
        assertArrayEquals(new String[] {"Work", "Mobile", "Fax"}, contact.phoneTypes);
        assertArrayEquals(new String[] {"1 Main St"}, contact.addresses);
        // With no email field the array stays null rather than becoming empty.
        assertNull(contact.emails);
        // The key is the length of the name text, here 7.
        assertEquals("Ann Lee".length(), tidbit.getKey());
        assertEquals(Tidbit.SOURCE_BUSINESS_CARD, tidbit.mSource);
        AlwaysAwareData expected = new AlwaysAwareData();
        expected.setType(AlwaysAwareData.OBJECT_SOURCE.BUSINESS_CARD,
                AlwaysAwareData.OBJECT_CONTENT.CONTACT);
        // AlwaysAwareData has no equals to rely on, so the check compares the values from
        // getType().
        assertEquals(expected.getType(), tidbit.mAlwaysAwareData.getType());
    }

    @Test
    public void companyAloneNamesTheCardAndAnEmailOrLinkReachesIt() {
        Tidbit email = MitavikResultParser.createTidbit(card(
                MocrBcrFieldType.Company, "Host Labs",
                MocrBcrFieldType.Email, "info@example.com"));
        assertArrayEquals(new String[] {"info@example.com"}, ((Contact) email.mData).emails);
        assertArrayEquals(new String[] {"Work"}, ((Contact) email.mData).emailTypes);
        // Without a name, the company text sets the key: "Host Labs" gives 9.
        assertEquals("Host Labs".length(), email.getKey());

        Tidbit web = MitavikResultParser.createTidbit(card(
                MocrBcrFieldType.Name, "Ann Lee",
                MocrBcrFieldType.Web, "example.com"));
        // The web text is kept as read, with no scheme added.
        assertArrayEquals(new String[] {"example.com"}, ((Contact) web.mData).urls);
    }

    @Test
    public void cardWithoutAValidPhoneOrEmailGivesNoResult() {
        // "253-00" fails phone validation, and the card has no email, so no tidbit is produced.
        assertNull(MitavikResultParser.createTidbit(card(
                MocrBcrFieldType.Name, "Ann Lee",
                MocrBcrFieldType.Phone, "253-00",
                MocrBcrFieldType.Address, "1 Main St")));
        // Only the first number is checked.
        assertNull(MitavikResultParser.createTidbit(card(
                MocrBcrFieldType.Name, "Ann Lee",
                MocrBcrFieldType.Phone, "253-00",
                MocrBcrFieldType.Mobile, "(650) 253-0000")));
        // A reachable card needs a name or company.
        assertNull(MitavikResultParser.createTidbit(card(
                MocrBcrFieldType.Job, "Engineer",
                MocrBcrFieldType.Phone, "(650) 253-0000",
                MocrBcrFieldType.Email, "ann@example.com")));
    }

    @Test
    public void phoneIsValidInTheLocaleOrAListedRegionOrByItsCountryCode() {
        assertTrue(MitavikResultParser.validatePhone("(650) 253-0000"));
        // Not a US number, but a Brazilian one.
        assertTrue(MitavikResultParser.validatePhone("(11) 91234-5678"));
        // The leading space is accepted, and the +44 country code makes the number valid outside
        // the US locale.
        assertTrue(MitavikResultParser.validatePhone(" +44 20 7946 0958"));
        // A country code alone is not enough; too few digits still fail.
        assertFalse(MitavikResultParser.validatePhone("+1 253-00"));
        assertFalse(MitavikResultParser.validatePhone("253-00"));
    }

    /** A card read by the OCR engine: field types and texts in pairs, in reading order. */
    private static MocrBusinessCardExt card(Object... fields) {
        MocrBusinessCardExt card = new MocrBusinessCardExt();
        // Fields come in type and text pairs; an odd-length argument list throws at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            MocrBusinessCardExt.MocrBcrFieldExt field = card.new MocrBcrFieldExt();
            field.type = (MocrBcrFieldType) fields[i];
            field.text = (String) fields[i + 1];
            // One confidence flag per character, all false.
            field.confidence = new boolean[field.text.length()];
            // The ordinal is raised until the key is unused, so a second field of the same type is
            // stored beside the first instead of replacing it; the loop ends only because the key
            // changes with the ordinal.
            while (card.getFieldMap().containsKey(field.getKey())) {
                field.ordinal++;
            }
            card.getFieldMap().put(field.getKey(), field);
        }
        return card;
    }
}
