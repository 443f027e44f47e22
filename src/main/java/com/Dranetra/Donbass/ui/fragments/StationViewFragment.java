/*
 * Shows one radio station's name and logo, and tints the station and track titles with a color
 * taken from that logo. getInstance stores the station id in the arguments; initFragment reads it
 * back, with 1 as the default, fetches the channel from RadioList and shows the logo through
 * ImageLoader. It then decodes a small copy of the logo, or a bundled default image for custom
 * stations, so that Palette can pick a light swatch from it.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;

import butterknife.BindView;

import com.Dranetra.Donbass.MyApp;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.RadioChannel;
import com.Dranetra.Donbass.data.RadioList;
import com.Dranetra.base.ui.fragments.BaseFragment;
import com.Dranetra.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class StationViewFragment extends BaseFragment {
    private static final String STATE_STATION_ID = "outstate:stationId";
    @BindView(R.id.tvTrackTitle)
    TextView tvTrackTitle;
    @BindView(R.id.tvStationTitle)
    TextView tvStationTitle;
    @BindView(R.id.ivImage)
    ImageView ivImage;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_station_view;
    }

    @Override
    protected void initFragment(Bundle state) {
        int stId = getArguments().getInt(STATE_STATION_ID, 1);
        RadioChannel ch = RadioList.getInstance().getChannel(stId);
        tvStationTitle.setText(ch.name);
        ImageLoader.getInstance().displayImage(ch.logo, ivImage,
                MyApp.getContext().defaultDisplayOptions);
        Bitmap bm;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 4 decodes at a quarter of the width and height, a sixteenth of the
        // pixels, which costs less memory and is enough for picking colors.
        options.inSampleSize = 4;
        // Non-custom channels read the logo from the app's assets using ch.logo as the path;
        // custom channels use the default drawable, decoded without the sampling options.
        if (!ch.isCustom) {
            bm = FileUtils.loadImageFromAssets(getActivity(), ch.logo, options);
        } else {
            bm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.default_image);
        }
        // If decoding fails or no swatch is found, both titles keep the colors from the layout.
        if(bm!= null) {
            Palette palette = Palette.from(bm).generate();
            Palette.Swatch swatch = getLightSwatch(palette);
            if(swatch!=null){
                tvStationTitle.setTextColor(swatch.getRgb());
                tvTrackTitle.setTextColor(swatch.getRgb());
            }
        }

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

    public static Fragment getInstance(int stationID) {
        Fragment frag = new StationViewFragment();
        Bundle b = new Bundle();
        b.putInt(STATE_STATION_ID, stationID);
        frag.setArguments(b);
        return frag;
    }

    /**
     * Tries light vibrant, vibrant, light muted and muted in that order and returns the first one
     * present, or null when the palette has none of the four.
     */
    private Palette.Swatch getLightSwatch(Palette palette) {
        Palette.Swatch targetSwatch = null;
        if (palette.getLightVibrantSwatch() != null)
            targetSwatch = palette.getLightVibrantSwatch();
        else if (palette.getVibrantSwatch() != null)
            targetSwatch = palette.getVibrantSwatch();
        else if (palette.getLightMutedSwatch() != null)
            targetSwatch = palette.getLightMutedSwatch();
        else if (palette.getMutedSwatch() != null)
            targetSwatch = palette.getMutedSwatch();
        return targetSwatch;
    }
}
