/*
 * Robolectric tests of what happens when the main activity starts. They cover the terms dialog,
 * which is shown until the "Agreed" preference holds 1, and the process kill when the user
 * refuses. They also cover the quit path when the device check fails, the portrait layout of video
 * and overlay, and an options menu built from saved preferences and static build flags.
 * Preferences and static flags set before a launch are what the activity reads, so each test sets
 * them first and then launches through Host.
 */
package com.melneza.magnezio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.melneza.ui.HdLayout;
import com.melneza.ui.PlayerWebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstLaunchAsksForAgreementOnce() {
        // No "Agreed" value exists yet, so this launch opens the terms dialog, and it is the
        // latest alert dialog.
        ActivityController<MagnezioActivity> first = Host.launch(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Magnezio 1.0 Terms of Use", shadowOf(dialog).getTitle().toString());
        dialog.findViewById(R.id.agree).performClick();
        // Idling runs the work the click posted before the preference and the dialog state are
        // checked.
        Host.idle();
        assertEquals(1, MagnezioConfig.NDKpreferenceGetInt("Agreed", 0));
        assertFalse(dialog.isShowing());

        first.pause().stop().destroy();
        // A second launch after agreeing must not open another dialog, so the latest dialog is
        // still the one from the first launch.
        Host.launch(null);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void disagreeingOrDismissingEndsTheProcess() {
        Host.launch(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.disagree).performClick();
        Host.idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The killed-process record is cleared so the check below proves that the back press kills
        // on its own, not that the earlier disagree did.
        ShadowProcess.clearKilledProcesses();
        Host.launch(null);
        ShadowDialog.getLatestDialog().onBackPressed();
        Host.idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Neither refusal stores agreement, so reading with a default of 0 still gives 0.
        assertEquals(0, MagnezioConfig.NDKpreferenceGetInt("Agreed", 0));
    }

    @Test
    public void withoutNeonTheDeviceErrorQuits() {
        // The shadow's neon flag is turned off before launch so the device check fails.
        ShadowMagnezioConfig.neon = false;
        MagnezioActivity activity = Host.launchAgreed(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.deviceError), shadowOf(dialog).getMessage().toString());
        // The neutral button is the only action checked; pressing it finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mainScreenIsTheVideoWithTheOverlayBelowInPortrait() {
        MagnezioActivity activity = Host.launchAgreed(null);
        HdLayout layout = activity.videoView;
        assertSame(layout, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(layout, activity.player.getParent());
        // In portrait the player height is width * 9 / 16 with integer division; for example a
        // 720-wide layout gives 405.
        assertEquals(layout.getWidth() * 9 / 16, activity.player.getHeight());

        // The test walks up from the go key to its row, then two levels up to the toolbar, then to
        // the overlay, which must sit directly in the video layout.
        View keyRow = (View) activity.findViewById(R.id.key_go).getParent();
        ViewGroup toolbar = (ViewGroup) keyRow.getParent().getParent();
        ViewGroup overlay = (ViewGroup) toolbar.getParent();
        assertSame(layout, overlay.getParent());
        // The overlay fills the band from the player's bottom edge down to the bottom of the
        // layout.
        assertEquals(activity.player.getBottom(), overlay.getTop());
        assertEquals(layout.getHeight(), overlay.getBottom());
        assertNotNull(Host.find(toolbar, 0, "Magnezio"));
        assertTrue(overlay.getChildAt(1) instanceof PlayerWebView);
        assertTrue(activity.getActionBar().isShowing());
        assertNotNull(activity.overlay);
    }

    @Test
    public void optionsMenuShowsTheItemsAndTheSavedChoices() throws Exception {
        // Only the .ts and .m2ts files are listed, with the extension matched in any case.
        // notes.txt is left out, the list is sorted by name, and the stream entry comes first,
        // which gives 3 items.
        File videos = new File(Environment.getExternalStorageDirectory(), "com.melneza.magnezio/video");
        videos.mkdirs();
        new File(videos, "b.m2ts").createNewFile();
        new File(videos, "a.TS").createNewFile();
        new File(videos, "notes.txt").createNewFile();
        // The saved channel value 4 and dual-mono value 2 must come back as the checked channel
        // item and the sub-audio item.
        MagnezioConfig.NDKpreferenceSetInt("LastChannel", 4);
        MagnezioConfig.NDKpreferenceSetInt("DualMonoType", 2);
        MagnezioActivity activity = Host.launchAgreed(null);
        Menu menu = Host.menu(activity);

        Menu files = menu.findItem(R.id.action_save).getSubMenu();
        assertEquals(3, files.size());
        assertEquals("UDP stream", files.getItem(0).getTitle());
        assertEquals("a.TS", files.getItem(1).getTitle());
        assertEquals("b.m2ts", files.getItem(2).getTitle());
        assertTrue(menu.findItem(R.id.TBS).isChecked());
        assertFalse(menu.findItem(R.id.NHK_G).isChecked());
        assertTrue(menu.findItem(R.id.audio_sub).isChecked());
        assertFalse(menu.findItem(R.id.audio_main).isChecked());
        assertTrue(menu.findItem(R.id.caption).isChecked());
        assertTrue(menu.findItem(R.id.acceleration).isChecked()); // on by default on this device
        for (int id : new int[] {R.id.channel, R.id.caption, R.id.acceleration, R.id.bml, R.id.htmlOverlay,
                R.id.zipcode, R.id.tweet, R.id.upgrade, R.id.about}) {
            assertTrue(menu.findItem(id).isVisible());
        }
        assertFalse(menu.findItem(R.id.oneseg).isVisible());
        // With no stored token the tweet item is disabled. commit writes the token synchronously,
        // so a freshly built menu sees it and enables the item.
        assertFalse(menu.findItem(R.id.tweet).isEnabled());

        activity.getSharedPreferences("twitter_access_token", Context.MODE_PRIVATE).edit()
                .putString("token", "t").putString("token_secret", "s").commit();
        assertTrue(Host.menu(activity).findItem(R.id.tweet).isEnabled());
    }

    /** A build without tuner or BML, and one with the one-seg renderer, as the static init leaves them. */
    @Test
    public void menuVisibilityFollowsTheBuild() {
        // These static flags outlive the test, so the finally block puts them back for the tests
        // that follow.
        MagnezioConfig.tvnbEnabled = MagnezioConfig.hybridcastAllowed = MagnezioConfig.multiViewAllowed = false;
        MagnezioConfig.legacyRender = true;
        try {
            Menu menu = Host.menu(Host.launchAgreed(null));
            assertFalse(menu.findItem(R.id.channel).isVisible());
            assertFalse(menu.findItem(R.id.bml).isVisible());
            assertFalse(menu.findItem(R.id.zipcode).isVisible());
            assertTrue(menu.findItem(R.id.oneseg).isVisible());
        } finally {
            MagnezioConfig.tvnbEnabled = MagnezioConfig.hybridcastAllowed = MagnezioConfig.multiViewAllowed = true;
            MagnezioConfig.legacyRender = false;
        }
    }

    @Test
    public void settingsSurviveARelaunch() {
        // Agreement is preset so the launch goes straight to the main screen.
        MagnezioConfig.NDKpreferenceSetInt("Agreed", 1);
        ActivityController<MagnezioActivity> first = Host.launch(null);
        Menu menu = Host.menu(first.get());
        // Selecting an item toggles it: sub-audio becomes checked, and captions, which start
        // checked, turn off.
        Host.select(first.get(), menu.findItem(R.id.audio_sub));
        Host.select(first.get(), menu.findItem(R.id.caption));
        // The first activity is destroyed before the relaunch so the next one can only get these
        // choices from stored preferences.
        first.pause().stop().destroy();

        MagnezioActivity next = Host.launch(null).get();
        menu = Host.menu(next);
        assertTrue(menu.findItem(R.id.audio_sub).isChecked());
        assertFalse(menu.findItem(R.id.caption).isChecked());
    }
}
