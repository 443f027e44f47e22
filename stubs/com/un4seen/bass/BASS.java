// Stand-in for the native BASS audio engine (com.un4seen.bass): fetches internet streams over HTTP, no sound output.
package com.un4seen.bass;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Opens a stream URL over HTTP (through the configured proxy) on its own thread, buffers it up to
 * the network buffer length at the stream's bitrate, plays the buffer out at that bitrate once
 * started, reads the ICY metadata blocks and fires the meta, end and stall syncs. There is no
 * decoder, so no sample or FFT data exists. Effects and attributes only keep their values.
 */
public class BASS {
    public static final int BASS_OK = 0;
    public static final int BASS_ERROR_FILEOPEN = 2;
    public static final int BASS_ERROR_HANDLE = 5;
    public static final int BASS_ERROR_INIT = 8;
    public static final int BASS_ERROR_ALREADY = 14;
    public static final int BASS_ERROR_NOTAVAIL = 37;
    public static final int BASS_ERROR_TIMEOUT = 40;

    public static final int BASS_CONFIG_NET_BUFFER = 12;
    public static final int BASS_CONFIG_NET_PROXY = 17;
    public static final int BASS_CONFIG_FLOATDSP = 24;
    public static final int BASS_CONFIG_DEV_BUFFER = 27;

    public static final int BASS_SAMPLE_FLOAT = 256;
    public static final int BASS_FILEPOS_CONNECTED = 4;
    public static final int BASS_FILEPOS_BUFFER = 5;
    public static final int BASS_SYNC_END = 2;
    public static final int BASS_SYNC_META = 4;
    public static final int BASS_SYNC_STALL = 6;
    public static final int BASS_TAG_META = 5;
    public static final int BASS_ATTRIB_VOL = 2;
    public static final int BASS_ATTRIB_BITRATE = 12;
    public static final int BASS_FX_DX8_COMPRESSOR = 1;
    public static final int BASS_FX_DX8_PARAMEQ = 7;
    public static final int BASS_DATA_FFT4096 = 0x80000004;

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_POLL = 100;
    private static final int DEFAULT_BITRATE = 128;

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public static class FloatValue {
        public float value;
    }

    public static class BASS_DX8_PARAMEQ {
        public float fCenter;
        public float fBandwidth;
        public float fGain;
    }

    private static final AtomicInteger handles = new AtomicInteger(0x10000);
    private static final Map<Integer, Object> config = new HashMap<>();
    private static final Map<Integer, Channel> channels = new HashMap<>();
    private static final Map<Integer, Object> effects = new HashMap<>();
    private static final ThreadLocal<Integer> error = new ThreadLocal<>();
    private static boolean initialized;

    private static boolean fail(int code) {
        error.set(code);
        return false;
    }

    private static boolean ok() {
        error.set(BASS_OK);
        return true;
    }

    private static synchronized Channel channel(int handle) {
        Channel channel = channels.get(handle);
        if (channel == null)
            fail(BASS_ERROR_HANDLE);
        return channel;
    }

    public static int BASS_ErrorGetCode() {
        Integer code = error.get();
        return code == null ? BASS_OK : code;
    }

    public static synchronized boolean BASS_SetConfig(int option, int value) {
        // Options are only stored: BASS_CONFIG_NET_BUFFER and BASS_CONFIG_NET_PROXY are read back
        // when a URL stream opens, and the rest, such as the device buffer or float DSP option,
        // change nothing here, whereas BASS applies them.
        config.put(option, value);
        return ok();
    }

    public static synchronized boolean BASS_SetConfigPtr(int option, Object value) {
        config.put(option, value);
        return ok();
    }

    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized)
            return fail(BASS_ERROR_ALREADY);
        // The device, freq and flags arguments are ignored and no output device is opened, whereas
        // BASS uses them to start the chosen sound device at that rate.
        initialized = true;
        return ok();
    }

    public static boolean BASS_Free() {
        List<Channel> open;
        synchronized (BASS.class) {
            if (!initialized)
                return fail(BASS_ERROR_INIT);
            initialized = false;
            open = new ArrayList<>(channels.values());
        }
        for (Channel channel : open)
            BASS_StreamFree(channel.handle);
        return ok();
    }

    /**
     * The offset, flags, proc and user arguments are ignored, so the DOWNLOADPROC is never called,
     * whereas BASS starts at the offset and passes each downloaded block to the callback.
     */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        Object proxy;
        int netBuffer;
        synchronized (BASS.class) {
            if (!initialized) {
                fail(BASS_ERROR_INIT);
                return 0;
            }
            proxy = config.get(BASS_CONFIG_NET_PROXY);
            Object buffer = config.get(BASS_CONFIG_NET_BUFFER);
            netBuffer = buffer == null ? 5000 : (Integer) buffer;
        }
        Channel channel = new Channel(handles.incrementAndGet());
        try {
            channel.open(url, proxy == null ? null : proxy.toString(), netBuffer);
        } catch (SocketTimeoutException e) {
            channel.close();
            fail(BASS_ERROR_TIMEOUT);
            return 0;
        } catch (IOException | RuntimeException e) {
            channel.close();
            fail(BASS_ERROR_FILEOPEN);
            return 0;
        }
        synchronized (BASS.class) {
            channels.put(channel.handle, channel);
        }
        Thread thread = new Thread(channel::download, "BASS stream " + channel.handle);
        thread.setDaemon(true);
        thread.start();
        ok();
        return channel.handle;
    }

    public static boolean BASS_StreamFree(int handle) {
        Channel channel;
        synchronized (BASS.class) {
            channel = channels.remove(handle);
            if (channel == null)
                return fail(BASS_ERROR_HANDLE);
            effects.keySet().removeAll(channel.effects);
        }
        channel.close();
        return ok();
    }

    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        Channel channel = channel(handle);
        if (channel == null)
            return -1;
        ok();
        if (mode == BASS_FILEPOS_CONNECTED)
            return channel.isConnected() ? 1 : 0;
        // Every mode other than BASS_FILEPOS_CONNECTED returns the buffered byte count here,
        // whereas BASS returns a different value for each mode, such as the current or download
        // position.
        return channel.buffered();
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = channel(handle);
        if (channel == null)
            return false;
        // The restart flag is ignored, and a second play on a playing channel changes nothing.
        channel.play();
        return ok();
    }

    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Channel channel = channel(handle);
        if (channel == null)
            return 0;
        // The param argument is ignored and any type is accepted, but only end, meta and stall
        // syncs ever fire here, while BASS also serves types such as position syncs that use
        // param.
        int sync = handles.incrementAndGet();
        channel.addSync(type, proc, user, sync);
        ok();
        return sync;
    }

    public static Object BASS_ChannelGetTags(int handle, int tags) {
        Channel channel = channel(handle);
        if (channel == null)
            return null;
        ok();
        // Tag types other than BASS_TAG_META return null here, whereas BASS returns the HTTP and
        // ICY headers for their tag types.
        return tags == BASS_TAG_META ? channel.getMeta() : null;
    }

    public static boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Channel channel = channel(handle);
        if (channel == null)
            return false;
        channel.attributes.put(attrib, value);
        return ok();
    }

    public static boolean BASS_ChannelGetAttribute(int handle, int attrib, FloatValue value) {
        Channel channel = channel(handle);
        if (channel == null)
            return false;
        Float stored = channel.attributes.get(attrib);
        value.value = stored == null ? (attrib == BASS_ATTRIB_VOL ? 1f : 0f) : stored;
        return ok();
    }

    public static int BASS_ChannelSetFX(int handle, int type, int priority) {
        Channel channel = channel(handle);
        if (channel == null)
            return 0;
        int fx = handles.incrementAndGet();
        synchronized (BASS.class) {
            channel.effects.add(fx);
            effects.put(fx, type == BASS_FX_DX8_PARAMEQ ? new BASS_DX8_PARAMEQ() : new Object());
        }
        ok();
        return fx;
    }

    public static boolean BASS_ChannelRemoveFX(int handle, int fx) {
        Channel channel = channel(handle);
        if (channel == null)
            return false;
        synchronized (BASS.class) {
            if (!channel.effects.remove((Integer) fx))
                return fail(BASS_ERROR_HANDLE);
            effects.remove(fx);
        }
        return ok();
    }

    public static synchronized boolean BASS_FXSetParameters(int fx, Object params) {
        Object stored = effects.get(fx);
        if (stored == null)
            return fail(BASS_ERROR_HANDLE);
        // Only parameter EQ settings are kept; for any other effect type, such as the compressor,
        // the parameters are dropped and the call still succeeds, while BASS stores and applies
        // them.
        if (stored instanceof BASS_DX8_PARAMEQ && params instanceof BASS_DX8_PARAMEQ) {
            BASS_DX8_PARAMEQ from = (BASS_DX8_PARAMEQ) params;
            BASS_DX8_PARAMEQ to = (BASS_DX8_PARAMEQ) stored;
            to.fCenter = from.fCenter;
            to.fBandwidth = from.fBandwidth;
            to.fGain = from.fGain;
        }
        return ok();
    }

    public static int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        fail(channel(handle) == null ? BASS_ERROR_HANDLE : BASS_ERROR_NOTAVAIL);
        return -1;
    }

    private static class Sync {
        final int type;
        final SYNCPROC proc;
        final Object user;
        final int handle;

        Sync(int type, SYNCPROC proc, Object user, int handle) {
            this.type = type;
            this.proc = proc;
            this.user = user;
            this.handle = handle;
        }
    }

    private static class Channel {
        final int handle;
        final Map<Integer, Float> attributes = new HashMap<>();
        final List<Integer> effects = new ArrayList<>();
        private final List<Sync> syncs = new ArrayList<>();
        private Socket socket;
        private InputStream in;
        private int metaInt;
        private long bytesPerSecond;
        private long capacity;
        private long downloaded;
        private long playedBefore;
        private long playStart;
        private boolean playing;
        private boolean connected = true;
        private boolean closed;
        private boolean stalled;
        private String meta;

        Channel(int handle) {
            this.handle = handle;
        }

        void open(String url, String proxy, int netBuffer) throws IOException {
            URI uri = URI.create(url);
            // Only plain http URLs open here, and any other scheme fails with BASS_ERROR_FILEOPEN,
            // whereas BASS also streams https and ftp URLs.
            if (!"http".equalsIgnoreCase(uri.getScheme()) || uri.getHost() == null)
                throw new IOException("unsupported url " + url);
            String host = uri.getHost();
            int port = uri.getPort() == -1 ? 80 : uri.getPort();
            String target = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            if (uri.getRawQuery() != null)
                target += "?" + uri.getRawQuery();
            if (proxy != null && !proxy.isEmpty()) {
                // A user:pass@ prefix in the proxy setting is cut off and no proxy credentials are
                // sent, whereas BASS uses them to log in to the proxy.
                String address = proxy.substring(proxy.indexOf('@') + 1);
                int colon = address.lastIndexOf(':');
                host = colon < 0 ? address : address.substring(0, colon);
                port = colon < 0 ? 80 : Integer.parseInt(address.substring(colon + 1));
                target = url;
            }
            synchronized (this) {
                socket = new Socket();
            }
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            socket.setSoTimeout(CONNECT_TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + target + " HTTP/1.0\r\nHost: " + uri.getHost()
                    + "\r\nIcy-MetaData: 1\r\nUser-Agent: BASS\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
            in = socket.getInputStream();
            String status = readLine();
            String[] parts = status.split(" ");
            if (parts.length < 2 || !parts[1].equals("200"))
                throw new IOException("server answered " + status);
            int bitrate = DEFAULT_BITRATE;
            for (String line = readLine(); !line.isEmpty(); line = readLine()) {
                int colon = line.indexOf(':');
                if (colon < 0)
                    continue;
                String name = line.substring(0, colon).trim().toLowerCase(Locale.US);
                String value = line.substring(colon + 1).trim();
                if (name.equals("icy-metaint"))
                    metaInt = Integer.parseInt(value);
                else if (name.equals("icy-br"))
                    bitrate = Integer.parseInt(value.split(",")[0].trim());
            }
            bytesPerSecond = bitrate * 1000L / 8;
            capacity = Math.max(1, bytesPerSecond * netBuffer / 1000);
            attributes.put(BASS_ATTRIB_BITRATE, (float) bitrate);
            socket.setSoTimeout(READ_POLL);
        }

        private String readLine() throws IOException {
            StringBuilder line = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r')
                    line.append((char) c);
            }
            if (c == -1 && line.length() == 0)
                throw new IOException("connection closed in headers");
            return line.toString();
        }

        synchronized void close() {
            closed = true;
            connected = false;
            try {
                if (socket != null)
                    socket.close();
            } catch (IOException ignored) {
            }
        }

        synchronized void addSync(int type, SYNCPROC proc, Object user, int sync) {
            syncs.add(new Sync(type, proc, user, sync));
        }

        synchronized String getMeta() {
            return meta;
        }

        synchronized boolean isConnected() {
            return connected;
        }

        synchronized void play() {
            if (!playing) {
                playing = true;
                playStart = System.currentTimeMillis();
            }
        }

        private synchronized long played() {
            if (!playing)
                return playedBefore;
            long elapsed = System.currentTimeMillis() - playStart;
            return Math.min(downloaded, playedBefore + elapsed * bytesPerSecond / 1000);
        }

        synchronized long buffered() {
            return downloaded - played();
        }

        private void fire(int type, int data) {
            List<Sync> matching = new ArrayList<>();
            synchronized (this) {
                if (closed)
                    return;
                for (Sync sync : syncs) {
                    if (sync.type == type)
                        matching.add(sync);
                }
            }
            for (Sync sync : matching)
                sync.proc.SYNCPROC(sync.handle, handle, data, sync.user);
        }

        private void checkStall() {
            boolean changed;
            boolean nowStalled;
            synchronized (this) {
                nowStalled = playing && connected && buffered() == 0;
                changed = nowStalled != stalled && (nowStalled || buffered() > 0);
                if (changed)
                    stalled = nowStalled;
            }
            if (changed)
                fire(BASS_SYNC_STALL, nowStalled ? 0 : 1);
        }

        private boolean waitForRoom() throws InterruptedException {
            while (true) {
                synchronized (this) {
                    if (closed)
                        return false;
                    if (buffered() < capacity)
                        return true;
                }
                Thread.sleep(10);
            }
        }

        private int readByte() throws IOException {
            while (true) {
                try {
                    return in.read();
                } catch (SocketTimeoutException e) {
                    checkStall();
                }
            }
        }

        private int readAudio(byte[] buffer, int length) throws IOException {
            while (true) {
                try {
                    return in.read(buffer, 0, length);
                } catch (SocketTimeoutException e) {
                    checkStall();
                }
            }
        }

        private boolean readMeta() throws IOException {
            int length = readByte();
            if (length == -1)
                return false;
            byte[] block = new byte[length * 16];
            for (int i = 0; i < block.length; i++) {
                int c = readByte();
                if (c == -1)
                    return false;
                block[i] = (byte) c;
            }
            if (block.length == 0)
                return true;
            String text = new String(block, StandardCharsets.UTF_8).trim();
            int end = text.indexOf('\0');
            text = end < 0 ? text : text.substring(0, end);
            synchronized (this) {
                meta = text;
            }
            fire(BASS_SYNC_META, 0);
            return true;
        }

        void download() {
            byte[] buffer = new byte[4096];
            long untilMeta = metaInt;
            try {
                while (waitForRoom()) {
                    long room;
                    synchronized (this) {
                        room = capacity - buffered();
                    }
                    int length = (int) Math.min(buffer.length, room);
                    if (metaInt > 0)
                        length = (int) Math.min(length, untilMeta);
                    int read = readAudio(buffer, length);
                    if (read == -1)
                        break;
                    synchronized (this) {
                        downloaded += read;
                    }
                    checkStall();
                    untilMeta -= read;
                    if (metaInt > 0 && untilMeta == 0) {
                        if (!readMeta())
                            break;
                        untilMeta = metaInt;
                    }
                }
            } catch (IOException | InterruptedException ignored) {
            }
            synchronized (this) {
                connected = false;
            }
            try {
                while (true) {
                    synchronized (this) {
                        if (closed)
                            return;
                        if (playing && buffered() == 0)
                            break;
                    }
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                return;
            }
            fire(BASS_SYNC_END, 0);
        }
    }
}
