/*
 * Connects the equalizer settings screen's views to an EQSettingsFragment and clears those links
 * again. The constructor looks up each required view in the source hierarchy, stores it in the
 * matching fragment field, and routes switch, spinner and button events to fragment methods. Views
 * that got a listener are also kept in this object's own fields so that unbind can detach them
 * later. unbind must be called at most once, after the fragment no longer needs its views. A
 * second call fails, because the first call clears target.
 */
package com.Dranetra.Donbass.ui.fragments;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.views.SpectrumView;

public class EQSettingsFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private EQSettingsFragment target;

    /**
     * Views kept only so unbind can remove the listeners attached to them; fields that have no
     * listener are not kept here.
     */
    private View view7f090065;
    private View view7f09006a;
    private View view7f090067;
    private View view7f090132;
    private View view7f090088;
    private View view7f090086;
    private View view7f090089;

    /**
     * Every lookup is a required one, so a layout lacking any of these views makes construction
     * fail with the given description rather than leave a null field behind.
     */
    public EQSettingsFragment_ViewBinding(final EQSettingsFragment target, View source) {
        this.target = target;

        View view;
        // Each switch is stored in its fragment field, and its checked-state changes are forwarded
        // with the switch and new state. The compressor and 32-bit switches below follow the same
        // pattern.
        view = Utils.findRequiredView(source, R.id.cbEqualizer, "field 'cbEqualizer' and method 'onEqualizerChecked'");
        target.cbEqualizer = Utils.castView(view, R.id.cbEqualizer, "field 'cbEqualizer'", Switch.class);
        view7f090065 = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onEqualizerChecked(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.cbCompressor, "field 'cbCompressor' and method 'onCompressorChecked'");
        target.cbCompressor = Utils.castView(view, R.id.cbCompressor, "field 'cbCompressor'", Switch.class);
        view7f09006a = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onCompressorChecked(p0, p1);
            }
        });
        view = Utils.findRequiredView(source, R.id.cb32bitAudio, "field 'cb32bitAudio' and method 'on32bitAudioChecked'");
        target.cb32bitAudio = Utils.castView(view, R.id.cb32bitAudio, "field 'cb32bitAudio'", Switch.class);
        view7f090067 = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.on32bitAudioChecked(p0, p1);
            }
        });
        // The preset spinner is bound both as a field and as a selection source.
        view = Utils.findRequiredView(source, R.id.spEQPresets, "field 'spEQPresets' and method 'eqItemSelected'");
        target.spEQPresets = Utils.castView(view, R.id.spEQPresets, "field 'spEQPresets'", Spinner.class);
        view7f090132 = view;
        ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A cleared selection is ignored, so the fragment only ever hears about an actual
            // chosen position.
            @Override
            public void onNothingSelected(AdapterView<?> p0) {
            }

            @Override
            public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
                // The AdapterView argument is cast to Spinner for the fragment's method, and only
                // the position is passed along; the clicked view and row id are dropped.
                target.eqItemSelected(Utils.castParam(p0, "onItemSelected", 0, "eqItemSelected", 0, Spinner.class), p2);
            }
        });
        // These seek bars and the spectrum view get no listener here, so any reaction to them has
        // to be wired up by the fragment itself.
        target.sbPreamp = Utils.findRequiredViewAsType(source, R.id.sbPreamp, "field 'sbPreamp'", SeekBar.class);
        target.sbBandwidth = Utils.findRequiredViewAsType(source, R.id.sbBandwidth, "field 'sbBandwidth'", SeekBar.class);
        target.sbPlayerVolume = Utils.findRequiredViewAsType(source, R.id.sbPlayerVolume, "field 'sbPlayerVolume'", SeekBar.class);
        target.spectrumView = Utils.findRequiredViewAsType(source, R.id.spectrumView, "field 'spectrumView'", SpectrumView.class);
        // The reset, previous and next buttons are looked up only to attach click handlers; the
        // fragment has no field for them.
        view = Utils.findRequiredView(source, R.id.btnResetEQ, "method 'btnResetEQClick'");
        view7f090088 = view;
        // The debouncing listener collapses rapid repeat clicks, so one tap does not reset or step
        // presets twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnResetEQClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnPrevPreset, "method 'onPrevPresetClick'");
        view7f090086 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPrevPresetClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnNextPreset, "method 'onNextPresetClick'");
        view7f090089 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNextPresetClick();
            }
        });
        // The list order follows the ten bars from sb32 to sb16000, so index 0 is the sb32 bar and
        // index 9 the sb16000 bar. Code that indexes sbEqualizer relies on this order.
        target.sbEqualizer = Utils.listFilteringNull(Utils.<SeekBar>findRequiredViewAsType(source, R.id.sb32, "field 'sbEqualizer'", SeekBar.class), Utils.<SeekBar>findRequiredViewAsType(source, R.id.sb64, "field 'sbEqualizer'", SeekBar.class), Utils.<SeekBar>findRequiredViewAsType(source, R.id.sb125, "field 'sbEqualizer'", SeekBar.class), Utils.<SeekBar>findRequiredViewAsType(source, R.id.sb250, "field 'sbEqualizer'", SeekBar.class), Utils.<SeekBar>findRequiredViewAsType(source, R.id.sb500, "field 'sbEqualizer'", SeekBar.class), Utils.<SeekBar>findRequiredViewAsType(source, R.id.sb1000, "field 'sbEqualizer'", SeekBar.class), Utils.<SeekBar>findRequiredViewAsType(source, R.id.sb2000, "field 'sbEqualizer'", SeekBar.class), Utils.<SeekBar>findRequiredViewAsType(source, R.id.sb4000, "field 'sbEqualizer'", SeekBar.class), Utils.<SeekBar>findRequiredViewAsType(source, R.id.sb8000, "field 'sbEqualizer'", SeekBar.class), Utils.<SeekBar>findRequiredViewAsType(source, R.id.sb16000, "field 'sbEqualizer'", SeekBar.class));
    }

    @Override
    public void unbind() {
        EQSettingsFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Fields are nulled first, then each retained view has its listener removed. The anonymous
        // listeners capture target, so leaving them attached would keep the fragment reachable
        // through its views.
        target.cbEqualizer = null;
        target.cbCompressor = null;
        target.cb32bitAudio = null;
        target.spEQPresets = null;
        target.sbPreamp = null;
        target.sbBandwidth = null;
        target.sbPlayerVolume = null;
        target.spectrumView = null;
        target.sbEqualizer = null;

        ((CompoundButton) view7f090065).setOnCheckedChangeListener(null);
        view7f090065 = null;
        ((CompoundButton) view7f09006a).setOnCheckedChangeListener(null);
        view7f09006a = null;
        ((CompoundButton) view7f090067).setOnCheckedChangeListener(null);
        view7f090067 = null;
        ((AdapterView<?>) view7f090132).setOnItemSelectedListener(null);
        view7f090132 = null;
        view7f090088.setOnClickListener(null);
        view7f090088 = null;
        view7f090086.setOnClickListener(null);
        view7f090086 = null;
        view7f090089.setOnClickListener(null);
        view7f090089 = null;
    }
}
