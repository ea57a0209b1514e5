package host;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The phone as it is when an app process starts, before the Application is created: the media
 * provider is running, the storage volume is mounted and no other volume is in /storage.
 * Robolectric calls this for each run (listed in META-INF/services); its own media provider stays
 * out, as the phone's takes its place.
 */
public class HostBoot implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        System.setProperty("robolectric.installFakeMediaProvider", "false");
        ShadowContentResolver.registerProviderInternal(HostMediaProvider.AUTHORITY,
                new HostMediaProvider());
        HostStorage.mount(HostStorage.FREE);
        HostStorage.unknownFolders();
    }
}
