/*
 * Tests RadioActivity's news tab against a local RssServer that serves two articles. Setup points
 * the first feed at that server before the activity is built and opens the tab, and tearDown
 * closes the server. Feeds load in the background, so openFeed polls, idling the main looper every
 * 20 ms, until the progress view is gone, and fails after five seconds. Tests cover the feed list,
 * loaded articles, an unreachable feed, the article view and its browser link, and keeping
 * articles across activity recreation.
 */
package com.Dranetra.Donbass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.Dranetra.Donbass.RadioActivity;
import com.Dranetra.Donbass.Singletons;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.FeedItem;
import com.Dranetra.Donbass.data.FeedList;
import com.Dranetra.Donbass.data.RssItem;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private RssServer server;
    private ActivityController<RadioActivity> controller;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        server = new RssServer("First article", "Second article");
        // Set before the activity is built so the news tab reads the local address.
        FeedList.getInstance().feedList.get(0).rssUrl = server.url;
        controller = Robolectric.buildActivity(RadioActivity.class).setup();
        controller.get().findViewById(R.id.tabNews).performClick();
        idle();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView listView() {
        return controller.get().findViewById(R.id.listView);
    }

    /**
     * done is a one-element array so the check lambda can set it. The loop stops once it is true
     * or after 5,000,000,000 ns (five seconds), and the final assert fails on a timeout.
     */
    private void waitFor(boolean[] done, Runnable check) throws InterruptedException {
        for (long end = System.nanoTime() + 5_000_000_000L; !done[0] && System.nanoTime() < end; ) {
            Thread.sleep(20);
            idle();
            check.run();
        }
        assertTrue(done[0]);
    }

    private void openFeed(int position) throws InterruptedException {
        listView().performItemClick(null, position, position);
        idle();
        final boolean[] done = {false};
        waitFor(done, () -> done[0] = controller.get().findViewById(R.id.progress).getVisibility() == View.GONE);
    }

    private String title(int position) {
        return ((RssItem) listView().getAdapter().getItem(position)).title;
    }

    @Test
    public void newsTabListsTheFeeds() {
        ListView list = listView();
        assertEquals(FeedList.getInstance().feedList.size(), list.getAdapter().getCount());
        FeedItem feed = (FeedItem) list.getAdapter().getItem(1);
        // getChildAt works here because setup has already laid out the list rows.
        assertEquals(feed.name, ((android.widget.TextView) list.getChildAt(1).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.ivLogo).getVisibility());
    }

    @Test
    public void feedLoadsItsArticlesInTheBackground() throws Exception {
        openFeed(0);
        assertEquals(2, listView().getAdapter().getCount());
        assertEquals("First article", title(0));
        assertEquals("Second article", title(1));
    }

    @Test
    public void unreachableFeedShowsAnError() throws Exception {
        int port;
        // Binding to port 0 and closing at once yields a local port number with no listener behind
        // it.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        FeedList.getInstance().feedList.get(1).rssUrl = "http://127.0.0.1:" + port + "/rss.xml";
        openFeed(1);
        assertEquals(controller.get().getString(R.string.get_feed_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, listView().getAdapter().getCount());
    }

    @Test
    public void articleShowsItsContentAndOpensInTheBrowser() throws Exception {
        openFeed(0);
        listView().performItemClick(null, 1, 1);
        idle();
        RadioActivity activity = controller.get();
        assertEquals("Second article", activity.getSupportActionBar().getTitle().toString());
        WebView webView = activity.findViewById(R.id.webview);
        // The feed's description is HTML-escaped, so the unescaped paragraph must appear in the
        // loaded page data.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<p>Text of Second article</p>"));

        shadowOf(activity).clickMenuItem(R.id.item_open_in_browser);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // RssServer gives item i the link url + "?a=" + i, so the second article opens "?a=1".
        assertEquals(server.url + "?a=1", intent.getDataString());
    }

    @Test
    public void articleListSurvivesRecreation() throws Exception {
        openFeed(0);
        // With the server gone, the articles seen after recreation cannot come from a new
        // download.
        server.close();
        controller.recreate();
        idle();
        assertEquals(2, listView().getAdapter().getCount());
        assertEquals("Second article", title(1));
    }
}
