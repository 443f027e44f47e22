/*
 * Shows and edits the player's equalizer settings: ten band sliders, preamp, bandwidth, volume,
 * preset spinner and switches for the equalizer, compressor and 32-bit audio. Values are read from
 * the "Radio90s" SharedPreferences when the screen is built, and each later change is written back
 * there and pushed to playback through static RadioHelper calls. The RadioHelper instance
 * registered in initFragment reports the current channel handle, which is kept in a field, passed
 * to the spectrum view and carried across state saves. bindUI reads preferences before attaching
 * listeners, so the initial restore does not write values back.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.ViewCollections;

import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.data.EQPreset;
import com.Dranetra.Donbass.service.RadioEventsListener;
import com.Dranetra.Donbass.service.RadioHelper;
import com.Dranetra.Donbass.views.SpectrumView;
import com.Dranetra.base.ui.fragments.BaseFragment;
import com.Dranetra.basslib.player.config.EQConfig;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class EQSettingsFragment extends BaseFragment {

    /**
     * The list order follows the IDs from 32 to 16000, so list position i is band i when loading;
     * the change listener instead takes the band index from each bar's tag.
     */
    @BindViews({R.id.sb32, R.id.sb64, R.id.sb125, R.id.sb250, R.id.sb500, R.id.sb1000, R.id.sb2000,
        R.id.sb4000, R.id.sb8000, R.id.sb16000})
    List<SeekBar> sbEqualizer;
    @BindView(R.id.sbPreamp) SeekBar sbPreamp;
    @BindView(R.id.sbPlayerVolume) SeekBar sbPlayerVolume;
    @BindView(R.id.spEQPresets) Spinner spEQPresets;
    @BindView(R.id.cbEqualizer) Switch cbEqualizer;
    @BindView(R.id.cbCompressor) Switch cbCompressor;
    @BindView(R.id.cb32bitAudio) Switch cb32bitAudio;
    @BindView(R.id.spectrumView) SpectrumView spectrumView;

    /**
     * Position 0 is the Manual entry and position 1 is Flat. The preset buttons, reset and
     * eqItemSelected all rely on that order.
     */
    ArrayList<EQPreset> presets = new ArrayList<>();
    @BindView(R.id.sbBandwidth)
    SeekBar sbBandwidth;
    SharedPreferences prefs;

    private static final String STATE_CHANNEL_HANDLE = "outstate:channelHandle";
    private RadioHelper radioHelper;
    /**
     * Stays 0 until a radio event or restored state supplies a handle, and it is what the spectrum
     * view is bound to.
     */
    private int channelHandle = 0;

    /**
     * Both the closed spinner and its dropdown show only the preset title from list_item_preset,
     * reusing convertView when one is passed in.
     */
    private class EQAdapter extends ArrayAdapter<EQPreset> {
        /**
         * The unqualified getContext() here resolves to ArrayAdapter's own method. Field
         * initializers run after super(context, ...), so it returns the context given to the
         * constructor.
         */
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public EQAdapter(Context context, List<EQPreset> items) {
            // Resource 0 is never used, because both view methods inflate their own layout.
            super(context, 0, items);
        }



        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_preset, null);
            }
            EQPreset ep = getItem(position);
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            tvTitle.setText(ep.title);
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_preset, null);
            }
            EQPreset ep = getItem(position);
            TextView tvTitle = convertView.findViewById(R.id.tvTitle);
            tvTitle.setText(ep.title);
            return convertView;
        }

    }


    public static Fragment getInstance() {
        Fragment fragment = new EQSettingsFragment();
        // An empty Bundle is attached so callers never see null arguments.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_eq_settings;
    }

    @Override
    protected void initFragment(Bundle savedInstanceState) {
        setTitle(R.string.equalizer);

        // Must be set before bindUI, which reads every stored value from prefs.
        prefs = getActivity().getSharedPreferences("Radio90s", Context.MODE_PRIVATE);
        // Registered before bindUI so playback events can update channelHandle. releaseFragment
        // unregisters it.
        radioHelper = new RadioHelper(getActivity(), radioEventsListener);
        radioHelper.register(true);

        bindUI();
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        mFirebaseAnalytics.setCurrentScreen(getActivity(), "EQ settings", null);
    }

    private void bindUI() {
        showControls();
        showToolbar();
        hideTabs();


        // Runs before the band listeners are attached, so setting the bars here does not write the
        // same values back or reset the spinner to Manual.
        loadEQ();
        ViewCollections.run(sbEqualizer, (sb, index) -> {
            sb.setOnSeekBarChangeListener(eqChangeListener);
        });
        cbEqualizer.setChecked(prefs.getBoolean("pref_eq_enabled", true));
        cbCompressor.setChecked(prefs.getBoolean("pref_compressor_enabled", false));
        cb32bitAudio.setChecked(prefs.getBoolean("pref_use_float_point_audio", true));
        // Stored floats are scaled by 100 to get progress. For example, a preamp of 0.35 gives
        // progress 35, and the listener later divides by 100 again.
        sbPreamp.setProgress((int) (prefs.getFloat("pref_eq_preamp", 0f) * 100));
        sbPreamp.setOnSeekBarChangeListener(eqChangePreampListener);
        sbBandwidth.setProgress((int) (prefs.getFloat("pref_eq_bandwidth", 0f) * 100));
        sbBandwidth.setOnSeekBarChangeListener(eqChangeBandwidthListener);
        // When nothing is stored, the default 100f gives progress 10000, which SeekBar clamps to
        // its maximum.
        sbPlayerVolume.setProgress((int) (prefs.getFloat("pref_eq_volume", 100f) * 100));
        sbPlayerVolume.setOnSeekBarChangeListener(eqChangeVolumeListener);
        // The adapter is set and the saved position selected only after the bars hold their stored
        // values.
        createEQPresets();
        spectrumView.setChannel(channelHandle);
    }

    private void createEQPresets() {
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_manual),
                new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_flat),
                new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_acoustic),
                new float[]{0.18f, 0.18f, 0.11f, 0.01f, 0.08f, 0.05f, 0.13f, 0.17f, 0.16f, 0.07f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_bass_boost),
                new float[]{0.24f, 0.17f, 0.1f, 0.06f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_bass_reduce),
                new float[]{-0.22f, -0.18f, -0.12f, -0.07f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_classical),
                new float[]{0.19f, 0.15f, 0.08f, 0.07f, -0.08f, -0.06f, 0.0f, 0.09f, 0.12f, 0.14f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_dance),
                new float[]{0.13f, 0.29f, 0.2f, 0.01f, 0.08f, 0.12f, 0.2f, 0.13f, 0.06f, 0.0f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_deep),
                new float[]{0.19f, 0.15f, 0.06f, 0.01f, 0.17f, 0.09f, 0.03f, -0.1f, -0.19f, -0.21f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_electronic),
                new float[]{0.13f, 0.15f, 0.06f, -0.04f, -0.13f, 0.09f, 0.0f, 0.04f, 0.15f, 0.19f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_hiphop),
                new float[]{0.19f, 0.17f, 0.03f, 0.09f, -0.09f, -0.09f, 0.06f, -0.06f, 0.08f, 0.17f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_jazz),
                new float[]{0.16f, 0.11f, 0.02f, 0.08f, -0.06f, -0.07f, 0.0f, 0.05f, 0.1f, 0.16f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_latin),
                new float[]{0.21f, 0.11f, 0f, 0.03f, -0.06f, -0.07f, -0.06f, 0f, 0.1f, 0.16f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_loudness),
                new float[]{0.27f, 0.23f, 0f, 0f, -0.12f, 0f, -0.06f, -0.25f, 0.25f, 0.04f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_lounge),
                new float[]{-0.18f, -0.09f, 0f, 0.04f, 0.17f, 0.1f, 0f, -0.09f, 0.09f, 0.04f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_piano),
                new float[]{ 0.12f, 0.06f, 0f, 0.07f, 0.11f, 0.05f, 0.12f, 0.15f, 0.08f, 0.14f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_pop),
                new float[]{-0.1f, -0.06f, 0f, 0.07f, 0.15f, 0.17f, 0.08f, 0f, -0.06f, -0.1f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_rnb),
                new float[]{0.09f, 0.30f, 0.23f, 0.04f, -0.09f, -0.06f, 0.06f, 0.1f, 0.12f, 0.15f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_rock),
                new float[]{0.21f, 0.18f, 0.13f, 0.04f, -0.03f, -0.09f, 0f, 0.07f, 0.15f, 0.23f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_treble_booster),
                new float[]{0, 0, 0, 0, 0, 0.05f, 0.12f, 0.18f, 0.22f, 0.26f }));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_treble_reduce),
                new float[]{0, 0, 0, 0, 0, -0.05f, -0.12f, -0.18f, -0.22f, -0.26f}));
        presets.add(new EQPreset(getResources().getString(R.string.eq_preset_vocal_booster),
                new float[]{-0.07f, -0.13f, -0.16f, 0.03f, 0.15f, 0.19f, 0.12f, 0.03f, -0.02f, -0.08f }));

        EQAdapter adapter = new EQAdapter(getActivity(), presets);
        spEQPresets.setAdapter(adapter);
        // The saved index is capped at the last preset, so a stale larger value selects the final
        // entry rather than going out of range.
        spEQPresets.setSelection(Math.min(prefs.getInt("pref_selected_eq", 0), presets.size() - 1));

    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        // Replaces the handle from the saved Bundle and rebinds the spectrum view to it.
        channelHandle = savedInstanceState.getInt(STATE_CHANNEL_HANDLE);
        spectrumView.setChannel(channelHandle);
    }

    @Override
    protected void saveState(Bundle state) {
        state.putInt(STATE_CHANNEL_HANDLE, channelHandle);
    }

    private void resetEQ() {
        ViewCollections.run(sbEqualizer, (sb, index) -> {
            // 50 is the midpoint, which the band listener maps to gain 0 (50 / 50 - 1).
            sb.setProgress(50);
        });
    }

    /**
     * Converts each stored gain in the range -1 to 1 into progress 0 to 100 with 50 * gain + 50.
     * For example, a gain of -0.4 becomes progress 30. A missing key reads as 0, which puts the
     * bar at 50.
     */
    public void loadEQ() {
        for(int i = 0; i < EQConfig.EQ_LINES; i++) {
            int progress = (int) (50f
                    * prefs.getFloat("pref_eq_param_" + i, 0f) + 50);
            sbEqualizer.get(i).setProgress(progress);
        }
    }

    /**
     * Uses a factor of 100, while the listener divides by 50. A preset value of 0.24 gives
     * progress 74, which onProgressChanged turns into gain 0.48. Changing each bar fires the band
     * listener with fromUser false, so the new gains are saved and sent without leaving the
     * preset.
     */
    public void loadEQ(EQPreset eqPreset) {
        for(int i = 0; i < eqPreset.preset.length; i++) {
            int progress = (int)(50 + eqPreset.preset[i] * 100f);
            sbEqualizer.get(i).setProgress(progress);
        }
    }


    @Override
    protected void releaseFragment() {
        radioHelper.unregister();
    }

    @OnCheckedChanged(R.id.cbEqualizer)
    public void onEqualizerChecked(CompoundButton button, boolean isChecked) {
        // The switch state is saved before the change is sent, so the stored value and the player
        // setting change together.
        prefs.edit().putBoolean("pref_eq_enabled", isChecked).apply();
        onEQEnabled(isChecked);
    }

    public void onEQEnabled(boolean enabled) {
        RadioHelper.setEnableEQ(getActivity(), enabled);
    }

    @OnCheckedChanged(R.id.cbCompressor)
    public void onCompressorChecked(CompoundButton button, boolean isChecked) {
        prefs.edit().putBoolean("pref_compressor_enabled", isChecked).apply();
        onCompressorEnabled(isChecked);
    }

    public void onCompressorEnabled(boolean compressor) {
        RadioHelper.setEnableCompressor(getActivity(), compressor);
    }

    @OnCheckedChanged(R.id.cb32bitAudio)
    public void on32bitAudioChecked(CompoundButton button, boolean isChecked) {
        // Only persisted here. No RadioHelper call is made for this switch.
        prefs.edit().putBoolean("pref_use_float_point_audio", isChecked).apply();
    }

    @OnClick(R.id.btnResetEQ)
    public void btnResetEQClick() {
        // Selecting Flat sets every band to 0. Preamp, bandwidth, compressor and volume are reset
        // next, and the equalizer and 32-bit switches are left as they are.
        spEQPresets.setSelection(1);
        sbPreamp.setProgress(0);
        sbBandwidth.setProgress(0);
        cbCompressor.setChecked(false);
        // Progress 100 corresponds to volume 1.0 in the volume listener.
        sbPlayerVolume.setProgress(100);
    }

    /**
     * Every position is stored, but position 0 (Manual) loads nothing, so the bars keep the user's
     * own values.
     */
    public void eqItemSelected(Spinner spEQPresets, int position) {
        prefs.edit().putInt("pref_selected_eq", position).apply();
        if (position > 0)
            loadEQ(presets.get(position));
    }

    public void onChangeEQ(int band, float gain) {
        // The band index and gain are passed through unchanged. Gains arrive from the band
        // listener in the range -1 to 1.
        RadioHelper.changeEQ(getActivity(), band, gain);
    }

    // Negative band indices address bandwidth (-2), preamp (-1) and volume (-3)
    public void onChangeEQBandwidth(float bandwidth) {
        RadioHelper.changeEQ(getActivity(), -2, bandwidth);
    }

    public void onChangeEQPreamp(float preamp) {
        RadioHelper.changeEQ(getActivity(), -1, preamp);
    }

    public void onChangeEQVolume(float volume) {
        RadioHelper.changeEQ(getActivity(), -3, volume);
    }




    SeekBar.OnSeekBarChangeListener eqChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The tag must be a String holding an integer, or the cast or parseInt throws.
            int index = Integer.parseInt((String) seekBar.getTag());
            // Maps progress 0 to 100 onto -1 to 1. For example, progress 75 gives 0.5 and progress
            // 50 gives 0.
            float value = progress / 50f - 1f;
            prefs.edit().putFloat("pref_eq_param_" + index, value).apply();
            onChangeEQ(index, value);
            // Only a drag by the user switches the spinner to Manual. The false argument turns off
            // the selection animation. Changes made by loadEQ arrive with fromUser false and leave
            // the selected preset alone.
            if (fromUser)
                spEQPresets.setSelection(0, false);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    SeekBar.OnSeekBarChangeListener eqChangePreampListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A progress of 0 sends preamp 0, which is also what reset and a missing preference
            // give.
            float value = progress / 100f;
            prefs.edit().putFloat("pref_eq_preamp", value).apply();
            onChangeEQPreamp(value);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    SeekBar.OnSeekBarChangeListener eqChangeBandwidthListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Same 1/100 scaling as the preamp. The stored factor is re-read in bindUI and
            // multiplied back by 100.
            float factor = progress / 100f;
            prefs.edit().putFloat("pref_eq_bandwidth", factor).apply();
            onChangeEQBandwidth(factor);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    SeekBar.OnSeekBarChangeListener eqChangeVolumeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress 100 becomes volume 1.0, matching the value used by reset.
            float volume = progress / 100f;
            prefs.edit().putFloat("pref_eq_volume", volume).apply();
            onChangeEQVolume(volume);

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    @OnClick(R.id.btnPrevPreset)
    public void onPrevPresetClick() {
        // Cycling skips Manual at position 0. From Flat (position 1), or from Manual, stepping
        // back wraps to the last preset.
        if (spEQPresets.getSelectedItemPosition() <= 1) {
            spEQPresets.setSelection(spEQPresets.getCount() - 1);
        } else {
            spEQPresets.setSelection(spEQPresets.getSelectedItemPosition() - 1);
        }
    }

    @OnClick(R.id.btnNextPreset)
    public void onNextPresetClick() {
        // From the last preset, stepping forward wraps to Flat rather than Manual. From Manual at
        // position 0 it moves to position 1, which is also Flat.
        if (spEQPresets.getSelectedItemPosition() == spEQPresets.getCount() - 1) {
            spEQPresets.setSelection(1);
        } else {
            spEQPresets.setSelection(spEQPresets.getSelectedItemPosition() + 1);
        }
    }

    RadioEventsListener radioEventsListener = new RadioEventsListener() {
        @Override
        public void onStartPlayback(int channelId, int channelHandle, String radioTitle) {
            // The handle is always stored so a later bindUI or saveState uses it, but the view is
            // updated only while the fragment is visible.
            EQSettingsFragment.this.channelHandle = channelHandle;
            if (isVisible()) {
                spectrumView.setChannel(channelHandle);
            }
        }

        @Override
        public void onStartConnecting(int channelId, String radioTitle) {

        }

        @Override
        public void onStopPlayback(int channelId,  String radioTitle, boolean isPlaybackError) {

        }

        @Override
        public void onBuffering(int progress) {

        }

        @Override
        public void onBufferStatus(int percents) {

        }

        @Override
        public void onLastStatus(boolean isPlaying, int channelId, int channelHandle,String radioTitle, String songInfo) {
            // Receives the same handle as onStartPlayback, for a status report rather than a new
            // playback start, and applies it the same way.
            EQSettingsFragment.this.channelHandle = channelHandle;
            if (isVisible()) {
                spectrumView.setChannel(channelHandle);
            }
        }

        @Override
        public void onSongInfo(int channelId, String radioTitle, String songInfo) {

        }

    };




}
