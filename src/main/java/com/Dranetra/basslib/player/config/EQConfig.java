package com.Dranetra.basslib.player.config;

/**
 * Equalizer state of a player: the gain of each band (-1..1), the bandwidth (0..1) and whether
 * the equalizer and the compressor are on. Each change is handed to the player's listener.
 */
public class EQConfig {
    public static final int EQ_LINES = 10;
    private final float[] gains = new float[EQ_LINES];
    private final Runnable onChange;
    private float bandwidth;
    private boolean useEqualizer = true;
    private boolean useCompressor;

    public EQConfig(Runnable onChange) {
        this.onChange = onChange;
    }

    public float getGain(int line) {
        return gains[line];
    }

    public void setGain(int line, float gain) {
        gains[line] = gain;
        onChange.run();
    }

    public float getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(float bandwidth) {
        this.bandwidth = bandwidth;
        onChange.run();
    }

    public boolean isUseEqualizer() {
        return useEqualizer;
    }

    public void setUseEqualizer(boolean useEqualizer) {
        this.useEqualizer = useEqualizer;
        onChange.run();
    }

    public boolean isUseCompressor() {
        return useCompressor;
    }

    public void setUseCompressor(boolean useCompressor) {
        this.useCompressor = useCompressor;
        onChange.run();
    }
}
