package com.Dranetra.basslib.player.config;

/**
 * Engine settings: device buffer and network buffer in milliseconds, output frequency, how long
 * a stalled buffer may stay empty before the stream counts as ended, and float processing.
 */
public class BASSConfig {
    public final String key;
    public final int deviceBuffer;
    public final int netBuffer;
    public final int freq;
    public final int stuckBufferTimeout;
    public final boolean useFloat;

    public BASSConfig(String key, int deviceBuffer, int netBuffer, int freq, int stuckBufferTimeout,
                      boolean useFloat) {
        this.key = key;
        this.deviceBuffer = deviceBuffer;
        this.netBuffer = netBuffer;
        this.freq = freq;
        this.stuckBufferTimeout = stuckBufferTimeout;
        this.useFloat = useFloat;
    }
}
