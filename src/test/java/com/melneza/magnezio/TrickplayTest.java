/*
 * Robolectric tests of playback control: trickplay buttons, the seek bar, keyboard keys, the
 * on-screen key pad, end of stream, the idle timer, recreation and the text-input dialog. Most
 * tests play a tiny generated TS file whose two PCRs set its length, and watch the engine through
 * ShadowMelnezaNativePlayer's static fields. Time moves in two ways: advance runs the paused main
 * looper's clock, and await polls for work posted by timers on real threads. launch fills
 * controller and activity, which later helpers use, and stopTimers runs after each test so that no
 * timer thread keeps firing into the next one.
 */
package com.melneza.magnezio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.melneza.ui.HdLayout;

@RunWith(RobolectricTestRunner.class)
public class TrickplayTest {
    /**
     * The controller is kept so tests can pause, recreate or restart the same activity.
     */
    private ActivityController<MagnezioActivity> controller;
    private MagnezioActivity activity;

    /** Writes a TS file whose first and last PCR lie the given seconds apart. */
    static String clip(int seconds) throws Exception {
        // The clip goes into the same video folder that the options menu lists.
        File dir = new File(Environment.getExternalStorageDirectory(), "com.melneza.magnezio/video");
        dir.mkdirs();
        File file = new File(dir, "clip.ts");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Two packets carry PCR 0 and seconds * 90000, because the PCR base counts at 90 kHz;
            // 120 s gives 10,800,000.
            for (long pcr : new long[] {0, seconds * 90000L}) {
                byte[] packet = new byte[188];
                // 0x47 is the sync byte, and zero header bytes 1–2 leave the PID at 0.
                packet[0] = 0x47;
                packet[3] = 0x20;            // adaptation field only
                // An adaptation length of 183 fills the packet: 188 minus the 4-byte header minus
                // the length byte itself.
                packet[4] = (byte) 183;
                packet[5] = 0x10;            // PCR present
                // The 33-bit PCR base is split so that bytes 6–9 take bits 32 down to 1 through
                // shifts of 25, 17, 9 and 1, and the top bit of byte 10 takes bit 0.
                for (int i = 0; i < 4; i++) {
                    packet[6 + i] = (byte) (pcr >> (25 - 8 * i));
                }
                packet[10] = (byte) ((pcr & 1) << 7);
                out.write(packet);
            }
        }
        return file.getPath();
    }

    /**
     * Launches as a user who agreed earlier, with the given source (or none). The layout hides its
     * controls 3 s after the last touch (a timer on a real thread); an open menu, counted from
     * onCreate on, keeps them up for the test.
     */
    private MagnezioActivity launch(String uri) {
        MagnezioConfig.NDKpreferenceSetInt("Agreed", 1);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a3f09c2e1d4b687");
        // A VIEW intent carries the source URI; a MAIN intent without data starts with no source.
        Intent intent = uri == null ? new Intent(Intent.ACTION_MAIN) : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setClassName(RuntimeEnvironment.getApplication(), MagnezioActivity.class.getName());
        controller = Robolectric.buildActivity(MagnezioActivity.class, intent).create();
        activity = controller.get();
        // The menu is marked visible between create and start, so the controls stay up for the
        // rest of the test.
        activity.onMenuVisibilityChanged(true);
        controller.start().postCreate(null).resume().visible();
        Host.idle();
        return activity;
    }

    /** Timers run on real threads: runs the main looper until the condition holds (5 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms give the 5 s limit. Each round idles the main looper so results
        // posted from timer threads run, and the final assert fails if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            Host.idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The view with this id in the windows on screen, the latest window first. */
    private static <T extends View> T onScreen(int id) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        // Windows are searched from the newest back, so a popup such as the key pad wins. isShown
        // skips views that are hidden.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View view = windows.get(i).findViewById(id);
            if (view != null && view.isShown()) {
                return (T) view;
            }
        }
        return null;
    }

    private static void advance(long ms) {
        // Runs the main-looper tasks that fall due within the given span, moving the fake clock
        // forward.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private void select(int id) {
        Host.select(activity, Host.menu(activity).findItem(id));
    }

    /** A key pressed and released on a keyboard. */
    private void press(int code) {
        // Each key is sent as a down event then an up event from a keyboard source, which is why
        // the engine records pairs.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(action, code);
            event.setSource(InputDevice.SOURCE_KEYBOARD);
            activity.dispatchKeyEvent(event);
        }
    }

    /** The key codes the engine was sent, as down/up pairs of the given codes. */
    private static void assertSent(int... codes) {
        // Each code must give exactly one down and one up entry in order. The list is then cleared
        // so the next check counts only new keys.
        assertEquals(2 * codes.length, ShadowMelnezaNativePlayer.keys.size());
        for (int i = 0; i < codes.length; i++) {
            assertArrayEquals(new int[] {KeyEvent.ACTION_DOWN, codes[i]}, ShadowMelnezaNativePlayer.keys.get(2 * i));
            assertArrayEquals(new int[] {KeyEvent.ACTION_UP, codes[i]}, ShadowMelnezaNativePlayer.keys.get(2 * i + 1));
        }
        ShadowMelnezaNativePlayer.keys.clear();
    }

    /** The trickplay seek bar: the third row of trickplay_h. */
    private static SeekBar seekBar() {
        // The first text line's parent is the trickplay group, and the child at index 2 is the
        // bar.
        return (SeekBar) ((ViewGroup) onScreen(R.id.textview_line1).getParent()).getChildAt(2);
    }

    private static void touch(View view, int action, float fraction) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at the given fraction of the width, halfway down the view.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() * fraction, view.getHeight() / 2f, 0));
    }

    /** The caption shown over the video. */
    private String caption() {
        for (int i = 0; i < activity.videoView.getChildCount(); i++) {
            View child = activity.videoView.getChildAt(i);
            // The exact class match skips subclasses of TextView, so only a plain TextView caption
            // matches.
            if (child.getClass() == TextView.class) {
                return String.valueOf(((TextView) child).getText());
            }
        }
        return null;
    }

    private static int icon(ImageButton button) {
        // The drawable's source resource id tells the button's icons apart.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    /** Timers run on real threads: none may outlive its test. */
    @After
    public void stopTimers() {
        // compatMode is static, so it is reset for the next test.
        MagnezioConfig.compatMode = false;
        if (activity != null) {
            activity.stopAllTimers();
        }
    }

    @Test
    public void trickplayButtonsDriveThePlayer() throws Exception {
        launch(clip(120));
        // The controls appear through a timer, so the test polls for them instead of idling once.
        await(() -> onScreen(R.id.action_pause) != null);
        // A seekable file leaves the play button over the video hidden.
        assertFalse(activity.player.playOverView.isShown());
        ImageButton play = onScreen(R.id.action_pause);
        play.performClick();
        assertEquals(PlaybackState.Paused, activity.getPlayerState());
        assertTrue(ShadowMelnezaNativePlayer.paused);
        // Pausing swaps the same button's id and icon to the play ones; a second click swaps them
        // back.
        assertEquals(R.id.action_play, play.getId());
        assertEquals(R.drawable.ic_action_play, icon(play));
        play.performClick();
        assertFalse(ShadowMelnezaNativePlayer.paused);
        assertEquals(R.drawable.ic_action_pause, icon(play));

        // Each step plays at twice its number, and the button then offers the next step.
        ImageButton forward = onScreen(R.id.action_fast_forward);
        int[][] steps = {{2, R.id.action_fast_forwardx2, R.drawable.ic_action_fast_forwardx2},
                {4, R.id.action_fast_forwardx4, R.drawable.ic_action_fast_forwardx4},
                {8, R.id.action_fast_forwardx8, R.drawable.ic_action_fast_forwardx8},
                {16, R.id.action_fast_forward, R.drawable.ic_action_fast_forward}};
        // Four clicks give speeds 2, 4, 8 and 16, and after the last the button returns to its
        // plain fast-forward id.
        for (int[] step : steps) {
            forward.performClick();
            assertEquals(step[0], ShadowMelnezaNativePlayer.speed, 0);
            assertEquals(step[1], forward.getId());
            assertEquals(step[2], icon(forward));
        }
        assertEquals(PlaybackState.FastForwarding, activity.getPlayerState());
        // The play button brings the speed back to 1.
        play.performClick();
        assertEquals(1, ShadowMelnezaNativePlayer.speed, 0);

        double at = ShadowMelnezaNativePlayer.position;
        // Next jumps 30 s ahead and previous jumps 30 s back, so together they return to the start
        // position.
        onScreen(R.id.action_next).performClick();
        assertEquals(at + 30, ShadowMelnezaNativePlayer.position, 0.01);
        onScreen(R.id.action_previous).performClick();
        assertEquals(at, ShadowMelnezaNativePlayer.position, 0.01);
        onScreen(R.id.action_rewind).performClick();        // rewind does nothing
        assertEquals(at, ShadowMelnezaNativePlayer.position, 0.01);
        assertEquals(PlaybackState.Playing, activity.getPlayerState());

        // Stop stops the engine, shows a toast and finishes, since this activity was launched with
        // a URI.
        onScreen(R.id.action_stop).performClick();
        assertFalse(ShadowMelnezaNativePlayer.started);
        assertEquals("Stopped", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void seekBarSeeksAfterQuietAndLinesShowEventAndStream() throws Exception {
        launch(clip(100));
        await(() -> onScreen(R.id.textview_line1) != null);
        MelnezaNativePlayer engine = MelnezaNativePlayer.instance;
        // The engine hands over EUC-JP bytes. notifyEventMetaData posts the update, so idling is
        // needed before the two lines show the decoded text.
        engine.onEventName("ニュース7".getBytes("EUC-JP"));
        engine.onTsName("ＮＨＫ総合".getBytes("EUC-JP"));
        engine.notifyEventMetaData();
        Host.idle();
        assertEquals("ニュース7", ((TextView) onScreen(R.id.textview_line1)).getText().toString());
        assertEquals("ＮＨＫ総合", ((TextView) onScreen(R.id.textview_line2)).getText().toString());

        SeekBar bar = seekBar();
        // The move comes 60 ms after the down, inside the 100 ms quiet window, so the down's seek
        // is dropped. At 120 ms, 60 ms after the move, nothing has moved yet; at 170 ms, 110 ms
        // after the move, the move's target is applied.
        touch(bar, MotionEvent.ACTION_DOWN, 0.25f);
        advance(60);
        touch(bar, MotionEvent.ACTION_MOVE, 0.75f);      // within 100 ms: the first seek is dropped
        float target = (float) bar.getProgress() / bar.getMax();
        advance(60);
        assertTrue(activity.getPositionValue() < 0.1f);
        advance(50);
        assertEquals(target, activity.getPositionValue(), 0.01);
        // A target above 0.6 shows that the move's 75% applied, not the down's 25%.
        assertTrue(target > 0.6f);
    }

    @Test
    public void keysGoThroughThePlayerSpacePausesAndHTogglesTheHtmlOverlay() throws Exception {
        launch(clip(100));
        // Keys sent during launch are cleared so only this press is counted.
        ShadowMelnezaNativePlayer.keys.clear();
        // Space is forwarded to the engine and also toggles pause locally.
        press(KeyEvent.KEYCODE_SPACE);
        assertSent(KeyEvent.KEYCODE_SPACE);
        assertEquals(PlaybackState.Paused, activity.getPlayerState());
        assertEquals("Pause", ShadowToast.getTextOfLatestToast());
        press(KeyEvent.KEYCODE_SPACE);
        assertEquals(PlaybackState.Playing, activity.getPlayerState());

        ShadowMelnezaNativePlayer.keys.clear();
        press(KeyEvent.KEYCODE_C);
        assertSent(KeyEvent.KEYCODE_C);
        // Captions start on, so the C key turns them off.
        assertFalse(ShadowMelnezaNativePlayer.caption);                  // captions start on
        assertEquals("Caption OFF", ShadowToast.getTextOfLatestToast());

        // H switches the static HTML-overlay flag on and then off again.
        press(KeyEvent.KEYCODE_H);
        assertTrue(MagnezioConfig.enableHtmlOverlay);
        assertEquals("HTML overlay ON", ShadowToast.getTextOfLatestToast());
        press(KeyEvent.KEYCODE_H);
        assertFalse(MagnezioConfig.enableHtmlOverlay);
    }

    @Test
    public void spaceLeavesASourceThatCannotPause() throws Exception {
        // A "udp:" source cannot pause, so space leaves it playing.
        launch("udp:");
        assertEquals(PlaybackState.Playing, activity.getPlayerState());
        press(KeyEvent.KEYCODE_SPACE);
        assertEquals(PlaybackState.Playing, activity.getPlayerState());
    }

    @Test
    public void keyPadSendsMappedKeysAndTogglesTrickplay() throws Exception {
        launch(clip(100));
        await(() -> onScreen(R.id.action_pause) != null);
        ShadowMelnezaNativePlayer.keys.clear();
        // The key row in the toolbar sends keys even before the pad is opened.
        activity.videoView.findViewById(R.id.key_go).performClick();     // the toolbar's key row
        assertSent(0x42);

        // This menu item opens the key pad window; selecting it again at the end closes it.
        select(R.id.action_keyboard);
        ViewGroup row = (ViewGroup) onScreen(R.id.key_tl).getParent();
        int[][] keys = {{R.id.key_go, 0x42}, {R.id.key_left, 0x15}, {R.id.key_right, 0x16},
                {R.id.key_up, 0x13}, {R.id.key_down, 0x14}, {R.id.key_r, 0x2e}, {R.id.key_g, 0x23},
                {R.id.key_y, 0x35}, {R.id.key_b, 0x1e}, {R.id.key_c, 0x1f}, {R.id.key_d, 0x20},
                {R.id.key_back, KeyEvent.KEYCODE_DEL}};
        for (int[] key : keys) {
            onScreen(key[0]).performClick();
            assertSent(key[1]);
        }

        // The corner keys snap the pad to the screen's corners.
        Point screen = HdLayout.getScreenSize(activity);
        onScreen(R.id.key_br).performClick();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) row.getRootView().getLayoutParams();
        assertEquals(screen.x, params.x);
        assertEquals(screen.y, params.y);
        onScreen(R.id.key_tl).performClick();
        assertEquals(-screen.x, params.x);
        assertEquals(-screen.y, params.y);

        // The drag key switches between the wide and the tall pad.
        int wide = row.getChildCount();
        onScreen(R.id.key_drag).performClick();
        assertNotEquals(wide, ((ViewGroup) onScreen(R.id.key_tl).getParent()).getChildCount());
        onScreen(R.id.key_drag).performClick();
        assertEquals(wide, ((ViewGroup) onScreen(R.id.key_tl).getParent()).getChildCount());

        // This key hides the trickplay controls. They come back through a timer, hence the await.
        onScreen(R.id.key_tp).performClick();
        Host.idle();
        assertNull(onScreen(R.id.action_pause));
        onScreen(R.id.key_tp).performClick();
        await(() -> onScreen(R.id.action_pause) != null);

        select(R.id.action_keyboard);
        assertNull(onScreen(R.id.key_tl));
    }

    /** The live launch also builds the trickplay controller before anything plays (GAPS E5). */
    @Test
    public void playOverViewTogglesAStreamThatCanPauseButNotSeek() throws Exception {
        // A live http stream shows the button over the video, while the trickplay controls stay
        // off screen.
        launch("http://127.0.0.1/live.ts");
        PlayOverView button = activity.player.playOverView;
        assertTrue(button.isShown());
        assertEquals(R.id.action_pause_over_video, button.getId());
        Host.idle();
        assertNull(onScreen(R.id.action_pause));

        // The button pauses and changes to its play id, staying visible while paused.
        button.performClick();
        assertEquals(PlaybackState.Paused, activity.getPlayerState());
        assertEquals(R.id.action_play_over_video, button.getId());
        assertTrue(button.isShown());
        button.performClick();
        assertEquals(PlaybackState.Playing, activity.getPlayerState());

        // Taps on the video toggle the button's visibility.
        activity.player.performClick();         // a tap on the video hides and shows it
        assertFalse(button.isShown());
        activity.player.performClick();
        assertTrue(button.isShown());
    }

    @Test
    public void endOfStreamStopsAndOkFinishesAUriLaunch() throws Exception {
        launch(clip(10));
        // The clip lasts 10 s, so 10.5 s takes it past the end: the engine stops, a toast shows,
        // and the end dialog opens.
        advance(10_500);
        assertFalse(ShadowMelnezaNativePlayer.started);
        assertEquals("Stopped", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Because the source came from the launch URI, the neutral button finishes the activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void endOfStreamOfAChosenFileStaysAndCompatModeStopsWithoutDialog() throws Exception {
        // The clip must exist before launch so the menu offers it; the activity starts with no
        // source.
        clip(10);
        launch(null);
        select(201);
        advance(10_500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle();
        // A file chosen from the menu keeps the activity open after the end dialog.
        assertFalse(activity.isFinishing());

        // In compat mode the end of the stream stops playback without a new dialog, so the latest
        // dialog is still the earlier one.
        MagnezioConfig.compatMode = true;
        select(201);
        assertEquals(PlaybackState.Playing, activity.getPlayerState());
        advance(10_500);
        assertEquals(PlaybackState.Stopped, activity.getPlayerState());
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void recreateReopensTheFileFastForwardingAtTheSavedRate() throws Exception {
        String path = clip(100);
        launch(null);
        select(201);
        // Two fast-forward clicks before the recreate leave the engine at speed 4.
        await(() -> onScreen(R.id.action_fast_forward) != null);
        onScreen(R.id.action_fast_forward).performClick();
        onScreen(R.id.action_fast_forwardx2).performClick();
        advance(5000);
        float at = activity.getPositionValue();

        MagnezioActivity before = activity;
        // recreate builds a new activity instance, which must reopen the same file at the saved
        // position, state and rate.
        activity = controller.recreate().get();
        Host.idle();
        assertNotSame(before, activity);
        assertEquals(path, ShadowMelnezaNativePlayer.filePath);
        assertEquals(at, activity.getPositionValue(), 0.01);
        assertEquals(PlaybackState.FastForwarding, activity.getPlayerState());
        assertEquals(4, ShadowMelnezaNativePlayer.speed, 0);
        assertEquals(2, activity.overlay.getSpeed());
    }

    @Test
    public void pauseIsRestoredWhenTheActivityComesBack() throws Exception {
        launch(clip(100));
        await(() -> onScreen(R.id.action_pause) != null);
        onScreen(R.id.action_pause).performClick();
        // Pause and stop stop the engine. After restart and resume the engine is started again but
        // stays paused.
        controller.pause().stop().saveInstanceState(new Bundle());
        assertFalse(ShadowMelnezaNativePlayer.started);
        controller.restart().resume();
        Host.idle();
        assertTrue(ShadowMelnezaNativePlayer.started);
        assertEquals(PlaybackState.Paused, activity.getPlayerState());
    }

    @Test
    public void timersStepCuesRefreshTheBarAndRunWhilePlaying() throws Exception {
        String path = clip(100);
        // The cue file sits beside the clip with the same base name, holding cues at 1,000 ms and
        // 60,000 ms.
        try (FileOutputStream out = new FileOutputStream(path.replace(".ts", ".xml"))) {
            out.write("<tts><tt time=\"1000\" text=\"一\"/><tt time=\"60000\" text=\"二\"/></tts>".getBytes("UTF-8"));
        }
        launch(path);
        assertNotNull(activity.statsTimer);
        // After 1.5 s the first cue is shown.
        advance(1500);
        await(() -> "一".equals(caption()));
        // At 50 s of a 100 s clip the bar must sit at half, within 1% of its max, and the 60 s cue
        // has not yet replaced the first one.
        advance(48_500);
        await(() -> Math.abs(seekBar().getProgress() - seekBar().getMax() / 2) <= seekBar().getMax() / 100);
        assertEquals("一", caption());

        onScreen(R.id.action_stop).performClick();
        // Stopping clears the stats timer.
        assertNull(activity.statsTimer);
    }

    @Test
    public void idleTimerStopsASourceWithoutVideoAndErrorMinus985RestartsIt() throws Exception {
        // clip(10) only creates the folder; the launched file does not exist.
        launch(new File(clip(10)).getParent() + "/missing.ts");
        Timer first = activity.idleTimer;
        assertNotNull(first);
        // Error −1 leaves the idle timer untouched, while −985 replaces it with a new one.
        MelnezaNativePlayer.instance.onError(-1);
        Host.idle();
        assertSame(first, activity.idleTimer);
        MelnezaNativePlayer.instance.onError(-985);
        Host.idle();
        assertNotNull(activity.idleTimer);
        assertNotSame(first, activity.idleTimer);

        // The task is run directly instead of waiting 30 s. It clears the timer, stops playback
        // and opens the end dialog.
        new IdleTimerTask(activity).run();        // what the timer runs after 30 s
        Host.idle();
        assertNull(activity.idleTimer);
        assertEquals("Stopped", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The engine asks for text, offering 東京. */
    private static Dialog ask() throws Exception {
        // Each prompt is posted, so idling is needed before the dialog is the latest.
        MelnezaNativePlayer.instance.showTextInputDialog(200, "東京".getBytes("EUC-JP"));
        Host.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void textInputDialogSendsTypedTextAsEucJp() throws Exception {
        launch(null);
        Dialog dialog = ask();
        EditText text = dialog.findViewById(R.id.textInput);
        assertEquals("東京", text.getText().toString());
        // On OK the typed text goes to the engine as EUC-JP bytes and the dialog closes.
        text.setText("大阪");
        dialog.findViewById(R.id.okay).performClick();
        assertArrayEquals("大阪".getBytes("EUC-JP"), ShadowMelnezaNativePlayer.inputText);
        assertFalse(dialog.isShowing());

        // The stored text is reset so the cancel check proves nothing was sent.
        ShadowMelnezaNativePlayer.inputText = null;
        dialog = ask();
        dialog.findViewById(R.id.cancel).performClick();
        assertNull(ShadowMelnezaNativePlayer.inputText);
        assertFalse(dialog.isShowing());

        dialog = ask();
        // A call with −1 and null closes the open dialog without opening another.
        MelnezaNativePlayer.instance.showTextInputDialog(-1, null);
        Host.idle();
        assertFalse(dialog.isShowing());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
