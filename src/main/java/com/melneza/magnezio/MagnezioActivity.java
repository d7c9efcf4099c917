/*
 * Runs the player screen. onCreate pushes saved settings to the native layer, then builds the
 * video layout, the native player and the transport overlay, and wires them together. After that,
 * menu choices, keys, touches and launch URIs are turned into channel, file, stream or service
 * playback. Playback restarts follow one chain: the wanted channel or URL goes into
 * requestedSource, openSource hands the URL to the native player and loads subtitle cues from a
 * sibling XML file, and onPlaybackReset clears event data and posts the resume task to the UI
 * thread. stopAllTimers is the shared teardown: it closes the player and cancels the idle, update,
 * position and stats timers. A Bundle written in onPause is read back in onResume and applied
 * once, when the overlay next shows.
 */
package com.melneza.magnezio;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.melneza.billing.BillingHelper;
import com.melneza.epg.EventMetaData;
import com.melneza.ui.HdLayout;
import com.melneza.ui.TrickplayController;
import com.melneza.ui.VisibilityListener;
import com.melneza.xml.XmlUtils;

// ---------------------------------------------------------------------------
/**
 * Main activity of the player.
 */
public class MagnezioActivity extends Activity
    implements
        ActionBar.OnMenuVisibilityListener,
        WebCommandHandler,
        ActionListener,
        ReadyCheck,
        Refreshable,
        PlaybackControls,
        VisibilityListener
{
    /**
     * Layout that hosts the player and the overlay. It is null until onCreate builds it, which is
     * why several methods check it before use.
     */
    HdLayout          videoView;
    /**
     * Created in onCreate only after the native settings have been pushed. Most playback commands
     * below do nothing while it is null.
     */
    MelnezaNativePlayer player;
    /**
     * Transport controls. It exists only between createOverlay and hideOverlay, and createOverlay
     * is the only place that attaches it to videoView, so any recreation must go through that
     * method.
     */
    TrickplayController overlay;

    Activity activityRef;
    Handler handler;
    /**
     * Most recently posted delayed seek. It is kept so that a newer touch seek or resumeAfterSeek
     * can remove it before it runs.
     */
    SeekRunnable delayedTask;
    StatsListener statsListener;
    private final boolean initialized = true;
    boolean paused = false;
    /**
     * Result of the native setSource call for the current source. The space key toggles playback
     * only while this is true.
     */
    private boolean pausable;
    /**
     * networkConnected mirrors the last Wi-Fi state sent to native HTTP access. overlayHidden is a
     * user switch; while it is set, showOverlay does nothing.
     */
    boolean networkConnected, overlayHidden;
    /**
     * resetPending starts true and is set again by every stopAllTimers; until clearResetPending
     * clears it, back leaves the activity instead of stopping playback. pendingSwitch is raised
     * when a seek drag starts and lowered by resumeAfterSeek.
     */
    boolean resetPending = true, endOfStreamReached = false, pendingSwitch;

    private Timer updateTimer, positionTimer;
    BroadcastReceiver connectivityReceiver;
    BroadcastReceiver twitterReceiver;
    Timer statsTimer;

    /**
     * Native media time captured when the update timer starts, so later ticks have a base.
     */
    long playbackPts;

    /**
     * Saved player state waiting to be applied. applyResumeState reads it once and clears it.
     */
    ResumeState resumeState;
    /**
     * Cues loaded by openSource from the metadata XML. The array is null when a matching entry has
     * no cues, and subtitleIndex is reset to 0 on each load.
     */
    SubtitleCue [] subtitles;
    int subtitleIndex;

    /**
     * One-shot 30 s timer. It is null whenever no countdown is running, which lets startIdleTimer
     * avoid a second timer.
     */
    Timer idleTimer;
    /**
     * selectChannel switches the native tuner channel only while this flag is true.
     */
    boolean channelSwitchPending = false;

    /**
     * Static switches shared by every instance. The first makes onCreate request a
     * hardware-accelerated window when the player is not accelerated; the second gates
     * checkAdbEnabled.
     */
    public static boolean hwWindowFlagEnabled = false;
    public static boolean adbCheckEnabled = false;

    /**
     * Divisor for the snapshot frame size. It must stay declared above frameWidth and frameHeight,
     * because field initialisers run in order and would otherwise divide by 0.0.
     */
    float scaleFactor = 20.0f;

    int snapshotCount = 0;

    /**
     * Bundle filled by saveState in onPause, or handed in by onRestoreInstanceState.
     * restoreSavedState sets it to null once it has been read.
     */
    Bundle savedState;
    Menu optionsMenu;
    SubMenu htmlSubMenu;

    /**
     * Purchase state for the upgrade item. The menu shows "upgrade" only while this exists and is
     * not purchased, and it receives activity results whose request codes are not 100 or 101.
     */
    private PurchaseManager upgradeInfo;
    /**
     * pendingUrl copies the launch URI, so onResume can start that source when no saved state
     * exists.
     */
    String tunerInfo, pendingUrl;

    /**
     * Snapshot frame size: one twentieth of the layout's design width and height, truncated to
     * int.
     */
    int frameWidth = (int)(HdLayout.designWidth / scaleFactor);
    int frameHeight = (int)(HdLayout.designHeight / scaleFactor);

    /**
     * Three bytes per pixel of the scaled frame; a 96 by 54 frame, for example, needs 96 × 54 × 3
     * = 15552 bytes.
     */
    byte frameBuffer[] = new byte[frameWidth * frameHeight * 3];

    /**
     * currentSource is the channel being tuned. requestedSource holds the channel or URL asked for
     * next. Channel 0 means no tuner channel.
     */
    SourceSelection currentSource, requestedSource;
    /**
     * pendingInfo gathers the next event description and becomes lastInfo (and activeInfo) when
     * committed. pendingInfo is then null until resetPendingInfo replaces it.
     */
    EventMetaData lastInfo = null, activeInfo = null, pendingInfo;
    /**
     * Launch URI, or null. When it is set, a stop request finishes the activity and back always
     * leaves.
     */
    String dataUri = null;
    /**
     * Position of the checked channel menu item, 0..8. This is what gets saved as the
     * "LastChannel" preference; the tuner code comes from channelIdToCode.
     */
    private int channelNumber = 0;

    public MagnezioActivity()
    {
        // Built here rather than in onCreate, so code that runs before onCreate, and every later
        // method, finds both source selections and the pending info non-null.
        currentSource = new SourceSelection(this);
        requestedSource = new SourceSelection(this);
        pendingInfo = new EventMetaData();
    }
    // -----------------------------------------------------------------------
    // Check if the player can seek
    //
    private boolean isSeekable()
    {
        // Without a player nothing is seekable, which keeps the overlay hidden or in its non-seek
        // form.
        return player != null && player.canSeek();
    }
    // -----------------------------------------------------------------------
    // Start playing or resume playback
    //
    private void startPlayback()
    {
        if (player != null) {
            player.playOrResume();
        }
    }
    // -----------------------------------------------------------------------
    // Pause playback
    //
    private void pausePlayback()
    {
        if (player != null) {
            player.pausePlayer();
        }
    }
    // -----------------------------------------------------------------------
    // Toggle playback
    //
    private void togglePlayback()
    {
        // Uses isReady as the current state: when playing it pauses; when paused, stopped or
        // without a player it plays or resumes.
        if (isReady()) {
            pausePlayback();
        } else {
            startPlayback();
        }
    }
    // -----------------------------------------------------------------------
    // Cancel the pending seek request
    //
    private void cancelDelayedTask()
    {
        // Only a runnable that is still queued is removed; a fired or absent one needs nothing.
        if (handler != null && delayedTask != null && !delayedTask.isFired()) {
            handler.removeCallbacks(delayedTask);
        }
    }
    /**
     * Create the overlay view if it does not exist.
     */
    synchronized private void createOverlay()
    {
        // The seekable flag and playing state are fixed at creation. Registering with videoView,
        // with this as listener, is what makes the controls appear on the video.
        if (overlay == null) {
            overlay = new TrickplayController(this, videoView, isSeekable());
            overlay.setPlaying(isReady());
            overlay.setPlayer(this);
            videoView.setController(overlay, this);
        }
    }
    /**
     * Create, update, and show the overlay view.
     */
    synchronized private void showOverlay()
    {
        // The user's hide switch wins over every request to show.
        if (!overlayHidden) {
            if (overlay == null) {
                createOverlay();
            } else {
                // An existing overlay is refreshed with the current seekability, since the source
                // may have changed since it was made.
                overlay.setOverVideo(isSeekable());
            }
            // The full show happens only for seekable sources. applyResumeState here applies any
            // saved state once and starts the position timer.
            if (overlay != null && isSeekable()) {
                overlay.setOverVideo(true);
                overlay.setPlaying(isReady());
                overlay.show();
                applyResumeState();
            }
        }
    }
    /**
     * Destroy the overlay if it exists.
     */
    synchronized private void hideOverlay()
    {
        // The popup is dismissed before the reference is dropped, and the view is detached so it
        // no longer forwards to a dead controller.
        if (overlay != null) {
            overlay.dismissPopup();
            overlay = null;
            videoView.setController(null, this);
        }
    }
    // -----------------------------------------------------------------------
    // Start the idle timer
    //
    synchronized final void startIdleTimer()
    {
        // Only one idle countdown runs at a time; a second call leaves the running one alone.
        if (idleTimer == null) {
            // Start timer for idle detection
            //
            activityRef = this;

            try {
                idleTimer = new Timer();
                // One-shot task 30000 ms (30 s) after scheduling; it does not repeat.
                idleTimer.schedule(new IdleTimerTask(this), 30000);
            } catch(NullPointerException e) {
            }
        }
        // The progress indicator is shown on every call, even when the countdown was already
        // running.
        videoView.showProgress();
    }
    // -----------------------------------------------------------------------
    // Stop the idle timer
    //
    synchronized final void stopIdleTimer()
    {
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer.purge();
            idleTimer = null;
        }
        // The progress bar goes away whenever idle detection stops, whether or not a timer
        // existed.
        videoView.removeProgressBar();
    }
    // -----------------------------------------------------------------------
    // Reset pending information
    //
    private void resetPendingInfo()
    {
        // The existing object is reused if present; after a commit it is null, so a fresh empty
        // one is made. The commit then pushes the blank info unless the last committed info was
        // identical.
        if (pendingInfo != null) {
            pendingInfo.reset();
        } else {
            pendingInfo = new EventMetaData();
        }
        commitPendingInfo();
    }
    // -----------------------------------------------------------------------
    // Schedule a delayed task after an orientation change
    //
    private void scheduleRelayout()
    {
        (new Handler()).postDelayed(new ResetAfterRelayoutRunnable(this), 1000);
    }
    // -----------------------------------------------------------------------
    // Start the HTML overlay
    //
    private void startHtmlOverlay()
    {
        // The prompt is shown against the current player, which may be null before onCreate.
        TweetStreamController.showStartPrompt(this, player);
    }
    // -----------------------------------------------------------------------
    // Toggle HTML overlay
    //
    private void toggleHtmlOverlay()
    {
        // Chooses by the current flag. setHtmlOverlay flips the flag, starts or stops the stream,
        // and shows ON or OFF. When authorisation is stored, the stream is then stopped, or the
        // start prompt shown, once more.
        if (MagnezioConfig.enableHtmlOverlay) {
            setHtmlOverlay(false);

            if (TweetStreamController.hasTwitterAuth(this)) {
                TweetStreamController.stopStream(player);
            }
        } else {
            setHtmlOverlay(true);

            if (TweetStreamController.hasTwitterAuth(this)) {
                startHtmlOverlay();
            }
        }
    }
    // -----------------------------------------------------------------------
    // Restore saved state
    //
    synchronized private ResumeState restoreSavedState()
    {
        // Returns null when there is no saved bundle. Otherwise it rebuilds the channel, URL,
        // player state, fast-forward scale and position.
        ResumeState resume = null;

        if (savedState != null) {
            ResumeState state = new ResumeState(this);

            state.channel = savedState.getInt("LastChannel");
            state.url = savedState.getString("LastURL");

            state.playerState = savedState.getInt("PlayerState");
            state.ffScale = savedState.getInt("ffScale");
            state.position = savedState.getFloat("position");

            // Consumed here, so a later onResume does not restore the same state a second time.
            savedState = null;

            // A saved player state of 0 (stopped) clears the requested source rather than retuning
            // it.
            if (state.playerState == 0) {
                requestedSource.channel = 0;
                requestedSource.url = null;
            } else {
                requestedSource.channel = state.channel;
                requestedSource.url = state.url;
            }

            resume = state;
        }
        return resume;
    }
    // -----------------------------------------------------------------------
    // Select a channel
    //
    private void selectChannel(int channel)
    {
        // Playback and every timer stop first, so callers such as playSource can pass 0 just to
        // stop and clear the channel. The native switch happens only when all three conditions
        // hold; otherwise the channel is only recorded.
        stopAllTimers();
        requestedSource.channel = channel;

        if (MagnezioConfig.JNIisTvnbEnabled() &&
                requestedSource.channel > 0 && channelSwitchPending) {
            switchToTvnbChannel();
        }
    }
    // -----------------------------------------------------------------------
    // Convert a 90 kHz PTS to milliseconds and pass it to the overlay
    //
    static void notifyVideoPosition(long pts_90KHz)
    {
        // PTS counts 90 ticks per millisecond, so 900000 becomes 10000 ms. 0 and -1 are passed on
        // unchanged as markers.
        if (pts_90KHz != 0 && pts_90KHz != -1) {
            pts_90KHz /= 90;	// convert PTS to milliseconds
        }
        TweetStreamController.notifyVideoState(pts_90KHz);
    }
    // -----------------------------------------------------------------------
    // Save the current state to a bundle
    //
    synchronized private void saveState(Bundle state)
    {
        // A fresh bundle is built from the current state each time. The optional system bundle
        // receives a second copy.
        savedState = new Bundle();
        ResumeState current = new ResumeState(this);
        current.writeTo(savedState);

        if (state != null) {
            current.writeTo(state);
        }
    }
    // -----------------------------------------------------------------------
    // Update the menu
    //
    private void updateMenu(Menu menu)
    {
    	if (menu != null) {
	        // Item ids are computed as a base id plus an offset: channelNumber 0..8 for the
	        // channel items, and dualMonoType 0..2 for the audio items. These numbers have to stay
	        // in step with the generated resource ids and their order. The channel items in
	        // onOptionsItemSelected use the same base.
	        setItemChecked(menu, R.id.NHK_G + channelNumber, true);
	        setItemChecked(menu, R.id.audio_dual + MagnezioConfig.dualMonoType, true);

	        setItemChecked(menu, R.id.caption, MagnezioConfig.enableCaption);
	        setItemChecked(menu, R.id.oneseg, MagnezioConfig.forceOneseg);
	        setItemChecked(menu, R.id.acceleration, MagnezioConfig.accelerationEnabled);

	        setItemEnabled(menu, R.id.acceleration, isPlayerState(PlaybackState.Stopped));

	        setItemChecked(menu, R.id.bml, MagnezioConfig.dataBroadcastMode == 1);
	        setItemChecked(menu, R.id.htmlOverlay, MagnezioConfig.enableHtmlOverlay);
	        setItemEnabled(menu, R.id.tweet, TwitterTokenStore.hasAccessToken(this));

	        // The item shows only when a purchase manager exists and reports no purchase. A
	        // missing manager hides it.
	        boolean enableUpgrade = true;
	        if (upgradeInfo != null &&
	            !upgradeInfo.isPurchased()) {
	        	enableUpgrade = true;
	        } else {
	        	enableUpgrade = false;
	        }
	        setItemVisible(menu, R.id.upgrade, enableUpgrade);	}
    }
    // -----------------------------------------------------------------------
    // Show or hide a menu item
    //
    private static void setItemVisible(Menu menu, int id, boolean visible)
    {
    	// Accepts a null menu or a missing item and does nothing.
    	if (menu != null) {
	        MenuItem item = menu.findItem(id);
	
	        if (item != null) {
	            item.setVisible(visible);
	        }
    	}
    }
    // -----------------------------------------------------------------------
    // Remove sub-menu items
    //
    private static void clearSubMenu(SubMenu menu)
    {
        // Always removes the first item until none remain, so it works whatever ids the items
        // carry.
        while (menu.size() > 0) {
            menu.removeItem(menu.getItem(0).getItemId());
        }
    }
    // -----------------------------------------------------------------------
    // Add service as an item
    //
    private static void addSocionextItem(SubMenu menu, int id)
    {
        String name = null;
        // Items 302..313 map to service table entries 0..11; id 305, for example, reads entry 3.
        int index = id - 302;

        // A label exists only when the native build flag is on and the table has that entry.
        // Without a label no item is added, so the submenu may have gaps in its ids.
        if (MelnezaNativePlayer.NDKforSocionext()) {
            if (TunerService.services != null && index < TunerService.services.length) {
                name = TunerService.services[index].serviceName;
            }
        }
        if (name != null) {
            menu.add(Menu.NONE, id, Menu.NONE, name);
        }
    }
    // -----------------------------------------------------------------------
    // Open a source by a file name
    //
    private void openSource(String pathName, int serviceId)
    {
        // The URL is recorded and handed to the native player before any metadata is read, so the
        // source still opens when the XML is missing or unmatched.
        requestedSource.url = pathName;
        pausable = MelnezaNativePlayer.setSource(this, pathName);

        if (pathName != null) {
            // Subtitles are read only for local paths. For "udp:" or "http:" sources, the cues
            // from an earlier file stay in place.
            if (pathName.startsWith("/") || pathName.startsWith("file:")) {
                int dot = pathName.lastIndexOf(".");
                if (dot >= 0) {
                    // The text after the last dot is swapped for "xml": "/media/show.ts" becomes
                    // "/media/show.xml". A path with no dot skips subtitles.
                    String metadataPath = pathName.substring(0, dot) + ".xml";

                    Log.i("Magnezio", "XML:" + metadataPath);

                    // A serviceId of -1 means no service selection, so the else branch reads every
                    // tt element in the file. Otherwise only the timed-text block whose service_id
                    // matches is used.
                    if (serviceId != -1) {
                        NodeList nodes = XmlUtils.getElements(this, metadataPath, "timed-text");
                        if (nodes != null) {
                            Node found = null;

                            // The first matching timed-text element wins; later ones with the same
                            // service_id are ignored.
                            for (int index = 0; index < nodes.getLength(); index++) {
                                Node node = nodes.item(index);

                                if (node != null &&
                                    serviceId == XmlUtils.getIntAttribute(node.getAttributes(), "service_id")) {
                                    found = node;
                                    break;
                                }
                            }

                            // With no matching block, the method returns and leaves the earlier
                            // subtitles and index untouched.
                            if (found == null) {
                                return;
                            }

                            NodeList children = found.getChildNodes();
                            int count = 0;
                            // The cues are counted first so the array can be sized exactly before
                            // the second pass fills it.
                            for (int index = 0; index < children.getLength(); index++) {
                                Node child = children.item(index);
                                if (child.getNodeName().equals("tt")) {
                                    count++;
                                }
                            }

                            subtitleIndex = 0;

                            // A block that matches but holds no tt children leaves no cues at all.
                            if (count == 0) {
                                subtitles = null;
                                return;
                            }

                            subtitles = new SubtitleCue[count];
                            int childIndex = 0;

                            // The second pass keeps document order and stops once count cues are
                            // stored.
                            for (int index = 0; index < children.getLength() && childIndex < count; index++) {
                                Node node = children.item(index);
                                if (node.getNodeName().equals("tt")) {
                                    SubtitleCue cue = new SubtitleCue(this);
                                    subtitles[childIndex++] = cue;

                                    NamedNodeMap attributes = node.getAttributes();
                                    // A cue whose node has no attributes keeps the default time
                                    // and text of a new SubtitleCue.
                                    if (attributes != null) {
                                        cue.time = XmlUtils.getLongAttribute(attributes, "time");
                                        cue.text = XmlUtils.getAttribute(attributes, "text");
                                    }
                                }
                            }
                        }
                    } else {
                        NodeList nodes = XmlUtils.getElements(this, metadataPath, "tt");
                        if (nodes != null) {
                            // One slot per tt element. A null node still gets a cue with default
                            // values, so the array never holds null.
                            subtitles = new SubtitleCue[nodes.getLength()];
                            subtitleIndex = 0;

                            for (int index = 0; index < nodes.getLength(); index++) {
                                SubtitleCue cue = new SubtitleCue(this);
                                subtitles[index] = cue;

                                Node node = nodes.item(index);

                                if (node != null) {
                                    NamedNodeMap attributes = node.getAttributes();

                                    if (attributes != null) {
                                        cue.time = XmlUtils.getLongAttribute(attributes, "time");
                                        cue.text = XmlUtils.getAttribute(attributes, "text");
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    // -----------------------------------------------------------------------
    private void scanMediaFolders(String mediaType, List<String> items, String[] extensions, boolean includeOtherStorage)
    {
        // The list is emptied and rebuilt from primary external storage, then, when requested,
        // from the secondary and general storage paths.
        items.clear();
        collectFiles(items, extensions, new File(MagnezioConfig.getExternalStoragePath(this, mediaType)));

        if (includeOtherStorage) {
            String storage = MagnezioConfig.getSecondaryStoragePath(this, mediaType);
            if (storage != null) {
                collectFiles(items, extensions, new File(storage));
            }
            storage = MagnezioConfig.getStoragePath(this, mediaType);
            if (storage != null) {
                collectFiles(items, extensions, new File(storage));
            }
        }
    }
    // -----------------------------------------------------------------------
    private static void collectFiles(List<String> names, String[] extensions, File dir)
    {
        // A missing directory adds nothing, but the list is still sorted.
        if (dir.exists()) {
            File files[] = dir.listFiles();

            if (files != null) {
                for (File each : files) {
                    String name = each.getPath();

                    // The extension runs from the last dot of the full path and keeps the dot. It
                    // is compared ignoring case, so "/x/CLIP.M2TS" gives ".M2TS", which matches
                    // ".m2ts".
                    int dot = name.lastIndexOf('.');
                    String ext = (dot >= 0) ? name.substring(dot) : null;

                    if (ext != null) {
                        for (int i = 0; i < extensions.length; i++) {
                            if (ext.equalsIgnoreCase(extensions[i])) {
                                names.add(name);
                                // The break adds each file once, even if an extension were listed
                                // twice.
                                break;
                            }
                        }
                    }
                }
            }
        }
        // The whole list is sorted after each directory, so entries merged from several
        // directories end up in one sorted order. The menu ids 201 and up follow that order.
        Collections.sort(names);
    }
    // -----------------------------------------------------------------------
    // Convert channel id to code
    //
    private static int channelIdToCode(int channel)
    {
        // Maps a channel menu position 0..8 to the code the tuner is given; position 4, for
        // example, gives 22. Any other value gives -1.
        int id = 0;

        switch (channel) {
        case 0: id = 27; break;
        case 1: id = 26; break;
        case 2: id = 25; break;
        case 3: id = 24; break;
        case 4: id = 22; break;
        case 5: id = 23; break;
        case 6: id = 21; break;
        case 7: id = 20; break;
        case 8: id = 28; break;
        default: id = -1; break;
        }
        return id;
    }
    // -----------------------------------------------------------------------
    // Enable or disable a menu item
    //
    private static void setItemEnabled(Menu menu, int id, boolean enabled)
    {
    	if (menu != null) {
	        MenuItem item = menu.findItem(id);
	
	        if (item != null) {
	            item.setEnabled(enabled);
	        }
    	}
    }
    // -----------------------------------------------------------------------
    // Play a source
    //
    private void playSource(String pathName)
    {
        // Channel 0 stops playback and all timers and clears the tuned channel. -1 reads every tt
        // element of the file's XML, and the reset restarts playback on the new source.
        selectChannel(0);
        openSource(pathName, -1);
        onPlaybackReset();
    }
    // -----------------------------------------------------------------------
    // Play a service
    //
    private void playServiceSource(String pathName, int serviceId)
    {
        // Same as playSource, but subtitles come only from the timed-text block whose service_id
        // matches.
        selectChannel(0);
        openSource(pathName, serviceId);
        onPlaybackReset();
    }
    // -----------------------------------------------------------------------
    // Show a toast message
    //
    private void showToastRes(int resid)
    {
        Toast.makeText(this, resid, Toast.LENGTH_SHORT).show();
    }
    // -----------------------------------------------------------------------
    // Check or uncheck a menu item
    //
    private static void setItemChecked(Menu menu, int id, boolean checked)
    {
        if (menu != null) {
            MenuItem item = menu.findItem(id);

            if (item != null) {
                item.setChecked(checked);
            }
        }
    }
    // -----------------------------------------------------------------------
    // Show a toast message
    //
    private void showMessage(String string)
    {
        Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
    }
    // -----------------------------------------------------------------------
    // Ask the user to stop playing
    //
    static void showStopPlayingDialog(MagnezioActivity activity)
    {
        // Its single button finishes the activity through the confirm listener.
        new AlertDialog.Builder(activity)
        .setMessage(R.string.stopPlaying)
        .setNeutralButton("OK", new FinishOnConfirmListener(activity))
        .show();
    }
    // -----------------------------------------------------------------------
    // Clear the reset flag
    //
    static void clearResetPending(MagnezioActivity activity)
    {
        // Static so helpers holding only the activity can call it. Once it is clear, back stops
        // playback instead of leaving.
        activity.resetPending = false;
    }
    // -----------------------------------------------------------------------
    // Start the stats timer
    //
    static void startStatsTimer(MagnezioActivity activity)
    {
        try {
            activity.statsTimer = new Timer();
            // Stats and snapshot ticks start at once and repeat every 5 s until stopAllTimers cancels
            // the timer. Calling this twice replaces the field, and the earlier timer keeps
            // running.
            activity.statsTimer.scheduleAtFixedRate(new StatsAndSnapshotTask(activity, activity), 0, 5000);
        } catch (NullPointerException e) {
        }
    }
    // -----------------------------------------------------------------------
    // Stop the update timer
    //
    synchronized final void stopUpdateTimer()
    {
        // cancel stops further ticks, purge drops them from the queue, and null lets
        // startUpdateTimer create a new one.
        if (updateTimer != null) {
            updateTimer.cancel();
            updateTimer.purge();
            updateTimer = null;
            // The -1 is passed unconverted by notifyVideoPosition, which tells listeners that timed updates
            // have stopped.
            notifyVideoPosition(-1);
        }
    }
    // -----------------------------------------------------------------------
    // Commit pending information
    //
    public final void commitPendingInfo()
    {
        // Ten fields are compared with the last committed info. When all match, the method returns
        // and pendingInfo stays as it is, so repeated identical updates are neither sent nor shown
        // again.
        if (pendingInfo != null) {
            if (lastInfo != null) {
                boolean equals = true;

                equals = equals && pendingInfo.networkId == lastInfo.networkId;
                equals = equals && pendingInfo.transportStreamId == lastInfo.transportStreamId;
                equals = equals && pendingInfo.serviceId == lastInfo.serviceId;
                equals = equals && pendingInfo.transportStreamName.equals(lastInfo.transportStreamName);
                equals = equals && pendingInfo.affiliationId == lastInfo.affiliationId;

                equals = equals && pendingInfo.title.equals(lastInfo.title);
                equals = equals && pendingInfo.eventId == lastInfo.eventId;
                equals = equals && pendingInfo.startTime == lastInfo.startTime;
                equals = equals && pendingInfo.duration == lastInfo.duration;
                equals = equals && pendingInfo.text.equals(lastInfo.text);

                if (equals) {
                    return;
                }
            }

            // Changed info goes first to the stream controller and then to the view. The pending
            // object then becomes lastInfo and activeInfo, and pendingInfo is cleared.
            TweetStreamController.sendMetaData(pendingInfo.transportStreamName,
            		pendingInfo.title, pendingInfo.startTime, pendingInfo.duration, pendingInfo.text);

            if (videoView != null) {
                videoView.setMediaInfo(pendingInfo);
            }
            lastInfo = pendingInfo;
            pendingInfo = null;
            activeInfo = lastInfo;
        }
    }
    // -----------------------------------------------------------------------
    // Reset the event information and restart playback
    //
    public final void onPlaybackReset()
    {
        // Clearing event info first makes the view show empty details until the new source reports
        // its own.
        resetPendingInfo();

        if (MagnezioConfig.isDataBroadcastingEnabled()) {
            // The expiry check runs only with data broadcasting on. A non-zero "BMLExpired"
            // preference turns data broadcasting off in the native player and shows a toast, and
            // playback still resumes.
            int bmlExpired = MagnezioConfig.NDKpreferenceGetInt("BMLExpired", 0);
            if (bmlExpired != 0) {
                MelnezaNativePlayer.setDataBroadcasting(0);
                showToastRes(R.string.bml_expired);
            }
        }

        // Posted to the UI thread, so timer and native callback threads can call this method.
        runOnUiThread(new ResumePlaybackRunnable(this));
    }
    // -----------------------------------------------------------------------
    // Stop all timers
    //
    public final void stopAllTimers()
    {
        // Set before anything else, so back leaves the activity once playback has been torn down.
        resetPending = true;
        stopIdleTimer();
        stopUpdateTimer();
        stopPositionTimer();

        // The player is closed, then its render mode timer cancelled. Pending event information is
        // cleared last, which also pushes empty metadata to the view.
        if (player != null) {
            player.closePlayer();
            player.cancelRenderModeTimer();
        }

        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer.purge();
            statsTimer = null;
        }
        resetPendingInfo();
    }
    // -----------------------------------------------------------------------
    // Check if the activity was started with a URI
    //
    final boolean hasLaunchUri()
    {
        // True only when onCreate found data in the launch intent.
        return dataUri != null;
    }
    // -----------------------------------------------------------------------
    // Change back to channel being viewed or originally requested
    //
    final void switchToTvnbChannel()
    {
        // The requested channel moves to currentSource and is cleared, so a second call does
        // nothing. openSource(null) clears the URL before the native channel is set and playback
        // restarts.
        if (MagnezioConfig.JNIisTvnbEnabled()) {
            if (requestedSource.channel > 0) {
                currentSource.channel = requestedSource.channel;
                requestedSource.channel = 0;
                openSource(null, -1);
                MelnezaNativePlayer.NDKsetChannel(currentSource.channel);
                onPlaybackReset();
            }
        }
    }
    // -----------------------------------------------------------------------
    // Get the current event information
    //
    @Override
    public final EventMetaData getCurrentEvent()
    {
        // Returns the last committed event. This is null before the first commit and is not
        // affected by pendingInfo.
        return lastInfo;
    }
    // -----------------------------------------------------------------------
    // Run a UI task when USB debugging is enabled
    //
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    final void checkAdbEnabled()
    {
        // The setting is read with default 0. The runnable is posted to the UI thread only when
        // the static flag is on and USB debugging reports 1.
        if (adbCheckEnabled &&
            Settings.Secure.getInt(getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1) {
            runOnUiThread(new SecureWindowRunnable(this));
        }
    }
    // -----------------------------------------------------------------------
    /**
     * Seek the player.
     * @param position the requested position
     */
    public final void seekTo(float position)
    {
        // The position is a fraction of the duration, 0..1, as getPositionValue reports it.
        if (player != null) {
            player.seekTo(position);
        }
    }
    // -----------------------------------------------------------------------
    /**
     * Schedule a delayed seek.
     */
    @Override
    public final void scheduleSeek(float position, boolean isTouchEvent)
    {
    	// Only touch-driven seeks are delayed. Each call drops the previous unfired runnable and
    	// posts a new one 100 ms out, so positions 0.2, 0.25 and 0.3 sent 30 ms apart lead to one
    	// seek, to 0.3. The handler is made lazily on the calling thread.
    	if (isTouchEvent) {
	        if (handler == null) {
	            handler = new Handler();
	        }
	        cancelDelayedTask();
	        handler.postDelayed(delayedTask = new SeekRunnable(this, position), 100);
    	}
    }
    // -----------------------------------------------------------------------
    // Update WiFi state
    //
    final void updateWifiState(boolean startup)
    {
        // Nothing happens unless a data broadcasting mode is set.
        if (MagnezioConfig.dataBroadcastMode != 0) {
            ConnectivityManager cm = (ConnectivityManager)
                    getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();
            boolean state = false;

            // Only a connected Wi-Fi network counts as on; any other connected network is treated
            // as off.
            if (info != null && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    state = true;
                } else {
                    info.getType();
                }
            }

            // Only a change acts. At startup, a connected Wi-Fi enables native HTTP access without
            // a toast; a later loss shows the "off" toast and disables it.
            if (networkConnected != state) {
                if (!startup || !state) {
                    showToastRes(state ? R.string.wifi_on : R.string.wifi_off);
                }

                networkConnected = state;
                MelnezaNativePlayer.NDKenableHTTPAccess(networkConnected);
            }
        }
    }
    // -----------------------------------------------------------------------
    // Check player state
    //
    public final boolean isPlayerState(PlaybackState playerState)
    {
        return player != null && player.isInState(playerState);
    }
    // -----------------------------------------------------------------------
    // Open a TV URI
    //
    @Override
    public final boolean handleUrl(String uri)
    {
        boolean success = false;

        if (uri.startsWith("tv://") && MagnezioConfig.getStoragePath(this, "maptv2ts") != null) {
            uri = uri.substring(5);
            String video = MagnezioConfig.getExternalStoragePath(this, "video");
            uri = video + "/" + uri + ".ts";
            playSource(uri);
            success = true;
        }
        return success;
    }
    // -----------------------------------------------------------------------
    /**
     * Set the playback rate of the player.
     * @param speed the playback rate
     */
    @Override
    public final void setPlaybackRate(float speed)
    {
        // A negative speed is used for rewind, as applyResumeState shows.
        if (player != null) {
            player.fastForward(speed);
        }
    }
    //------------------------------------------------------------------------
    /**
     * Take action if the visibility of the navigation controls changed.
     * @param show true if showing the control bar.
     */
    @Override
    public final void onVisibilityChanged(boolean show)
    {
    	// The player hears of the change first; the overlay is then created and shown, or
    	// destroyed.
    	if (player != null) {
    		player.onVisibilityChanged(show);
    	}
        if (show) {
            showOverlay();
        } else {
            hideOverlay();
        }
    }
    // -----------------------------------------------------------------------
    // Check if the player is active
    //
    @Override
    public final boolean isReady()
    {
        // False without a player, which the toggle, overlay and resume logic treat as "not
        // playing".
        return player != null && player.isPlaying();
    }
    // -----------------------------------------------------------------------
    // Stop playback
    //
	public final void stopPlayback()
    {
        // The source is cleared before stopAllTimers closes the player, so no URL is left to
        // reopen.
        showMessage("Stopped");
        openSource(null, -1);
        stopAllTimers();
    }
    // -----------------------------------------------------------------------
    /**
     * Seek to where the seek bar drag ended.
     *
     * @param position the requested position (0..1)
     */
    @Override
    public final void resumeAfterSeek(float position)
    {
        // The queued delayed seek is dropped so it cannot move the position after this direct
        // seek.
        pendingSwitch = false;
        cancelDelayedTask();
        seekTo(position);
    }
    // -----------------------------------------------------------------------
    // Set HTML overlay
    //
    final void setHtmlOverlay(boolean enable)
    {
        // XOR detects a real change. With the flag true, a request for true does nothing and shows
        // nothing; a request for false stops the stream and shows "HTML overlay OFF".
        boolean update = MagnezioConfig.enableHtmlOverlay ^ enable;
        MagnezioConfig.enableHtmlOverlay = enable;
        if (update) {
            if (MagnezioConfig.enableHtmlOverlay) {
                startHtmlOverlay();
            } else {
                TweetStreamController.stopStream(player);
            }
            showMessage("HTML overlay " + (MagnezioConfig.enableHtmlOverlay ? "ON" : "OFF"));
        }
    }

    //------------------------------------------------------------------------
    /**
     * Get the play position, as a fraction (0..1) of the duration.
     *
     * @return the position
     */
    public final float getPositionValue() {
        // 0 without a player, so the overlay sees the start position.
        return player != null ? player.getPosition() : 0;
    }

    // -----------------------------------------------------------------------
    // Handle key events
    //
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean result = true;

        // The player gets the first chance. A key it consumes is reported as handled without
        // further checks.
        if (player != null && player.dispatchKeyEvent(event)) {
        } else {
            int action = event.getAction();
            int code = event.getKeyCode();

            // Only key-up events are acted on here. Key-down events for H and space still reach
            // the superclass.
            if (action == KeyEvent.ACTION_UP) {
                if (code == KeyEvent.KEYCODE_H) {
                    toggleHtmlOverlay();
                    return result;
                }
                // Space is ignored unless the current source reported itself pausable when opened.
                if (code == KeyEvent.KEYCODE_SPACE && pausable) {
                    togglePlayback();

                    // The message reflects the state after the toggle, so "Pause" shows only when
                    // playback actually stopped running.
                    if (!isReady()) {
                        showMessage("Pause");
                    }
                    return result;
                }
            }
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }
    // -----------------------------------------------------------------------
    // Override touch event
    //
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        return super.dispatchTouchEvent(event);
    }
    //------------------------------------------------------------------------
    /**
     * Get the duration of the player.
     *
     * @return the duration
     */
    public final float getDurationValue() {
        return (player != null) ? player.getDuration() : 0;
    }
    //------------------------------------------------------------------------
    /**
     * Get the state of the player.
     *
     * @return the player state
     */
    public final PlaybackState getPlayerState() {
        // Without a player the state reads as Stopped, which also enables the acceleration menu
        // item.
        return (player != null) ? player.getPlayState() : PlaybackState.Stopped;
    }

	// ------------------------------------------------------------------------
	/**
	 * Toggle between playing and paused.
	 */
	@Override
	public final void activate()
	{
		togglePlayback();
	}

    //-----------------------------------------------------------------------
	/**
	 * Show the overlay.
	 **/
	@Override
	public final void onShowOverlay()
	{
		showOverlay();
	}
    //-----------------------------------------------------------------------
	/**
	 * Forward the request to the player.
	 **/
	@Override
	public final void onToggleControls()
	{
		if (player != null) {
			player.toggleControls();
		}
	}
    //-----------------------------------------------------------------------
	/**
	 * Forward the request to the player.
	 **/
	@Override
	public final void onPreviousRequested()
	{
		if (player != null) {
			player.seekBack();
		}
	}
    //-----------------------------------------------------------------------
	/**
	 * Forward the request to the player.
	 **/
	@Override
	public final void onRewindRequested()
	{
		if (player != null) {
			MelnezaNativePlayer.doNothing();
		}
	}
    //-----------------------------------------------------------------------
	/**
	 * Stop playback and finish if started with a URI.
	 **/
	@Override
	public final void onStopRequested()
	{
		// Playback is stopped only if it is not already stopped, and then the activity finishes
		// when it was launched for a URI.
		if (!isPlayerState(PlaybackState.Stopped)) {
			showMessage("Stopped");
			stopPlayback();
		}
		if (hasLaunchUri()) {
			finish();
		}
	}
    //-----------------------------------------------------------------------
	/**
	 * Pause playback.
	 **/
	@Override
	public final void onPauseRequested()
	{
		pausePlayback();
	}
    //-----------------------------------------------------------------------
	/**
	 * Start or resume playback.
	 **/
	@Override
	public final void onPlayRequested()
	{
		startPlayback();
	}
    //-----------------------------------------------------------------------
	/**
	 * Forward the request to the player.
	 **/
	@Override
	public final void onNextRequested()
	{
		if (player != null) {
			player.seekForward();
		}
	}

    //------------------------------------------------------------------------
    /**
     * Override activity result to handle sub-activity result.
     *
     * @param requestCode the originating request
     * @param resultCode the result
     * @param data an intent sent by the receiver.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        boolean handled = false;
 
        // Codes 100 and 101 go straight to the superclass. Any other code is offered to the
        // billing helper, which may consume it.
        switch (requestCode) {
        case 100:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        case 101:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        default:
            if (upgradeInfo != null) {
                // With no helper the result counts as unhandled and falls through to the
                // superclass.
                handled = upgradeInfo.billingHelper != null &&
                    upgradeInfo.billingHelper.handleActivityResult(requestCode, resultCode, data);
            }
            if (!handled) {
                super.onActivityResult(requestCode, resultCode, data);
            }
            break;
        }
    }
    //------------------------------------------------------------------------
    // Override back button press
    //
    @Override
    public void onBackPressed()
    {
        // Inside the app's own session with playback running, back stops playback. With a launch
        // URI, or after a reset, it does the default action.
        if (!hasLaunchUri() && !resetPending) {
            showMessage("Stopped");
            stopPlayback();
        } else {
           super.onBackPressed();
        }
    }
    //------------------------------------------------------------------------
    /**
     * Override configuration changed to detect orientation change.
     *
     * @param newConfig the new configuration
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Landscape shows the layout's overlay and portrait hides it, each followed by a relayout
        // task 1 s later. Other orientations only reach the superclass.
        switch (newConfig.orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:
            if (videoView != null) {
                videoView.showOverlay();
                scheduleRelayout();
            }
            break;
        case Configuration.ORIENTATION_PORTRAIT:
            if (videoView != null) {
                videoView.hideOverlay();
                scheduleRelayout();
            }
            break;
        }
        super.onConfigurationChanged(newConfig);
    }

    //------------------------------------------------------------------------
    /**
     * Called when the activity is first created.
     *
     * @param bundle the bundle passed to the activity
     */
    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        String title = getPackageName();
        title += " ";
        title += getResources().getString(R.string.version);
        Log.i("Magnezio", title);

        // Services are loaded before any menu is built, because the service submenu and its
        // handlers read TunerService.services.
        TunerService.loadServices(this);

        // Each hex character is shifted into a 64-bit value, four bits at a time: "1a" gives 0x1a,
        // which is 26. With more than 16 characters, the earliest digits shift out.
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        long id = 0;
        for (int i = 0; i < deviceId.length(); i++) {
            int value = Character.digit(deviceId.charAt(i), 16);
            id = (id << 4) | value;
        }
        MelnezaNativePlayer.NDKsetAndroidId(id);
        String pkgName = getPackageName();
        MelnezaNativePlayer.NDKsetPackageName(pkgName);

        AssetManager assets = getAssets();
        MelnezaNativePlayer.NDKsetAssetManager(assets);

        AgreementDialog agreement = new AgreementDialog(this);
        agreement.showAgreementDialog();

        HdLayout.setupFullscreen(this);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.addOnMenuVisibilityListener(this);
        }

        // AlertDialog.show does not block, so setup continues. Pressing Quit finishes the
        // activity.
        boolean hasNeon = MagnezioConfig.JNIhasNEON();
        if (!hasNeon) {
            new AlertDialog.Builder(this)
            .setMessage(R.string.deviceError)
            .setNeutralButton("Quit", new FinishActivityListener(this))
            .show();
        }

        // Settings are loaded first, so the native audio, data broadcasting and acceleration flags
        // below get the saved values.
        MagnezioConfig.loadSettings(this);
        TweetStreamController.loadOverlayPath();
        upgradeInfo = new PurchaseManager(this, new BillingHelper(this), "upgrade");

        MelnezaNativePlayer.NDKselectAudio(MagnezioConfig.dualMonoType);
        MelnezaNativePlayer.NDKdataBroadcasting(MagnezioConfig.dataBroadcastMode);
        MelnezaNativePlayer.NDKacceleration(MagnezioConfig.accelerationEnabled);
        // The saved menu position is mapped to a tuner code, and both sources start on it. Without
        // the tuner build, no channel is set.
        if (MagnezioConfig.JNIisTvnbEnabled()) {
            channelNumber = MagnezioConfig.NDKpreferenceGetInt("LastChannel", 0);
            currentSource.channel = requestedSource.channel = channelIdToCode(channelNumber);
        } else {
            currentSource.channel = 0;
        }

        dataUri = null;

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            dataUri = uri.toString();
        }
        pendingUrl = dataUri;

        // A launch URI overrides any channel and is opened before the player object exists,
        // through the static setSource.
        if (pendingUrl != null) {
            currentSource.channel = 0;
            requestedSource.channel = 0;
            openSource(pendingUrl, -1);
        } else if (MagnezioConfig.JNIisTvnbEnabled() && MelnezaNativePlayer.NDKgetChannel() != 0) {
            MelnezaNativePlayer.NDKsetChannel(currentSource.channel);
        }

        // The player needs the layout, and the layout is given the player back, so this order must
        // stay.
        videoView = new HdLayout(this, this);
        videoView.setReadyCheck(this);
        player = new MelnezaNativePlayer(this, videoView, this);
        videoView.setPlayer(player);

        String version = getResources().getString(R.string.version);
        String nativeVersion = MelnezaNativePlayer.getVersion();
        Log.i("Magnezio", "Version: " + version + "/" + nativeVersion);

        // The overlay is made once the player exists, so it can read seekability and playing
        // state.
        createOverlay();
        player.addPlayerListener(this);
        videoView.setAnchorView(player);

        videoView.setVisibilityListener(this);
        videoView.startAutoHideTimer();

        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // The MAC address is null when there is no Wi-Fi service.
        String macAddress = (wifi != null) ? wifi.getConnectionInfo().getMacAddress() : null;
        player.setMacAddress(macAddress);

        // One handler object receives both player events and tuner events.
        MagnezioEventHandler eventHandler = new MagnezioEventHandler(this);
        player.setEventListener(eventHandler);
        player.setTunerListener(eventHandler);

        if (hwWindowFlagEnabled && !player.isHardwareAccelerated()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        player.initWebHelper(this, videoView);

        setContentView(videoView);

        statsListener = player;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The receiver is built once, after a silent first Wi-Fi check. Both receivers registered
        // here are unregistered in onDestroy.
        if (connectivityReceiver == null) {
            updateWifiState(true);
            connectivityReceiver = new PlaybackController(this);
        }
        if (connectivityReceiver != null) {
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }

        if (twitterReceiver == null) {
            twitterReceiver = new TwitterOAuthReceiver(this, this);
        }
        if (twitterReceiver != null) {
            registerReceiver(twitterReceiver,
                new IntentFilter("com.melneza.magnezio.TwitterStreamer.TwitterOAuth_ACTION"), null, null);
        }

        // A previously enabled HTML overlay starts again on launch.
        if (MagnezioConfig.enableHtmlOverlay) {
            startHtmlOverlay();
        }
    }
    // -----------------------------------------------------------------------
    // Create and show menu
    //
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mainmenu, menu);

        optionsMenu = menu;
        // Folders are rescanned on every menu creation. The static list order must match the ids
        // 201 and up given below.
        scanMediaFolders("video", videoFiles, videoExtensions, true);

        SubMenu subMenu = null;
        MenuItem file = menu.findItem(R.id.action_save);

        if (file != null) {
            subMenu = file.getSubMenu();
        }

        // The save item's own submenu is reused after clearing; if it has none, a separate submenu
        // is added.
        if (subMenu != null) {
            clearSubMenu(subMenu);
        } else {
            subMenu = menu.addSubMenu(R.string.action_files);
        }
        // Fixed id 301 starts the UDP stream in onOptionsItemSelected.
        subMenu.add(Menu.NONE, 301, Menu.NONE, getResources().getString(R.string.action_udp_stream));

        if (MagnezioConfig.JNIisDTCPIPEnabled() || MelnezaNativePlayer.NDKforSocionext()) {
            // Up to twelve service items, ids 302..313, each added only when the service table has
            // that entry.
            for (int id = 302; id <= 313; id++) {
                addSocionextItem(subMenu, id);
            }
        }
        // Files get ids 201 + index and show only their last path segment. "/m/a.ts" at index 0
        // becomes item 201 labelled "a.ts".
        for (int index = 0; index < videoFiles.size(); index++) {
            String name = videoFiles.get(index);
            subMenu.add(Menu.NONE, 201 + index,
                Menu.NONE, name.substring(name.lastIndexOf('/') + 1, name.length()));
        }

        // The HTML page list is built only when data broadcasting is required. Its ids, 401 +
        // index, select entries in htmlFiles.
        if (MagnezioConfig.bmlRequired) {
            String dir = TweetStreamController.getHtmlDir();
            scanMediaFolders(dir, htmlFiles, htmlExtensions, false);

            subMenu = null;
            MenuItem html = menu.findItem(R.id.action_choose_html);

            if (html != null) {
                subMenu = html.getSubMenu();
                if (subMenu != null) {
                    clearSubMenu(subMenu);
                }
            }

            if (subMenu == null) {
                subMenu = menu.addSubMenu(R.string.action_choose_html);
            }

            htmlSubMenu = subMenu;
            for (int index = 0; index < htmlFiles.size(); index++) {
                String name = htmlFiles.get(index);
                subMenu.add(Menu.NONE, 401 + index,
                    Menu.NONE, name.substring(name.lastIndexOf('/') + 1, name.length()));
            }
        }
        // Items whose features are off in the config are hidden rather than removed, so their ids
        // still resolve.
        setItemVisible(menu, R.id.channel, MagnezioConfig.tvnbEnabled);
        setItemVisible(menu, R.id.oneseg, MagnezioConfig.legacyRender);
        setItemVisible(menu, R.id.acceleration, true);
        setItemVisible(menu, R.id.bml, MagnezioConfig.hybridcastAllowed);
        setItemVisible(menu, R.id.htmlOverlay, MagnezioConfig.bmlRequired);
        setItemVisible(menu, R.id.zipcode, MagnezioConfig.multiViewAllowed);

        return super.onCreateOptionsMenu(menu);
    }
    // -----------------------------------------------------------------------
    // Release resources on destroy
    //
    @Override
    protected void onDestroy()
    {
        // The overlay and listener are detached, and both receivers unregistered, before the
        // superclass runs. A finishing activity then kills its own process.
        hideOverlay();
        player.removePlayerListener(this);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(twitterReceiver);
        super.onDestroy();

        if (isFinishing()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
    // -----------------------------------------------------------------------
    // Handle menu selection
    //
    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem menuItem)
    {
        boolean result = true;

        switch (menuItem.getItemId()) {
        case R.id.action_cloud:
            toggleHtmlOverlay();
            break;
        case R.id.action_keyboard:
            if (player != null) {
                player.toggleKeyPad();
            }
            break;
        // These two only open submenus, so they are consumed here.
        case R.id.action_save:
        case R.id.action_settings:
            break;
        default:
            // Unmatched items go through onOptionsItemSelected first, and reach the superclass
            // only when that returns false.
            if (!onOptionsItemSelected(menuItem)) {
                result = super.onMenuItemSelected(featureId, menuItem);
            }
            break;
        }
        return result;
    }
    // -----------------------------------------------------------------------
    // Take action when the menu opens
    //
    @Override
    public boolean onMenuOpened(int featureId, Menu menu)
    {
    	boolean result = true;

    	// A null menu is reported as not opened; otherwise checks and states are refreshed before
    	// it shows.
    	if (menu == null) {
    		result = false;
    	} else {
	        updateMenu(menu);
	        result = super.onMenuOpened(featureId, menu);
    	}
        return result;
    }
    //------------------------------------------------------------------------
    /**
     * Adjust the idle count when the menu visibility changes.
     */
    @Override
    public void onMenuVisibilityChanged(boolean isVisible)
    {
        // The layout adjusts its press count while the menu is open or closed.
        if (videoView != null) {
            videoView.adjustPressCount(isVisible);
        }
    }
    // -----------------------------------------------------------------------
    // Respond to menu item
    //
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean result = true;
        int id = menuItem.getItemId();

        switch (id) {
        case 301:
            playSource("udp:");
            break;
        case 302:
        case 303:
        case 304:
        case 305:
        case 306:
        case 307:
        case 308:
        case 309:
        case 310:
        case 311:
        case 312:
        case 313: {
        	// With the native build flag, the service entry is looked up with bounds checked on
        	// both ends.
        	if (MelnezaNativePlayer.NDKforSocionext()) {
	                int index = id - 302;
	                TunerService service = null;
	                if (TunerService.services != null &&
	                    index >= 0 && index < TunerService.services.length) {
	                    service = TunerService.services[index];
	                }
	                if (service != null) {
	                    if (MelnezaNativePlayer.NDKforSocionext()) {
	                        // Network streams play directly. A local file that is already the
	                        // current source and playing is not reopened. Any other name is
	                        // resolved under external storage before playing.
	                        if (service.ts.startsWith("http:") ||
	                        	service.ts.startsWith("udp:")) {
	                            playServiceSource(service.ts, service.serviceId);
	                        } else if (currentSource.url != null &&
	                            currentSource.url.equals(service.ts) && isReady()) {
	                        } else {
	                            playServiceSource(MagnezioConfig.getExternalStoragePath(this, service.ts),
	                                service.serviceId);
	                        }
	                        // The profile and the native service selection are applied in all
	                        // three cases, including when the reopen was skipped.
	                        MagnezioConfig.setProfile102();
	                        MelnezaNativePlayer.NDKselectService(service.serviceId);
	                    }
	                    break;
	                }
        	}
            // Reached when no service was found; the entry's ts path, if any, is played as a plain
            // source.
            String pathName = null;
            int index = id - 302;

            if (MelnezaNativePlayer.NDKforSocionext()) {
                if (TunerService.services != null && index < TunerService.services.length) {
                    pathName = TunerService.services[index].ts;
                }
            }
            if (pathName != null) {
                playSource(pathName);
            }
            break;
        }
        case android.R.id.home:
            videoView.checkIdleTimeout();
            break;
        case R.id.audio_dual:
            // Values 0, 1 and 2 go to the native audio selection and are also the offsets
            // updateMenu uses to check the audio item.
            MagnezioConfig.dualMonoType = 0;
            MelnezaNativePlayer.NDKselectAudio(MagnezioConfig.dualMonoType);
            break;
        case R.id.audio_main:
            MagnezioConfig.dualMonoType = 1;
            MelnezaNativePlayer.NDKselectAudio(MagnezioConfig.dualMonoType);
            break;
        case R.id.audio_sub:
            MagnezioConfig.dualMonoType = 2;
            MelnezaNativePlayer.NDKselectAudio(MagnezioConfig.dualMonoType);
            break;
        case R.id.caption:
            if (player != null) {
                MelnezaNativePlayer.toggleCaption();
            }
            break;
        case R.id.oneseg:
            // The flag is flipped first, and the native profile follows its new value.
            MagnezioConfig.forceOneseg = !MagnezioConfig.forceOneseg;
            if (MagnezioConfig.forceOneseg) {
                MelnezaNativePlayer.NDKswitchProfile(MagnezioConfig.PROFILE_101);
            } else {
                MelnezaNativePlayer.NDKswitchProfile(MagnezioConfig.PROFILE_102);
            }
            break;
        case R.id.acceleration:
            // On the device model the config singles out, acceleration can be toggled only when a
            // "hwdecode" storage path exists; otherwise a toast is shown and nothing changes.
            if (MagnezioConfig.isNexus7()) {
                String hwdecodePath = MagnezioConfig.getStoragePath(this, "hwdecode");

                if (hwdecodePath == null) {
                    showToastRes(R.string.accelerationDisabled);
                    break;
                }
            }
            MelnezaNativePlayer.toggleAcceleration();
            break;
        case R.id.bml:
            // The requested mode is the opposite of the current one: mode 1 gives 0, and any other
            // mode gives 1. Only the native call is made here.
            int type = (MagnezioConfig.dataBroadcastMode != 1) ? 1 : 0;

            MelnezaNativePlayer.setDataBroadcasting(type);
            break;
        case R.id.htmlOverlay:
            toggleHtmlOverlay();
            break;
        case R.id.action_choose_html:
            Log.e("Magnezio", "action_choose_html");
            break;
        case R.id.zipcode:
            (new ZipcodeDialog(this)).show();
            break;
        case R.id.NHK_G:
        case R.id.NHK_E:
        case R.id.NTV:
        case R.id.ASAHI:
        case R.id.TBS:
        case R.id.TOKYO:
        case R.id.FUJI:
        case R.id.MX:
        case R.id.HousouDaigaku:
            // The channel item's offset from the base id, 0..8, is what updateMenu checks and
            // onPause saves as "LastChannel"; it is mapped to the tuner's channel code.
            channelNumber = id - R.id.NHK_G;
            selectChannel(channelIdToCode(channelNumber));
            break;
        case R.id.tweet:
            {
                String[] labels = (videoView != null) ? HdLayout.getLabels() : null;
                (new TweetDialog(this, labels)).show();
            }
            break;
        case R.id.upgrade:
            (new UpgradeDialog(this, upgradeInfo)).show();
            break;
        case R.id.about:
            (new AboutDialog(this)).show();
            break;
        default:
            // Ids from 201 up to 200 plus the list size select video files; id 203 plays the third
            // file.
            if (201 <= id &&
                id < (201 + videoFiles.size())) {
                String name = videoFiles.get(id - 201);
                playSource(name);
            } else if (401 <= id && id < 401 + htmlFiles.size()) {
                String selected = htmlFiles.get(id - 401);
                // If the web view is showing, the stream is restarted with the new page. Otherwise
                // only the path is stored for the next start.
                if (player.isWebViewVisible()) {
                    TweetStreamController.stopStream(player);
                    TweetStreamController.setOverlayPath(selected);
                    startHtmlOverlay();
                } else {
                    TweetStreamController.setOverlayPath(selected);
                }
            } else {
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                result = super.onOptionsItemSelected(menuItem);
            }
            break;
        }
        return result;
    }
    // -----------------------------------------------------------------------
    // Take action when the menu closes
    //
    @Override
    public void onOptionsMenuClosed(Menu menu)
    {
        super.onOptionsMenuClosed(menu);
    }
    // -----------------------------------------------------------------------
    // Take action on activity pause
    //
    @Override
    protected void onPause()
    {
        super.onPause();
        // The state is kept here, while the player still runs: onStop closes it, and newer
        // systems call onSaveInstanceState only after onStop.
        saveState(null);

        // The menu position, 0..8, is saved rather than the tuner code; onCreate maps it back.
        MagnezioConfig.NDKpreferenceSetInt("LastChannel", channelNumber);
        TweetStreamController.saveOverlayPath();
        MagnezioConfig.saveSettings();
        // The player is paused only after the state and settings are stored.
        player.onPause();
    }
    // -----------------------------------------------------------------------
    // Prepare the menu
    //
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Item states are refreshed on every preparation, so checks follow changes made outside
        // the menu.
        updateMenu(menu);
        return true;
    }

    // -----------------------------------------------------------------------
    /**
     * Take action on activity restart
     **/
    @Override
    protected void onRestart()
    {
        super.onRestart();
        player.releaseWebHelper();
    }
    // -----------------------------------------------------------------------
    /**
     * Restore the player state from the instance bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for restoreSavedState, which onResume calls.
        savedState = savedInstanceState;
        player.restoreWebState(savedInstanceState);
    }
    // -----------------------------------------------------------------------
    /**
     * Resume the saved channel or source when the activity is resumed.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // On the two device models the config checks, running playback is stopped, so the
        // saved-state path below restarts it.
        if (isReady() && (MagnezioConfig.isAmazonThor() || MagnezioConfig.isAmazonApollo())) {
            stopAllTimers();
        }

        if (!isReady()) {
            ResumeState state = restoreSavedState();

            // Saved state counts only when it names a channel or a URL.
            if (state != null && (state.channel != 0 || state.url != null)) {
                // A state saved while stopped clears the source instead of resuming.
                if (state.playerState == 0) {
                    selectChannel(0);
                    openSource(null, -1);
                    resumeState = null;
                } else {
                    // Kept for applyResumeState, which runs when the overlay shows. A channel is
                    // preferred over a URL.
                    resumeState = state;
                    if (state.channel != 0) {
                        selectChannel(state.channel);
                        onPlaybackReset();
                    } else if (state.url != null) {
                        openSource(state.url, -1);
                        onPlaybackReset();
                    }
                }
            } else if (pendingUrl != null) {
                onPlaybackReset();
            }
        }
        player.onResume();
    }
    //------------------------------------------------------------------------
    /**
     * Save the state of the activity to the instance bundle.
     *
     * @param outState the instance bundle
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        player.saveWebState(outState);
        // Adds the copy made by saveState in onPause to the system bundle.
        outState.putAll(savedState);
    }
    //------------------------------------------------------------------------
    /**
     * Handle start of activity.
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }
    //------------------------------------------------------------------------
    /**
     * Release the media player when the activity stops.
     */
    @Override
    protected void onStop()
    {
        // stopAllTimers also closes the player and clears event info, so a later start reopens
        // from the saved state.
        stopAllTimers();
        Logger.debug("Thread " + Thread.currentThread().getId() + ", MagnezioActivity.onStop() done");
        super.onStop();
    }
    //------------------------------------------------------------------------
    /**
     * Forward touch events to the video view.
     *
     * @param event the touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Reports not handled when there is no layout.
        return videoView != null && videoView.onTouchEvent(event);
    }
    // -----------------------------------------------------------------------
    // Clear the pending seek
    //
    @Override
    public final void onSeekStart()
    {
        // Dropping the reference means cancelDelayedTask no longer sees the earlier runnable. The
        // flag marks a drag in progress until resumeAfterSeek.
        delayedTask = null;
        pendingSwitch = true;
    }
    // -----------------------------------------------------------------------
    // Check if playback is in progress
    //
    @Override
    public final boolean isPlayingNow()
    {
        return isReady();
    }
    // -----------------------------------------------------------------------
    // Get the play position (0..1)
    //
    @Override
    public final float getPosition()
    {
        return getPositionValue();
    }
    // -----------------------------------------------------------------------
    // Get the fast-forward rate, 0 unless fast forwarding
    //
    @Override
    public final int getSpeed()
    {
        // 0 unless the player is fast forwarding; otherwise the native speed, truncated to int.
        return isPlayerState(PlaybackState.FastForwarding) ? (int) player.NDKgetSpeed() : 0;
    }
    // -----------------------------------------------------------------------
    // Get the transport stream name
    //
    @Override
    public final String getSourceTitle()
    {
        // Empty until the first event info is committed.
        return lastInfo != null ? lastInfo.transportStreamName : "";
    }
    // -----------------------------------------------------------------------
    // Get the event title
    //
    @Override
    public final String getEventTitle()
    {
        return lastInfo != null ? lastInfo.title : "";
    }
    // -----------------------------------------------------------------------
    // Apply the current resume state
    //
    synchronized final void applyResumeState()
    {
        // Taken and cleared at once, so a saved state is applied only one time.
        ResumeState state = resumeState;
        resumeState = null;

        if (state != null) {
            if (overlay == null) {
                createOverlay();
            }
            overlay.setSpeed(state.ffScale);

            // A paused player is resumed first, so the saved state is applied from a running
            // player.
            if (isPlayerState(PlaybackState.Paused) && player != null) {
                player.resumePlayer();
            }
            // Codes follow the saved player state: 0 stops, 3 pauses, 4 fast forwards and 5
            // rewinds. Any other code keeps normal play.
            switch (state.playerState) {
            case 0:	// Stopped
                stopPlayback();
                break;
            case 3:	// Pause
                pausePlayback();
                break;
            case 4:	// FastForward
                // The rate is twice the overlay speed. With a saved scale of 3 and an overlay
                // reporting 3, the rate is 6.0, and rewind uses -6.0.
                setPlaybackRate(2.0f * ((overlay != null) ? overlay.getSpeed() : 1));
                break;
            case 5:	// Rewind
                setPlaybackRate(-2.0f * ((overlay != null) ? overlay.getSpeed() : 1));
                break;
            default:
                break;
            }
        }

        // A 500 ms position timer starts once and keeps running until stopPositionTimer clears it.
        if (positionTimer == null) {
            try {
                positionTimer = new Timer();
                positionTimer.scheduleAtFixedRate(new PositionTask(this), 0, 500);
            } catch (Exception e) {
            }
        }
    }
    // -----------------------------------------------------------------------
    // Stop the position timer
    //
    synchronized final void stopPositionTimer()
    {
        if (positionTimer != null) {
            positionTimer.cancel();
            positionTimer.purge();
            positionTimer = null;
        }
    }
    // -----------------------------------------------------------------------
    // Toggle overlay hidden
    //
     public final void toggleOverlayHidden()
     {
         // The flag is flipped first, because showOverlay reads it and does nothing while it is
         // set.
         overlayHidden = !overlayHidden;
         if (overlayHidden) {
             hideOverlay();
         } else {
             showOverlay();
         }
     }
     // -----------------------------------------------------------------------
     // Refresh the overlay state
     //
     final void refreshOverlay()
     {
         // The overlay is hidden in immersive mode, when stopped, or for non-seekable sources, and
         // shown otherwise.
         boolean immersive = videoView != null && videoView.isImmersive();
         if (immersive || isPlayerState(PlaybackState.Stopped) || !isSeekable()) {
             hideOverlay();
         } else {
             showOverlay();
         }
     }
     // -----------------------------------------------------------------------
     // Refresh the activity
     //
     @Override
     public final void refresh()
     {
         // The refresh work is posted to the UI thread, so any thread may call this.
         runOnUiThread(new ActivityRefreshRunnable(this));
         if (videoView != null) {
             if (requestedSource.channel == 0 && requestedSource.url != null) {
                 requestedSource.url.equals("udp:");
             }
             HdLayout.noop();
         }
     }
    // -----------------------------------------------------------------------
    // Start the update timer
    //
    synchronized final void startUpdateTimer()
    {
        // The base media time is taken, and the reset posted, before the first tick. Ticks then
        // come after 1 s and every 1 s after that.
        if (updateTimer == null) {
             playbackPts = MelnezaNativePlayer.getMediaTime();
             runOnUiThread(new ResetTimeRunnable(this));

            try {
                updateTimer = new Timer();
                updateTimer.scheduleAtFixedRate(new UpdateTask(this), 1000, 1000);
            } catch (Exception e) {
            }
        }
    }


    static {
        // Runs once when the class loads, before any instance exists, and marks the config from
        // its frame-callback flag.
        if (MagnezioConfig.useVideoFrameCallback) {
            MagnezioConfig.markInitialized(true);
        } else {
            MagnezioConfig.markInitialized(false);
        }
    }

    /**
     * Static, so one list is shared by every instance. It is rebuilt whenever the menu is created.
     */
    static List<String> videoFiles = new ArrayList<String>();
    /**
     * Each extension includes its leading dot, because collectFiles compares the dot as well,
     * ignoring case.
     */
    static final String[] videoExtensions = {
        ".ts",
        ".tts",
        ".trp",
        ".mpg",
        ".mts",
        ".m2ts",
        ".m2t",
    };
    /**
     * HTML pages, indexed by menu ids 401 and up. The list is filled only when data broadcasting
     * is required.
     */
    static List<String> htmlFiles = new ArrayList<String>();
    static final String[] htmlExtensions = {
        ".html",
        ".htm",
    };

}
