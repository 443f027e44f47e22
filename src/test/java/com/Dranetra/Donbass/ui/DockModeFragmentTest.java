/*
 * Drives RadioActivity's dock mode under Robolectric. Setup resets singletons, turns off track
 * image loading, builds the activity and clicks ivFAB to enter dock mode. Helpers flush the main
 * looper after each action, drain the service intents the activity started, and fake the service's
 * local broadcasts. The one test checks the hidden chrome and the screen-on flag, and that station
 * and track text follow a status broadcast. It also checks the play, stop, next, previous and
 * random commands sent for clicks and a swipe, and that closing dock mode restores the normal
 * layout.
 */
package com.Dranetra.Donbass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Dranetra.Donbass.Prefs;
import com.Dranetra.Donbass.RadioActivity;
import com.Dranetra.Donbass.Singletons;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.RadioChannel;
import com.Dranetra.Donbass.data.RadioList;
import com.Dranetra.Donbass.service.RadioService;
import com.Dranetra.Donbass.ui.fragments.EQSettingsFragment;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DockModeFragmentTest {
    private RadioActivity activity;

    @Before
    public void setUp() {
        Singletons.reset();
        // commit() writes synchronously, so the flag is stored before the activity below is
        // created and reads it.
        Prefs.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("pref_load_track_image", false).commit();
        activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        activity.findViewById(R.id.ivFAB).performClick();
        idle();
    }

    /**
     * Runs every task posted to the main looper, so views reflect a click or broadcast before the
     * next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    /**
     * Drains Robolectric's queue of started service intents and returns the newest, or null if
     * none. Because the queue is emptied, the next call sees only intents started afterwards.
     */
    private Intent lastService() {
        Intent last = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            last = i;
        }
        return last;
    }

    /**
     * Fails unless the newest intent is a play request, then returns its channelId, with -1 when
     * the extra is absent.
     */
    private int lastPlayedId() {
        Intent intent = lastService();
        assertEquals(RadioService.ACTION_PLAY_STREAM, intent.getAction());
        return intent.getIntExtra("channelId", -1);
    }

    /**
     * The extras carry the keys the dock screen shows; songInfo is always "Artist - Song" so the
     * track title can be asserted.
     */
    private void serviceEvent(String event, RadioChannel channel, boolean playing) {
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(event).putExtra("channelId", channel.id)
                .putExtra("radioTitle", channel.name).putExtra("playback", playing).putExtra("songInfo", "Artist - Song"));
        idle();
    }

    /**
     * Synthesises a leftward drag. It starts at 80% of the width and moves 4% per step over ten 50
     * ms steps, so it ends at 0.8 - 10 × 0.04 = 40%. The tenth event is ACTION_UP. Two idle
     * seconds then let the list settle.
     */
    private void swipeLeft(RecyclerView view) {
        long start = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, view.getWidth() * 0.8f, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            view.dispatchTouchEvent(MotionEvent.obtain(start, SystemClock.uptimeMillis(),
                    i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, view.getWidth() * (0.8f - i * 0.04f), y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void dockModeControlsPlaybackAndFollowsTheService() {
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(keepsScreenOn());
        assertEquals(View.GONE, visibility(R.id.tabs));
        assertEquals(View.GONE, visibility(R.id.controlsContainer));

        List<RadioChannel> list = RadioList.getInstance().getList();
        RadioChannel current = list.get(1);
        int accent = activity.getResources().getColor(R.color.colorAccent);
        serviceEvent(RadioService.EVENT_STATUS, current, true);
        assertEquals(current.name, text(R.id.tvStationTitle));
        assertEquals("Artist - Song", text(R.id.tvTrackTitle));
        assertEquals(View.VISIBLE, visibility(R.id.btnStop));
        assertEquals(View.GONE, visibility(R.id.btnPlay));
        // While playing, the controls line must not use the accent colour.
        assertNotEquals(accent, ((ColorDrawable) activity.findViewById(R.id.controlsLine).getBackground()).getColor());

        RecyclerView stations = activity.findViewById(R.id.rvStations);
        assertEquals(list.size(), stations.getAdapter().getItemCount());
        stations.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Position 1 is the same channel the status broadcast reported.
        assertEquals(current.id, lastPlayedId());
        idle();
        stations.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(list.get(2).id, lastPlayedId());
        idle();
        swipeLeft(stations);
        // The swipe must itself start a play intent, since lastPlayedId fails on a null intent,
        // and that intent is still for the channel at position 2.
        assertEquals(list.get(2).id, lastPlayedId());

        click(R.id.btnNext);
        // Next and previous are expected relative to current, the channel from the last status
        // broadcast, not the last station clicked.
        assertEquals(RadioList.getInstance().getNextChannel(current).id, lastPlayedId());
        click(R.id.btnPrev);
        assertEquals(RadioList.getInstance().getPrevChannel(current).id, lastPlayedId());
        click(R.id.btnRandom);
        // Random is only checked to pick a channel other than current.
        assertNotEquals(current.id, lastPlayedId());
        click(R.id.btnStop);
        assertEquals(RadioService.ACTION_STOP_PLAYBACK, lastService().getAction());
        // The stop intent alone does not change the buttons; the play button appears only after
        // the service's stop broadcast.
        serviceEvent(RadioService.EVENT_STOP_PLAYBACK, current, false);
        assertEquals(View.VISIBLE, visibility(R.id.btnPlay));
        click(R.id.btnPlay);
        assertEquals(current.id, lastPlayedId());

        click(R.id.btnHelp);
        // Pressing help stores 2 under this tooltip key.
        assertEquals(2, Prefs.getPrefs(activity).getInt("pref_tooltip_shown1_201", 0));
        click(R.id.btnEQ);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(EQSettingsFragment.class.getName()));
        // Back closes the EQ fragment so btnClose acts on dock mode itself.
        activity.onBackPressed();
        idle();
        click(R.id.btnClose);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, visibility(R.id.tabs));
        assertEquals(View.VISIBLE, visibility(R.id.controlsContainer));
        assertFalse(keepsScreenOn());
    }
}
