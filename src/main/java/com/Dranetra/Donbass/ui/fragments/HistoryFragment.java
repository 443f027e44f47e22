/*
 * Shows the history of played songs and offers actions on a tapped entry: web search, YouTube
 * search, copying or sharing the "artist - track" title. initFragment attaches the adapter and
 * registers a RadioHelper with radioEventsListener, and releaseFragment unregisters it; these two
 * calls must stay paired. The only radio event handled is new song info, which redraws the list.
 * The clear action empties the history held by the RadioList singleton and redraws the list. A
 * help event shows a tooltip over the list while the fragment is visible.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.Dranetra.Donbass.Dependence;
import com.Dranetra.Donbass.adapters.HistoryAdapter;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.HistoryItem;
import com.Dranetra.Donbass.data.RadioList;
import com.Dranetra.Donbass.service.RadioEventsListener;
import com.Dranetra.Donbass.service.RadioHelper;
import com.Dranetra.Donbass.ui.events.EventShowHelp;
import com.Dranetra.base.ui.fragments.BaseFragmentWithMenu;
import com.Dranetra.utils.AppUtils;
import com.Dranetra.utils.TooltipUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import it.sephiroth.android.library.tooltip.Tooltip;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class HistoryFragment extends BaseFragmentWithMenu {
	@BindView(R.id.listView)
	StickyListHeadersListView listView;
	HistoryAdapter historyAdapter;
	private RadioHelper radioHelper;

	public HistoryFragment() {
	}

	public static Fragment getInstance() {
		return new HistoryFragment();
	}

	/**
	 * Fills the placeholders of the share text template with the song title and the app link
	 * before opening the share dialog.
	 */
	private static void shareSong(Context context, String song) {
		String message = context.getString(R.string.share_song_text);
		// literal replacement, song titles may contain '$' or '\'
		message = message.replace("@song@", song);
		message = message.replaceAll("@link@", Dependence.APP_FULL_URL);
		AppUtils.shareDialog(context, message);
	}

	/**
	 * Static so it can be used with any Context; a null item does nothing.
	 */
	public static void showHistoryItemMenu(final Context context, HistoryItem item) {
		if (item == null) {
			return;
		}
		// For artist "A" and track "B" the title is "A - B", and every menu action works on this
		// string.
		final String title = item.artist + " - " + item.track;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.what);
		builder.setItems(R.array.song_menu, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The indices follow the order of the R.array.song_menu entries; any other value
				// does nothing.
				switch (which) {
					case 0:
						webSearchSong(context, title);
						break;
					case 1:
						youtubeSearch(context, title);
						break;
					case 2:
						AppUtils.copyToClipboard(context, title);
						break;
					case 3:
						shareSong(context, title);
						break;
				}
			}
		});
		builder.create().show();
	}

	private void showToolTips(boolean withDelay) {
		TooltipUtils.showTooltip(getActivity(), 400, listView, getString(R.string.tooltip_history), Tooltip.Gravity.CENTER, withDelay);
	}

	/**
	 * If no app handles a web search, the exception is caught and a toast reports the error
	 * instead of crashing.
	 */
	private static void webSearchSong(Context context, String query) {
		Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
		intent.putExtra(SearchManager.QUERY, query);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.search_error, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Targets the YouTube app directly; if starting it throws, the search falls back to a browser
	 * URL.
	 */
	private static void youtubeSearch(Context context, String query) {
		Intent intent = new Intent(Intent.ACTION_SEARCH);
		intent.setPackage("com.google.android.youtube");
		intent.putExtra(SearchManager.QUERY, query);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// Uri.encode escapes the query, so "A - B" becomes "A%20-%20B".
			String youtubeQueryURL = "http://www.youtube.com/results?lclk=video&search_query=" + Uri.encode(query);
			AppUtils.openURL(context, youtubeQueryURL);
		}
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_history;
	}

	@Override
	protected int getMenuResource() {
		return R.menu.history_menu;
	}

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		showControls();
		showToolbar();
		showTabs();
		setTitle(R.string.app_name);
		historyAdapter = new HistoryAdapter(getActivity());
		listView.setAdapter(historyAdapter);
		// The listener field is set at construction, so it already exists when passed here. The
		// registration is undone in releaseFragment.
		radioHelper = new RadioHelper(getActivity(), radioEventsListener);
		radioHelper.register(false);
		listView.setOnItemClickListener(onHistoryItemClick);
		// Obtain the FirebaseAnalytics instance.
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		mFirebaseAnalytics.setCurrentScreen(getActivity(), "History", null);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(EventShowHelp event) {
		if (isVisible()) {
			showToolTips(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_clear) {
			// The history lives in the RadioList singleton, so clearing it affects every holder of
			// that instance; the adapter is then told to redraw.
			RadioList.getInstance().clearHistory();
			historyAdapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	@Override
	protected void releaseFragment() {
		radioHelper.unregister();
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
	}

	@Override
	protected void saveState(Bundle outState) {
	}

	@Override
	protected void setupOptionsMenu(Menu menu) {
	}

	/**
	 * Field initializers run during construction, so this listener and radioEventsListener are
	 * non-null before initFragment uses them.
	 */
	private AdapterView.OnItemClickListener onHistoryItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showHistoryItemMenu(getActivity(), historyAdapter.getItem(position));
		}
	};
	RadioEventsListener radioEventsListener = new RadioEventsListener() {
		@Override
		public void onBufferStatus(int percent) {

		}

		@Override
		public void onBuffering(int percent) {

		}

		@Override
		public void onLastStatus(boolean playback, int channelId, int streamHandle, String radioTitle, String songInfo) {

		}

		// New song info is the only event that changes what the list shows, so it is the only one
		// that refreshes the adapter; the other events are ignored.
		@Override
		public void onSongInfo(int channelId, String radioTitle, String songInfo) {
			historyAdapter.notifyDataSetChanged();
		}

		@Override
		public void onStartConnecting(int channelId, String radioTitle) {

		}

		@Override
		public void onStartPlayback(int channelId, int streamHandle, String radioTitle) {

		}

		@Override
		public void onStopPlayback(int channelId, String radioTitle, boolean isPlaybackError) {

		}
	};
}
