/*
 * Raises the shared threadsReady counter under the class lock, then enters the owner's NDKthread
 * with index 0 on the current thread.
 */
package com.melneza.magnezio;

final class NativeThreadRunnable0 implements Runnable {
    final MelnezaNativePlayer owner;

    NativeThreadRunnable0(final MelnezaNativePlayer owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        synchronized (MelnezaNativePlayer.class) {
            ++MelnezaNativePlayer.threadsReady;
        }
        this.owner.NDKthread(0);
    }
}
