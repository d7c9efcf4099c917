/*
 * Wraps a linked blocking queue of sample chunks; pollChunk returns null instead of blocking or
 * throwing when the queue is empty.
 */
package com.melneza.magnezio;

import java.util.concurrent.LinkedBlockingQueue;

final class ChunkQueue {
    LinkedBlockingQueue<ShortChunk> queue = new LinkedBlockingQueue<>();

    final ShortChunk pollChunk() {
        return queue.size() > 0 ? queue.remove() : null;
    }

    final void push(ShortChunk chunk) {
        this.queue.add(chunk);
    }
}
