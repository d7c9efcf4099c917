package com.melneza.magnezio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.melneza.stubs.TwitterServiceStub;

/**
 * The host's part, for the tests and the start: the device's id, Twitter's service (the local
 * stand-in), launching the activity with an optional data URI, and running the main looper.
 */
public final class Host {
    /** Twitter's service is the local stand-in; twitter4j reads where it is on first use. */
    public static final TwitterServiceStub TWITTER = TwitterServiceStub.configure();

    private Host() {
    }

    public static ActivityController<MagnezioActivity> launch(String uri) {
        // A fixed device id, so every launch reads the same value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a3f09c2e1d4b687");
        // ACTION_MAIN without a URI and ACTION_VIEW with one, as a launcher or a viewer would
        // start the activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (uri != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), MagnezioActivity.class.getName());
        ActivityController<MagnezioActivity> controller =
                Robolectric.buildActivity(MagnezioActivity.class, intent).setup();
        // Runs the posted work, so the activity has settled by the time it is returned.
        idle();
        return controller;
    }

    /** Launches as a user who agreed to the terms on an earlier launch. */
    public static MagnezioActivity launchAgreed(String uri) {
        MagnezioConfig.NDKpreferenceSetInt("Agreed", 1);
        return launch(uri).get();
    }

    /** Opens the options menu as the framework does: built by the activity, prepared, opened. */
    public static Menu menu(MagnezioActivity activity) {
        // Invalidating and then idling makes the activity rebuild the menu from its current state.
        activity.invalidateOptionsMenu();
        idle();
        Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    /** Chooses a menu item as the user does. */
    public static void select(MagnezioActivity activity, MenuItem item) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    /** The first view in the tree with the id or, with id 0, showing the text; null when none. */
    public static View find(View view, int id, String text) {
        // Depth-first, with a parent before its children; with id 0 the text must not be null.
        if (id != 0 ? view.getId() == id
                : view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Only ViewGroups are searched into, and the first match in child order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
