/*
 * The constructor applies the buffer and float settings from BASSConfig, initialises the default
 * output device and posts either success or the error code to the listener. play, stop and release
 * raise the request counter and free the channel under the object lock. Workers and posted events
 * compare their request number with the current one, and the sync callbacks compare their channel
 * with handle. The worker opens the URL, registers meta, end and stall syncs, polls the buffer
 * until it is full, starts playback, and then reports buffer fill each second. Equalizer,
 * compressor, preamp and volume changes all go through applyEffects on the current handle.
 */
package com.Dranetra.radio.media;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.Dranetra.Donbass.service.IcyStreamMeta;
import com.Dranetra.basslib.player.config.BASSConfig;
import com.Dranetra.basslib.player.config.EQConfig;
import com.Dranetra.utils.LogHelper;
import com.un4seen.bass.BASS;

/**
 * Plays one internet stream at a time through BASS. Each play request connects, prebuffers and
 * then watches the buffer on its own worker thread; a newer request or a stop makes the older
 * worker drop its stream. Listener events are posted to the main thread, and events of a request
 * that is no longer current are dropped.
 */
public class RadioPlayer {
    private static final String TAG = "RadioPlayer";
    /**
     * These are the centre frequencies, in Hz, of the ten DX8 parametric bands, one for each
     * EQConfig line.
     */
    private static final float[] EQ_FREQUENCIES = {32f, 64f, 125f, 250f, 500f, 1000f, 2000f, 4000f,
            8000f, 16000f};
    private static final float EQ_MAX_GAIN_DB = 15f;
    /**
     * Band width in semitones runs from 12 at bandwidth 0 to 36 at bandwidth 1. For example, 0.5
     * gives 24.
     */
    private static final float EQ_MIN_BANDWIDTH = 12f;
    private static final float EQ_BANDWIDTH_RANGE = 24f;
    private static final float PREAMP_MAX_GAIN_DB = 12f;
    private static final int BUFFERING_INTERVAL = 100;
    private static final int BUFFER_STATUS_INTERVAL = 1000;
    private static final int STOP_TIMEOUT = 1000;

    private final RadioPlayerEventListener listener;
    private final BASSConfig config;
    private final Handler handler;
    private final EQConfig eqConfig;
    private final Preamp preamp = new Preamp();
    private final int[] eqFx = new int[EQConfig.EQ_LINES];
    private int compressorFx;
    private float volume = 1f;
    private float eqVolume = 1f;
    private int handle;
    /**
     * Counts the play, stop and release calls. A worker or posted event whose number differs from
     * this one is stale.
     */
    private int request;
    private boolean started;
    /**
     * Holds the time the stall sync reported that the buffer ran dry, and 0 while data is flowing.
     */
    private long stalledSince;
    /**
     * Holds the last StreamTitle reported, so repeats are suppressed. It is reset for each new
     * channel.
     */
    private String lastTitle;
    private Thread worker;

    private final BASS.SYNCPROC metaSync = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int sync, int channel, int data, Object user) {
            synchronized (RadioPlayer.this) {
                // Metadata that arrives before playback starts is skipped here, because connect
                // posts it itself right after ChannelPlay.
                if (channel == handle && started)
                    postMeta(request, channel);
            }
        }
    };

    private final BASS.SYNCPROC endSync = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int sync, int channel, int data, Object user) {
            synchronized (RadioPlayer.this) {
                if (channel == handle)
                    post(request, listener::onComplete);
            }
        }
    };

    private final BASS.SYNCPROC stallSync = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int sync, int channel, int data, Object user) {
            synchronized (RadioPlayer.this) {
                if (channel == handle)
                    stalledSince = data == 0 ? System.currentTimeMillis() : 0;
            }
        }
    };

    public RadioPlayer(Context context, RadioPlayerEventListener listener, BASSConfig config) {
        this.listener = listener;
        this.config = config;
        handler = new Handler(context.getMainLooper());
        eqConfig = new EQConfig(this::applyEffects);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_DEV_BUFFER, config.deviceBuffer);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_NET_BUFFER, config.netBuffer);
        BASS.BASS_SetConfig(BASS.BASS_CONFIG_FLOATDSP, config.useFloat ? 1 : 0);
        // BASS_ERROR_ALREADY means the device was already initialised, and that case is treated as
        // success.
        if (BASS.BASS_Init(-1, config.freq, 0) || BASS.BASS_ErrorGetCode() == BASS.BASS_ERROR_ALREADY) {
            // The listener call is posted so it runs on the main thread after the constructor has
            // returned.
            handler.post(listener::onInitCompleted);
        } else {
            final int code = BASS.BASS_ErrorGetCode();
            handler.post(() -> listener.onError(code));
        }
    }

    public EQConfig getEqConfig() {
        return eqConfig;
    }

    public Preamp getPreamp() {
        return preamp;
    }

    public synchronized int getHandle() {
        return handle;
    }

    public void play(final String url, final String proxy) {
        LogHelper.i(TAG, "play ", url);
        final int current;
        synchronized (this) {
            // Raising request before the new worker starts makes any older worker see itself as
            // stale at its next locked check and free its own stream.
            current = ++request;
            freeChannel();
            worker = new Thread(() -> connect(current, url, proxy), "RadioPlayer");
            // Daemon threads do not keep the VM running on exit.
            worker.setDaemon(true);
            worker.start();
        }
        // The event is posted outside the lock. If another play or stop runs before it is
        // delivered, it is dropped.
        post(current, listener::onStartConnecting);
    }

    /**
     * Unless ignoreTimeout is set, waits up to STOP_TIMEOUT ms for the worker of the stopped
     * request to end, so its connection is closed on return.
     */
    public void stop(boolean ignoreTimeout) {
        LogHelper.i(TAG, "stop ", ignoreTimeout);
        boolean wasPlaying;
        Thread stopped;
        synchronized (this) {
            // Raising request invalidates the worker and every event it has posted but not yet
            // delivered.
            request++;
            wasPlaying = handle != 0;
            freeChannel();
            stopped = worker;
            worker = null;
        }
        // When stop runs on the worker thread itself, that thread cannot join itself, so the
        // interrupt and wait are skipped.
        if (stopped != null && stopped != Thread.currentThread()) {
            // The interrupt breaks the worker's sleep, and the worker then leaves its loops
            // through the InterruptedException handler.
            stopped.interrupt();
            if (!ignoreTimeout) {
                try {
                    stopped.join(STOP_TIMEOUT);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored so the caller can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
        // onStopPlayback is called directly on the caller's thread, not posted, and only when a
        // channel was open.
        if (wasPlaying)
            listener.onStopPlayback();
    }

    public void release() {
        LogHelper.i(TAG, "release");
        synchronized (this) {
            request++;
            freeChannel();
        }
        // BASS_Free runs outside the lock. After it, playing again needs a new BASS_Init, which
        // only the constructor performs.
        BASS.BASS_Free();
        listener.onReleased();
    }

    public void setVolume(float volume) {
        synchronized (this) {
            this.volume = volume;
        }
        applyEffects();
    }

    /**
     * Lines 0..9 are the bands (gain -1..1), -1 the preamp (0..1), -2 the bandwidth (0..1) and
     * -3 the volume (0..1).
     */
    public void setEQParam(int line, float gain) {
        if (line >= 0 && line < EQConfig.EQ_LINES) {
            eqConfig.setGain(line, gain);
        } else if (line == -1) {
            preamp.updatePreAmp(gain);
        } else if (line == -2) {
            eqConfig.setBandwidth(gain);
        } else if (line == -3) {
            synchronized (this) {
                eqVolume = gain;
            }
            applyEffects();
        }
    }

    private void connect(int current, String url, String proxy) {
        // The proxy setting is global to BASS, so it affects the stream opened next. An empty
        // proxy is passed as null.
        BASS.BASS_SetConfigPtr(BASS.BASS_CONFIG_NET_PROXY, TextUtils.isEmpty(proxy) ? null : proxy);
        // This call blocks until the connection succeeds or fails, and it runs outside the lock so
        // stop and play are not held up.
        final int channel = BASS.BASS_StreamCreateURL(url, 0,
                config.useFloat ? BASS.BASS_SAMPLE_FLOAT : 0, null, null);
        // The error code is read at once, before another BASS call on this thread can overwrite
        // it.
        final int code = BASS.BASS_ErrorGetCode();
        synchronized (this) {
            // A newer request arrived during the connect. This stream is freed here because no
            // other code holds its handle.
            if (current != request) {
                if (channel != 0)
                    BASS.BASS_StreamFree(channel);
                return;
            }
            if (channel == 0) {
                LogHelper.w(TAG, "open failed ", code);
                post(current, () -> listener.onError(code));
                return;
            }
            handle = channel;
            started = false;
            stalledSince = 0;
            lastTitle = null;
            BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_META, 0, metaSync, null);
            BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_END, 0, endSync, null);
            BASS.BASS_ChannelSetSync(channel, BASS.BASS_SYNC_STALL, 0, stallSync, null);
        }
        try {
            while (true) {
                final int progress = bufferPercent(channel);
                post(current, () -> listener.onBuffering(progress));
                // Prebuffering ends at 100% or once the download is no longer connected (the value
                // is not 1), so a closed stream plays what it already has.
                if (progress >= 100
                        || BASS.BASS_StreamGetFilePosition(channel, BASS.BASS_FILEPOS_CONNECTED) != 1)
                    break;
                Thread.sleep(BUFFERING_INTERVAL);
                // The request is checked again after each sleep, so a superseded worker exits
                // without starting playback.
                if (!isCurrent(current))
                    return;
            }
            synchronized (this) {
                if (current != request)
                    return;
                // Effects are applied before ChannelPlay so the first audio already has them,
                // including settings changed during prebuffering.
                applyEffects();
                BASS.BASS_ChannelPlay(channel, false);
                started = true;
                post(current, () -> listener.onStartPlayback(channel));
                postMeta(current, channel);
            }
            while (true) {
                Thread.sleep(BUFFER_STATUS_INTERVAL);
                synchronized (this) {
                    if (current != request)
                        return;
                    // Example: with stuckBufferTimeout 5000 and a stall at T, the first check
                    // after T+5000 posts onComplete. Clearing stalledSince makes it fire once per
                    // stall.
                    if (stalledSince > 0
                            && System.currentTimeMillis() - stalledSince >= config.stuckBufferTimeout) {
                        LogHelper.w(TAG, "buffer stuck");
                        stalledSince = 0;
                        post(current, listener::onComplete);
                    }
                }
                final int fill = bufferPercent(channel);
                post(current, () -> listener.onBufferStatus(fill));
            }
        } catch (InterruptedException ignored) {
        }
    }

    private int bufferPercent(int channel) {
        BASS.FloatValue bitrate = new BASS.FloatValue();
        BASS.BASS_ChannelGetAttribute(channel, BASS.BASS_ATTRIB_BITRATE, bitrate);
        // This is the number of bytes the network buffer holds at the current bitrate. For
        // example, 128 kbit/s is 16000 bytes/s, and with netBuffer 5000 ms that gives 80000 bytes.
        long capacity = (long) (bitrate.value * 1000 / 8) * config.netBuffer / 1000;
        long buffered = BASS.BASS_StreamGetFilePosition(channel, BASS.BASS_FILEPOS_BUFFER);
        // An unknown bitrate gives a capacity of 0, which counts as a full buffer, so prebuffering
        // ends at once.
        if (capacity <= 0)
            return 100;
        // The result is clamped to 0..100. For example, 40000 of 80000 bytes gives 50.
        return (int) Math.max(0, Math.min(100, buffered * 100 / capacity));
    }

    /**
     * Splits the stream title at the first " - " into artist and title; a title without it is
     * all artist. A repeat of the last title is not reported again.
     */
    private void postMeta(int current, int channel) {
        // Both callers hold the object lock, and that lock guards lastTitle.
        Object tags = BASS.BASS_ChannelGetTags(channel, BASS.BASS_TAG_META);
        if (tags == null)
            return;
        String streamTitle = IcyStreamMeta.parseMetadata(tags.toString()).get("StreamTitle");
        if (streamTitle == null || streamTitle.equals(lastTitle))
            return;
        lastTitle = streamTitle;
        int split = streamTitle.indexOf(" - ");
        final String artist = (split < 0 ? streamTitle : streamTitle.substring(0, split)).trim();
        // Example: "Artist - Song" gives artist "Artist" and title "Song", while "Jingle" gives
        // artist "Jingle" and an empty title.
        final String title = split < 0 ? "" : streamTitle.substring(split + 3).trim();
        post(current, () -> listener.onMetaInfo(artist, title));
    }

    private synchronized void applyEffects() {
        // Without a channel nothing is applied. The worker calls this again before playback, which
        // picks up settings changed in the meantime.
        if (handle == 0)
            return;
        for (int i = 0; i < EQConfig.EQ_LINES; i++) {
            if (eqConfig.isUseEqualizer()) {
                // A band effect is created only once per channel. freeChannel zeroes these handles
                // because freeing a stream removes its effects.
                if (eqFx[i] == 0)
                    eqFx[i] = BASS.BASS_ChannelSetFX(handle, BASS.BASS_FX_DX8_PARAMEQ, 0);
                BASS.BASS_DX8_PARAMEQ band = new BASS.BASS_DX8_PARAMEQ();
                band.fCenter = EQ_FREQUENCIES[i];
                // Example: bandwidth 0.5 gives 24 semitones, and a gain of 0.5 gives +7.5 dB.
                band.fBandwidth = EQ_MIN_BANDWIDTH + eqConfig.getBandwidth() * EQ_BANDWIDTH_RANGE;
                band.fGain = eqConfig.getGain(i) * EQ_MAX_GAIN_DB;
                BASS.BASS_FXSetParameters(eqFx[i], band);
            } else if (eqFx[i] != 0) {
                BASS.BASS_ChannelRemoveFX(handle, eqFx[i]);
                eqFx[i] = 0;
            }
        }
        if (eqConfig.isUseCompressor() && compressorFx == 0) {
            // The compressor gets priority 1 and the bands get 0. BASS applies higher priority
            // effects first, so the compressor runs before the equalizer.
            compressorFx = BASS.BASS_ChannelSetFX(handle, BASS.BASS_FX_DX8_COMPRESSOR, 1);
        } else if (!eqConfig.isUseCompressor() && compressorFx != 0) {
            BASS.BASS_ChannelRemoveFX(handle, compressorFx);
            compressorFx = 0;
        }
        // The preamp value 0..1 maps to 0..12 dB as a linear factor. For example, 0.5 gives
        // 10^(6/20) ≈ 2.0, which is then multiplied by the player volume and the equalizer volume.
        float gain = preamp.use ? (float) Math.pow(10, preamp.value * PREAMP_MAX_GAIN_DB / 20) : 1f;
        BASS.BASS_ChannelSetAttribute(handle, BASS.BASS_ATTRIB_VOL, volume * eqVolume * gain);
    }

    private void freeChannel() {
        // Callers hold the object lock. The FX handles are zeroed so applyEffects creates fresh
        // effects on the next channel.
        if (handle != 0)
            BASS.BASS_StreamFree(handle);
        handle = 0;
        started = false;
        compressorFx = 0;
        for (int i = 0; i < eqFx.length; i++)
            eqFx[i] = 0;
    }

    private synchronized boolean isCurrent(int current) {
        return current == request;
    }

    private void post(final int current, final Runnable event) {
        // Staleness is checked when the event runs on the main thread, not when it is posted, so
        // events queued before a stop or a new play are dropped.
        handler.post(() -> {
            if (isCurrent(current))
                event.run();
        });
    }

    /**
     * Gain before the equalizer, 0..1 for 0..12 dB, applied while it is in use.
     */
    public class Preamp {
        private float value;
        private boolean use = true;

        public void updatePreAmp(float value) {
            synchronized (RadioPlayer.this) {
                this.value = value;
            }
            applyEffects();
        }

        public void setUsePreamp(boolean use) {
            synchronized (RadioPlayer.this) {
                this.use = use;
            }
            applyEffects();
        }
    }
}
