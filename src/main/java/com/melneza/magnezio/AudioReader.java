/*
 * Captures 16-bit PCM on its own thread through native calls and feeds it to a playback consumer
 * through a shared ChunkPool: run() takes a free chunk, readPcm() fills it, and the chunk goes to
 * filledQueue if it holds data or a reset marker, otherwise back to the pool. The native source is
 * opened at the start of run() and closed only after stop() ends the loop, so every native call
 * happens on the reader thread in init, read, term order.
 */
package com.melneza.magnezio;

class AudioReader implements Runnable {
  /**
   * Volatile so a stop() from another thread is seen by the loops in run() and readPcm().
   */
  private volatile boolean stopRequested = false;
  private ChunkPool buffers;

  AudioReader(ChunkPool buffers){
    this.buffers = buffers;
  }

  private native void JNIinitPCM();
  private native int JNIreadPCM(short[] data, int offset, int length);
  private native void JNItermPCM();



  /**
   * Reads until the chunk is full, advancing offset by each partial read and waiting 50 ms when
   * nothing is available. It returns 0 once stopped, even after partial data, so that chunk is
   * never queued.
   */
  private int readPcm(ShortChunk chunk) {
    int offset = 0;
    try {
      while( !stopRequested && offset < chunk.samples.length ) {
        int ret = JNIreadPCM( chunk.samples, offset, chunk.samples.length - offset);
        if( ret < 0 ) {
          // A negative length is forwarded in chunk.length; AudioRenderer.run treats samples < 0 as
          // a reset signal.
          offset = -1;
          break;
        }
        if( ret == 0 ) {
          // no data
          try {
            Thread.sleep(50);
          } catch (InterruptedException ignored) {
          }
        }
        else {
          // input
          offset += ret;
        }
      }
    }
    catch (Exception e) {
      // The offset reached before the exception is kept, so a partly filled chunk can still be
      // queued.
      Logger.error("### readPCM(): "+ e.getMessage());
    }
    // @see AudioRenderer.run()
	chunk.length = offset;
    return stopRequested ? 0 : offset;
  }

  public final void stop() {
    stopRequested = true;
  }

  @Override
  public void run() {
  	JNIinitPCM();
    while( !stopRequested ) {
      ShortChunk chunk = buffers.freeQueue.pollChunk();
      if( chunk != null )
      {
        // The -1 reset marker is nonzero and is queued like data; a zero result, from a stop or a
        // failure before any sample, returns the chunk to the pool.
        if( readPcm(chunk) != 0 )	
        {
          buffers.filledQueue.push(chunk);
        }
        else
        {
          buffers.release(chunk);
        }
      }
      
      /*  ignore interrupts */
      try {
          Thread.sleep(10);
      } catch (InterruptedException ignored) {
      }
    }
    JNItermPCM();
  }


}
