/*
 * Wraps a native media player in a GL surface view. Java calls pass tuning, source, seek, speed,
 * start and stop requests to the native side. Native callbacks come back through the on...
 * methods, which forward to eventListener or tunerListener or post view work to the activity's UI
 * thread. Playback state is one field read and written by synchronized methods; a real change
 * toggles keep-screen-on and refreshes every registered Refreshable. With software mixing on,
 * play() first starts three native worker threads and waits briefly for them to report ready;
 * closePlayer ends the native session and drops the worker slots.
 */
package com.melneza.magnezio;

import android.app.Activity;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.widget.Toast;

import com.melneza.ui.DisplayUtils;
import com.melneza.ui.HdLayout;
import com.melneza.ui.KeyPad;
import com.melneza.ui.VisibilityListener;

import java.util.ArrayList;

public class MelnezaNativePlayer extends VideoGLSurfaceView
        implements View.OnClickListener,
        MelnezaPlayerListener,
        PlayerCallback,
        StatsListener,
        VisibilityListener {
    /**
     * Log tag used by every debug and info message in this class.
     */
    private static final String NATIVE_PLAYER = "MelnezaNativePlayer";
    /**
     * Number of worker threads play() starts when software mixing is on; it also sizes playTasks
     * and playThreads, so indexes run 0 to 2.
     */
    private static final int NESTED_PLAY_THREAD_COUNT = 3;
    /**
     * Holds the most recently constructed player; getMediaTime returns 0 while it is still null.
     */
    static MelnezaNativePlayer instance;
    Activity activity = null;
    private String macAddress = null;
    /**
     * Last bounds given to setVideoBounds, kept as the base for the fractional sub-rectangle
     * below.
     */
    int videoHeight, videoWidth, videoY, videoX;
    MelnezaPlayerListener eventListener = null;
    /**
     * Receives the tuner and programme callbacks; each on... forwarder drops its event while this
     * is null.
     */
    MelnezaEventListener tunerListener;
    KeyPad keyPad;
    /**
     * Sub-rectangle of the video bounds as fractions of width and height; the defaults 0,0,1,1
     * cover the whole area, and setVideoBounds then uses the bounds unchanged.
     */
    float leftFraction = 0f, topFraction = 0f, rightFraction = 1f, bottomFraction = 1f;
    WebViewContainer webHelper;
    /**
     * Read and written under this object's monitor by the synchronized state methods.
     */
    PlaybackState playState = PlaybackState.Stopped;
    /**
     * Created on the first addPlayerListener call; each entry is refreshed when the play state
     * really changes.
     */
    private ArrayList<Refreshable> playbackListeners;
    PlayOverView playOverView;
    /**
     * While true, changeState ignores Stopped requests, and a Playing request clears it; seekTo
     * sets it so a stop reported during a seek does not end playback.
     */
    private boolean keepPlaying = false;
    ActionListener uiHost;
    MediaRenderer mediaRenderer;
    PlaybackController playbackController;
    AudioRenderer audioRenderer;
    /**
     * Runs audioRenderer; startAudioTrack joins it before starting a replacement.
     */
    Thread audioThread;
    TextInputDialog textInputDialog;
    HdLayout container;
    /**
     * Ready count for the worker threads: play() resets it to 0 and polls it against
     * NESTED_PLAY_THREAD_COUNT, and volatile makes writes from other threads visible to that
     * polling loop.
     */
    static volatile int threadsReady = 0;
    /**
     * One runnable and one thread per worker slot, filled by play() and emptied by clearTasks.
     */
    Runnable[] playTasks = new Runnable[NESTED_PLAY_THREAD_COUNT];
    Thread[] playThreads = new Thread[NESTED_PLAY_THREAD_COUNT];

    /**
     * Only drops the references to the runnables and threads; it neither interrupts nor joins
     * them.
     */
    private void clearTasks() {
        for (int i = 0; i < NESTED_PLAY_THREAD_COUNT; i++) {
            playTasks[i] = null;
            playThreads[i] = null;
        }
    }

    final native void NDKthread(int index);

    private static native void NDKtune(int ch);

    //
    // constructor and finalizer
    //
    public MelnezaNativePlayer(Activity act, HdLayout wrap, ActionListener host) {
        // Construction order matters: the native side is set up first, then the renderer view is
        // added to the container before this view, so it comes earlier in the container's child
        // order.
        super(act);
        this.activity = act;
        this.container = wrap;

        // In restricted mode no native start happens here; otherwise the event listener is
        // cleared, and the native side starts once with key 0 and index -1 when the config enables
        // it.
        if (!MagnezioConfig.restrictedMode) {
            setEventListener(null);
            if (MagnezioConfig.JNIisTvnbEnabled()) NDKstart(0, -1, false);
        }

        setOnClickListener(this);
        // Published before the renderer and controllers exist, so static callers can already reach
        // this player.
        MelnezaNativePlayer.instance = this;

        playbackController = new PlaybackController((MagnezioActivity) act);
        mediaRenderer = new MediaRenderer(act);
        wrap.addView(mediaRenderer);
        // Hides the renderer at startup; with a renderer present this is posted to the UI thread
        // instead of run at once.
        updateVideoOverlay(false, false);

        wrap.addView(this);

        uiHost = host;

        // The play-over view is registered as a playback listener, so every real state change
        // refreshes it; it starts with its playback control hidden.
        playOverView = new PlayOverView(this, act);
        if (playOverView != null) {
            playOverView.setId(R.id.action_play_over_video);
            playOverView.setOnClickListener(new PlayerClickListener(this));
            playOverView.setPlaybackVisible(false);
            addPlayerListener(playOverView);
        }
    }

    /**
     * Clears the worker slots and the listener list; super.finalize runs in the finally block even
     * if clearing throws.
     */
    @Override
    protected void finalize() throws Throwable
    {
        if (MagnezioConfig.debugLogEnabled) Logger.infoWithTag(NATIVE_PLAYER, "finalize");
        try {
            clearTasks();

            if (playbackListeners != null) {
                playbackListeners.clear();
                playbackListeners = null;
            }
        } finally {
            super.finalize();
        }
    }

    /**
     * Re-declared final so subclasses cannot change it; it delegates unchanged.
     */
    @Override
    final void cancelRenderModeTimer()
    {
        super.cancelRenderModeTimer();
    }

    /**
     * Synchronized like the state methods; changeState calls it while already holding the monitor,
     * which Java allows because monitors are reentrant.
     */
    private synchronized void setKeepPlaying(boolean keep) {
        keepPlaying = keep;
    }

    private native boolean NDKcanPause();

    private native boolean NDKcanSeek();

    /**
     * Both capability checks ask the native side on each call; nothing is cached here.
     */
    final public boolean canPause() {
        return NDKcanPause();
    }

    final public boolean canSeek() {
        return NDKcanSeek();
    }

    public static native boolean NDKisStagefright();

    /**
     * The key pad is created lazily on first use, then shown if hidden and hidden if shown.
     */
    final void toggleKeyPad() {
        if (keyPad == null) {
            // create the key pad
            keyPad = new OverlayButtonListener(this, activity, this);
            // The container is told about the key pad once, right after it is created.
            container.setKeyPad(keyPad);
        }

        if (!keyPad.isShowing()) {
            if (keyPad != null && !keyPad.isShowing())
                keyPad.show();
        } else {
            if (keyPad != null && keyPad.isShowing())
                keyPad.hide();
        }
    }

    private void updateVideoOverlay(boolean show, boolean withDecoder) {
        // With no renderer, the overlay is hidden at once through the static controller on the
        // calling thread; otherwise a show or hide runnable carrying withDecoder is posted to the
        // UI thread.
        if (mediaRenderer == null)
            PlaybackController.setOverlayVisible(false);
        else if (show)
            activity.runOnUiThread(new ShowRendererRunnable(this, withDecoder));
        else
            activity.runOnUiThread(new HideRendererRunnable(this, withDecoder));
    }

    private static native int NDKsetStoragePath(String CastFirmwarePath);

    private static native void NDKsetTSFilePath(String path);

    private static native void NDKsetTSURL(String url);

    public static native void NDKlistServices();

    public static native void NDKselectService(int index);

    public static native void NDKselectAudio(int index);

    public static native float NDKgetBitRate();

    public static native float NDKgetAverageBitRate();

    public static native int NDKgetChannel();

    public static native void NDKsetChannel(int ch);

    public static native boolean NDKisSetURLOrFilePath();

    public static native void NDKdataBroadcasting(int useDataBroadcast);

    public static void setDataBroadcasting(int useDataBroadcast) {
        // The config value is stored before the native call, so Java code reading the config
        // matches what the native side was given.
        MagnezioConfig.dataBroadcastMode = useDataBroadcast;
        NDKdataBroadcasting(useDataBroadcast);
    }

    public static native void NDKenableCaption(boolean enabled);

    public static native void NDKenableHTTPAccess(boolean enabled);

    public static native boolean NDKsetVideoSurface(Surface surface);

    public static native boolean NDKIsStartupDone();

    private native int NDKgetRemoteKeyID();

    public static native boolean NDKdispatchKeyEvent(int event, int keycode);

    public static native void NDKinputText(byte[] text);

    private native long NDKgetAirTime();

    public static native long NDKgetMediaTime();

    private native void NDKupdateEPG();

    private native void NDKend();

    private native void NDKstart(int key, int index, boolean startImmediately);

    private native void NDKresetClock();

    private native void NDKpause(boolean pause);

    private native void NDKsetMacAddress(String macAddress);

    private native void NDKrestart();

    public static native void NDKupdateRgb(byte[] rgb);

    public native int NDKTakeSnapshot(int x, int y, byte[] filename);

    private native void NDKselectAspectRatio(int video_aspect);

    public static native void NDKsetAndroidId(long id);

    public static native void NDKacceleration(boolean enable);

    public native double NDKgetTimePos();

    public native void NDKsetTimePos(double pos, boolean isKeyFrame);

    public native double NDKgetSpeed();

    public native void NDKsetSpeed(double speed);

    public native int NDKgetDuration();

    public static native void NDKsetAssetManager(AssetManager mgr);

    public static native void NDKsetPackageName(String cls);

    public static native boolean NDKforSocionext();

    public static native void NDKmuteAudio(boolean enable);

    public static native void NDKRestartBml();

    public static native boolean NDKswitchProfile(int method);

    private void setPlaybackSpeed(double speed) {
        // The native speed is set before the renderer speed; both are kept in step on every speed
        // change.
        NDKsetSpeed(speed);
        if (mediaRenderer != null)
            mediaRenderer.setPlaybackSpeed(speed);
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Positions are fractions from 0 to 1 of the duration. With a duration of 600 and a position
     * of 0.5, +30 gives 30/600 + 0.5 = 0.55. From 0.98, +30 gives 1.03, clamped to 1. A duration
     * of 0 or less seeks nothing.
     */
    private void seekRelative(float seconds) {
        float duration = NDKgetDuration();
        if (duration > 0) {
            float newpos = seconds / duration + (float) NDKgetTimePos();
            if (newpos < 0)
                newpos = 0;
            else if (newpos > 1)
                newpos = 1;
            seekTo(newpos);
        }
    }

    /**
     * Filters native state reports. FastForwarding ignores Playing and Stopped, and Paused ignores
     * Stopped. While keepPlaying is set, Stopped is ignored and Playing clears the flag and
     * applies. Example: after seekTo, a Stopped report is dropped, and the next Playing goes
     * through.
     */
    final synchronized void changeState(PlaybackState state) {
        PlaybackState prevState = null;
        if (playState == PlaybackState.FastForwarding &&
                (state == PlaybackState.Playing || state == PlaybackState.Stopped))
            return;

        if (playState == PlaybackState.Paused && state == PlaybackState.Stopped)
            return;

        if (keepPlaying) {
            if (state == PlaybackState.Stopped) {
                return;
            } else if (state == PlaybackState.Playing) {
                setKeepPlaying(false);
            }
        }

        prevState = playState;
        playState = state;

        // The screen stays on in every state except Stopped and Paused.
        if (prevState != state) {
            setKeepScreenOn(playState != PlaybackState.Stopped &&
                    playState != PlaybackState.Paused);

            // Entering Stopped or Paused clears keepPlaying, so a later stop is no longer
            // suppressed.
            if (playState == PlaybackState.Stopped || playState == PlaybackState.Paused) {
                setKeepPlaying(false);
            }

            // Listeners are refreshed while the monitor is held, and only when the state actually
            // differs from the previous one.
            if (prevState != state && playbackListeners != null) {
                for (int i = 0; i < playbackListeners.size(); i++)
                    playbackListeners.get(i).refresh();
            }
        }
    }

    /**
     * Applies a state without changeState's filtering rules, for commands issued from the Java
     * side, with the same keep-screen-on and listener refresh on a real change.
     */
    private synchronized void setPlayState(PlaybackState state) {
        PlaybackState prevState = playState;
        playState = state;

        if (prevState != playState) {
            setKeepScreenOn(playState != PlaybackState.Stopped && playState != PlaybackState.Paused);

            if (state == PlaybackState.Stopped || state == PlaybackState.Paused)
                setKeepPlaying(false);

            if (prevState != state && playbackListeners != null) {
                for (int i = 0; i < playbackListeners.size(); i++)
                    playbackListeners.get(i).refresh();
            }
        }
    }

    public static long getMediaTime() {
        // Checks for an instance first, so the native side is not queried before any player has
        // been built.
        return instance != null ? NDKgetMediaTime() : 0;
    }

    public static String getVersion() {
        return Version.NDKversion();
    }

    public static boolean isDisabled() {
        return false;
    }

    /**
     * Decodes the bytes as Shift_JIS; returns null when the charset lookup or the conversion
     * throws.
     */
    public String convSJIStoUTF8(byte[] data) {
        String convertedText = null;
        try {
            convertedText = new String(new String(data, "Shift_JIS").getBytes("UTF-8"));
        } catch (Exception exception) {
        }
        return convertedText;
    }

    /**
     * Flips the config flag, pushes it to the native side and returns the new value, which
     * handleKeyEvent uses to choose its toast text.
     */
    static boolean toggleCaption() {
        MagnezioConfig.enableCaption = !MagnezioConfig.enableCaption;
        NDKenableCaption(MagnezioConfig.enableCaption);
        return MagnezioConfig.enableCaption;
    }

    public static void toggleAcceleration() {
        MagnezioConfig.accelerationEnabled = !MagnezioConfig.accelerationEnabled;
        NDKacceleration(MagnezioConfig.accelerationEnabled);
    }

    public static void doNothing() {
    }

    @Override
    public final void updateStats(String source, String bitRate, String cpu) {
        Logger.infoWithTag(NATIVE_PLAYER, source + " " + bitRate + " " + cpu);
    }

    public void notifyEventMetaData() {
        if (tunerListener != null) {
            tunerListener.notifyEventMetaData();
        }
    }

    @Override
    public final void onPlayStarted() {
        // The web view is shown or hidden through runnables posted to the UI thread, where views
        // must be changed.
        activity.runOnUiThread(new ShowWebViewRunnable(this));
    }

    @Override
    public final void onPlayStopped() {
        activity.runOnUiThread(new HideWebViewRunnable(this));
    }

    public final float getDuration() {
        return NDKgetDuration();
    }

    public final synchronized boolean isInState(PlaybackState state) {
        return playState == state;
    }

    /**
     * Adds the view only when it is not already a child, so repeated calls do not add it twice.
     */
    final void showPlayOverView() {
        if (playOverView != null &&
                container.indexOfChild(playOverView) < 0) {
            container.addView(playOverView);
            playOverView.updateLayoutSize();
        }
    }

    public final void setEventListener(MelnezaPlayerListener listener) {
        eventListener = listener;
    }

    public final void setTunerListener(MelnezaEventListener listener) {
        tunerListener = listener;
    }

    public final void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
        NDKsetMacAddress(macAddress);
    }

    public String getMacAddress() {
        Logger.infoWithTag(NATIVE_PLAYER, "MelnezaNativePlayer.getMacAddress() : " + (macAddress != null ? macAddress : ""));
        return macAddress;
    }

    public final WebBackForwardList saveWebState(Bundle state) {
        return webHelper != null ? webHelper.saveState(state) : null;
    }

    public final WebBackForwardList restoreWebState(Bundle state) {
        return webHelper != null ? webHelper.restoreState(state) : null;
    }

    public final boolean isWebViewVisible() {
        return webHelper != null && webHelper.isWebViewVisible();
    }

    /**
     * Duplicates are skipped with contains, so a listener is refreshed only once per state change.
     */
    public final void addPlayerListener(Refreshable listener) {
        if (playbackListeners == null)
            playbackListeners = new ArrayList<>();

        if (playbackListeners != null &&
                !playbackListeners.contains(listener)) {
            playbackListeners.add(listener);
        }
    }

    public final void removePlayerListener(Refreshable listener) {
        if (playbackListeners != null && playbackListeners.contains(listener))
            playbackListeners.remove(listener);
    }

    public final synchronized PlaybackState getPlayState() {
        return playState;
    }

    public static int openPlayer() {
        if (MagnezioConfig.debugLogEnabled) Logger.debugWithTag(NATIVE_PLAYER, "open()");
        return 0;
    }

    /**
     * Does nothing when already Playing. Otherwise it resumes the renderer, optionally starts the
     * workers, starts the native side and the controller, resets speed to 1.0, seeks if asked and
     * marks the state Started.
     */
    public final void play(double startPosition) {
        if (MagnezioConfig.debugLogEnabled) Logger.debugWithTag(NATIVE_PLAYER, "play()");
        if (playState != PlaybackState.Playing) {
            if (mediaRenderer != null)
                mediaRenderer.resume();

            // Each worker gets its own runnable class and maximum thread priority; the ready count
            // is reset first so earlier runs do not count.
            if (MagnezioConfig.softwareMixing) {
                threadsReady = 0;
                playTasks[0] = new NativeThreadRunnable0(this);
                playTasks[1] = new NativeThreadRunnable1(this);
                playTasks[2] = new NativeThreadRunnable2(this);
                for (int i = 0; i < NESTED_PLAY_THREAD_COUNT; i++) {
                    playThreads[i] = new Thread(playTasks[i]);
                    playThreads[i].setPriority(Thread.MAX_PRIORITY);
                    playThreads[i].start();
                }
                // wait briefly for the native threads to report ready
                for (int i = 0, max = 10;
                     --max > 0 && threadsReady < NESTED_PLAY_THREAD_COUNT; )
                    try {
                        // max is pre-decremented from 10, so the loop sleeps at most 9 times for
                        // 10 ms each, about 90 ms. Playback then starts whether or not all three
                        // threads reported, and an interrupt only ends one sleep early.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
            }

            // The native start comes before the controller start and the speed reset, so the speed
            // is applied to a running native session.
            NDKstart(0, -1, false);
            PlaybackController.start();
            setPlaybackSpeed(1.0);
            // A start position of 0 means play from the beginning, and no seek is issued.
            if (startPosition != 0)
                NDKsetTimePos(startPosition, true);
            // In mx file trickplay mode the state is written directly, with no keep-screen-on
            // update and no listener refresh.
            if (MagnezioConfig.JNImxFileTrickplay())
                playState = PlaybackState.Started;
            else
                setPlayState(PlaybackState.Started);
        }
    }

    /**
     * Full shutdown: mute, hide the overlay with its decoder, mark Stopped, stop the GL player,
     * then end the native session. In restricted mode only the worker slots are cleared.
     */
    public final void closePlayer() {
        if (!MagnezioConfig.restrictedMode) {
            NDKmuteAudio(true);
            updateVideoOverlay(false, true);
            setPlayState(PlaybackState.Stopped);
            if (MagnezioConfig.debugLogEnabled) Logger.debugWithTag(NATIVE_PLAYER, "close(): super.stop()");
            super.stopPlayer();

            if (MagnezioConfig.debugLogEnabled) Logger.debugWithTag(NATIVE_PLAYER, "close(): NDKend()");

            NDKend();

            if (MagnezioConfig.debugLogEnabled) Logger.debugWithTag(NATIVE_PLAYER, "close() done");
        }
        clearTasks();
    }

    /**
     * Lighter than closePlayer: it hides the overlay without the decoder flag and does not end the
     * native session.
     */
    @Override
    public final void stopPlayer() {
        updateVideoOverlay(false, false);
        super.stopPlayer();
        setPlayState(PlaybackState.Stopped);
    }

    /**
     * The renderer starts skipping before the native pause, and audio is paused after it; the
     * state becomes Paused through setPlayState.
     */
    public final void pausePlayer() {
        if (MagnezioConfig.debugLogEnabled) Logger.debugWithTag(NATIVE_PLAYER, "pause()");

        if (mediaRenderer != null) {
            mediaRenderer.setSkipping(true);
        }
        NDKpause(true);
        if (audioRenderer != null)
            audioRenderer.setPaused(true);
        setPlayState(PlaybackState.Paused);
    }

    /**
     * Undoes pausePlayer in reverse order: audio, native side, renderer, then the controller, and
     * resets speed to 1.0, which also ends any fast-forward speed. The play state itself is not
     * changed here.
     */
    public final void resumePlayer() {
        if (MagnezioConfig.debugLogEnabled) Logger.debugWithTag(NATIVE_PLAYER, "resume()");
        if (audioRenderer != null)
            audioRenderer.setPaused(false);
        NDKpause(false);
        if (mediaRenderer != null)
            mediaRenderer.setSkipping(false);
        PlaybackController.resume();
        setPlaybackSpeed(1.0);
    }

    /**
     * A player in Stopped stays Stopped; any other state becomes Playing after the resume.
     */
    public final void playOrResume() {
        resumePlayer();
        if (playState != PlaybackState.Stopped)
            setPlayState(PlaybackState.Playing);
    }

    /**
     * ratio is a fraction of the duration from 0 to 1. keepPlaying is set first so a stop report
     * during the seek is ignored, and the renderer's decoder is flushed before the native position
     * moves. Unlike play(), the seek does not pass the key-frame flag.
     */
    public final void seekTo(float ratio) {
        setKeepPlaying(true);
        if (mediaRenderer != null)
            mediaRenderer.flushDecoder();
        NDKsetTimePos(ratio, false);
    }

    /**
     * Both fixed jumps go through seekRelative, so they are clamped to the start and end of the
     * stream.
     */
    public final void seekForward() {
        seekRelative(30f);
    }

    public final void seekBack() {
        seekRelative(-30f);
    }

    public final boolean isPlaying() {
        return playState == PlaybackState.Playing;
    }

    public final float getPosition() {
        return (float) NDKgetTimePos();
    }

    /**
     * Skipping is turned off so frames keep rendering at the new speed; the FastForwarding state
     * then makes changeState ignore Playing and Stopped reports.
     */
    public final void fastForward(float speed) {
        if (mediaRenderer != null) {
            mediaRenderer.setSkipping(false);
        }
        setPlaybackSpeed(speed);
        setPlayState(PlaybackState.FastForwarding);
    }

    /**
     * The overlay's visibility is flipped from whether it is shown right now.
     */
    public final void toggleControls() {
        if (container != null)
            container.toggleUi();
        if (playOverView != null)
            playOverView.setPlaybackVisible(!playOverView.isShown());
    }

    /**
     * Sets either a file path or a URL on the native side and clears the other. The result is true
     * for http sources and for local files, and false for tv, tcp and udp sources and for bare
     * names. A null source clears both and gives false.
     */
    public static boolean setSource(Activity activity, String source) {
        boolean isWebMode = false;

        if (source == null) {
            NDKsetTSFilePath(null);
            NDKsetTSURL(null);
            return isWebMode;
        }

        // In trickplay mode an http source is treated as a file path, not a URL.
        if (MagnezioConfig.JNImxFileTrickplay() && source.startsWith("http://")) {
            NDKsetTSFilePath(source);
            NDKsetTSURL(null);
            isWebMode = true;
        } else if (source.startsWith("tv:") ||
                source.startsWith("http://") ||
                source.startsWith("tcp:") ||
                source.startsWith("udp:")) {
            NDKsetTSFilePath(null);
            NDKsetTSURL(source);
            // Of the four stream schemes, only http sets the result.
            isWebMode = source.startsWith("http://");
        } else {
            NDKsetTSURL(null);
            String externalPath = MagnezioConfig.getExternalStoragePath(activity, null);
            String secondaryPath = MagnezioConfig.getSecondaryStoragePath(activity, null);
            String storagePath = MagnezioConfig.getStoragePath(activity, null);
            // A path under one of the three storage roots passes through unchanged.
            if (externalPath != null && source.startsWith(externalPath) ||
                    secondaryPath != null && source.startsWith(secondaryPath) ||
                    storagePath != null && source.startsWith(storagePath)) {
                NDKsetTSFilePath(source);
                isWebMode = true;
            } else if (source.startsWith("file:///")) {
                NDKsetTSFilePath(source.substring(7));
                isWebMode = true;
            } else if (source.startsWith("content://")) {
                // A content URI is resolved to a file path through the DATA column of its first
                // row; no cursor or no row gives no path.
                Uri contentUri = Uri.parse(source);
                // The query asks only for the DATA column, and the cursor is closed even if the
                // column lookup throws.
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = activity.getContentResolver().query(contentUri, projection, null, null, null);
                String contentFilePath = null;
                if (cursor != null) {
                    try {
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        if (cursor.moveToFirst())
                            contentFilePath = cursor.getString(column_index);
                    } finally {
                        cursor.close();
                    }
                }
                // A null path is still passed when the query found nothing, and the result is
                // still true.
                NDKsetTSFilePath(contentFilePath);
                isWebMode = true;
            } else {
                // Any other source is taken as a name resolved against the external storage path,
                // and the result stays false.
                NDKsetTSFilePath(MagnezioConfig.getExternalStoragePath(activity, source));
            }
        }
        return isWebMode;
    }

    /**
     * Each tuner callback from here to onTunerInfo passes its arguments unchanged to
     * tunerListener.
     */
    public void onServiceId(int serviceId) {
        if (tunerListener != null) {
            tunerListener.onServiceId(serviceId);
        }
    }

    public void onEventId(int eventId) {
        if (tunerListener != null) {
            tunerListener.onEventId(eventId);
        }
    }

    public void onEventName(byte[] data) {
        if (tunerListener != null) {
            tunerListener.onEventName(data);
        }
    }

    public void onCaptionExtracted(byte[] data, int len) {
        if (tunerListener != null) {
            tunerListener.onCaptionExtracted(data, len);
        }
    }

    public void onAffiliationId(int affiliationId) {
        if (tunerListener != null) {
            tunerListener.onAffiliationId(affiliationId);
        }
    }

    public void onDuration(int duration) {
        if (tunerListener != null) {
            tunerListener.onDuration(duration);
        }
    }

    public void onItemDescription(byte[] data) {
        if (tunerListener != null) {
            tunerListener.onItemDescription(data);
        }
    }

    public void onItemDescriptionName(byte[] data) {
        if (tunerListener != null) {
            tunerListener.onItemDescriptionName(data);
        }
    }

    public void onNetworkId(int networkId) {
        if (tunerListener != null) {
            tunerListener.onNetworkId(networkId);
        }
    }

    public void onStartTime(int time) {
        if (tunerListener != null) {
            tunerListener.onStartTime(time);
        }
    }

    public void onText(byte[] data) {
        if (tunerListener != null) {
            tunerListener.onText(data);
        }
    }

    public void onTransportStreamId(int stream) {
        if (tunerListener != null) {
            tunerListener.onTransportStreamId(stream);
        }
    }

    public void onTsName(byte[] data) {
        if (tunerListener != null) {
            tunerListener.onTsName(data);
        }
    }

    public void onTunerError() {
        if (tunerListener != null) {
            tunerListener.onTunerError();
        }
    }

    public void onTunerFinishReceiving() {
        if (tunerListener != null) {
            tunerListener.onTunerFinishReceiving();
        }
    }

    public void onTunerFinishTuning() {
        if (tunerListener != null) {
            tunerListener.onTunerFinishTuning();
        }
    }

    public void onTunerReachable() {
        if (tunerListener != null) {
            tunerListener.onTunerReachable();
        }
    }

    public void onTunerStartReceiving() {
        if (tunerListener != null) {
            tunerListener.onTunerStartReceiving();
        }
    }

    public void onTunerStartTuning() {
        if (tunerListener != null) {
            tunerListener.onTunerStartTuning();
        }
    }

    public void onTunerUnreachable() {
        if (tunerListener != null) {
            tunerListener.onTunerUnreachable();
        }
    }

    public void onTunerInfo(String text) {
        if (tunerListener != null) {
            tunerListener.onTunerInfo(text);
        }
    }

    @Override
    public void onAudioStreamTypeChanged(int type) {
        // Each player callback from here to onVideoSizeChanged passes its arguments unchanged to
        // eventListener; packed values are not unpacked here.
        if (eventListener != null)
            eventListener.onAudioStreamTypeChanged(type);
    }

    @Override
    public void onBufferingUpdate(int percent) {
        if (eventListener != null)
            eventListener.onBufferingUpdate(percent);
    }

    @Override
    public void onCaptionShow(long pts, byte[] captionText) {
        if (eventListener != null)
            eventListener.onCaptionShow(pts, captionText);
    }

    @Override
    public void onEOSReached() {
        if (eventListener != null)
            eventListener.onEOSReached();
    }

    @Override
    public void onEPGReady() {
        if (eventListener != null)
            eventListener.onEPGReady();
    }

    @Override
    public void onError(int status) {
        if (eventListener != null)
            eventListener.onError(status);
    }

    @Override
    public void onNetQueueFull() {
        if (eventListener != null)
            eventListener.onNetQueueFull();
    }

    @Override
    public void onNetworkName(byte[] name) {
        if (eventListener != null)
            eventListener.onNetworkName(name);
    }

    @Override
    public void onProfileSwitched(int profile) {
        if (eventListener != null)
            eventListener.onProfileSwitched(profile);
    }

    @Override
    public void onServiceName(byte[] name, int mask) {
        if (eventListener != null)
            eventListener.onServiceName(name, mask);
    }

    @Override
    public void onServiceSwitched(int packedIds) {
        if (eventListener != null)
            eventListener.onServiceSwitched(packedIds);
    }

    @Override
    public void onSurfaceChanged() {
        if (eventListener != null)
            eventListener.onSurfaceChanged();
    }

    @Override
    public void onTimeLooped() {
        if (eventListener != null)
            eventListener.onTimeLooped();
    }

    @Override
    public void onVideoAspectRatioChanged(int ratio) {
        if (eventListener != null)
            eventListener.onVideoAspectRatioChanged(ratio);
    }

    @Override
    public void onVideoSizeChanged(int packedSize) {
        if (eventListener != null)
            eventListener.onVideoSizeChanged(packedSize);
    }

    @Override
    public void onVideoStreamTypeChanged(int type) {
        // With acceleration on, stream type 0x1b, or a native stagefright report, shows the
        // overlay with its decoder before the listener hears of the change.
        if (MagnezioConfig.accelerationEnabled &&
                (type == 0x1b || NDKisStagefright()) &&
                mediaRenderer != null) {
            updateVideoOverlay(true, true);
        }

        if (eventListener != null)
            eventListener.onVideoStreamTypeChanged(type);
    }

    @Override
    public void onVideoBoundsChanged(float left, float top, float width, float height) {
        // The GL view updates its own bounds first; the renderer's bounds are then updated through
        // a runnable posted to the UI thread.
        super.onVideoBoundsChanged(left, top, width, height);
        if (mediaRenderer != null)
            activity.runOnUiThread(new VideoBoundsRunnable(this, left, top, width, height));
    }

    //
    // Android callbacks
    //
    @Override
    public final void init() {
        if (MagnezioConfig.debugLogEnabled) Logger.debugWithTag(NATIVE_PLAYER, "init()");
        // In restricted mode the GL surface is never set up, which matches the constructor
        // skipping the native start.
        if (!MagnezioConfig.restrictedMode) {
            super.init();
            invalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An IllegalArgumentException from the view teardown is ignored, so detaching does not
        // crash.
        try {
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException exception) {
        }
    }

    @Override
    public void onPause() {
        // The web helper pauses and resumes together with the GL view.
        super.onPause();
        if (webHelper != null)
            webHelper.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webHelper != null)
            webHelper.resume();
    }

    //
    // Click callbacks
    //
    public final void onKeyButtonClick(View v) {
        // Maps a button to a key code; -1 means no key is sent. Keys marked remoteKeypad are later
        // sent with source 0, so handleKeyEvent skips the web view for them.
        int keyCode = -1;
        boolean remoteKeypad = false;

        switch (v.getId()) {
            case R.id.key_go:
                keyCode = KeyEvent.KEYCODE_ENTER;
                break;
            case R.id.key_left:
                keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
            case R.id.key_right:
                keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            case R.id.key_up:
                keyCode = KeyEvent.KEYCODE_DPAD_UP;
                break;
            case R.id.key_down:
                keyCode = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
            case R.id.key_r:
                remoteKeypad = true;
                keyCode = KeyEvent.KEYCODE_R;
                break;
            case R.id.key_g:
                remoteKeypad = true;
                keyCode = KeyEvent.KEYCODE_G;
                break;
            case R.id.key_y:
                remoteKeypad = true;
                keyCode = KeyEvent.KEYCODE_Y;
                break;
            case R.id.key_b:
                remoteKeypad = true;
                keyCode = KeyEvent.KEYCODE_B;
                break;
            case R.id.key_c:
                remoteKeypad = true;
                keyCode = KeyEvent.KEYCODE_C;
                break;
            case R.id.key_d:
                remoteKeypad = true;
                keyCode = KeyEvent.KEYCODE_D;
                break;
            case R.id.key_back:
                remoteKeypad = true;
                keyCode = KeyEvent.KEYCODE_DEL;
                break;
            case R.id.key_tp:
                ((MagnezioActivity) activity).toggleOverlayHidden();
                keyCode = -1;
                break;
            default:
                keyCode = -1;
                break;
        }

        if (keyCode != -1) {
            // The key is sent through a runnable posted to the UI thread.
            activity.runOnUiThread(new KeyPressRunnable(this, keyCode, remoteKeypad));
        }
    }

    /**
     * Controls toggle on tap only in portrait or while the system UI is visible.
     */
    @Override
    public void onClick(View v) {
        // Landscape taps with the system UI hidden are ignored.
        if (DisplayUtils.isPortrait(activity) ||
                (container != null && container.isSystemUiVisible()))
            toggleControls();
    }

    /**
     * The button shows only while the system UI shows, on a stream that can pause but not seek.
     */
    @Override
    public final void onVisibilityChanged(boolean visible) {
        // Both native capability checks run on each visibility change.
        if (playOverView != null)
            playOverView.setPlaybackVisible(visible && NDKcanPause() && !NDKcanSeek());
    }

    public void startAudioTrack(int packedFormat) {
        // The low 16 bits hold the sample rate and the high 16 bits the channel count: 0x0002AC44
        // gives 44100 Hz and 2 channels.
        int sampleRate = packedFormat & 0xffff;
        int channelCount = (packedFormat >> 16) & 0xffff;
        if (MagnezioConfig.debugLogEnabled) Logger.debugWithTag(NATIVE_PLAYER, "startAudioTrack(" + sampleRate + ", " + channelCount + ")");
        if (!MagnezioConfig.restrictedMode &&
                MagnezioConfig.isPlaybackAllowed() &&
                MagnezioConfig.openSlDisabled) {
            // An existing renderer is stopped and its thread joined before the new one starts, so
            // two audio threads never play at once; any error from the join is ignored.
            if (audioRenderer != null) {
                audioRenderer.stop();
                try {
                    audioThread.join();
                } catch (Exception exception) {
                }
            }
            audioRenderer = new AudioRenderer(sampleRate, channelCount);
            audioThread = new Thread(audioRenderer);
            audioThread.setPriority(Thread.MAX_PRIORITY);
            audioThread.start();
        }
    }

    public void onTransferH264AU(byte[] data, int size, long pts, int baseTime) {
        // Errors from decodeFrame are caught so that one bad frame does not reach the caller.
        try {
            if (mediaRenderer != null)
                mediaRenderer.decodeFrame(data, size, pts, baseTime);
        } catch (Exception exception) {
        }
    }

    public boolean onStepFrame(boolean forward) {
        // Returns false when there is no renderer; forward is passed straight to setPaused.
        return mediaRenderer != null ? mediaRenderer.setPaused(forward) : false;
    }

    @Override
    public void onVideoStartStreaming() {
        activity.runOnUiThread(new VideoStartRunnable(this));
    }

    @Override
    public void onVideoStopStreaming() {
        activity.runOnUiThread(new VideoStopRunnable(this));
    }

    public void onVideoFrame() {
        // Frames request a render only when the config enables the frame callback.
        if (MagnezioConfig.useVideoFrameCallback)
            requestRender();
    }

    @Override
    public void onAudioStartStreaming() {
        activity.runOnUiThread(new AudioStartRunnable(this));
    }

    @Override
    public void onAudioStopStreaming() {
        activity.runOnUiThread(new AudioStopRunnable(this));
    }

    /**
     * Any open dialog is dismissed first. A negative width only dismisses; otherwise jis is
     * decoded as EUC-JP into the dialog's static initial text, left as it was if decoding throws,
     * and the dialog is shown on the UI thread.
     */
    public void showTextInputDialog(int dialog_width, byte[] jis) {
        if (textInputDialog != null) {
            textInputDialog.dismiss();
            textInputDialog = null;
        }
        if (dialog_width >= 0) {
            try {
                TextInputDialog.initialText =
                        new String(new String(jis, "EUC-JP").getBytes("UTF-8"));
            } catch (Exception e) {
            }
            activity.runOnUiThread(new ShowDialogRunnable(this));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The container sees keys first; an event it consumes never reaches the web view or the
        // native side.
        if (container != null &&
                container.dispatchKeyEvent(event))
            return true;
        if (handleKeyEvent(event)) return true;
        return false;
    }

    private boolean handleKeyEvent(KeyEvent event)
    {
        // events from a real input device go to the web view first
        if (event.getSource() != 0 &&
                webHelper != null &&
                webHelper.dispatchKey(event))
            return true;

        // The native side gets both the action and the key code, so it sees down and up events
        // separately.
        if (NDKdispatchKeyEvent(event.getAction(), event.getKeyCode()))
            return true;

        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Only key-up for C toggles captions, so one press toggles once, and only when nothing
        // earlier consumed the key.
        if (action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_C) {
            if (toggleCaption()) {
                showToast("Caption ON");
            } else {
                showToast("Caption OFF");
            }
            return true;
        }
        return false;
    }

    final void sendKey(int action, int keyCode, boolean remoteKeypad) {
        SystemClock.uptimeMillis();
        // The event gets the given action and key code; source 0 for remote keypad keys bypasses
        // the web view in handleKeyEvent, and its result is not used.
        KeyEvent event = new KeyEvent(action, keyCode);
        event.setSource(remoteKeypad ?
                0 : InputDevice.SOURCE_KEYBOARD);
        handleKeyEvent(event);
    }

    //
    // WebView support
    //
    final void initWebHelper(Activity activity,
                             HdLayout container) {
        // The helper is created once but attached on each call.
        if (webHelper == null) {
            webHelper = new WebViewContainer();
        }

        if (webHelper != null) {
            webHelper.attach(activity, this, container, this);
        }
    }

    @Override
    public void loadUrlOnUiThread(String loadUrl) {
        // Nothing is loaded when there is no helper or the helper has no activity; the load itself
        // runs on that activity's UI thread.
        if (webHelper != null) {
            WebViewContainer helper = webHelper;
            if (helper.activity != null)
                helper.activity.runOnUiThread(new LoadUrlRunnable(helper, loadUrl));
        }
    }

    public final void releaseWebHelper() {
        if (webHelper != null) {
            WebViewContainer helper = webHelper;
        }
    }

    @Override
    public void layout(int l, int t, int r, int b) {
        super.layout(l, t, r, b);
    }

    /**
     * With full fractions the view takes the bounds as given. Otherwise the fractions scale the
     * size: x=100, y=50, w=800, h=600 with 0.25, 0, 0.75, 1 gives left 300, top 50, right 700,
     * bottom 650, each fraction value cut toward zero before the offset is added.
     */
    final public void setVideoBounds(int x, int y, int w, int h) {
        videoX = x;
        videoY = y;
        videoWidth = w;
        videoHeight = h;
        if (leftFraction == 0 && topFraction == 0 &&
                rightFraction == 1 && bottomFraction == 1) {
            layout(x, y, x + w, y + h);
        } else {
            float vleft = leftFraction * videoWidth;
            float vtop = topFraction * videoHeight;
            float vright = rightFraction * videoWidth;
            float vbottom = bottomFraction * videoHeight;
            layout((int) vleft + videoX, (int) vtop + videoY,
                    (int) vright + videoX, (int) vbottom + videoY);
        }
    }
}
