/*
 * Checks a content provider that tags burst photos for a gallery partner and refuses any caller
 * whose signing-certificate fingerprint is not in the trusted_certificates array. setUp installs
 * two packages with certificates, registers a stub media store that maps image ids to file paths,
 * reads the provider's authority from its ProviderInfo, and saves a burst of empty files into a
 * temporary storage folder. Each test sets the trusted list through the resource overlay and picks
 * the calling package with callAs, then goes through the type, data, icon and delete paths. The
 * refusal tests expect a SecurityException from every entry point, and tearDown clears the overlay
 * and the storage.
 */
package com.motorola.camera.provider.bestshotprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;

import host.HostResourceOverlay;
import host.HostStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostResourceOverlay.class)
public class BestShotProviderTest {

    /** The test partner's signing certificate; no real app is signed with it. */
    private static final byte[] PARTNER_CERTIFICATE =
            "host test partner certificate".getBytes(StandardCharsets.US_ASCII);
    /**
     * No test lists this certificate, so OTHER is installed and signed but never trusted.
     */
    private static final byte[] OTHER_CERTIFICATE =
            "host test other certificate".getBytes(StandardCharsets.US_ASCII);
    private static final String PARTNER = "partner.gallery";
    private static final String OTHER = "other.gallery";

    /**
     * Media store ids for the burst cover, its original in Alternate, and a plain shot; the tests
     * expect BestShotType, OriginalType and no row for them.
     */
    private static final long COVER_ID = 42;
    private static final long ALTERNATE_ID = 43;
    private static final long PLAIN_ID = 44;

    /**
     * saveBurst fills this map and MediaStoreFiles.query reads it; a second saveBurst, on the
     * card, replaces the paths under the same ids.
     */
    private final Map<Long, String> mImages = new HashMap<>();
    private File mStorage;
    private String mAuthority;
    /**
     * The last package given to callAs, kept only for the failure message.
     */
    private String mCaller;

    @Before
    public void setUp() throws Exception {
        CameraApp app = CameraApp.getInstance();
        install(PARTNER, PARTNER_CERTIFICATE);
        install(OTHER, OTHER_CERTIFICATE);
        // The phone's media provider, as far as the provider reads it: each image's file path.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreFiles());
        // The authority is the one the manifest gives; the system hands it over in ProviderInfo.
        ProviderInfo info = app.getPackageManager().getProviderInfo(
                new ComponentName(app, BestShotProvider.class), 0);
        // Taking the authority from the manifest keeps uri() in step with the provider as
        // declared.
        mAuthority = info.authority;

        // Each test gets a fresh temporary folder, and tearDown removes it.
        mStorage = Files.createTempDirectory(
                Paths.get(System.getProperty("java.io.tmpdir")), "storage").toFile();
        saveBurst(mStorage);
    }

    /** A burst as the camera saves it: the cover in DCIM/Camera, the original in Alternate. */
    private void saveBurst(File storage) throws Exception {
        File camera = new File(storage, "DCIM/Camera");
        File alternate = new File(camera, "Alternate");
        // mkdirs also creates DCIM/Camera, and it returns false if the folder already exists, so
        // saveBurst can run only once per storage root.
        assertTrue(alternate.mkdirs());
        File cover = new File(camera, "IMG_20240601_101500123_BURST000_COVER.jpg");
        File original = new File(alternate, "IMG_20240601_101500123_BURST001.jpg");
        File plain = new File(camera, "IMG_20240601_101700456.jpg");
        for (File f : new File[] {cover, original, plain}) {
            // The files stay empty; only their names and folders reach the provider, through the
            // stub's paths.
            assertTrue(f.createNewFile());
        }
        mImages.put(COVER_ID, cover.getPath());
        mImages.put(ALTERNATE_ID, original.getPath());
        mImages.put(PLAIN_ID, plain.getPath());
    }

    @After
    public void tearDown() {
        // Clearing the overlay keeps one test's trusted list from reaching the next, which may
        // expect the list as built.
        HostResourceOverlay.clear();
        deleteTree(mStorage);
    }

    @Test
    public void listedPartnerGetsTypesDataAndIconAndDeletesTheMapping() throws Exception {
        // The overlay replaces the array with this single fingerprint, so only PARTNER's signer is
        // trusted.
        HostResourceOverlay.setStringArray(R.array.trusted_certificates,
                fingerprint(PARTNER_CERTIFICATE));
        ContentResolver resolver = CameraApp.getInstance().getContentResolver();
        callAs(PARTNER);

        assertEquals("BestShotType", type(resolver, COVER_ID));
        assertEquals("OriginalType", type(resolver, ALTERNATE_ID));
        // The plain shot yields an empty cursor, so type() returns null.
        assertNull(type(resolver, PLAIN_ID));

        String[] columns = {"special_type_name", "special_type_description",
                "special_type_icon_uri", "configuration", "edit_activity_package_name",
                "interact_activity_class_name"};
        // Cursor indices 0 to 5 below follow the order of the columns array.
        Cursor data = resolver.query(uri("data/BestShotType"), columns, null, null, null);
        assertTrue(data.moveToFirst());
        Uri icon = Uri.parse(data.getString(2));
        CameraApp app = CameraApp.getInstance();
        assertEquals(app.getString(R.string.best_shot_name), data.getString(0));
        assertEquals(app.getString(R.string.best_shot_desc_new), data.getString(1));
        assertEquals(uri("icon/" + R.drawable.ic_just_shot_18dp), icon);
        assertEquals("badge", data.getString(3));
        assertEquals("", data.getString(4));
        assertEquals("", data.getString(5));
        data.close();

        int size = app.getResources().getDimensionPixelSize(R.dimen.badge_icon_size);
        // Appending "badge" to the icon URI requests the badge image, which must decode to a
        // square of badge_icon_size pixels.
        ParcelFileDescriptor pfd = resolver.openFileDescriptor(
                Uri.withAppendedPath(icon, "badge"), "r");
        try (FileInputStream in = new FileInputStream(pfd.getFileDescriptor())) {
            Bitmap badge = BitmapFactory.decodeStream(in);
            assertEquals(size, badge.getWidth());
            assertEquals(size, badge.getHeight());
        } finally {
            close(pfd);
        }

        // Deleting forgets a best shot's mapping; an original's stays.
        assertEquals(1, resolver.delete(uri("delete/" + COVER_ID), null, null));
        assertEquals(1, resolver.delete(uri("delete/" + ALTERNATE_ID), null, null));
        // The mapping table is read directly to see which rows survived the two deletes.
        SQLiteDatabase db = TypeIDDatabase.get(app).getReadableDatabase();
        assertEquals(0, mappings(db, COVER_ID));
        assertEquals(1, mappings(db, ALTERNATE_ID));
    }

    @Test
    public void aBurstOnAnSdCardGetsItsTypes() throws Exception {
        HostResourceOverlay.setStringArray(R.array.trusted_certificates,
                fingerprint(PARTNER_CERTIFICATE));
        // The card burst reuses the same ids, so these queries resolve to files on the card;
        // ejectCard runs in finally so the card is removed even if an assertion fails.
        File card = HostStorage.insertCard(HostStorage.FREE);
        try {
            saveBurst(card);
            ContentResolver resolver = CameraApp.getInstance().getContentResolver();
            callAs(PARTNER);
            assertEquals("BestShotType", type(resolver, COVER_ID));
            assertEquals("OriginalType", type(resolver, ALTERNATE_ID));
        } finally {
            HostStorage.ejectCard(card);
        }
    }

    @Test
    public void aPartnerTheAppDoesNotListIsRefusedOnEveryEntryPoint() throws Exception {
        // As built, with no overlay: the app's own list.
        callAs(PARTNER);
        assertRefusedEverywhere();
    }

    @Test
    public void unlistedCallersAreRefusedWhileAPartnerIsListed() throws Exception {
        HostResourceOverlay.setStringArray(R.array.trusted_certificates,
                fingerprint(PARTNER_CERTIFICATE));
        // The callers are no calling package at all, an installed but unlisted package, and a
        // package the package manager does not know.
        for (String caller : new String[] {null, OTHER, "not.installed"}) {
            callAs(caller);
            assertRefusedEverywhere();
        }
    }

    private void assertRefusedEverywhere() throws Exception {
        ContentResolver resolver = CameraApp.getInstance().getContentResolver();
        // Each lambda hits one entry point, and every one of them must throw SecurityException.
        Runnable[] calls = {
                () -> resolver.query(uri("type/" + COVER_ID), null, null, null, null),
                () -> resolver.query(uri("data/BestShotType"), new String[] {"configuration"},
                        null, null, null),
                () -> resolver.getType(uri("type/" + COVER_ID)),
                () -> resolver.insert(uri("type/" + COVER_ID), new ContentValues()),
                () -> resolver.update(uri("type/" + COVER_ID), new ContentValues(), null, null),
                () -> resolver.delete(uri("delete/" + COVER_ID), null, null),
                () -> {
                    // openFileDescriptor declares FileNotFoundException; rethrowing it as
                    // AssertionError makes it fail the test, because only SecurityException counts
                    // as a refusal.
                    try {
                        resolver.openFileDescriptor(
                                uri("icon/" + R.drawable.ic_just_shot_18dp + "/badge"), "r");
                    } catch (java.io.FileNotFoundException e) {
                        throw new AssertionError(e);
                    }
                },
        };
        for (int i = 0; i < calls.length; i++) {
            try {
                calls[i].run();
                // fail throws AssertionError, which the catch below does not take, so a call that
                // was served fails the test with its index and caller.
                fail("call " + i + " was served to " + mCaller);
            } catch (SecurityException expected) {
                // Refused.
            }
        }
    }

    private Uri uri(String path) {
        return Uri.parse("content://" + mAuthority + "/" + path);
    }

    private String type(ContentResolver resolver, long id) {
        try (Cursor c = resolver.query(uri("type/" + id), null, null, null, null)) {
            // A missing row gives null, while a cursor lacking the special_type_id column throws.
            return c.moveToFirst() ? c.getString(c.getColumnIndexOrThrow("special_type_id")) : null;
        }
    }

    /** Who calls the provider, as the binder tells a provider on the phone. */
    private void callAs(String packageName) {
        mCaller = packageName;
        // The client hands back the in-process provider instance, and its shadow reports this
        // package as the caller of the calls that follow; try-with-resources releases the client.
        try (ContentProviderClient client = CameraApp.getInstance().getContentResolver()
                .acquireContentProviderClient(mAuthority)) {
            ContentProvider provider = client.getLocalContentProvider();
            shadowOf(provider).setCallingPackage(packageName);
        }
    }

    /**
     * Closes the descriptor as the caller must. It lets go of its guard first; Robolectric then
     * closes the file through reflection on java.io, which this JVM does not open to it (the
     * stream has closed the file already).
     */
    private static void close(ParcelFileDescriptor pfd) throws Exception {
        try {
            pfd.close();
        } catch (java.lang.reflect.InaccessibleObjectException notOpenedToRobolectric) {
            // The file is closed.
        }
    }

    private static int mappings(SQLiteDatabase db, long id) {
        // Counts the mapping rows for one media store id, passing the id as a string selection
        // argument.
        try (Cursor c = db.query("special_types_mapper", null, "media_store_id=?",
                new String[] {String.valueOf(id)}, null, null, null)) {
            return c.getCount();
        }
    }

    private static void install(String packageName, byte[] certificate) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The signature holds the same bytes that fingerprint() hashes, so a listed fingerprint
        // matches this package.
        info.signatures = new Signature[] {new Signature(certificate)};
        shadowOf(CameraApp.getInstance().getPackageManager()).installPackage(info);
    }

    /** The certificate's SHA-256 fingerprint as keytool prints it. */
    private static String fingerprint(byte[] certificate) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(certificate)) {
            // Writes uppercase hex pairs joined by colons with none in front; for example, bytes
            // 0x0A and 0xFF give "0A:FF", and 32 digest bytes give 95 characters.
            sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        return sb.toString();
    }

    /**
     * Deletes the children first, since File.delete fails on a folder that is not empty; its
     * result is ignored.
     */
    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    /** The images of the phone's media store that the test puts there: _id and _data. */
    private class MediaStoreFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATA});
            // The last path segment must be numeric, or parseLong throws; an unknown id returns an
            // empty cursor that still has both columns.
            long id = Long.parseLong(uri.getLastPathSegment());
            if (mImages.containsKey(id)) {
                c.addRow(new Object[] {id, mImages.get(id)});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining stub methods change nothing and answer null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
