/*
 * Re-queues the activity's active info as pending and clears the active slot before committing, so
 * the current info is committed again.
 */
package com.melneza.magnezio;

final class ResetAfterOAuthRunnable implements Runnable {
    final TwitterOAuthReceiver receiver;

    ResetAfterOAuthRunnable(TwitterOAuthReceiver aReceiver) {
        receiver = aReceiver;
    }

    @Override
    public final void run() {
        receiver.activity.pendingInfo = receiver.activity.activeInfo;
        receiver.activity.activeInfo = null;
        receiver.activity.commitPendingInfo();
    }
}
