/*
 * Drives the player control strip: playback buttons, station and track titles, a channel logo and
 * a buffer bar. A RadioHelper built in initFragment feeds radio events into radioEventsListener.
 * The listener records the reported channel in currentChannel and, only while the fragment is
 * visible, swaps the play/stop buttons, logo and titles, using updateSongName for the titles.
 * Button clicks go the other way, asking RadioHelper to play or stop a channel chosen from
 * RadioList relative to currentChannel. A preference listener registered in initFragment and
 * removed in releaseFragment keeps the buffer bar's visibility in step with its setting.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.Dranetra.Donbass.Prefs;
import com.Dranetra.Donbass.RadioActivity;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.RadioChannel;
import com.Dranetra.Donbass.data.RadioList;
import com.Dranetra.Donbass.service.RadioEventsListener;
import com.Dranetra.Donbass.service.RadioHelper;
import com.Dranetra.Donbass.ui.events.EventShowHelp;
import com.Dranetra.base.ui.fragments.BaseFragment;
import com.Dranetra.utils.AppUtils;
import com.Dranetra.utils.ImageViewUtils;
import com.Dranetra.utils.TooltipUtils;
import com.Dranetra.utils.ViewUtils;

import it.sephiroth.android.library.tooltip.Tooltip;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ControlsFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener{
    /**
     * Channel named by the most recent radio callback; while it is still null, Play calls the
     * argument-free playStream and next/prev/random pass null to RadioList.
     */
    private RadioChannel currentChannel;
    /**
     * Created and registered in initFragment and unregistered in releaseFragment, so those two
     * calls must stay paired.
     */
    private RadioHelper radioHelper;

    /**
     * Count of EQ taps each made within 500 ms of the previous one; checkClicks resets it to 0
     * after a slower tap.
     */
    private int eqClicks = 0;
    private long eqClicksTime = 0;

    @BindView(R.id.btnPlay)
    ImageButton btnPlay;
    @BindView(R.id.btnStop)
    ImageButton btnStop;
    @BindView(R.id.btnNext)
    ImageButton btnNext;
    @BindView(R.id.btnPrev)
    ImageButton btnPrev;
    @BindView(R.id.btnRandom)
    ImageButton btnRandom;
    @BindView(R.id.btnEQ)
    ImageButton btnEQ;

    @BindView(R.id.tvTrackTitle)
    TextView tvTrackTitle;
    @BindView(R.id.tvStationTitle)
    TextView tvStationTitle;

    @BindView(R.id.ivFAB)
    ImageView ivFAB;
    @BindView(R.id.textsView)
    View textsView;

    @BindView(R.id.pbBuffer)
    ProgressBar pbBuffer;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_controls;
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        radioHelper = new RadioHelper(getActivity(), radioEventsListener);
        radioHelper.register(true);
        bindUI();

        // The fragment itself is the preference listener; onSharedPreferenceChanged reacts only to
        // pref_show_buffer_bar.
        Prefs.getPrefs(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    private void bindUI() {
        // All six control icons are tinted with the accent colour once, at bind time.
        coloriseButtons(getResources().getColor(R.color.colorAccent));

        updateBufferBarStatus();
        tvTrackTitle.setSelected(true);
        // Tooltips show without delay on first bind; onMessageEvent repeats them with a delay.
        showToolTips(false);
    }

    /**
     * A missing pref_show_buffer_bar counts as false, so the bar starts hidden; GONE rather than
     * INVISIBLE also frees its layout space.
     */
    private void updateBufferBarStatus() {
        if(Prefs.getPrefs(getActivity()).getBoolean("pref_show_buffer_bar", false))
            pbBuffer.setVisibility(View.VISIBLE);
        else
            pbBuffer.setVisibility(View.GONE);
    }
    /**
     * Each callback that carries a channel id first refreshes currentChannel from RadioList, then
     * changes views only if the fragment is visible, so events received while hidden still keep
     * Play, Next and Prev aimed at the right channel.
     */
    RadioEventsListener radioEventsListener = new RadioEventsListener() {
        @Override
        public void onStartConnecting(int channelId, String channelName) {
            currentChannel = RadioList.getInstance().getChannel(channelId);

            if(isVisible()) {
                // The channel name fills the station title and the connecting message temporarily
                // replaces the track title.
                updateSongName(currentChannel.name, getString(R.string.connecting_to_stream));
                // Stop is offered already while connecting, the same button state as during
                // playback.
                btnPlay.setVisibility(View.GONE);
                btnStop.setVisibility(View.VISIBLE);

                ImageViewUtils.updateImageView(ivFAB, AppUtils.getChannelLogo(currentChannel), currentChannel.id, false);
            }
        }

        @Override
        public void onStartPlayback(int channelId, int streamHandle, String radioTitle) {
            currentChannel = RadioList.getInstance().getChannel(channelId);


            if (isVisible()) {
                btnPlay.setVisibility(View.GONE);
                btnStop.setVisibility(View.VISIBLE);

                // The final flag is true here and in the playing branch of onLastStatus, false
                // when connecting or stopped.
                ImageViewUtils.updateImageView(ivFAB, AppUtils.getChannelLogo(currentChannel), currentChannel.id, true);
            }
        }

        @Override
        public void onStopPlayback(int channelId, String radioTitle, boolean isPlaybackError) {
            currentChannel = RadioList.getInstance().getChannel(channelId);

            if(isVisible()) {
                btnPlay.setVisibility(View.VISIBLE);
                btnStop.setVisibility(View.GONE);
                // The empty song name falls back to the default song text.
                updateSongName(radioTitle, "");

                ImageViewUtils.updateImageView(ivFAB, AppUtils.getChannelLogo(currentChannel), currentChannel.id, false);
            }
        }

        @Override
        public void onSongInfo(int channelId, String radioTitle,  String songName) {
            // No visibility check here because updateSongName returns early itself when the
            // fragment is hidden.
            updateSongName(radioTitle, songName);
        }

        @Override
        public void onBuffering(int percents) {
            // A null channel name leaves the station title untouched; with percents = 40 the track
            // title becomes the buffering text followed by " 40%".
            updateSongName(null, getString(R.string.buffering) + " " + percents + "%");
        }

        @Override
        public void onBufferStatus(int percents) {
            // Progress is written to the bar directly, so the visibility check has to be made
            // here.
            if(isVisible())
                pbBuffer.setProgress(percents);
        }

        @Override
        public void onLastStatus(boolean isPlaying, int channelId, int streamHandle, String radioTitle, String songName) {
            // Restores the whole UI from a status snapshot, choosing button and logo state from
            // isPlaying alone; the station title comes from the channel's own name, not
            // radioTitle.
            currentChannel = RadioList.getInstance().getChannel(channelId);

            if(isVisible()) {
                updateSongName(currentChannel.name, songName);

                if(isPlaying) {
                    btnPlay.setVisibility(View.GONE);
                    btnStop.setVisibility(View.VISIBLE);
                    ImageViewUtils.updateImageView(ivFAB, AppUtils.getChannelLogo(currentChannel), currentChannel.id, true);
                }
                else {
                    btnPlay.setVisibility(View.VISIBLE);
                    btnStop.setVisibility(View.GONE);
                    ImageViewUtils.updateImageView(ivFAB, AppUtils.getChannelLogo(currentChannel), currentChannel.id, false);
                }
            }
        }
    };


    /**
     * A null or empty channelName keeps the current station title. The track title is compared
     * case-insensitively, so "Song" after "SONG" changes nothing; a null or empty songName shows
     * the default song text instead.
     */
    private void updateSongName(String channelName, String songName) {
        if(!isVisible())
            return;

        if(!TextUtils.isEmpty(channelName))
            tvStationTitle.setText(channelName);

        // Skip if the track title is unchanged
        if(tvTrackTitle.getText().toString().equalsIgnoreCase(songName))
            return;

        if(!TextUtils.isEmpty(songName))
            tvTrackTitle.setText(songName);
        else
            tvTrackTitle.setText(getString(R.string.default_song));
    }

    private void playAndScrollStation(RadioChannel channel) {
        if(channel != null) {
            playChannel(channel);
        }
    }

    /**
     * With a channel, starts it by id and name; with null, falls back to the argument-free
     * playStream.
     */
    private void playChannel(RadioChannel channel) {
        if(channel != null)
            RadioHelper.playStream(getActivity(), channel.id, 1, channel.name);
        else
            RadioHelper.playStream(getActivity());
    }

    @OnClick(R.id.btnPlay)
    public void btnPlayClick(View v) {
        // Play does not swap the buttons itself; they change when onStartConnecting or
        // onStartPlayback arrives.
        playChannel(currentChannel);
    }

    @OnClick(R.id.btnStop)
    public void btnStopClick(View v) {
        // Likewise the buttons return to Play only when onStopPlayback reports back.
        RadioHelper.stopPlayback(getActivity(), false);
    }

    @OnClick(R.id.btnNext)
    public void btnNextClick(View v) {
        // Next, Prev and Random all ask RadioList for a channel relative to currentChannel and do
        // nothing when it returns null.
        RadioChannel channel = RadioList.getInstance().getNextChannel(currentChannel);
        if(channel != null)
            playAndScrollStation(channel);
    }

    @OnClick(R.id.btnPrev)
    public void btnPrevClick(View v) {
        RadioChannel channel = RadioList.getInstance().getPrevChannel(currentChannel);
        if(channel != null)
            playAndScrollStation(channel);
    }

    @OnClick(R.id.btnEQ)
    public void btnEQClick(View v) {
        // Tap counting runs on every EQ click, whether it opens or closes the panel.
        checkClicks();

        // The EQ button toggles: it opens EQSettingsFragment when that is not visible and
        // navigates back otherwise; an ad can appear only on opening.
        if(!isFragmentVisible(EQSettingsFragment.class)) {
            showFragment(EQSettingsFragment.getInstance(), true);
            showAds();
        }
        else
            navigateUp();
    }

    @OnClick(R.id.textsView)
    public void onTextsClick() {
        // The size check keeps getLastHistoryItem from being called on an empty history.
        if(RadioList.getInstance().getHistory().size() > 0)
            HistoryFragment.showHistoryItemMenu(getActivity(), RadioList.getInstance().getLastHistoryItem());
    }

    @OnClick(R.id.btnRandom)
    public void onBtnRandomClick(View v) {
        RadioChannel channel = RadioList.getInstance().getRandomChannel(currentChannel);
        if(channel != null)
            playAndScrollStation(channel);
    }

    @OnClick(R.id.ivFAB)
    public void onFabClick() {
        // Unlike EQ, the logo never toggles back; each tap shows DockModeFragment and may show an
        // ad.
        showFragment(DockModeFragment.getInstance(), true);
        showAds();
    }

    private void showAds() {
        // An ad is shown only if one has finished loading; after showing it, a fresh one is
        // requested for the next opening.
        if(getBaseActivity().getInterstitialAd().isLoaded()) {
            getBaseActivity().getInterstitialAd().show();
            getBaseActivity().requestNewInterstitial();
        }
    }

    /**
     * A tap within 500 ms of the last increments eqClicks, a slower one resets it to 0. The first
     * tap after a pause gives 0, so the 11th tap of an unbroken fast run reaches 10, stores
     * donate_ad = true and shows the toast. The equality test fires once per run: a 12th fast tap
     * makes 11 and does nothing.
     */
    private void checkClicks() {
        if(System.currentTimeMillis() - eqClicksTime < 500)
            eqClicks++;
        else
            eqClicks = 0;

        // The timestamp updates on every tap, so the 500 ms gap is measured between neighbouring
        // taps, not from the first.
        eqClicksTime = System.currentTimeMillis();
        if(eqClicks == 10) {
            Prefs.getPrefs(getActivity()).edit().putBoolean("donate_ad", true).apply();
            Toast.makeText(getActivity(), "Now restart app", Toast.LENGTH_SHORT).show();
        }
    }

    private void coloriseButtons(int color) {
        btnStop.setImageDrawable(ViewUtils.colorizeDrawable(getResources().getDrawable(R.drawable.ic_stop), color));
        btnPlay.setImageDrawable(ViewUtils.colorizeDrawable(getResources().getDrawable(R.drawable.ic_play_arrow), color));
        btnPrev.setImageDrawable(ViewUtils.colorizeDrawable(getResources().getDrawable(R.drawable.ic_skip_previous), color));
        btnNext.setImageDrawable(ViewUtils.colorizeDrawable(getResources().getDrawable(R.drawable.ic_skip_next), color));

        btnRandom.setImageDrawable(ViewUtils.colorizeDrawable(getResources().getDrawable(R.drawable.ic_shuffle), color));
        btnEQ.setImageDrawable(ViewUtils.colorizeDrawable(getResources().getDrawable(R.drawable.ic_action_av_equalizer), color));
    }

    /**
     * Nothing is saved; after recreation currentChannel is set again only by radio callbacks.
     */
    @Override
    protected void saveState(Bundle outState) {

    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    protected void releaseFragment() {
        // Mirrors initFragment by removing both the radio listener and the preference listener.
        radioHelper.unregister();

        Prefs.getPrefs(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * The cast requires the host activity to be RadioActivity, otherwise it throws
     * ClassCastException.
     */
    private RadioActivity getBaseActivity() {
        return (RadioActivity) getActivity();
    }

    /**
     * Each of the three tooltips is passed its own id, 100 to 102.
     */
    private void showToolTips(boolean delay) {
        TooltipUtils.showTooltip(getActivity(), 100, ivFAB, getString(R.string.tooltip_dock), Tooltip.Gravity.TOP, delay);
        TooltipUtils.showTooltip(getActivity(), 101, btnEQ, getString(R.string.tooltip_eq), Tooltip.Gravity.TOP, delay);
        TooltipUtils.showTooltip(getActivity(), 102, btnRandom, getString(R.string.tooltip_random), Tooltip.Gravity.TOP, delay);
    }

    /**
     * Delivered on the main thread, where the tooltip views must be touched; ignored while the
     * fragment is not visible.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventShowHelp event) {
        if(!isVisible())
            return;

        showToolTips(true);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the buffer-bar key is acted on, matched case-insensitively; other preference
        // changes are ignored.
        if(key.equalsIgnoreCase("pref_show_buffer_bar"))
            updateBufferBarStatus();
    }
}
