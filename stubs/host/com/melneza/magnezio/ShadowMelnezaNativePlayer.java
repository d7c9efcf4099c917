/*
 * Stand-in for the native player engine (libmgone_boot: tuner, demuxer, decoders are not here).
 * It answers MelnezaNativePlayer's native methods under Robolectric with the engine's plain
 * bookkeeping and no decoding: the source, channel and settings it is handed, a playback clock
 * (position, speed, pause) and the callbacks an engine makes when a stream starts, ends or stops,
 * delivered on the main looper. A readable file source is seekable, with the duration read from
 * the span of its PCRs; a live source (udp:, http:, tv:, a tuner channel) is not. Whether a
 * source can seek or pause is known once its video starts streaming. Its worker loops
 * (NDKthread) return at once, keeping which of them ran.
 * Capability flags of the engine build (the ordinary phone build; reset between tests, and only a
 * test's own call changes them by setting the field): socionext (NDKforSocionext) false, Socionext
 * off; stagefright (NDKisStagefright) false. The other flags are in ShadowMagnezioConfig.
 */
package com.melneza.magnezio;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLSurfaceView;

@Implements(MelnezaNativePlayer.class)
public class ShadowMelnezaNativePlayer extends ShadowGLSurfaceView {
    /** Capability flags of the engine build. */
    public static boolean socionext, stagefright;
    /** What the program handed the engine. */
    public static String filePath, url;
    public static int channel, audio, dataBroadcasting, profile, service;
    public static boolean caption, httpAccess, acceleration, muted;
    public static byte[] inputText;
    public static final List<int[]> keys = new ArrayList<>();
    public static final Set<Integer> workers = ConcurrentHashMap.newKeySet();
    /** Playback: whether a source plays, and its clock in seconds. */
    public static boolean started, paused, seekable, pausable;
    public static double speed, position, duration;
    private static long clockBase;
    private static final Runnable END = ShadowMelnezaNativePlayer::reachEnd;

    static {
        resetEngine();
    }

    @Resetter
    public static void resetEngine() {
        socionext = stagefright = false;
        filePath = url = null;
        channel = profile = 0;
        audio = dataBroadcasting = service = -1;
        caption = httpAccess = acceleration = muted = false;
        inputText = null;
        keys.clear();
        workers.clear();
        started = paused = seekable = pausable = false;
        speed = position = duration = 0;
    }

    private static Handler handler() {
        return new Handler(Looper.getMainLooper());
    }

    /** Posts a callback to the player as the engine's thread would. */
    private static void report(Runnable callback) {
        handler().post(() -> {
            if (MelnezaNativePlayer.instance != null) {
                callback.run();
            }
        });
    }

    /** The position now, folding the time played since the last change into it. */
    private static double now() {
        long time = SystemClock.uptimeMillis();
        if (started && !paused) {
            position += speed * (time - clockBase) / 1000.0;
            if (duration > 0) {
                position = Math.max(0, Math.min(position, duration));
            }
        }
        clockBase = time;
        return position;
    }

    private static void scheduleEnd() {
        handler().removeCallbacks(END);
        if (started && !paused && speed > 0 && duration > 0) {
            handler().postDelayed(END, (long) Math.ceil((duration - now()) / speed * 1000));
        }
    }

    private static void reachEnd() {
        if (started && now() >= duration) {
            started = false;
            report(() -> MelnezaNativePlayer.instance.onEOSReached());
            report(() -> MelnezaNativePlayer.instance.onVideoStopStreaming());
            report(() -> MelnezaNativePlayer.instance.onAudioStopStreaming());
        }
    }

    /**
     * The span between the first and last PCR of a file's 188-byte TS packets, in seconds, or -1
     * when the file can't be read.
     */
    static double readDuration(String path) {
        long first = -1, last = -1;
        byte[] packet = new byte[188];
        try (InputStream in = new FileInputStream(path)) {
            while (in.readNBytes(packet, 0, 188) == 188) {
                boolean adaptation = packet[0] == 0x47 && (packet[3] & 0x20) != 0;
                if (adaptation && (packet[4] & 0xff) >= 7 && (packet[5] & 0x10) != 0) {
                    long pcr = ((packet[6] & 0xffL) << 25) | ((packet[7] & 0xff) << 17)
                            | ((packet[8] & 0xff) << 9) | ((packet[9] & 0xff) << 1) | ((packet[10] & 0xff) >> 7);
                    if (first < 0) {
                        first = pcr;
                    }
                    last = pcr;
                }
            }
        } catch (Exception e) {
            return -1;
        }
        return first < 0 ? 0 : (last - first) / 90000.0;
    }

    @Implementation
    protected void NDKstart(int key, int index, boolean startImmediately) {
        if (ShadowMagnezioConfig.tvnb) {
            report(() -> MelnezaNativePlayer.instance.onTunerReachable());
        }
        if (filePath == null && url == null && channel <= 0) {
            return;
        }
        duration = filePath != null ? readDuration(filePath) : 0;
        if (duration < 0) {
            duration = 0;
            return;
        }
        boolean file = filePath != null, canPause = file || url != null && url.startsWith("http");
        seekable = pausable = false;
        started = true;
        paused = false;
        speed = 1;
        position = 0;
        clockBase = SystemClock.uptimeMillis();
        report(() -> {
            seekable = file;
            pausable = canPause;
            MelnezaNativePlayer.instance.onVideoStartStreaming();
        });
        report(() -> MelnezaNativePlayer.instance.onAudioStartStreaming());
        scheduleEnd();
    }

    @Implementation
    protected void NDKend() {
        handler().removeCallbacks(END);
        if (started) {
            started = false;
            report(() -> MelnezaNativePlayer.instance.onVideoStopStreaming());
            report(() -> MelnezaNativePlayer.instance.onAudioStopStreaming());
        }
    }

    @Implementation
    protected void NDKpause(boolean pause) {
        now();
        paused = pause;
        scheduleEnd();
    }

    @Implementation
    protected void NDKsetSpeed(double newSpeed) {
        now();
        speed = newSpeed;
        scheduleEnd();
    }

    @Implementation protected double NDKgetSpeed() { return started ? speed : 0; }

    @Implementation
    protected void NDKsetTimePos(double ratio, boolean isKeyFrame) {
        now();
        if (duration > 0) {
            position = Math.max(0, Math.min(ratio, 1)) * duration;
        }
        scheduleEnd();
    }

    @Implementation protected double NDKgetTimePos() { return duration > 0 ? now() / duration : 0; }
    @Implementation protected int NDKgetDuration() { return (int) duration; }
    @Implementation protected static long NDKgetMediaTime() { return (long) (now() * 90000); }
    @Implementation protected boolean NDKcanSeek() { return started && seekable; }
    @Implementation protected boolean NDKcanPause() { return started && pausable; }

    @Implementation
    protected final void NDKthread(int index) {
        workers.add(index);
    }

    @Implementation protected static void NDKsetTSFilePath(String path) { filePath = path; }
    @Implementation protected static void NDKsetTSURL(String newUrl) { url = newUrl; }
    @Implementation protected static void NDKsetChannel(int ch) { channel = ch; }
    @Implementation protected static int NDKgetChannel() { return channel; }
    @Implementation protected static void NDKselectAudio(int index) { audio = index; }
    @Implementation protected static void NDKselectService(int index) { service = index; }
    @Implementation protected static void NDKdataBroadcasting(int mode) { dataBroadcasting = mode; }
    @Implementation protected static void NDKenableCaption(boolean enabled) { caption = enabled; }
    @Implementation protected static void NDKenableHTTPAccess(boolean enabled) { httpAccess = enabled; }
    @Implementation protected static void NDKacceleration(boolean enable) { acceleration = enable; }
    @Implementation protected static void NDKmuteAudio(boolean enable) { muted = enable; }
    @Implementation protected static void NDKinputText(byte[] text) { inputText = text; }
    @Implementation protected static boolean NDKforSocionext() { return socionext; }
    @Implementation protected static boolean NDKisStagefright() { return stagefright; }

    @Implementation
    protected static boolean NDKswitchProfile(int method) {
        profile = method;
        return true;
    }

    /** Keys go to data broadcasting, which this stand-in doesn't run, so none is consumed. */
    @Implementation
    protected static boolean NDKdispatchKeyEvent(int action, int keyCode) {
        keys.add(new int[] {action, keyCode});
        return false;
    }
}
