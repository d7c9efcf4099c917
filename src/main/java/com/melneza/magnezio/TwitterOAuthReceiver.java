/*
 * Broadcast receiver for the Twitter OAuth result. A true result turns the HTML overlay on, starts
 * the tweet stream and, one second later, recommits the active info; a false or missing result
 * turns the overlay off.
 */
package com.melneza.magnezio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

final class TwitterOAuthReceiver extends BroadcastReceiver {
    final MagnezioActivity activity;

    private final MagnezioActivity hostActivity;

    TwitterOAuthReceiver(final MagnezioActivity aActivity, final MagnezioActivity aHostActivity) {
        activity = aActivity;
        hostActivity = aHostActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action =  intent.getAction();
        // The extra defaults to false, so a broadcast without it is treated as a failed sign-in.
        boolean result = intent.getBooleanExtra("com.melneza.magnezio.TWITTER_OAUTH_EXTRA_RESULT", false);
        if (action.equals("com.melneza.magnezio.TwitterStreamer.TwitterOAuth_ACTION")) {
            if (result) {
                activity.setHtmlOverlay(true);

                TweetStreamController.startStream(hostActivity, activity.player);
                // The Handler is bound to the looper of the thread running onReceive.
                new Handler().postDelayed(new ResetAfterOAuthRunnable(TwitterOAuthReceiver.this), 1000L);
            }
            else {
                activity.setHtmlOverlay(false);
            }
        }
    }
}
