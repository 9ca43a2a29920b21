/*
 * Tests the main activity and the screens reached from it under Robolectric. The cases cover tab
 * layout per screen configuration, tab choice from intent extras, register links, the intro pager,
 * the device-id dialog, the terms and privacy menu items, and the service bar with its web page.
 * knownDevice seeds default preferences before each test so Main opens without intro, dialog or
 * service. Tests needing another state overwrite keys before calling start, which
 * ChatAndStatusTest also uses to open Main from a notification intent.
 */
package com.elralix.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AppDialog;
import app.core.DialogAction;

import com.elralix.android.tracker.activity.DeviceIdHowToActivity;
import com.elralix.android.tracker.activity.IntroActivity;
import com.elralix.android.tracker.activity.ServiceWebActivity;
import com.elralix.android.tracker.chat.ChatFragment;
import com.elralix.android.tracker.view.DeviceIdDialog;
import com.elralix.android.tracker.view.MainTabsAdapter;
import com.elralix.android.tracker.view.ServiceBarReceiver;
import com.elralix.android.tracker.view.recycler.ToolbarBehavior;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Default shared preferences of the Robolectric application, used both to seed state and to
     * check what the screens wrote.
     */
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void knownDevice() {
        // A known device past its first run, with tracking switched off, so no dialog or service
        // start gets in the way.
        prefs.edit()
                .putBoolean("firstRun", false)
                .putString("deviceId", "4915112345678")
                .putBoolean("service_started", false)
                .commit();
    }

    static Main start(Intent intent) {
        // setup drives the activity through creation to a resumed, visible state. The idle after
        // it runs work posted by those callbacks, so fragments and dialogs exist when the test
        // looks for them.
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void mainShowsMapStatusChatAndTaskTabs() {
        Main main = start(new Intent(RuntimeEnvironment.getApplication(), Main.class));
        // The default configuration gives four tabs with the map first.
        assertEquals(4, main.pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.mapSection), main.pager.getAdapter().getPageTitle(0));
    }

    @Test
    @Config(qualifiers = "sw800dp-land")
    public void tabletLandscapeLeavesTheMapTabOut() {
        // With the sw800dp landscape qualifier the adapter has three tabs and starts with
        // statuses.
        Main main = start(new Intent(RuntimeEnvironment.getApplication(), Main.class));
        assertEquals(3, main.pager.getAdapter().getCount());
        assertEquals(main.getString(R.string.statusesSection), main.pager.getAdapter().getPageTitle(0));
    }

    @Test
    public void newChatMessageIntentSelectsTheChatTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class)
                .putExtra("type", "new_chat_message");
        Main main = start(intent);
        ViewPager pager = main.pager;
        // Checks both the selected tab's title and that the fragment registered under the chat
        // tab's tag is a ChatFragment.
        assertEquals(pager.getContext().getString(R.string.chatSection),
                pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        MainTabsAdapter tabs = (MainTabsAdapter) pager.getAdapter();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(
                tabs.getTabTag(tabs.getChatTabPosition())) instanceof ChatFragment);
    }

    @Test
    public void alwaysShownServicePageOpensOnceADay() {
        // show_always is true here, yet the two broadcasts below open the page only once.
        prefs.edit().putString("serviceConfig", "{\"enabled\":true,\"packages\":[\"com.elralix.android.tracker\"],"
                + "\"url\":\"http://localhost/service\",\"show_always\":true}").commit();
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The receiver is built on a plain Activity, so any started page shows up in that
        // activity's shadow.
        ServiceBarReceiver receiver = new ServiceBarReceiver(activity, new View(activity), true);
        receiver.onReceive(activity, new Intent());
        receiver.onReceive(activity, new Intent());
        // getNextStartedActivity removes what it returns. The first call sees the page opened by
        // the first broadcast, and the null from the second proves the second broadcast started
        // nothing.
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void taskListBarDoesNotScrollWhenTheListFitsAboveTheFilterBar() {
        // Main only serves as the context for the views built below.
        Activity activity = Robolectric.buildActivity(Main.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                // Every item is a fixed 100 px high.
                item.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 9;
            }
        });
        // Nine 100 px items end at 900 px, above the 48 dp (96 px) filter bar of a 1000 px list.
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        // Layout places the list at 500 by 1000 px, so the nine items are laid out before the
        // behaviour inspects them.
        list.layout(0, 0, 500, 1000);
        ToolbarBehavior behavior = new ToolbarBehavior();
        // The list is passed as both child and target of the nested scroll, on the vertical axis.
        behavior.onStartNestedScroll(new CoordinatorLayout(activity), new AppBarLayout(activity), list, list,
                ViewCompat.SCROLL_AXIS_VERTICAL);
        // scrollEnabled is a private field read through reflection; false means the bar does not
        // scroll.
        assertFalse((Boolean) ReflectionHelpers.getField(behavior, "scrollEnabled"));
    }

    @Test
    public void registerLinkWithValidIdOpensTheDeviceIdDialog() {
        // The register link carries the new id as an intent extra.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tracker://register"))
                .putExtra("deviceId", "4917098765432");
        Main main = start(intent);
        // The device-id dialog is found by the tag "changeDeviceId".
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("changeDeviceId"));
        assertEquals(DeviceIdDialog.class,
                main.getSupportFragmentManager().findFragmentByTag("changeDeviceId").getClass());
    }

    @Test
    public void registerLinkWithInvalidIdOpensNothing() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tracker://register"))
                .putExtra("deviceId", "0123");
        // With the id "0123", no fragment under that tag is added.
        Main main = start(intent);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("changeDeviceId"));
    }

    @Test
    public void firstRunShowsThreeIntroPagesAndDoneClearsTheFlag() {
        // Turns the first-run flag back on, overriding knownDevice.
        prefs.edit().putBoolean("firstRun", true).commit();
        Main main = start(new Intent(RuntimeEnvironment.getApplication(), Main.class));
        // Robolectric records started activities without launching them, so the intro is built by
        // hand from the recorded intent.
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.onboarding_pager)).getAdapter().getCount());
        Button next = (Button) activity.findViewById(R.id.onboarding_next);
        // Two clicks advance through the pages; the third click, on the last page, finishes the
        // activity.
        next.performClick();
        next.performClick();
        assertFalse(activity.isFinishing());
        next.performClick();
        assertTrue(activity.isFinishing());
        // The default passed is true, so false proves the flag was written.
        assertFalse(prefs.getBoolean("firstRun", true));
    }

    @Test
    public void deviceIdRequestAcceptsOnlyAValidIdAndOffersTheHowTo() {
        // An empty device id makes Main show the id request dialog.
        prefs.edit().putString("deviceId", "").commit();
        Main main = start(new Intent(RuntimeEnvironment.getApplication(), Main.class));
        AppDialog dialog = (AppDialog) ((DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("id_request_dialog")).getDialog();

        dialog.findViewById(R.id.idRequestHow).performClick();
        assertEquals(DeviceIdHowToActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        View ok = dialog.getButton(DialogAction.POSITIVE);
        EditText field = (EditText) dialog.findViewById(R.id.idRequestField);
        // "0123" leaves OK disabled.
        field.setText("0123");
        assertFalse(ok.isEnabled());
        // Spaces and the dash are accepted and stripped: "49 151-1234 5678" is stored as
        // "4915112345678".
        field.setText("49 151-1234 5678");
        ok.performClick();
        assertEquals("4915112345678", prefs.getString("deviceId", null));
        // A valid id also closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void termsShowTheStoredTextAndPrivacyItemNeedsAStoredLink() {
        prefs.edit().putString("termsOfUse", "Fair use only").commit();
        Main main = start(new Intent(RuntimeEnvironment.getApplication(), Main.class));
        // The privacy item is hidden while no privacy link is stored.
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.privacyPolicyLink).isVisible());

        shadowOf(main).clickMenuItem(R.id.termsOfUse);
        ShadowLooper.idleMainLooper();
        DialogFragment terms = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tos");
        assertEquals("Fair use only", ((TextView) terms.getDialog().findViewById(R.id.tos_text)).getText().toString());

        prefs.edit().putString("privacyPolicyLink", "http://localhost/privacy").commit();
        // invalidateOptionsMenu and an idle rebuild the menu so it reads the new preference.
        main.invalidateOptionsMenu();
        ShadowLooper.idleMainLooper();
        Menu menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.privacyPolicyLink).isVisible());
        // The menu item carries an intent whose data is the stored link.
        assertEquals("http://localhost/privacy", menu.findItem(R.id.privacyPolicyLink).getIntent().getDataString());
    }

    @Test
    public void serviceBarShowsTheFetchedConfigAndOpensItsPage() throws Exception {
        // JDK built-in HTTP server on an ephemeral loopback port; a backlog of 0 uses the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/service-config.json", exchange -> {
            byte[] body = ("{\"enabled\":true,\"packages\":[\"com.elralix.android.tracker\"],"
                    + "\"url\":\"http://localhost/service\",\"show_always\":false}").getBytes(StandardCharsets.UTF_8);
            // The content length equals the body size; the body is then written and the exchange
            // closed, so the client sees a complete response.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Custom server mode with service_config_url points the configuration fetch at the local
        // server.
        prefs.edit().putBoolean("custom_server", true).putString("service_config_url",
                "http://localhost:" + server.getAddress().getPort() + "/service-config.json").commit();
        Main main = start(new Intent(RuntimeEnvironment.getApplication(), Main.class));
        View bar = main.findViewById(R.id.serviceView);
        // Up to 100 tries of 100 ms, about 10 seconds, idling the main looper so the fetch result
        // posted to it is applied.
        for (int i = 0; i < 100 && bar.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        // Stopped before the assertion, so the server is shut down whether or not the check
        // passes.
        server.stop(0);
        assertEquals(View.VISIBLE, bar.getVisibility());

        bar.performClick();
        // The click's recorded intent builds the web activity, whose web view must last have
        // loaded the url from the fetched config.
        ServiceWebActivity web = Robolectric.buildActivity(ServiceWebActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("http://localhost/service",
                shadowOf((WebView) web.findViewById(R.id.contentWebView)).getLastLoadedUrl());
    }
}
