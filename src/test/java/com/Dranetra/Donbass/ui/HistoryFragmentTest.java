/*
 * Tests RadioActivity's history tab. Setup resets singletons, adds two songs on the first channel
 * a second apart, builds the activity and opens the tab. shown() flattens the adapter into one
 * comma-separated string, with "*" before favourite rows, so order and grouping are compared in a
 * single assertion. Tests star and unstar rows, clear history, refresh on a song info broadcast,
 * and pick each entry of a song's menu.
 */
package com.Dranetra.Donbass.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.app.SearchManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.Dranetra.Donbass.Dependence;
import com.Dranetra.Donbass.RadioActivity;
import com.Dranetra.Donbass.Singletons;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.HistoryItem;
import com.Dranetra.Donbass.data.RadioList;
import com.Dranetra.Donbass.service.RadioService;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {
    private RadioActivity activity;
    private RadioList radioList;

    @Before
    public void setUp() {
        Singletons.reset();
        radioList = RadioList.getInstance();
        addSong("Artist A", "Song A");
        addSong("Artist B", "Song B");
        activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        activity.findViewById(R.id.tabHistory).performClick();
        idle();
    }

    private void addSong(String artist, String track) {
        radioList.addToHistory(artist, track, radioList.getFirstChannel().id);
        // Advancing the Robolectric clock a second gives each song a distinct time, which the
        // expected newest-first order depends on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private StickyListHeadersListView listView() {
        return activity.findViewById(R.id.listView);
    }

    private String shown() {
        StickyListHeadersAdapter adapter = listView().getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            HistoryItem item = (HistoryItem) adapter.getItem(i);
            // Header id 1 marks the favourites group, whose header shows the history_favorites
            // title.
            sb.append(i > 0 ? "," : "").append(adapter.getHeaderId(i) == 1 ? "*" : "").append(item.track);
        }
        return sb.toString();
    }

    /**
     * Builds the row view for a shown position from the wrapped ListView's adapter and clicks its
     * star icon.
     */
    private void star(int position) {
        ListAdapter list = listView().getWrappedList().getAdapter();
        list.getView(position, null, listView().getWrappedList()).findViewById(R.id.ivStar).performClick();
        idle();
    }

    @Test
    public void historyListsSongsFavouritesFirstAndRefreshesOnNewSong() {
        assertEquals("Song B,Song A", shown());
        star(1);
        // Starring Song A at position 1 moves it into the favourites group at the top.
        assertEquals("*Song A,Song B", shown());
        assertEquals(activity.getString(R.string.history_favorites), ((android.widget.TextView) listView().getAdapter()
                .getHeaderView(0, null, listView()).findViewById(R.id.tvTitle)).getText().toString());

        addSong("Artist C", "Song C");
        // The song info broadcast makes the list reload, and Song C lands after the favourites but
        // before older songs.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(RadioService.EVENT_SONG_INFO)
                .putExtra("songInfo", "Artist C - Song C"));
        idle();
        assertEquals("*Song A,Song C,Song B", shown());

        star(0);
        // Unstarring Song A at position 0 leaves no favourites, so all three fall back to
        // newest-first.
        assertEquals("Song C,Song B,Song A", shown());
    }

    @Test
    public void clearKeepsFavouriteSongs() {
        // Song B is newest, so it is the one starred; clearing drops only Song A.
        star(0);
        shadowOf(activity).clickMenuItem(R.id.action_clear);
        idle();
        assertEquals("*Song B", shown());
    }

    @Test
    public void songMenuSearchesCopiesAndShares() {
        String song = "Artist B - Song B";
        chooseInSongMenu(0);
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals(song, search.getStringExtra(SearchManager.QUERY));

        // Expected target of the second menu entry, built from the newest song's "artist - track"
        // text.
        String results = "http://www.youtube.com/results?lclk=video&search_query=" + Uri.encode(song);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "test.browser";
        browser.activityInfo.name = "Browser";
        // Registers a browser for exactly this URL. With checkActivities on, Robolectric throws
        // when no activity resolves an intent, so the test fails unless the menu opens this URL.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(results)), browser);
        shadowOf(activity.getApplication()).checkActivities(true);
        chooseInSongMenu(1);
        assertEquals(results, shadowOf(activity).getNextStartedActivity().getDataString());
        // Turned off again so the share chooser below is not rejected for lacking a resolver.
        shadowOf(activity.getApplication()).checkActivities(false);

        chooseInSongMenu(2);
        assertEquals(song, ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(song + " " + activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());

        chooseInSongMenu(3);
        // Sharing goes through a chooser, and the text is read from the wrapped intent.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I'm listening to " + song + " on Donbass Radio " + Dependence.APP_FULL_URL,
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Clicks the first row, which is the newest song, to open its menu dialog, then clicks entry
     * which in the latest alert dialog.
     */
    private void chooseInSongMenu(int which) {
        listView().getWrappedList().performItemClick(null, 0, 0);
        idle();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }
}
