/*
 * Shows a full-screen docked player with a horizontal carousel of stations, where centring or
 * tapping an item starts that station through RadioHelper. Playback events from the service arrive
 * on radioEventsListener, registered in initFragment. It updates the shared fields currentChannel
 * and channelHandle, and, while the fragment is visible, the play/stop buttons, the texts, the
 * spectrum and the channel artwork. Song titles longer than ten characters start a worker thread
 * that scrapes image search results. The first URL is handed to Universal Image Loader, and the
 * loaded bitmap recolours the controls through Palette and swaps a blurred copy into the
 * background ViewSwitcher. releaseFragment undoes the window flags and restores the toolbar and
 * controls hidden in bindUI.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.Dranetra.Donbass.Prefs;
import com.Dranetra.Donbass.adapters.StationsDockAdapter;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.RadioChannel;
import com.Dranetra.Donbass.data.RadioList;
import com.Dranetra.Donbass.service.RadioEventsListener;
import com.Dranetra.Donbass.service.RadioHelper;
import com.Dranetra.Donbass.ui.events.EventShowHelp;
import com.Dranetra.Donbass.views.SpectrumView;
import com.Dranetra.base.ui.fragments.BaseFragment;
import com.Dranetra.utils.LogHelper;
import com.Dranetra.utils.AppUtils;
import com.Dranetra.utils.FileUtils;
import com.Dranetra.utils.ImageViewUtils;
import com.Dranetra.utils.TooltipUtils;
import com.Dranetra.utils.ViewUtils;
import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.azoft.carousellayoutmanager.DefaultChildSelectionListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Docked mode (full screen controls)
 */

public class DockModeFragment extends BaseFragment {

    /**
     * Log tag, used by getImages to log each search and every URL it extracts.
     */
    private static final String TAG = "DockModeFragment";

    /**
     * updateBackground alternates the two blurred images: it fills ivBlurredImage2 when switching
     * away from child 0 and ivBlurredImage1 otherwise.
     */
    @BindView(R.id.ivBlurredImage1)
    ImageView ivBlurredImage1;

    @BindView(R.id.ivBlurredImage2)
    ImageView ivBlurredImage2;

    @BindView(R.id.spectrumView)
    SpectrumView spectrumView;

    @BindView(R.id.rvStations)
    RecyclerView rvStations;

    @BindView(R.id.tvStationTitle)
    TextView tvStationTitle;

    @BindView(R.id.tvTrackTitle)
    TextView tvTrackTitle;

    @BindView(R.id.btnStop)
    ImageButton btnStop;

    @BindView(R.id.btnPlay)
    ImageButton btnPlay;

    @BindView(R.id.btnPrev)
    ImageButton btnPrev;

    @BindView(R.id.btnNext)
    ImageButton btnNext;

    @BindView(R.id.btnRandom)
    ImageButton btnRandom;

    @BindView(R.id.btnEQ)
    ImageButton btnEQ;

    @BindView(R.id.btnHelp)
    ImageButton btnHelp;

    @BindView(R.id.btnClose)
    ImageButton btnClose;

    @BindView(R.id.vsBackground)
    ViewSwitcher vsBackground;

    @BindView(R.id.controlsLine)
    View controlsLine;

    /**
     * Six labels, each tinted with one Palette swatch in fixed order: light vibrant, vibrant, dark
     * vibrant, light muted, muted, dark muted.
     */
    @BindViews({R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6})
    List<TextView> tvColor;

    @BindView(R.id.tooltipAnchorCenter)
    View tooltipAnchorCenter;

    /**
     * Bundle key under which channelHandle survives recreation, so the spectrum reattaches to the
     * same stream handle.
     */
    private static final String STATE_CHANNEL_HANDLE = "outstate:channelHandle";

    /**
     * Created in bindUI and read by checkScrollPosition to compare the centred item with the
     * playing channel.
     */
    private CarouselLayoutManager layoutManager;
    /**
     * Created and registered in initFragment and unregistered in releaseFragment, so events reach
     * the listener only between those two calls.
     */
    private RadioHelper radioHelper;

    /* current channel */
    private RadioChannel currentChannel;

    /* last channel id to display the images */
    private int displayChannelId = -9999;

    /* current handle */
    private int channelHandle = 0;

    /**
     * Created with the fragment, so it posts to the looper of the thread that constructed it;
     * loadSongImage uses it to leave its worker thread before touching the image loader and views.
     */
    private Handler handler = new Handler();

    /* last song name an image was searched for */
    private String lastLoadedImage = "";

    /**
     * Get new instance of {@link DockModeFragment}
     *
     * @return new instance
     */
    public static Fragment getInstance() {
        return new DockModeFragment();
    }

    @Override
    protected void saveState(Bundle outState) {
        // Only the handle is saved; currentChannel is rebuilt from the next service event.
        outState.putInt(STATE_CHANNEL_HANDLE, channelHandle);
    }

    @Override
    protected void restoreState(Bundle savedState) {
        // getInt returns 0 when the key is absent, which matches the field's initial value.
        channelHandle = savedState.getInt(STATE_CHANNEL_HANDLE);
        spectrumView.setChannel(channelHandle);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_dock_mode;
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        // radioEventsListener is a field initializer, so it already exists when the helper is
        // built here.
        radioHelper = new RadioHelper(getActivity(), radioEventsListener);
        radioHelper.register(true);
        bindUI();

        // Keeps the display awake for as long as the dock is shown; releaseFragment clears this
        // flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent status flag exists only from KitKat (API 19) on, hence the version
            // check here and in releaseFragment.
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        FirebaseAnalytics mTracker = FirebaseAnalytics.getInstance(getActivity());
        mTracker.setCurrentScreen(getActivity(), "Dock mode", null);
    }

    @Override
    protected void releaseFragment() {
        // Stopping the spectrum and unregistering come first, so no further service events update
        // views that are being torn down.
        spectrumView.stop();
        radioHelper.unregister();

        // Restores the accent tint, since updateBackground may have recoloured the buttons with a
        // Palette swatch.
        colorizeButtons(getResources().getColor(R.color.colorAccent));

        // Clears the window flags so the host activity goes back to its normal display.
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // Brings back the controls and toolbar that bindUI hid.
        showControls();
        showToolbar();
    }

    private void bindUI() {
        // Hides the surrounding app chrome so the dock fills the screen.
        hideToolbar();
        hideTabs();
        hideControls();
        colorizeButtons(getResources().getColor(R.color.colorAccent));
        // A TextView must be selected for a marquee ellipsize to scroll, so long titles can move
        // if the layout sets one.
        tvTrackTitle.setSelected(true);

        // Until a service event or restoreState supplies a handle, the spectrum is given 0.
        spectrumView.setChannel(channelHandle);

        // With force false, TooltipUtils decides whether the dock tips appear again; the help
        // button passes true.
        showToolTips(false);

        layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true);

        // enable zoom effect
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        // Caps the carousel at three visible items: the centred station and one neighbour on each
        // side.
        layoutManager.setMaxVisibleItems(3);

        rvStations.setLayoutManager(layoutManager);
        // we expect only fixed sized item for now
        rvStations.setHasFixedSize(true);
        // Both selection listeners index RadioList.getList() by adapter position, so the adapter's
        // order must match that list.
        rvStations.setAdapter(new StationsDockAdapter(getActivity()));
        // center post scroller
        rvStations.addOnScrollListener(new CenterScrollListener());
        // Scrolling changes the centred item, and every change starts that station; this includes
        // scrolls started by checkScrollPosition.
        layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(final int adapterPosition) {
                if (CarouselLayoutManager.INVALID_POSITION != adapterPosition) {
                    playChannel(RadioList.getInstance().getList().get(adapterPosition));
                }
            }
        });

        // Tapping the centred item replays the current channel through the play button handler,
        // while tapping a side item plays that item's channel.
        final DefaultChildSelectionListener.OnCenterItemClickListener listener = new DefaultChildSelectionListener.OnCenterItemClickListener() {
            @Override
            public void onCenterItemClicked(@NonNull final RecyclerView recyclerView, @NonNull final CarouselLayoutManager carouselLayoutManager, @NonNull final View v) {
                btnPlayClick(btnPlay);
            }

            @Override
            public void onBackItemClicked(@NonNull final RecyclerView recyclerView, @NonNull final CarouselLayoutManager carouselLayoutManager, @NonNull final View v) {
                final int adapterPosition = carouselLayoutManager.getPosition(v);
                if (CarouselLayoutManager.INVALID_POSITION != adapterPosition) {
                    playChannel(RadioList.getInstance().getList().get(adapterPosition));
                }
            }
        };

        DefaultChildSelectionListener.initCenterItemListener(listener, rvStations, layoutManager);

        // Kept invisible until onLastStatus has scrolled to the current station, then it is faded
        // in.
        rvStations.setVisibility(View.INVISIBLE);

    }

    /**
     * Reloads each of the eight icons from resources and tints it, so the drawables are not shared
     * across calls.
     */
    private void colorizeButtons(int color) {
        btnStop.setImageDrawable(ViewUtils.colorizeDrawable(getResources().getDrawable(R.drawable.ic_stop), color));
        btnPlay.setImageDrawable(ViewUtils.colorizeDrawable(getResources().getDrawable(R.drawable.ic_play_arrow), color));
        btnPrev.setImageDrawable(ViewUtils.colorizeDrawable(getResources().getDrawable(R.drawable.ic_skip_previous), color));
        btnNext.setImageDrawable(ViewUtils.colorizeDrawable(getResources().getDrawable(R.drawable.ic_skip_next), color));
        btnRandom.setImageDrawable(ViewUtils.colorizeDrawable(getResources().getDrawable(R.drawable.ic_shuffle), color));
        btnEQ.setImageDrawable(ViewUtils.colorizeDrawable(getResources().getDrawable(R.drawable.ic_equalizer), color));
        btnClose.setImageDrawable(ViewUtils.colorizeDrawable(getResources().getDrawable(R.drawable.ic_action_close), color));
        btnHelp.setImageDrawable(ViewUtils.colorizeDrawable(getResources().getDrawable(R.drawable.ic_action_live_help), color));
    }

    private void showToolTips(boolean force) {
        TooltipUtils.showTooltip(getActivity(), 201, tooltipAnchorCenter, getString(R.string.tooltip_dock_tap_to_start), Tooltip.Gravity.BOTTOM, force);
        TooltipUtils.showTooltip(getActivity(), 202, tooltipAnchorCenter, getString(R.string.tooltip_dock_swipe), Tooltip.Gravity.TOP, force);
        TooltipUtils.showTooltip(getActivity(), 203, tvTrackTitle, getString(R.string.tooltip_history), Tooltip.Gravity.BOTTOM, force);

    }

    /**
     * indexOf returns -1 when currentChannel is null or absent. Example: with ten stations, the
     * current one at index 4 and the centre at 2, it scrolls to 4; with the centre already at 4 it
     * does nothing.
     */
    private void checkScrollPosition(boolean smooth) {
        int position = RadioList.getInstance().getList().indexOf(currentChannel);
        if ((position >= 0) && (layoutManager.getCenterItemPosition() != position) && (position < layoutManager.getItemCount())) {
            if (smooth) {
                rvStations.smoothScrollToPosition(position);
            } else {
                layoutManager.scrollToPosition(position);
            }
        }
    }

    @OnClick(R.id.btnPlay)
    public void btnPlayClick(View view) {
        // When no channel is known yet, playChannel falls back to the no-argument playStream call.
        playChannel(currentChannel);
    }

    @OnClick(R.id.btnNext)
    public void btnNextClick(View view) {
        RadioChannel channel = RadioList.getInstance().getNextChannel(currentChannel);
        if (channel != null) {
            playAndScrollStation(channel);
        }
    }

    @OnClick(R.id.btnPrev)
    public void btnPrevClick(View view) {
        RadioChannel channel = RadioList.getInstance().getPrevChannel(currentChannel);
        if (channel != null) {
            playAndScrollStation(channel);
        }
    }

    @OnClick(R.id.btnHelp)
    public void btnHelpClick(View view) {
        showToolTips(true);
    }

    @OnClick(R.id.btnRandom)
    public void onBtnRandomClick(View view) {
        RadioChannel channel = RadioList.getInstance().getRandomChannel(currentChannel);
        if (channel != null) {
            playAndScrollStation(channel);
        }
    }

    /**
     * Only starts playback; the carousel follows when onStartConnecting calls
     * checkScrollPosition(true).
     */
    private void playAndScrollStation(RadioChannel channel) {
        if (channel != null) {
            playChannel(channel);
        }
    }

    @OnClick(R.id.btnStop)
    public void btnStopClick(View view) {
        RadioHelper.stopPlayback(getActivity(), false);
    }

    @OnClick(R.id.btnClose)
    public void btnCloseClick(View view) {
        navigateUp();
    }

    @OnClick(R.id.btnEQ)
    public void btnEQClick(View view) {
        // Toggles the equalizer: it opens EQSettingsFragment, or navigates back when it is already
        // visible.
        if (!isFragmentVisible(EQSettingsFragment.class)) {
            showFragment(EQSettingsFragment.getInstance(), true);
        } else {
            navigateUp();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventShowHelp event) {
        // Help requests posted while the dock is hidden are ignored.
        if (isVisible()) {
            showToolTips(true);
        }
    }

    /**
     * With a channel, passes its id and name; with null, uses the no-argument playStream call.
     */
    private void playChannel(RadioChannel channel) {
        if (channel != null) {
            RadioHelper.playStream(getActivity(), channel.id, 1, channel.name);
        } else {
            RadioHelper.playStream(getActivity());
        }
    }

    /**
     * Every callback records service state even when the fragment is hidden, but touches views
     * only while isVisible() is true.
     */
    private RadioEventsListener radioEventsListener = new RadioEventsListener() {

        @Override
        public void onStartPlayback(int channelId, int handle, String name) {
            currentChannel = RadioList.getInstance().getChannel(channelId);
            channelHandle = handle;
            if (isVisible()) {
                btnPlay.setVisibility(View.GONE);
                btnStop.setVisibility(View.VISIBLE);
                // updateImages reloads artwork only when the channel id differs from
                // displayChannelId.
                updateImages();
                spectrumView.setChannel(channelHandle);
            }
        }

        @Override
        public void onStopPlayback(int prevChannelId, String name, boolean isError) {
            // Keeps the stopped channel as current, so the play button resumes it.
            currentChannel = RadioList.getInstance().getChannel(prevChannelId);
            if (isVisible()) {
                btnPlay.setVisibility(View.VISIBLE);
                btnStop.setVisibility(View.GONE);
                // An empty title makes updateSongName show the default song text.
                updateSongName(name, "");
            }
        }

        @Override
        public void onBuffering(int percentage) {
            if (isVisible()) {
                // A null name keeps the station title; at 45 the track line reads the buffering
                // string followed by " 45%".
                updateSongName(null, getString(R.string.buffering) + " " + percentage + "%");
            }
        }

        @Override
        public void onStartConnecting(int channelId, String name) {
            currentChannel = RadioList.getInstance().getChannel(channelId);
            // Scrolls before the visibility check, so the carousel already centres the connecting
            // station.
            checkScrollPosition(true);
            if (isVisible()) {
                updateSongName(currentChannel.name, getString(R.string.connecting_to_stream));
                btnPlay.setVisibility(View.GONE);
                btnStop.setVisibility(View.VISIBLE);
                updateImages();
            }
        }

        @Override
        public void onLastStatus(boolean isPlaying, int channelId, int handle, String name, String title) {
            currentChannel = RadioList.getInstance().getChannel(channelId);
            channelHandle = handle;

            if (isVisible()) {
                // Reuses onSongInfo, so a status snapshot updates the texts and may start an image
                // search as well.
                onSongInfo(channelId, currentChannel.name, title);
                if (isPlaying) {
                    btnPlay.setVisibility(View.GONE);
                    btnStop.setVisibility(View.VISIBLE);
                } else {
                    btnPlay.setVisibility(View.VISIBLE);
                    btnStop.setVisibility(View.GONE);
                }
                updateImages();
                spectrumView.setChannel(channelHandle);
            }

            // Jumps without animation so the carousel starts already centred on the current
            // station.
            checkScrollPosition(false);

            //fade in carousel and start animations
            if (rvStations.getVisibility() == View.INVISIBLE) {
                // The INVISIBLE check makes the 500 ms fade-in happen only on the first status
                // report.
                FadeInBitmapDisplayer.animate(rvStations, 500);
                rvStations.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSongInfo(int channelId, String name, String title) {
            if (isVisible()) {
                updateSongName(name, title);
                // Titles of ten characters or fewer, such as "Jingle" with six, keep the station
                // artwork instead of starting a search.
                if (title.length() > 10) {
                    loadSongImage(title, 0);
                }
            }
        }

        @Override
        public void onBufferStatus(int percentage) {
            //ignore
        }
    };

    private ImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Loads can finish after the fragment is hidden, so the background changes only while
            // it is visible.
            if (isVisible()) {
                updateBackground(loadedImage, imageUri);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            if (isVisible()) {

            }
        }
    };

    /**
     * Update image background
     *
     * @param img the image
     * @param key the image key (for example file name)
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private void updateBackground(Bitmap img, String key) {
        // A null bitmap, for example a logo that failed to load, leaves colours and background
        // unchanged.
        if (img != null) {
            //we use the one image to populate 6 elements with generated colors
            Palette palette = Palette.from(img).generate();

            // A missing swatch yields colour 0, which as an ARGB int is fully transparent.
            tvColor.get(0).setTextColor((palette.getLightVibrantSwatch() != null) ? palette.getLightVibrantSwatch().getRgb() : 0);
            tvColor.get(1).setTextColor((palette.getVibrantSwatch() != null) ? palette.getVibrantSwatch().getRgb() : 0);
            tvColor.get(2).setTextColor((palette.getDarkVibrantSwatch() != null) ? palette.getDarkVibrantSwatch().getRgb() : 0);
            tvColor.get(3).setTextColor((palette.getLightMutedSwatch() != null) ? palette.getLightMutedSwatch().getRgb() : 0);
            tvColor.get(4).setTextColor((palette.getMutedSwatch() != null) ? palette.getMutedSwatch().getRgb() : 0);
            tvColor.get(5).setTextColor((palette.getDarkMutedSwatch() != null) ? palette.getDarkMutedSwatch().getRgb() : 0);

            // The light swatch tints the titles, spectrum peaks and buttons; the dark swatch below
            // tints the spectrum bars and the controls line.
            Palette.Swatch swatch = AppUtils.getLightSwatch(palette);
            if (swatch != null) {
                tvStationTitle.setTextColor(swatch.getRgb());
                tvTrackTitle.setTextColor(swatch.getRgb());
                spectrumView.setPeaksColor(swatch.getRgb());
                colorizeButtons(swatch.getRgb());
            }

            swatch = AppUtils.getDarkSwatch(palette);
            if (swatch != null) {
                spectrumView.setBarsColor(swatch.getRgb());
                controlsLine.setBackgroundColor(swatch.getRgb());
            }

            // Switches to the other child and then fills it, so each new blurred background
            // replaces the hidden one while the switcher animates.
            if (vsBackground.getDisplayedChild() == 0) {
                vsBackground.showNext();
                ivBlurredImage2.setImageBitmap(ImageViewUtils.getBlurredImage(getActivity(), img, key));
            } else {
                vsBackground.showPrevious();
                ivBlurredImage1.setImageBitmap(ImageViewUtils.getBlurredImage(getActivity(), img, key));
            }
        }
    }

    /**
     * Update song info
     *
     * @param name  station name
     * @param title song name
     */
    private void updateSongName(String name, String title) {
        // Callers can reach this from async callbacks, so the visibility check repeats here.
        if (isVisible()) {
            // A null or empty name leaves the current station title in place.
            if (!TextUtils.isEmpty(name)) {
                tvStationTitle.setText(name);
            }

            // The comparison ignores case, so "ABC" over "abc" returns early; a null title never
            // matches and falls through to the default text.
            if (tvTrackTitle.getText().toString().equalsIgnoreCase(title)) {
                return;
            }

            // A null or empty title shows the default song string instead.
            if (!TextUtils.isEmpty(title)) {
                tvTrackTitle.setText(title);
            } else {
                tvTrackTitle.setText(getString(R.string.default_song));
            }
        }
    }

    /**
     * Update channel image
     */
    private void updateImages() {
        // The initial -9999 makes the first call always load, and later calls load only when the
        // channel changes.
        if (displayChannelId != currentChannel.id) {
            displayChannelId = currentChannel.id;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Sample size 4 decodes the logo at a quarter of its width and height, which is one
            // sixteenth of the pixels.
            options.inSampleSize = 4;
            // Custom channels use the bundled default drawable with a fixed key; the others load
            // their logo from assets.
            if (currentChannel.isCustom) {
                updateBackground(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_image), "drawable://default_image");
            } else {
                Bitmap image = FileUtils.loadImageFromAssets(getActivity(), currentChannel.logo, options);
                updateBackground(image, currentChannel.logo);
            }
        }
    }

    /**
     * Load the song image
     * @param trackName  the song name
     * @param imageSize the image size
     */
    private void loadSongImage(String trackName, int imageSize) {
        // Searches only for a title that differs, ignoring case, from the last one, and only while
        // the preference is true, which is also its default.
        if (!lastLoadedImage.equalsIgnoreCase(trackName) && Prefs.getPrefs(getActivity()).getBoolean("pref_load_track_image", true)) {
            // Recorded before the thread starts, so repeated callbacks for the same title never
            // start a second search, even if this one fails.
            lastLoadedImage = trackName;

            // Network access runs on a separate thread; any failure is printed and dropped,
            // leaving the current background.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String[] images = getImages(trackName);

                        // Only the first URL is used; an empty result loads nothing.
                        if (images.length > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Visibility is checked again when the post runs, because the
                                    // search may end after the fragment was hidden.
                                    if (isVisible()) {
                                        ImageLoader.getInstance().loadImage(images[0], imageLoadingListener);
                                    }
                                }
                            });
                        }
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
            }).start();
        }
    }

    @OnClick(R.id.tvTrackTitle)
    public void onTextsClick() {
        // Opens the menu for the latest history entry, but only when the history is not empty.
        if (RadioList.getInstance().getHistory().size() > 0) {
            HistoryFragment.showHistoryItemMenu(getActivity(), RadioList.getInstance().getLastHistoryItem());
        }
    }

    /**
     * Returns up to 3 image urls for the specified clue.
     *
     * @param albumSong the song name
     * @return the array of strings with the images urls
     * @throws Exception Any exception which can be thrown
     */
    private static String[] getImages(String albumSong) throws Exception {
        // Fetches an image search results page for the URL-encoded title and parses it with Jsoup;
        // I/O or HTTP errors propagate to loadSongImage.
        Document doc = Jsoup.connect("http://images.google.com/images?q=" + URLEncoder.encode(albumSong, "utf-8") + "&source=lnms&tbm=isch&safe=active&tbs=isz:ex,iszw:300,iszh:300")
                .userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/55.0.2883.87 Safari/537.36").get();
        // At most three URLs are collected.
        int number = 3;
        List<String> images = new ArrayList<>(number);
        int i = 0;
        // Each rg_meta element carries escaped metadata text whose "ou" field holds an image URL.
        Elements divs = doc.getElementsByClass("rg_meta");
        LogHelper.i(TAG, "Search for: " + albumSong);

        for (Element img : divs) {
            String js = img.html();

            String decoded = URLDecoder.decode(js.replaceAll("\\\\u00", "%"), "utf-8");
            // Adding 6 skips the six-character marker "ou":" so startUrl points at the URL's first
            // character.
            int startUrl = decoded.indexOf("\"ou\":\"") + 6;
            int endUrl = decoded.indexOf("\",", startUrl);
            // When the closing marker is missing, endUrl is -1 and substring throws;
            // loadSongImage's catch absorbs it.
            String url = decoded.substring(startUrl, endUrl);
            LogHelper.i(TAG, url);
            images.add(url);
            i++;
            if (i >= number) {
                break;
            }

        }
        // The array holds up to three URLs and is empty when the page has no matching elements.
        return images.toArray(new String[0]);
    }

}
