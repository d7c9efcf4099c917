/*
 * Keeps a fixed set of sample chunks, all created up front, that move between a free queue and a
 * filled queue. recycleFilled takes each filled chunk in turn and pushes it back onto the free
 * queue, stopping once the filled queue reports empty.
 */
package com.melneza.magnezio;

final class ChunkPool {
    int chunkSize;
    ChunkQueue freeQueue;
    ChunkQueue filledQueue;

    ChunkPool(int size, int count) {
        this.chunkSize = size;
        this.freeQueue = new ChunkQueue();
        this.filledQueue = new ChunkQueue();
        for (int i = 0; i < count; i++) {
            this.freeQueue.push(new ShortChunk(this.chunkSize));
        }
    }

    final void recycleFilled() {
        while (true) {
            ShortChunk chunk = this.filledQueue.pollChunk();
            if (chunk == null) {
                break;
            }
            this.release(chunk);
        }
    }

    final void release(ShortChunk chunk) {
        this.freeQueue.push(chunk);
    }
}
