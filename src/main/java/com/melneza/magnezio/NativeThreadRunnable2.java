/*
 * Raises the shared threadsReady counter under the class lock, then runs the owner's NDKthread
 * with index 2 on the current thread.
 */
package com.melneza.magnezio;

final class NativeThreadRunnable2 implements Runnable {
    final MelnezaNativePlayer owner;

    NativeThreadRunnable2(final MelnezaNativePlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (MelnezaNativePlayer.class) {
            ++MelnezaNativePlayer.threadsReady;
        }
        this.owner.NDKthread(2);
    }
}
