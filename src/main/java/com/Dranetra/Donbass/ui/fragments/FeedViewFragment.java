/*
 * Shows one feed article's HTML content in a WebView, with a menu action that opens the article's
 * link in a browser. getInstance packs the link, title and content into arguments, and
 * initFragment reads the title and content back to set up the page. The article is rendered from
 * the stored HTML string, not fetched from its link. No state is saved because everything needed
 * comes from the arguments.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.RssItem;
import com.Dranetra.base.ui.fragments.BaseFragmentWithMenu;
import com.Dranetra.utils.AppUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FeedViewFragment extends BaseFragmentWithMenu {
	private static final String STATE_TITLE = "outstate:name";
	private static final String STATE_FULL_LINK = "outstate:fullLink";
	private static final String STATE_CONTENT = "outstate:content";
	@BindView(R.id.webview)
	WebView webview;

	public FeedViewFragment() {
	}

	/**
	 * The content is carried in the arguments, so the view screen can render without a network
	 * request.
	 */
	public static Fragment getInstance(RssItem article) {
		Fragment fragment = new FeedViewFragment();
		Bundle args = new Bundle();
		args.putString(STATE_FULL_LINK, article.link);
		args.putString(STATE_TITLE, article.title);
		args.putString(STATE_CONTENT, article.content);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(String html) {
		// Wraps the article in a page whose styles scale images down to the view width and set a
		// light text colour and link colours. The light text is meant to sit on the transparent
		// background set below.
		String htmlstyle = "<html><head>"
			               + "<style type=\"text/css\">img{max-width: 100%; width:auto; height: auto;}"
			               + " body{color: #dddddd;}"
			               + " a:link {color: #33b5e5;}"
			               + "a:visited {color: #E04E8D;}"
			               + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
			               + "</style></head><body>";
		// With a null base URL, the page has no origin to resolve relative links against. If the
		// content argument is missing, string concatenation inserts the text "null" into the body.
		webview.loadDataWithBaseURL(null, htmlstyle + html + "</body></html>", "text/html; charset=UTF-8", "utf-8", null);
		webview.setBackgroundColor(Color.TRANSPARENT);
		// TEXT_AUTOSIZING exists only from KitKat on, so older devices fall back to NORMAL layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
		} else {
			webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		}
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setUseWideViewPort(false);
		webview.getSettings().setJavaScriptEnabled(true);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_rss_view;
	}

	@Override
	protected int getMenuResource() {
		return R.menu.rss_view_menu;
	}

	@Override
	protected void initFragment(Bundle savedInstanceState) {
		showToolbar();
		hideTabs();
		showControls();
		setTitle(getArguments().getString(STATE_TITLE));
		initWebView(getArguments().getString(STATE_CONTENT));
		// Obtain the FirebaseAnalytics instance.
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
		mFirebaseAnalytics.setCurrentScreen(getActivity(), "Feed view", null);
	}

	@Override
	protected void releaseFragment() {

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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false for any other item, so the menu event is left for other handlers.
		if (item.getItemId() == R.id.item_open_in_browser) {
			//open link
			AppUtils.openURL(getActivity(), getArguments().getString(STATE_FULL_LINK));
			return true;
		}
		return false;
	}
}
