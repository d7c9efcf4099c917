/*
 * Checks how MagnezioActivity starts and steers playback under Robolectric. The tests cover videos
 * found in external storage, data URIs at launch, tuner services, and the channel, audio, caption,
 * profile, acceleration and data-broadcasting items. They also cover Wi-Fi broadcasts and the back
 * key. Tests build files with write and ts, launch through Host, pick items with choose, then read
 * what reached the native layer from static fields of ShadowMelnezaNativePlayer and
 * ShadowMagnezioConfig. The After hook stops the timers of the player's activity so their threads
 * do not run on into the next test.
 */
package com.melneza.magnezio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.PopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /** Writes a file under the app's folder in external storage, or under root when given. */
    private static File write(File root, String name, String text) throws IOException {
        // With root null, the file goes under the com.melneza.magnezio folder in external storage;
        // otherwise the given root is used as is.
        File file = new File(root != null ? root
                : new File(Environment.getExternalStorageDirectory(), "com.melneza.magnezio"), name);
        // Parent folders are made first so nested names such as video/b.TS can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Writes a TS file with a PCR packet every 0.1 s for the given seconds. */
    private static String ts(File root, String name, int seconds) throws IOException {
        // Creates the empty file and its folders through write, then overwrites it with packets.
        File file = write(root, name, "");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PCR counts 90000 per second, so stepping 9000 gives one packet per 0.1 s up to
            // seconds*90000 inclusive. For 3 seconds that is 0 to 270000: 31 packets of 188 bytes,
            // 5828 bytes.
            for (long pcr = 0; pcr <= seconds * 90000L; pcr += 9000) {
                byte[] packet = new byte[188];
                Arrays.fill(packet, (byte) 0xff);
                // pcr is spread over bytes 6 to 10 by shifts of 25, 17, 9 and 1, and its lowest
                // bit moves to the top of byte 10. All bytes after the header stay 0xff.
                byte[] head = {0x47, 0x01, 0x00, 0x20, (byte) 183, 0x10, (byte) (pcr >> 25),
                        (byte) (pcr >> 17), (byte) (pcr >> 9), (byte) (pcr >> 1), (byte) ((pcr << 7) | 0x7e), 0};
                System.arraycopy(head, 0, packet, 0, head.length);
                out.write(packet);
            }
        }
        // Returns the path string because tests compare it with the path the player received.
        return file.getPath();
    }

    /** Builds the options menu as the framework does and, for an id other than 0, chooses it. */
    private static Menu choose(MagnezioActivity activity, int id) {
        // A PopupMenu supplies a real Menu for onCreateOptionsMenu to fill, without any window or
        // action bar.
        Menu menu = new PopupMenu(activity, activity.videoView).getMenu();
        activity.onCreateOptionsMenu(menu);
        // With id 0 the menu is only built and prepared, for tests that read titles and states.
        if (id != 0) {
            activity.onPrepareOptionsMenu(menu);
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
            Host.idle();
        }
        // Preparing again after the selection refreshes checked and enabled states, so the
        // returned menu shows its effect.
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static void assertPlaying(MagnezioActivity activity) {
        assertTrue(activity.player.isInState(PlaybackState.Playing));
    }

    private static String subtitles(MagnezioActivity activity) {
        StringBuilder text = new StringBuilder();
        // Each cue becomes "time text;", so cues at 1000 and 2500 read "1000 one;2500 two;".
        for (SubtitleCue cue : activity.subtitles) {
            text.append(cue.time).append(' ').append(cue.text).append(';');
        }
        return text.toString();
    }

    /** Stops the timer threads the test's last activity left running. */
    @After
    public void stopTimers() {
        // The timers are stopped only when a native player instance exists to lead back to its
        // activity.
        if (MelnezaNativePlayer.instance != null) {
            ((MagnezioActivity) MelnezaNativePlayer.instance.activity).stopAllTimers();
        }
    }

    @Test
    public void filesSubmenuListsVideosAndPlaysTheChosenOne() throws Exception {
        File root = new File(Environment.getExternalStorageDirectory(), "root");
        // The storage file names a second root. Its com.melneza.magnezio folder is searched too,
        // which is how d.mpg gets listed.
        write(null, "storage", root.getPath());
        String b = ts(null, "video/b.TS", 3);
        ts(null, "video/a.m2ts", 1);
        // The .txt file is not listed, while extensions in either case (.TS, .m2ts, .mpg) are.
        write(null, "video/c.txt", "");
        ts(new File(root, "com.melneza.magnezio"), "video/d.mpg", 1);
        MagnezioActivity activity = Host.launchAgreed(null);

        // File items take ids from 201 in name order (a, b, d), and 301 is the UDP stream item.
        Menu menu = choose(activity, 0);
        assertEquals("UDP stream", menu.findItem(301).getTitle().toString());
        assertEquals("a.m2ts", menu.findItem(201).getTitle().toString());
        assertEquals("b.TS", menu.findItem(202).getTitle().toString());
        assertEquals("d.mpg", menu.findItem(203).getTitle().toString());
        assertNull(menu.findItem(204));

        choose(activity, 202);
        assertEquals(b, ShadowMelnezaNativePlayer.filePath);
        // The 3-second file reaches the player with a duration of 3.0, within 0.01.
        assertEquals(3.0, ShadowMelnezaNativePlayer.duration, 0.01);
        assertPlaying(activity);
        // Playing a file clears the idle timer and starts the update and position timers, which
        // are read by reflection.
        assertNull(activity.idleTimer);
        assertNotNull(ReflectionHelpers.getField(activity, "updateTimer"));
        assertNotNull(ReflectionHelpers.getField(activity, "positionTimer"));

        // Switching to the UDP stream sets the url, clears the earlier file path, and leaves the
        // player unable to seek.
        choose(activity, 301);
        assertEquals("udp:", ShadowMelnezaNativePlayer.url);
        assertNull(ShadowMelnezaNativePlayer.filePath);
        assertFalse(activity.player.canSeek());
        assertPlaying(activity);
    }

    /** Answers a content URI with one row whose DATA column is a file path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static so the test sets the row's path before launching; null makes query return a
         * cursor with no rows.
         */
        static String path;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (path != null) {
                // The row holds one value, so it fits a projection of a single column.
                cursor.addRow(new Object[] {path});
            }
            return cursor;
        }
    }

    @Test
    public void launchWithADataUriPlaysIt() throws Exception {
        String file = ts(null, "video/a.ts", 2);
        MediaProvider.path = ts(Environment.getExternalStorageDirectory(), "Movies/m.ts", 2);
        Robolectric.buildContentProvider(MediaProvider.class).create("media.test");
        // Agreed is set directly because each case launches through Host.launch to keep the
        // controller.
        MagnezioConfig.NDKpreferenceSetInt("Agreed", 1);
        String[][] cases = {
            {file, file, null},
            {"file://" + file, file, null},
            {"content://media.test/video/1", MediaProvider.path, null},
            {"http://127.0.0.1:8080/live.ts", null, "http://127.0.0.1:8080/live.ts"},
            {"udp://127.0.0.1:1234", null, "udp://127.0.0.1:1234"},
            {"tv://NHK", null, "tv://NHK"},
        };
        for (String[] each : cases) {
            ActivityController<MagnezioActivity> controller = Host.launch(each[0]);
            // The URI is the assertion message, so a failing case names itself.
            assertEquals(each[0], each[1], ShadowMelnezaNativePlayer.filePath);
            assertEquals(each[0], each[2], ShadowMelnezaNativePlayer.url);
            assertPlaying(controller.get());
            // Each activity is torn down before the next launch.
            controller.pause().stop().destroy();
        }
        // A content URI without a row, or whose provider gives no cursor, opens no file.
        MediaProvider.path = null;
        // video/2 has no row now that path is null, and no provider is registered for media.none.
        for (String uri : new String[] {"content://media.test/video/2", "content://media.none/video/1"}) {
            ActivityController<MagnezioActivity> controller = Host.launch(uri);
            assertNull(uri, ShadowMelnezaNativePlayer.filePath);
            assertFalse(controller.get().player.isInState(PlaybackState.Playing));
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void tvLinkPlaysTheMappedFileWhenStorageIsSet() throws Exception {
        String file = ts(null, "video/NHK.ts", 2);
        MagnezioActivity activity = Host.launchAgreed(null);
        // The overlay's web view is reached by reflection through the video view.
        WebView web = ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity.videoView, "overlay"), "webView");

        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tv://NHK"));
        assertNull(ShadowMelnezaNativePlayer.filePath);

        write(null, "storage", Environment.getExternalStorageDirectory().getPath());
        write(null, "maptv2ts", "");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tv://NHK"));
        Host.idle();
        assertEquals(file, ShadowMelnezaNativePlayer.filePath);
        assertPlaying(activity);
    }

    @Test
    public void siblingXmlBecomesTheSubtitles() throws Exception {
        // The socionext flag is set on the shadow player before launch, as in every tuner-service
        // test here.
        ShadowMelnezaNativePlayer.socionext = true;
        write(null, "tuner/services.xml", "<services><service name='S' service_id='5' ts='video/s.ts'/></services>");
        String a = ts(null, "video/a.ts", 2);
        // tt elements are gathered at any depth; the nested one at 2500 is included.
        write(null, "video/a.xml", "<x><tt time='1000' text='one'/><y><tt time='2500' text='two'/></y></x>");
        ts(null, "video/s.ts", 2);
        // For a service's file, only the timed-text block whose service_id matches the service is
        // used, so 5's cues replace the earlier ones.
        write(null, "video/s.xml", "<x><timed-text service_id='4'><tt time='1' text='four'/></timed-text>"
                + "<timed-text service_id='5'><tt time='30' text='five'/><tt time='40' text='six'/></timed-text></x>");

        MagnezioActivity activity = Host.launchAgreed("file://" + a);
        assertEquals("1000 one;2500 two;", subtitles(activity));

        // 302 is the first tuner service item, S, whose stream is video/s.ts.
        choose(activity, 302);
        assertEquals("30 five;40 six;", subtitles(activity));
    }

    @Test
    public void subtitlesStayWhenTheXmlIsMissingBrokenOrHasNoService() throws Exception {
        ShadowMelnezaNativePlayer.socionext = true;
        // Service id 7 matches no timed-text block in s.xml.
        write(null, "tuner/services.xml", "<services><service name='S' service_id='7' ts='video/s.ts'/></services>");
        String a = ts(null, "video/a.ts", 2);
        write(null, "video/a.xml", "<x><tt time='5' text='kept'/></x>");
        ts(null, "video/b.ts", 2);
        ts(null, "video/c.ts", 2);
        // c.xml stops mid-element, so it cannot be parsed.
        write(null, "video/c.xml", "<x><tt time='1'");
        ts(null, "video/s.ts", 2);
        write(null, "video/s.xml", "<x><timed-text service_id='4'><tt time='1' text='four'/></timed-text></x>");
        MagnezioActivity activity = Host.launchAgreed(a);

        // 202 is b.ts with no XML, 203 is c.ts with broken XML, and 302 is the service without a
        // matching block. In each case a.xml's cue stays.
        for (int id : new int[] {202, 203, 302}) {
            choose(activity, id);
            assertPlaying(activity);
            assertEquals("5 kept;", subtitles(activity));
        }
    }

    @Test
    public void tunerServicesAreItemsThatPlayTheirStream() throws Exception {
        ShadowMelnezaNativePlayer.socionext = true;
        // The Net service's http stream reaches the player as a url. The Local service's relative
        // path opens as a file under storage, and its hex id 0x10 arrives as 16.
        write(null, "tuner/services.xml", "<services>"
                + "<service name='Net' service_id='1' ts='http://127.0.0.1:8080/s.ts'/>"
                + "<service name='Local' service_id='0x10' ts='video/s.ts'/></services>");
        String s = ts(null, "video/s.ts", 2);
        MagnezioActivity activity = Host.launchAgreed(null);

        Menu menu = choose(activity, 0);
        // Service items follow the UDP item: 302, 303, with nothing at 304.
        assertEquals("Net", menu.findItem(302).getTitle().toString());
        assertEquals("Local", menu.findItem(303).getTitle().toString());
        assertNull(menu.findItem(304));

        choose(activity, 302);
        assertEquals("http://127.0.0.1:8080/s.ts", ShadowMelnezaNativePlayer.url);
        assertEquals(1, ShadowMelnezaNativePlayer.service);

        choose(activity, 303);
        assertEquals(s, ShadowMelnezaNativePlayer.filePath);
        assertEquals(16, ShadowMelnezaNativePlayer.service);
        // Playing a local service file also switches the profile to PROFILE_102.
        assertEquals(MagnezioConfig.PROFILE_102, ShadowMagnezioConfig.profile);
        assertPlaying(activity);
    }

    @Test
    public void channelItemsTuneTheMappedChannelAndStayChecked() {
        MagnezioConfig.NDKpreferenceSetInt("Agreed", 1);
        ActivityController<MagnezioActivity> controller = Host.launch(null);
        MagnezioActivity activity = controller.get();
        // The expected channel for each consecutive item id, starting at R.id.NHK_G.
        int[] codes = {27, 26, 25, 24, 22, 23, 21, 20, 28};
        for (int i = 0; i < codes.length; i++) {
            Menu menu = choose(activity, R.id.NHK_G + i);
            assertEquals(codes[i], ShadowMelnezaNativePlayer.channel);
            assertTrue(menu.findItem(R.id.NHK_G + i).isChecked());
            assertPlaying(activity);
        }
        // After FUJI is chosen, pausing the activity stores 6 as LastChannel.
        choose(activity, R.id.FUJI);
        controller.pause();
        assertEquals(6, MagnezioConfig.NDKpreferenceGetInt("LastChannel", -1));
    }

    @Test
    public void audioItemsSelectTheTrack() {
        MagnezioActivity activity = Host.launchAgreed(null);
        // R.id.audio_dual and the next two ids select types 0, 1 and 2. Each is kept in
        // dualMonoType, passed to the player and shown checked.
        for (int type = 0; type < 3; type++) {
            Menu menu = choose(activity, R.id.audio_dual + type);
            assertEquals(type, MagnezioConfig.dualMonoType);
            assertEquals(type, ShadowMelnezaNativePlayer.audio);
            assertTrue(menu.findItem(R.id.audio_dual + type).isChecked());
        }
    }

    @Test
    public void captionTogglesFromTheMenuAndTheCKey() {
        MagnezioActivity activity = Host.launchAgreed(null);
        // Captions start enabled, so the first menu choice turns them off.
        assertTrue(MagnezioConfig.enableCaption);

        Menu menu = choose(activity, R.id.caption);
        assertFalse(ShadowMelnezaNativePlayer.caption);
        assertFalse(menu.findItem(R.id.caption).isChecked());

        // A C key down/up pair turns them back on with a toast, and the rebuilt menu shows the
        // item checked.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_C));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_C));
        assertEquals("Caption ON", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMelnezaNativePlayer.caption);
        assertTrue(choose(activity, 0).findItem(R.id.caption).isChecked());
    }

    @Test
    public void onesegSwitchesTheProfile() {
        MagnezioActivity activity = Host.launchAgreed(null);
        // Each oneseg choice toggles the item: the first checks it with profile 101, the second
        // unchecks it with profile 102.
        assertTrue(choose(activity, R.id.oneseg).findItem(R.id.oneseg).isChecked());
        assertEquals(101, ShadowMelnezaNativePlayer.profile);
        assertFalse(choose(activity, R.id.oneseg).findItem(R.id.oneseg).isChecked());
        assertEquals(102, ShadowMelnezaNativePlayer.profile);
    }

    @Test
    public void accelerationTogglesOnlyWhileStopped() throws Exception {
        ts(null, "video/a.ts", 2);
        MagnezioActivity activity = Host.launchAgreed(null);
        // The starting value is read so the test holds whichever way the setting began.
        boolean before = MagnezioConfig.accelerationEnabled;
        Menu menu = choose(activity, R.id.acceleration);
        assertEquals(!before, ShadowMelnezaNativePlayer.acceleration);
        assertEquals(!before, menu.findItem(R.id.acceleration).isChecked());
        assertTrue(menu.findItem(R.id.acceleration).isEnabled());

        // Once file 201 plays, the acceleration item is disabled.
        assertFalse(choose(activity, 201).findItem(R.id.acceleration).isEnabled());
    }

    @Test
    public void bmlTogglesDataBroadcastingUntilItExpires() throws Exception {
        ts(null, "video/a.ts", 2);
        MagnezioActivity activity = Host.launchAgreed(null);
        // The first bml choice unchecks the item and sends 0; the second checks it again and sends
        // 1.
        assertFalse(choose(activity, R.id.bml).findItem(R.id.bml).isChecked());
        assertEquals(0, ShadowMelnezaNativePlayer.dataBroadcasting);
        assertTrue(choose(activity, R.id.bml).findItem(R.id.bml).isChecked());
        assertEquals(1, ShadowMelnezaNativePlayer.dataBroadcasting);

        // With BMLExpired set, playing a file turns data broadcasting off and shows the expired
        // toast, while playback still starts.
        MagnezioConfig.NDKpreferenceSetInt("BMLExpired", 1);
        assertFalse(choose(activity, 201).findItem(R.id.bml).isChecked());
        assertEquals(0, ShadowMelnezaNativePlayer.dataBroadcasting);
        assertEquals(activity.getString(R.string.bml_expired), ShadowToast.getTextOfLatestToast());
        assertPlaying(activity);
    }

    @Test
    public void wifiChangesAreReportedWhileDataBroadcastingIsOn() {
        MagnezioActivity activity = Host.launchAgreed(null);
        ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Idling after each broadcast lets the receiver run before the assertions.
        Runnable broadcast = () -> {
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            Host.idle();
        };

        shadowOf(manager).setActiveNetworkInfo(wifi);
        broadcast.run();
        assertEquals(activity.getString(R.string.wifi_on), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowMelnezaNativePlayer.httpAccess);
        int toasts = ShadowToast.shownToastCount();
        // A second broadcast with an unchanged network shows no new toast.
        broadcast.run();
        assertEquals(toasts, ShadowToast.shownToastCount());

        shadowOf(manager).setActiveNetworkInfo(null);
        broadcast.run();
        assertEquals(activity.getString(R.string.wifi_off), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowMelnezaNativePlayer.httpAccess);

        // After the bml item is chosen, Wi-Fi returning still shows a toast, but HTTP access stays
        // off.
        choose(activity, R.id.bml);
        shadowOf(manager).setActiveNetworkInfo(wifi);
        broadcast.run();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(ShadowMelnezaNativePlayer.httpAccess);
    }

    @Test
    public void backStopsPlaybackOrFinishesALaunchWithAUri() throws Exception {
        String file = ts(null, "video/a.ts", 5);
        MagnezioActivity activity = Host.launchAgreed(null);
        choose(activity, 201);
        // On a file chosen from the menu, back stops playback with a toast and keeps the activity.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Host.idle();
        assertEquals("Stopped", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.player.isInState(PlaybackState.Stopped));
        assertFalse(ShadowMelnezaNativePlayer.started);
        assertFalse(activity.isFinishing());

        // Launched with a file path instead, back finishes the activity.
        activity = Host.launchAgreed(file);
        assertPlaying(activity);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }
}
