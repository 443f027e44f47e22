/*
 * Sets up the main screen: it binds the toolbar, the three tab labels and the controls container,
 * and on a fresh start it adds the player controls once and opens the first tab. A click on a tab
 * goes to selectTab, which recolours the labels and swaps the content fragment. The station tab
 * opens the channel saved under RadioService.FIELD_CHANNEL_ID, or the first channel of RadioList
 * when none is saved. The public show and hide methods let other code toggle the tabs, the
 * controls and the toolbar. The interstitial ad is created here, and requestNewInterstitial loads
 * the next one.
 */
package com.Dranetra.Donbass;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.RadioList;
import com.Dranetra.Donbass.service.RadioService;
import com.Dranetra.Donbass.ui.events.EventShowHelp;
import com.Dranetra.Donbass.ui.fragments.ControlsFragment;
import com.Dranetra.Donbass.ui.fragments.HistoryFragment;
import com.Dranetra.Donbass.ui.fragments.NewsListFragment;
import com.Dranetra.Donbass.ui.fragments.PrefsFragment;
import com.Dranetra.Donbass.ui.fragments.StationViewFragment;
import com.Dranetra.base.ui.activities.BaseActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import org.greenrobot.eventbus.EventBus;

/**
 * Main screen: toolbar, the Station / History / News tabs over the fragment container, and the
 * player controls below.
 */
public class RadioActivity extends BaseActivity {
    private Toolbar toolbar;
    private View tabs;
    private View controlsContainer;
    private TextView[] tabViews;
    private InterstitialAd interstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tabs = findViewById(R.id.tabs);
        controlsContainer = findViewById(R.id.controlsContainer);
        // The array index is the tab number that selectTab receives: 0 is station, 1 is history
        // and 2 is news. This order must match the branches in selectTab.
        tabViews = new TextView[]{findViewById(R.id.tabStation), findViewById(R.id.tabHistory), findViewById(R.id.tabNews)};
        for (int i = 0; i < tabViews.length; i++) {
            // The index is copied into a final local so each listener keeps its own tab number
            // instead of the loop variable.
            final int tab = i;
            tabViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tab);
                }
            });
        }

        // The ad object is always created, but requestNewInterstitial loads an ad only when its
        // conditions hold, so the ad may stay unloaded.
        interstitialAd = new InterstitialAd(this);
        requestNewInterstitial();

        // On recreation the fragment manager restores the fragments itself, so adding them again
        // here would add a second copy.
        if (savedInstanceState == null) {
            showFragment(new ControlsFragment(), false, R.id.controlsContainer);
            selectTab(0);
        }
    }

    /**
     * Any index other than 1 or 2 falls to the station tab. For example, tab 2 marks only the news
     * label as selected, in the accent colour, and shows NewsListFragment.
     */
    private void selectTab(int tab) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(i == tab);
            tabViews[i].setTextColor(getResources().getColor(i == tab ? R.color.colorAccent : R.color.text_secondary));
        }
        Fragment fragment;
        if (tab == 1) {
            fragment = HistoryFragment.getInstance();
        } else if (tab == 2) {
            fragment = NewsListFragment.getInstance();
        } else {
            // A value of -1 means no channel is saved, as on a first launch, and the station tab
            // then opens the first channel in RadioList.
            int channelId = Prefs.getPrefs(this).getInt(RadioService.FIELD_CHANNEL_ID, -1);
            if (channelId == -1)
                channelId = RadioList.getInstance().getFirstChannel().id;
            fragment = StationViewFragment.getInstance(channelId);
        }
        showFragment(fragment, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.radio_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Settings is shown with the flag set, unlike the tab fragments. onBackStackChanged
            // restores the title and tabs once no back step remains.
            showFragment(PrefsFragment.getInstance(), true);
            return true;
        }
        if (item.getItemId() == R.id.action_help) {
            EventBus.getDefault().post(new EventShowHelp());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackStackChanged() {
        super.onBackStackChanged();
        // When no back step is left, the title goes back to the app name and the tabs are shown
        // again, undoing what a pushed screen may have hidden.
        if (!haveBackStep()) {
            getSupportActionBar().setTitle(R.string.app_name);
            showTabs();
        }
    }

    public void hideTabs() {
        tabs.setVisibility(View.GONE);
    }

    public void showTabs() {
        tabs.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
        controlsContainer.setVisibility(View.GONE);
    }

    public void showControls() {
        controlsContainer.setVisibility(View.VISIBLE);
    }

    public void hideToolbar() {
        getSupportActionBar().hide();
    }

    public void showToolbar() {
        getSupportActionBar().show();
    }

    public InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    public void requestNewInterstitial() {
        // An ad is loaded only when ads are enabled for the app and the donate flag is not set in
        // the preferences.
        if (AppSetup.get().enableAds && !Prefs.getPrefs(this).getBoolean(Prefs.DONATE_ID_AD, false))
            interstitialAd.loadAd(new AdRequest.Builder().build());
    }
}
