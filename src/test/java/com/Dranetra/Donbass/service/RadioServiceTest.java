/*
 * Drives RadioService end to end under Robolectric against two local IcyStreamServer instances, a
 * finite one that closes after four blocks and an endless one. The tests cover playback with song
 * titles, history, notification and widget; pause, resume, skip, status and stop; reconnect
 * limits; equalizer settings reaching the audio channel; media session browsing and controls; and
 * pausing for calls and headset unplugging. Commands sent through RadioHelper are only recorded as
 * started-service intents, so deliver() feeds them to onStartCommand and idles the main looper,
 * while waitFor polls in real time because connecting and streaming run on real threads. Every
 * local broadcast event is collected in events for the helpers to filter.
 */
package com.Dranetra.Donbass.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.MediaBrowserServiceCompat;

import com.Dranetra.Donbass.Prefs;
import com.Dranetra.Donbass.Singletons;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.HistoryItem;
import com.Dranetra.Donbass.data.RadioChannel;
import com.Dranetra.Donbass.data.RadioList;
import com.Dranetra.Donbass.widget.PlayWidgetProvider;
import com.Dranetra.radio.media.RadioPlayer;
import com.un4seen.bass.BASS;

import java.lang.reflect.Field;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {
    /**
     * Every event broadcast the receiver gets, in arrival order; the helpers below only read it.
     */
    private final List<Intent> events = new ArrayList<>();
    private Application app;
    private IcyStreamServer stream;
    private IcyStreamServer endless;
    private ServiceController<RadioService> controller;
    private RadioService service;
    /**
     * Grows with each intent handed to onStartCommand, standing in for the start ids the system
     * would give.
     */
    private int startId;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        // connectionAttempts is static and would otherwise carry over between tests in the same
        // class loader.
        field(null, "connectionAttempts").setInt(null, 0);
        Prefs.getPrefs(app).edit().putInt("pref_net_buffer_size", 100).commit();
        stream = new IcyStreamServer(false);
        endless = new IcyStreamServer(true);
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{RadioService.EVENT_START_CONNECTING, RadioService.EVENT_BUFFERING,
                RadioService.EVENT_START_PLAYBACK, RadioService.EVENT_SONG_INFO,
                RadioService.EVENT_STOP_PLAYBACK, RadioService.EVENT_STATUS})
            filter.addAction(action);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(intent);
            }
        }, filter);
        // Only created, not started; the first delivered command starts it.
        controller = Robolectric.buildService(RadioService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // Playback is stopped and the resulting command delivered before the service is destroyed;
        // closing both servers then ends their accept threads.
        RadioHelper.stopPlayback(app, true);
        deliver();
        controller.destroy();
        stream.close();
        endless.close();
    }

    private static Field field(Object owner, String name) throws Exception {
        // A null owner reads a static field of RadioService; otherwise the field is looked up on
        // the owner's own class, and getDeclaredField does not search superclasses.
        Field field = (owner == null ? RadioService.class : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private void deliver() {
        // Drains every queued start intent, including any queued while earlier ones were handled,
        // giving each a fresh start id.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; )
            service.onStartCommand(intent, 0, ++startId);
        idle();
    }

    private static void idle() {
        // Advances the paused main looper by 20 ms, running the tasks due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent event : events) {
            // Keeps the text after "EVENT_", six characters, so an action ending in
            // "EVENT_SONG_INFO" becomes "SONG_INFO", and collapses consecutive repeats, so two
            // song events show as one.
            String action = event.getAction().substring(event.getAction().lastIndexOf("EVENT_") + 6);
            if (actions.isEmpty() || !actions.get(actions.size() - 1).equals(action))
                actions.add(action);
        }
        return actions;
    }

    private List<Intent> events(String action) {
        List<Intent> matching = new ArrayList<>();
        for (Intent event : events)
            if (event.getAction().equals(action))
                matching.add(event);
        return matching;
    }

    private Intent last(String action) {
        List<Intent> matching = events(action);
        return matching.get(matching.size() - 1);
    }

    /**
     * Polls for up to eight seconds of real time; the failure message lists the collapsed action
     * sequence to show how far the service got.
     */
    private void waitFor(String action, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (events(action).size() < count && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(action + " " + actions(), events(action).size() >= count);
    }

    /**
     * Waits for the count-th connecting event and returns the station title carried by the latest
     * one.
     */
    private String connectingTo(int count) throws InterruptedException {
        waitFor(RadioService.EVENT_START_CONNECTING, count);
        return last(RadioService.EVENT_START_CONNECTING).getStringExtra(RadioService.FIELD_RADIO_TITLE);
    }

    private RadioChannel addChannel(String name, String url) {
        RadioList.getInstance().addChannel(name, url);
        return RadioList.getInstance().getChannelByUrl(url);
    }

    private RadioChannel play(String name, String url) {
        RadioChannel channel = addChannel(name, url);
        RadioHelper.playStream(app, channel.id, 1, channel.name);
        deliver();
        return channel;
    }

    private int stops() {
        return events(RadioService.EVENT_STOP_PLAYBACK).size();
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(NotificationHelper.RADIO_NOTIFICATION_ID);
    }

    private int attempts() throws Exception {
        return field(null, "connectionAttempts").getInt(null);
    }

    @Test
    public void playsChannelWithSongsNotificationAndWidget() throws Exception {
        RadioChannel channel = play("Test FM", stream.url());
        waitFor(RadioService.EVENT_SONG_INFO, 2);

        // The two SONG_INFO events appear once because actions() collapses repeats.
        assertEquals("[START_CONNECTING, BUFFERING, START_PLAYBACK, SONG_INFO]", actions().toString());
        assertEquals(IcyStreamServer.TITLES[0], events(RadioService.EVENT_SONG_INFO).get(0).getStringExtra(RadioService.FIELD_SONG_INFO));
        assertEquals(IcyStreamServer.TITLES[1], last(RadioService.EVENT_SONG_INFO).getStringExtra(RadioService.FIELD_SONG_INFO));
        List<HistoryItem> history = RadioList.getInstance().getHistory();
        // History is newest first, so the second title comes first, split into artist and track at
        // " - ".
        assertEquals("Artist Two|Second Song|Artist One|First Song", history.get(0).artist + "|" + history.get(0).track
                + "|" + history.get(1).artist + "|" + history.get(1).track);

        Notification notification = notification();
        assertEquals(channel.name, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(IcyStreamServer.TITLES[1], notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The third notification action is the play/pause toggle, titled "pause" while playing.
        assertEquals("pause", notification.actions[2].title);

        Intent widget = null;
        // Keeps the last widget update broadcast, which carries the final state.
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (PlayWidgetProvider.ACTION_WIDGET_UPDATE.equals(intent.getAction()))
                widget = intent;
        assertEquals(channel.name, widget.getStringExtra(RadioService.FIELD_RADIO_TITLE));
        assertEquals(IcyStreamServer.TITLES[1], widget.getStringExtra(RadioService.FIELD_SONG_INFO));
        // The playback state is sent as the enum's ordinal.
        assertEquals(RadioService.PlaybackState.PLAY.ordinal(), widget.getIntExtra(RadioService.FIELD_PLAYBACK_STATE, -1));
    }

    @Test
    public void pausesResumesSkipsReportsStatusAndStops() throws Exception {
        RadioChannel first = play("Test FM", endless.url());
        addChannel("Second FM", endless.url() + "?second");
        waitFor(RadioService.EVENT_START_PLAYBACK, 1);

        // Firing the toggle's saved intent pauses: a stop event is sent and the action title flips
        // to "play".
        service.onStartCommand(shadowOf(notification().actions[2].actionIntent).getSavedIntent(), 0, ++startId);
        idle();
        assertTrue(stops() > 0);
        assertEquals("play", notification().actions[2].title);
        RadioHelper.setEnableEQ(app, true);
        // A status request while paused leaves the service running, unlike the explicit stop
        // below.
        RadioHelper.requestStatus(app, false);
        deliver();
        assertFalse(shadowOf(service).isStoppedBySelf());

        service.onStartCommand(shadowOf(notification().actions[2].actionIntent).getSavedIntent(), 0, ++startId);
        idle();
        waitFor(RadioService.EVENT_START_PLAYBACK, 2);
        RadioHelper.requestStatus(app, false);
        deliver();
        Intent status = last(RadioService.EVENT_STATUS);
        assertTrue(status.getBooleanExtra(RadioService.FIELD_PLAYBACK, false));
        assertEquals(first.id, status.getIntExtra(RadioService.FIELD_CHANNEL_ID, 0));

        int connecting = events(RadioService.EVENT_START_CONNECTING).size();
        RadioHelper.autoStart(app);
        deliver();
        RadioHelper.playNextStation(app);
        deliver();
        // Next goes from Test FM to Second FM, the channel added after it, and previous comes
        // back.
        assertEquals("Second FM", connectingTo(connecting + 1));
        RadioHelper.playPrevStation(app);
        deliver();
        assertEquals("Test FM", connectingTo(connecting + 2));

        RadioHelper.stopPlayback(app, false);
        deliver();
        // stopPlayback with false makes the service stop itself, and the status then reports no
        // playback.
        assertTrue(shadowOf(service).isStoppedBySelf());
        RadioHelper.requestStatus(app, false);
        deliver();
        assertFalse(last(RadioService.EVENT_STATUS).getBooleanExtra(RadioService.FIELD_PLAYBACK, true));
        // autoStart after a stop connects again to the last played station.
        RadioHelper.autoStart(app);
        deliver();
        assertEquals("Test FM", connectingTo(connecting + 3));
    }

    @Test
    public void reconnectsUpToTheLimitThenShowsNetworkError() throws Exception {
        // The finite stream ends after four blocks, so the service reconnects to the same station
        // on its own, and the counter shows one attempt.
        play("Test FM", stream.url());
        waitFor(RadioService.EVENT_START_PLAYBACK, 1);
        assertEquals("Test FM", connectingTo(2));
        assertEquals(1, attempts());

        // With keep-trying on and the counter already at 10, a refused connection still raises it
        // to 11 without any error toast.
        Prefs.getPrefs(app).edit().putBoolean("pref_keep_try_reconnect", true).commit();
        field(null, "connectionAttempts").setInt(null, 10);
        play("Refused FM", IcyStreamServer.refusedUrl());
        long end = System.currentTimeMillis() + 5000;
        while (attempts() != 11 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(11, attempts());
        assertNull(ShadowToast.getLatestToast());

        // With keep-trying off and the counter at 10, the next failure shows the network error
        // toast, resets the counter to 0 and makes the service stop itself.
        Prefs.getPrefs(app).edit().putBoolean("pref_keep_try_reconnect", false).commit();
        field(null, "connectionAttempts").setInt(null, 10);
        end = System.currentTimeMillis() + 8000;
        while (ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, attempts());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void equalizerReachesThePlayingChannel() throws Exception {
        // These preferences are set before playback so the new stream picks up band 3 gain, volume
        // 0.8 and the compressor.
        Prefs.getPrefs(app).edit().putFloat("pref_eq_param_3", 0.5f).putFloat("pref_eq_volume", 0.8f)
                .putBoolean("pref_compressor_enabled", true).commit();
        play("Test FM", endless.url());
        waitFor(RadioService.EVENT_START_PLAYBACK, 1);
        // The stream handle from the broadcast lets the test read the volume attribute straight
        // from BASS.
        int handle = last(RadioService.EVENT_START_PLAYBACK).getIntExtra(RadioService.FIELD_STREAM_HANDLE, 0);
        RadioPlayer player = (RadioPlayer) field(service, "radioPlayer").get(service);
        BASS.FloatValue volume = new BASS.FloatValue();
        BASS.BASS_ChannelGetAttribute(handle, BASS.BASS_ATTRIB_VOL, volume);
        assertEquals(0.8f, volume.value, 1e-4);
        assertEquals(0.5f, player.getEqConfig().getGain(3), 0);
        assertTrue(player.getEqConfig().isUseCompressor());

        // Band 9 gets -1 and the bandwidth 0.5; the expected volume 0.5 × 10^(12/20), about 1.99,
        // is a base of 0.5 raised by 12 dB, and with the equalizer disabled below the gain drops
        // out and 0.5 remains.
        RadioHelper.changeEQ(app, 9, -1f);
        RadioHelper.changeEQ(app, -2, 0.5f);
        RadioHelper.changeEQ(app, -3, 0.5f);
        RadioHelper.changeEQ(app, -1, 1f);
        RadioHelper.setEnableCompressor(app, false);
        deliver();
        BASS.BASS_ChannelGetAttribute(handle, BASS.BASS_ATTRIB_VOL, volume);
        assertEquals(0.5f * Math.pow(10, 12 / 20.0), volume.value, 1e-4);
        assertEquals(-1f, player.getEqConfig().getGain(9), 0);
        assertEquals(0.5f, player.getEqConfig().getBandwidth(), 0);
        assertFalse(player.getEqConfig().isUseCompressor());

        RadioHelper.setEnableEQ(app, false);
        deliver();
        BASS.BASS_ChannelGetAttribute(handle, BASS.BASS_ATTRIB_VOL, volume);
        assertEquals(0.5f, volume.value, 1e-4);
        assertFalse(player.getEqConfig().isUseEqualizer());
        // Ducking for a transient focus loss does not stop the service, and after focus returns
        // the status still reports playback.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        RadioHelper.setEnableCompressor(app, true);
        deliver();
        assertFalse(shadowOf(service).isStoppedBySelf());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        RadioHelper.requestStatus(app, false);
        deliver();
        assertTrue(last(RadioService.EVENT_STATUS).getBooleanExtra(RadioService.FIELD_PLAYBACK, false));
    }

    @Test
    public void mediaSessionBrowsingAndMediaButtons() throws Exception {
        RadioChannel first = addChannel("Test FM", endless.url());
        RadioChannel second = addChannel("Second FM", endless.url() + "?second");
        ComponentName component = new ComponentName(app, RadioService.class);
        // Registers the service's own browser binder so MediaBrowserCompat can connect inside
        // Robolectric.
        shadowOf(app).setComponentNameAndServiceForBindService(component,
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        MediaBrowserCompat browser = new MediaBrowserCompat(app, component, new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        idle();
        List<String> titles = new ArrayList<>();
        browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
                for (MediaBrowserCompat.MediaItem item : children)
                    titles.add(String.valueOf(item.getDescription().getTitle()));
            }
        });
        idle();
        // The root's children list every channel, in RadioList order with Test FM first.
        assertEquals(RadioList.getInstance().getList().size(), titles.size());
        assertEquals("Test FM", titles.get(0));

        // The session callback is called directly, without going through a media controller.
        MediaSessionCompat.Callback controls = service.mediaSessionCallback;
        controls.onPlayFromMediaId(String.valueOf(second.id), null);
        idle();
        waitFor(RadioService.EVENT_START_PLAYBACK, 1);
        assertEquals(second.id, last(RadioService.EVENT_START_PLAYBACK).getIntExtra(RadioService.FIELD_CHANNEL_ID, 0));
        controls.onPause();
        idle();
        assertTrue(stops() > 0);
        controls.onPlay();
        idle();
        assertEquals(second.name, connectingTo(2));
        controls.onSkipToNext();
        idle();
        // Skipping follows RadioList's next-channel order from the second station.
        assertEquals(RadioList.getInstance().getNextChannel(second.id).name, connectingTo(3));
        // A partial search "test f" matches Test FM regardless of case; a search with no match
        // sets the session state to STATE_ERROR with the search_error text.
        controls.onPlayFromSearch("test f", null);
        idle();
        assertEquals(first.name, connectingTo(4));
        controls.onPlayFromSearch("no such station", null);
        idle();
        PlaybackStateCompat state = new MediaControllerCompat(app, browser.getSessionToken()).getPlaybackState();
        assertEquals(PlaybackStateCompat.STATE_ERROR, state.getState());
        assertEquals(app.getString(R.string.search_error), state.getErrorMessage().toString());

        // A headset-hook key press goes through MediaButtonIntentReceiver as a broadcast; the
        // first press resumes the first station and the second press stops playback.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).setClass(app, MediaButtonIntentReceiver.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        app.sendBroadcast(button);
        idle();
        deliver();
        assertEquals(first.name, connectingTo(5));
        int stops = stops();
        app.sendBroadcast(button);
        idle();
        deliver();
        assertTrue(stops() > stops);

        // Repeating the play request for the station already playing and then calling onPlay still
        // ends in a new connection to that station.
        int playing = events(RadioService.EVENT_START_PLAYBACK).size();
        RadioHelper.playStream(app, second.id, 1, second.name);
        deliver();
        waitFor(RadioService.EVENT_START_PLAYBACK, playing + 1);
        RadioHelper.playStream(app, second.id, 1, second.name);
        deliver();
        int connecting = events(RadioService.EVENT_START_CONNECTING).size();
        controls.onPlay();
        idle();
        assertEquals(second.name, connectingTo(connecting + 1));
    }

    @Test
    public void callsAndUnpluggingPause() throws Exception {
        play("Test FM", endless.url());
        waitFor(RadioService.EVENT_START_PLAYBACK, 1);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // A ringing call pauses playback, yet the service is not stopped; going back to idle
        // resumes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle();
        int stops = stops();
        assertTrue(stops > 0);
        RadioHelper.requestStatus(app, false);
        deliver();
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle();
        waitFor(RadioService.EVENT_START_PLAYBACK, 2);

        // The first unplug broadcast leaves playback alone and only the second pauses; plugging
        // back in then resumes.
        Intent unplugged = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0);
        app.sendBroadcast(unplugged);
        idle();
        assertEquals(stops, stops());
        app.sendBroadcast(unplugged);
        idle();
        assertTrue(stops() > stops);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        idle();
        waitFor(RadioService.EVENT_START_PLAYBACK, 3);

        stops = stops();
        // With pause-on-unplug turned off, unplugging sends no stop event.
        Prefs.getPrefs(app).edit().putBoolean("pref_pause_on_unplug", false).commit();
        app.sendBroadcast(unplugged);
        idle();
        assertEquals(stops, stops());
    }
}
