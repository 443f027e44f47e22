/*
 * Shows the shared feed list in a ListView and opens a feed's own screen when a row is tapped. The
 * base class gets the layout from getLayoutResource and then calls initFragment, which shows the
 * toolbar, tabs and controls, wraps FeedList's list in a FeedAdapter and reports the screen to
 * Firebase Analytics. Row taps reach onFeedClick through the view binding, which takes the adapter
 * item at that position and pushes a FeedListFragment for it.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.Dranetra.Donbass.adapters.FeedAdapter;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.FeedItem;
import com.Dranetra.Donbass.data.FeedList;
import com.Dranetra.base.ui.fragments.BaseFragment;
import com.google.firebase.analytics.FirebaseAnalytics;

public class NewsListFragment extends BaseFragment {
    @BindView(R.id.listView)ListView listView;
    FeedList feedList;
    FeedAdapter feedAdapter;

    public static Fragment getInstance(){
        return new NewsListFragment();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_news;
    }

    @Override
    protected void initFragment(Bundle state) {
        showControls();
        showToolbar();
        showTabs();
        setTitle(R.string.app_name);
        feedList = FeedList.getInstance();
        feedAdapter = new FeedAdapter(getActivity(), feedList.feedList);
        listView.setAdapter(feedAdapter);
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        // Passing null as the class override leaves Analytics to record the activity's own class
        // name for this screen.
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "News", null /* class override */);
    }

    @Override
    protected void saveState(Bundle state) {

    }

    @Override
    protected void restoreState(Bundle state) {

    }

    @Override
    protected void releaseFragment() {

    }

    @OnItemClick(R.id.listView)
    public void onFeedClick(AdapterView<?> parent, View view, int position, long id){
        showFeed(feedAdapter.getItem(position));
    }

    private void showFeed(FeedItem fi){
        showFragment(FeedListFragment.getInstance(fi), true);
    }
}
