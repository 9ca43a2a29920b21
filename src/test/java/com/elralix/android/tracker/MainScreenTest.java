package com.elralix.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;

import com.elralix.android.tracker.view.DeviceIdDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void knownDevice() {
        // A known device past its first run, with tracking switched off, so no dialog or service
        // start gets in the way.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("firstRun", false)
                .putString("deviceId", "4915112345678")
                .putBoolean("service_started", false)
                .commit();
    }

    static Main start(Intent intent) {
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void mainShowsMapStatusChatAndTaskTabs() {
        Main main = start(new Intent(RuntimeEnvironment.getApplication(), Main.class));
        assertEquals(4, main.pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.mapSection), main.pager.getAdapter().getPageTitle(0));
    }

    @Test
    @Config(qualifiers = "sw800dp-land")
    public void tabletLandscapeLeavesTheMapTabOut() {
        Main main = start(new Intent(RuntimeEnvironment.getApplication(), Main.class));
        assertEquals(3, main.pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.statusesSection), main.pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void newChatMessageIntentSelectsTheChatTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class)
                .putExtra("type", "new_chat_message");
        ViewPager pager = start(intent).pager;
        assertEquals(pager.getContext().getString(R.string.chatSection),
                pager.getAdapter().getPageTitle(pager.getCurrentItem()));
    }

    @Test
    public void registerLinkWithValidIdOpensTheDeviceIdDialog() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tracker://register"))
                .putExtra("deviceId", "4917098765432");
        Main main = start(intent);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("changeDeviceId"));
        assertEquals(DeviceIdDialog.class,
                main.getSupportFragmentManager().findFragmentByTag("changeDeviceId").getClass());
    }

    @Test
    public void registerLinkWithInvalidIdOpensNothing() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tracker://register"))
                .putExtra("deviceId", "0123");
        Main main = start(intent);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("changeDeviceId"));
    }
}
