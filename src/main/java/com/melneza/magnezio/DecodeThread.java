/*
 * Runs the renderer's output draining on a separate thread until the thread is interrupted or the
 * renderer's stopping flag is set.
 */
package com.melneza.magnezio;

final class DecodeThread extends Thread {
	final MediaRenderer owner;
	
	DecodeThread(MediaRenderer renderer) {
		owner = renderer;
	}

	@Override
	public final void run() {
		while (!interrupted() && !owner.stopping) {
			// Idles in 50 ms sleeps while the codec is not started, while flushing, or while
			// skipping without a pause.
			if (!owner.started || owner.skipping && !owner.paused || owner.flushing) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException ex) {
					// Restores the interrupt flag so the loop condition ends the thread.
					interrupt();
				}
			} else {
				owner.drainOutput();
			}
		}
	}
}
