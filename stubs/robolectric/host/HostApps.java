package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the apps a phone comes with and the phone's telephony, which this host lacks: a
 * browser (web links and searches), a dialer, messaging and contacts, each an activity with the
 * intent filters such an app declares, so the camera's actions find a handler as on a phone.
 */
public final class HostApps {

    public static final ComponentName BROWSER = new ComponentName("host.browser", "host.browser.Browser");
    public static final ComponentName DIALER = new ComponentName("host.dialer", "host.dialer.Dialer");
    public static final ComponentName MESSAGING = new ComponentName("host.messaging", "host.messaging.Compose");
    public static final ComponentName CONTACTS = new ComponentName("host.contacts", "host.contacts.Editor");

    private HostApps() {
    }

    /** Installs the apps and turns the telephony feature on. */
    public static void install(Context context) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);

        IntentFilter web = filter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        add(pm, BROWSER, web, filter(Intent.ACTION_WEB_SEARCH));

        IntentFilter dial = filter(Intent.ACTION_DIAL);
        dial.addDataScheme("tel");
        add(pm, DIALER, dial);

        IntentFilter sms = filter(Intent.ACTION_SENDTO);
        sms.addDataScheme("sms");
        sms.addDataScheme("smsto");
        add(pm, MESSAGING, sms);

        IntentFilter insert = filter(ContactsContract.Intents.Insert.ACTION);
        try {
            insert.addDataType(ContactsContract.Contacts.CONTENT_TYPE);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        add(pm, CONTACTS, insert);
    }

    private static IntentFilter filter(String action) {
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    private static void add(ShadowPackageManager pm, ComponentName activity, IntentFilter... filters) {
        pm.addActivityIfNotPresent(activity);
        for (IntentFilter filter : filters) {
            pm.addIntentFilterForActivity(activity, filter);
        }
    }
}
