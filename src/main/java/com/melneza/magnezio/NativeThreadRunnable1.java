/*
 * Raises the shared threadsReady counter under the class lock, then runs the owner's NDKthread
 * with index 1 on the current thread.
 */
package com.melneza.magnezio;

final class NativeThreadRunnable1 implements Runnable {
    final MelnezaNativePlayer owner;

    NativeThreadRunnable1(final MelnezaNativePlayer owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        synchronized (MelnezaNativePlayer.class) {
            ++MelnezaNativePlayer.threadsReady;
        }
        this.owner.NDKthread(1);
    }
}
