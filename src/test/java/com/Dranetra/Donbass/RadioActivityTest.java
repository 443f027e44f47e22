/*
 * Robolectric tests of RadioActivity. Each test resets the app singletons, starts the activity
 * through start(), then drives it with menu clicks, view clicks and local broadcasts shaped like
 * RadioService events. They check the fragment in the main container, texts and visibilities,
 * preferences, and the service intents the controls send. The helpers idle the main looper after
 * each action so that posted work runs before the assertions.
 */
package com.Dranetra.Donbass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.EditTextPreference;

import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.RadioList;
import com.Dranetra.Donbass.service.RadioService;
import com.Dranetra.Donbass.ui.fragments.ControlsFragment;
import com.Dranetra.Donbass.ui.fragments.DockModeFragment;
import com.Dranetra.Donbass.ui.fragments.EQSettingsFragment;
import com.Dranetra.Donbass.ui.fragments.HistoryFragment;
import com.Dranetra.Donbass.ui.fragments.NewsListFragment;
import com.Dranetra.Donbass.ui.fragments.PrefsFragment;
import com.Dranetra.Donbass.ui.fragments.StationViewFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RadioActivityTest {
    /**
     * Holds every controller built by start(), so tearDown can destroy each activity even when a
     * test starts two.
     */
    private final List<ActivityController<RadioActivity>> started = new ArrayList<>();
    private Application app;
    private RadioActivity activity;

    /**
     * The reset runs before anything touches RadioList or AppSetup, so they are rebuilt against
     * this test's application.
     */
    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        for (ActivityController<RadioActivity> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private RadioActivity start() {
        ActivityController<RadioActivity> controller = Robolectric.buildActivity(RadioActivity.class).setup();
        started.add(controller);
        activity = controller.get();
        // 200 ms of looper time lets work posted during setup run before the test inspects the
        // views.
        idle(200);
        return activity;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The lookup is scoped to one container because ids such as R.id.tvStationTitle occur both in
     * the main container and in the controls.
     */
    private <T extends View> T in(int containerId, int id) {
        return activity.findViewById(containerId).findViewById(id);
    }

    private String text(int containerId, int id) {
        return ((TextView) in(containerId, id)).getText().toString();
    }

    private void click(int containerId, int id) {
        in(containerId, id).performClick();
        // idle(0) runs only the tasks already due and does not move the clock.
        idle(0);
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle(0);
    }

    private void send(Intent event) {
        // Every event carries channelId 2, the channel whose title the tests expect to be "Zulu
        // Jazz".
        LocalBroadcastManager.getInstance(app).sendBroadcast(event.putExtra("channelId", 2));
        idle(0);
    }

    /**
     * Counts only visible TextViews added directly to the content frame whose text equals the
     * given string, so a tooltip placed anywhere else is not counted.
     */
    private int tooltips(int textId) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof TextView && v.getVisibility() == View.VISIBLE
                    && ((TextView) v).getText().toString().equals(app.getString(textId)))
                count++;
        }
        return count;
    }

    private Intent nextCommand(ShadowApplication shadowApp, View button) {
        // Clearing first makes getNextStartedService return the intent from this click and not one
        // left by an earlier action; null means the click started no service.
        shadowApp.clearStartedServices();
        button.performClick();
        idle(0);
        return shadowApp.getNextStartedService();
    }

    @Test
    public void startShowsCurrentStationAndTabsSwitch() throws Exception {
        // The channel is stored before start() so the activity opens on channel 2.
        Prefs.getPrefs(app).edit().putInt(RadioService.FIELD_CHANNEL_ID, 2).apply();
        start();

        assertTrue(shown() instanceof StationViewFragment);
        assertEquals("Zulu Jazz", text(R.id.container, R.id.tvStationTitle));
        ImageView logo = in(R.id.container, R.id.ivImage);
        // The logo arrives asynchronously, so the loop alternates 50 ms of looper time with 20 ms
        // of real sleep for up to 5 seconds; the assertion after it fails if no drawable appeared.
        for (long end = System.currentTimeMillis() + 5000; logo.getDrawable() == null && System.currentTimeMillis() < end; ) {
            idle(50);
            Thread.sleep(20);
        }
        assertTrue(logo.getDrawable() != null);

        menu(R.id.action_settings);
        assertTrue(shown() instanceof PrefsFragment);
        // Settings hides the tab bar; going back must restore both the station view and the tabs.
        assertEquals(View.GONE, activity.findViewById(R.id.tabs).getVisibility());
        activity.onBackPressed();
        idle(0);
        assertTrue(shown() instanceof StationViewFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tabs).getVisibility());

        click(R.id.tabs, R.id.tabHistory);
        assertTrue(shown() instanceof HistoryFragment);
        click(R.id.tabs, R.id.tabNews);
        assertTrue(shown() instanceof NewsListFragment);
    }

    @Test
    public void controlsSendCommandsAndFollowServiceEvents() {
        start();
        ShadowApplication shadowApp = shadowOf(app);
        int controls = R.id.controlsContainer;
        // A stopped status is sent first so the controls show the station title and the default
        // song line before any button is pressed.
        send(new Intent(RadioService.EVENT_STATUS).putExtra("playback", false));
        assertEquals("Zulu Jazz", text(controls, R.id.tvStationTitle));
        assertEquals(app.getString(R.string.default_song), text(controls, R.id.tvTrackTitle));

        Intent play = nextCommand(shadowApp, in(controls, R.id.btnPlay));
        assertEquals(RadioService.ACTION_PLAY_STREAM, play.getAction());
        assertEquals(2, play.getIntExtra("channelId", -1));
        RadioList list = RadioList.getInstance();
        // Next and previous are checked against RadioList's own neighbours of channel 2, so the
        // test follows the list order and not fixed ids.
        assertEquals(list.getNextChannel(2).id, nextCommand(shadowApp, in(controls, R.id.btnNext)).getIntExtra("channelId", -1));
        assertEquals(list.getPrevChannel(2).id, nextCommand(shadowApp, in(controls, R.id.btnPrev)).getIntExtra("channelId", -1));
        Intent random = nextCommand(shadowApp, in(controls, R.id.btnRandom));
        assertEquals(RadioService.ACTION_PLAY_STREAM, random.getAction());
        // Random only has to pick a channel other than 2; with 2 as the fallback, an intent with
        // no channel extra fails as well.
        assertTrue(random.getIntExtra("channelId", 2) != 2);
        assertEquals(RadioService.ACTION_STOP_PLAYBACK, nextCommand(shadowApp, in(controls, R.id.btnStop)).getAction());

        // The events below replay connect, buffer and stop: the track line shows the connecting
        // text, then the buffering string followed by " 42%", and stop brings back the default
        // song and swaps Stop for Play.
        send(new Intent(RadioService.EVENT_START_CONNECTING));
        assertEquals(app.getString(R.string.connecting_to_stream), text(controls, R.id.tvTrackTitle));
        assertEquals(View.GONE, in(controls, R.id.btnPlay).getVisibility());
        assertEquals(View.VISIBLE, in(controls, R.id.btnStop).getVisibility());
        send(new Intent(RadioService.EVENT_BUFFERING).putExtra("buffering", 42));
        assertEquals(app.getString(R.string.buffering) + " 42%", text(controls, R.id.tvTrackTitle));
        send(new Intent(RadioService.EVENT_STOP_PLAYBACK).putExtra("radioTitle", "Zulu Jazz"));
        assertEquals(app.getString(R.string.default_song), text(controls, R.id.tvTrackTitle));
        assertEquals(View.VISIBLE, in(controls, R.id.btnPlay).getVisibility());
        assertEquals(View.GONE, in(controls, R.id.btnStop).getVisibility());

        ProgressBar buffer = in(controls, R.id.pbBuffer);
        assertEquals(View.GONE, buffer.getVisibility());
        // The buffer bar must appear after one idle once pref_show_buffer_bar is set, with no
        // restart; a buffer status of 30 then sets its progress to 30.
        Prefs.getPrefs(app).edit().putBoolean("pref_show_buffer_bar", true).apply();
        idle(0);
        assertEquals(View.VISIBLE, buffer.getVisibility());
        send(new Intent(RadioService.EVENT_BUFFER_STATUS).putExtra("buffering", 30));
        assertEquals(30, buffer.getProgress());
    }

    @Test
    public void tooltipsShowOncePerIdAndAgainOnHelpAndSongLineOpensMenu() {
        // The first start must show the eq and dock tooltips once each after 1.5 s. The second
        // start in the same test shares the preferences, so the eq tooltip must stay hidden until
        // Help shows the tooltips again, the random one included.
        start();
        idle(1500);
        assertEquals(1, tooltips(R.string.tooltip_eq));
        assertEquals(1, tooltips(R.string.tooltip_dock));

        start();
        idle(1500);
        assertEquals(0, tooltips(R.string.tooltip_eq));
        menu(R.id.action_help);
        assertEquals(1, tooltips(R.string.tooltip_eq));
        assertEquals(1, tooltips(R.string.tooltip_random));

        // With an empty history a tap on the song line opens no dialog; after one history entry
        // for channel 2 the same tap must show one.
        click(R.id.controlsContainer, R.id.textsView);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        RadioList.getInstance().addToHistory("Some Artist", "Some Song", 2);
        click(R.id.controlsContainer, R.id.textsView);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void settingsEditRadioPrefsAndProxySummaryFollowsText() {
        start();
        menu(R.id.action_settings);
        PrefsFragment prefs = (PrefsFragment) shown();
        // The settings screen must edit the app's own named preferences file, in which the stuck
        // buffer timeout already holds 10000 before any edit.
        assertEquals(Prefs.PREFS_NAME, prefs.getPreferenceManager().getSharedPreferencesName());
        assertEquals(app.getString(R.string.menu_settings), activity.getSupportActionBar().getTitle().toString());
        assertEquals(10000, Prefs.getPrefs(app).getInt(Prefs.PREF_STUCK_BUFFER_TIMEOUT, 0));

        EditTextPreference proxy = prefs.findPreference(Prefs.PREF_PROXY_SERVER);
        // The proxy summary must show the hint while the text is empty or blank, as "  " checks,
        // and the text itself otherwise; the text is also saved to the preferences.
        assertEquals(app.getString(R.string.pref_proxy_hint), proxy.getSummary().toString());
        proxy.setText("proxy.example:3128");
        assertEquals("proxy.example:3128", proxy.getSummary().toString());
        assertEquals("proxy.example:3128", Prefs.getPrefs(app).getString(Prefs.PREF_PROXY_SERVER, null));
        proxy.setText("  ");
        assertEquals(app.getString(R.string.pref_proxy_hint), proxy.getSummary().toString());
    }

    @Test
    public void quickEqTapsSetDonateAdAndEqAndLogoOpenScreens() {
        start();
        ControlsFragment controls = (ControlsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.controlsContainer);
        View eq = in(R.id.controlsContainer, R.id.btnEQ);
        // Taps land faster than the screen settles: the handler runs without idling the looper between them.
        for (int i = 0; i < 11; i++) {
            assertFalse(Prefs.getPrefs(app).getBoolean(Prefs.DONATE_ID_AD, false));
            controls.btnEQClick(eq);
        }
        // The flag is false before each of the eleven calls and must be set only after the
        // eleventh, together with the "Now restart app" toast.
        assertTrue(Prefs.getPrefs(app).getBoolean(Prefs.DONATE_ID_AD, false));
        assertEquals("Now restart app", ShadowToast.getTextOfLatestToast());
        idle(0);
        // The back stack is cleared so that the single taps below start from the station view.
        activity.clearBackStack();

        click(R.id.controlsContainer, R.id.btnEQ);
        assertTrue(shown() instanceof EQSettingsFragment);
        activity.onBackPressed();
        idle(0);
        // The floating button must open dock mode, which hides the action bar.
        click(R.id.controlsContainer, R.id.ivFAB);
        assertTrue(shown() instanceof DockModeFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
    }
}
