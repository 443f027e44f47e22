/*
 * Checks the equalizer settings fragment that btnEQ opens in RadioActivity. Setup seeds saved EQ
 * prefs before the activity is built, so the first test can compare seek bar positions with them.
 * It then drives a preset choice, a user drag and a reset, checking both the prefs and the
 * ACTION_CHANGE_EQ_PARAM intents sent to the service. The second test covers the preset arrow
 * buttons.
 */
package com.Dranetra.Donbass.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.Dranetra.Donbass.Prefs;
import com.Dranetra.Donbass.RadioActivity;
import com.Dranetra.Donbass.Singletons;
import com.Dranetra.Donbass.base.R;
import com.Dranetra.Donbass.service.RadioService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EQSettingsFragmentTest {
    private RadioActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Singletons.reset();
        prefs = Prefs.getPrefs(RuntimeEnvironment.getApplication());
        // Per the assertions, preamp, bandwidth and volume show as value × 100 (0.3 → 30, 0.8 →
        // 80). Band gains show as 50 + gain × 50: param 2 at 0.4 gives sb125 70, and the unset
        // sb32 sits at 50.
        prefs.edit().putFloat("pref_eq_param_2", 0.4f).putFloat("pref_eq_preamp", 0.3f)
                .putFloat("pref_eq_bandwidth", 0.2f).putFloat("pref_eq_volume", 0.8f)
                .putBoolean("pref_compressor_enabled", true).putBoolean("pref_eq_enabled", false).commit();
        activity = Robolectric.buildActivity(RadioActivity.class).setup().get();
        activity.findViewById(R.id.btnEQ).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int progress(int id) {
        return ((SeekBar) activity.findViewById(id)).getProgress();
    }

    private Spinner presets() {
        return activity.findViewById(R.id.spEQPresets);
    }

    /**
     * Drains every started service intent and keeps the newest EQ parameter change, or null if
     * none was sent.
     */
    private Intent lastEQParam() {
        Intent last = null;
        for (Intent i; (i = shadowOf(activity).getNextStartedService()) != null; ) {
            if (RadioService.ACTION_CHANGE_EQ_PARAM.equals(i.getAction())) {
                last = i;
            }
        }
        return last;
    }

    @Test
    public void equalizerShowsSavedValuesAndSendsChanges() {
        assertEquals(70, progress(R.id.sb125));
        assertEquals(50, progress(R.id.sb32));
        assertEquals(30, progress(R.id.sbPreamp));
        assertEquals(20, progress(R.id.sbBandwidth));
        assertEquals(80, progress(R.id.sbPlayerVolume));
        assertTrue(((Switch) activity.findViewById(R.id.cbCompressor)).isChecked());
        assertFalse(((Switch) activity.findViewById(R.id.cbEqualizer)).isChecked());

        presets().setSelection(3);
        idle();
        assertEquals(74, progress(R.id.sb32));
        // Picking a preset also saves its index.
        assertEquals(3, prefs.getInt("pref_selected_eq", 0));

        SeekBar bar = activity.findViewById(R.id.sb250);
        bar.setProgress(80);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 80, true);
        idle();
        assertEquals(0.6f, prefs.getFloat("pref_eq_param_3", 0f), 0.001f);
        Intent sent = lastEQParam();
        assertEquals(3, sent.getIntExtra("eqLine", -9));
        assertEquals(0.6f, sent.getFloatExtra("eqGain", 0f), 0.001f);
        // A manual band change switches the spinner to position 0.
        assertEquals(0, presets().getSelectedItemPosition());

        activity.findViewById(R.id.btnResetEQ).performClick();
        idle();
        // Reset selects preset 1, puts every value back to its default and turns the compressor
        // off.
        assertEquals(1, presets().getSelectedItemPosition());
        assertEquals(50, progress(R.id.sb32));
        assertEquals(0, progress(R.id.sbPreamp));
        assertEquals(0, progress(R.id.sbBandwidth));
        assertEquals(100, progress(R.id.sbPlayerVolume));
        assertFalse(prefs.getBoolean("pref_compressor_enabled", true));
        assertEquals(1f, prefs.getFloat("pref_eq_volume", 0f), 0.001f);
    }

    /**
     * Clicks a preset arrow and returns the spinner position that results.
     */
    private int click(int id) {
        activity.findViewById(id).performClick();
        idle();
        return presets().getSelectedItemPosition();
    }

    /**
     * From the initial selection, previous jumps to the last preset. Next wraps from the last
     * preset to 1, skipping manual at 0, and previous from 1 wraps back to the last.
     */
    @Test
    public void presetArrowsWrapSkippingManual() {
        int last = presets().getCount() - 1;
        assertEquals(last, click(R.id.btnPrevPreset));
        assertEquals(1, click(R.id.btnNextPreset));
        assertEquals(last, click(R.id.btnPrevPreset));
    }
}
