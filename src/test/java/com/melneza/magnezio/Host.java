package com.melneza.magnezio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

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
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5a3f09c2e1d4b687");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (uri != null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        }
        intent.setClassName(RuntimeEnvironment.getApplication(), MagnezioActivity.class.getName());
        ActivityController<MagnezioActivity> controller =
                Robolectric.buildActivity(MagnezioActivity.class, intent).setup();
        idle();
        return controller;
    }

    /** Launches as a user who agreed to the terms on an earlier launch. */
    public static MagnezioActivity launchAgreed(String uri) {
        MagnezioConfig.NDKpreferenceSetInt("Agreed", 1);
        return launch(uri).get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
