/*
 * Shows the entries of one RSS feed in a list and opens a detail screen for a tapped entry.
 * getInstance stores the feed URL and title as arguments, and initFragment reads them back, sets
 * up the adapter over feedList and starts a download if the list is empty. getFeed parses the feed
 * on a new thread and hands the result or failure to the handler, which fills feedList and
 * refreshes the adapter. saveState and restoreState carry feedList across recreation, so a
 * restored list is shown without downloading it again.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.Dranetra.Donbass.adapters.NewsAdapter;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.FeedItem;
import com.Dranetra.Donbass.data.RssItem;
import com.Dranetra.base.ui.fragments.BaseFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.rometools.rome.feed.synd.SyndEntry;
import com.rometools.rome.feed.synd.SyndFeed;
import com.rometools.rome.io.SyndFeedInput;
import com.rometools.rome.io.XmlReader;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FeedListFragment extends BaseFragment {
	private static final String STATE_TITLE = "outstate:name";
	private static final String STATE_FEED_LINK = "outstate:feedLink";
	private static final String STATE_FEED_LIST = "outstate:feedList";
	@BindView(R.id.listView)
	ListView listView;
	@BindView(R.id.progress)
	View progress;
	NewsAdapter newsAdapter;
	/**
	 * Created when the fragment is constructed, so posted work runs on that thread's looper rather
	 * than on the download thread.
	 */
	Handler handler = new Handler();
	/**
	 * Shared by the adapter, the download callbacks and state saving; the adapter shows whatever
	 * this list holds after notifyDataSetChanged.
	 */
	ArrayList<RssItem> feedList = new ArrayList<>();

	public FeedListFragment() {
	}

	/**
	 * The URL and title travel as arguments and are read back in initFragment under the same keys.
	 */
	public static Fragment getInstance(FeedItem feedItem) {
		Fragment fragment = new FeedListFragment();
		Bundle args = new Bundle();
		args.putString(STATE_FEED_LINK, feedItem.rssUrl);
		args.putString(STATE_TITLE, feedItem.name);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Both posted callbacks check isAdded and isVisible because the download can finish after the
	 * fragment has left the screen, when its views and activity may be gone.
	 */
	private void postError() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded() && isVisible()) {
					progress.setVisibility(View.GONE);
					Toast.makeText(getActivity(), R.string.get_feed_error, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void postUpdate(final List<SyndEntry> items) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isAdded() && isVisible()) {
					// Cleared first so a second load replaces the list instead of appending
					// duplicates.
					feedList.clear();
					for (SyndEntry entry : items) {
						feedList.add(new RssItem(entry));
					}
					newsAdapter.notifyDataSetChanged();
					progress.setVisibility(View.GONE);
				}
			}
		});
	}

	private void showFeedDetails(RssItem article) {
		showFragment(FeedViewFragment.getInstance(article), true);
	}

	/**
	 * The progress indicator is shown on the calling thread before the worker starts, and is
	 * hidden again by whichever of postUpdate or postError runs.
	 */
	protected void getFeed(final String url, final String keyword) {
		progress.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The reader is closed automatically whether parsing succeeds or not. Any
				// exception, such as a malformed URL, a network failure or unparseable XML, ends
				// in postError.
				try (XmlReader reader = new XmlReader(new URL(url))) {
					SyndFeed feed = new SyndFeedInput().build(reader);
					postUpdate(feed.getEntries());
				} catch (Exception e) {
					e.printStackTrace();
					postError();
				}
			}
		}).start();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_rss_feed;
	}

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		showToolbar();
		hideTabs();
		showControls();
		setTitle(getArguments().getString(STATE_TITLE));
		newsAdapter = new NewsAdapter(getActivity(), feedList);
		listView.setAdapter(newsAdapter);
		// A list that already holds entries, for example one restored from saved state, is shown
		// as is without a new download.
		if (feedList.isEmpty()) {
			getFeed(getArguments().getString(STATE_FEED_LINK), "UTF-8");
		}
		// Obtain the FirebaseAnalytics instance.
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		mFirebaseAnalytics.setCurrentScreen(getActivity(), "Feed list", null);
	}

	@Override
	protected void releaseFragment() {

	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		// Adds to the existing list rather than replacing it, then tells the adapter to redraw.
		feedList.addAll(savedInstanceState.<RssItem>getParcelableArrayList(STATE_FEED_LIST));
		newsAdapter.notifyDataSetChanged();
	}

	@Override
	protected void saveState(Bundle outState) {
		// Stores the list as parcelables, which works because feedList is an ArrayList of RssItem.
		outState.putParcelableArrayList(STATE_FEED_LIST, feedList);
	}

	@OnItemClick(R.id.listView)
	public void onFeedClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's position indexes the adapter, which is backed by feedList.
		showFeedDetails(newsAdapter.getItem(position));
	}
}
