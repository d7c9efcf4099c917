/*
 * Plays the PCM stream captured by AudioReader through an AudioTrack in streaming mode. The
 * constructor sizes the track buffer and the chunk count. run() then creates the ChunkPool, starts
 * the reader thread on it and drains filledQueue, writing each chunk to the track and returning it
 * to the pool. A chunk with a negative length stops the track and resets the start threshold, and
 * playback begins only once enough data has been written. stop() and setPaused() are called from
 * other threads and act through volatile flags read by the loop.
 */
package com.melneza.magnezio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

public class AudioRenderer implements Runnable {
  protected int sampleRate;
  protected int channelCount;
  protected int channelConfig;
  protected int bufferSize;
  protected AudioReader reader;
  protected volatile boolean stopRequested;
  protected volatile boolean paused;

  /**
   * Counts 16-bit values written since the last reset; shifted left by one it becomes a byte count
   * that is compared with bufferSize to decide when to start the track.
   */
  protected int bufferedSamples = 0;
  protected int samplesSinceLog = 0;
  protected final boolean captionFlag = true;
  protected int bufferCount = 2;
  protected final int latencyMs = 200;

  protected int blockSize = 8192;
  protected final int bytesPerFrame = 2 * 2; // 2 bytes per sample and a pair of channels for 16bits stereo
  protected boolean resetRequested;
  protected Thread readerThread;

  public AudioRenderer(int samplingRate, int frameSamples) {

    // Profile 202 with a frame size other than 1024 or 2048 rounds to 18432-byte blocks instead of
    // 8192.
    if(MagnezioConfig.profile==MagnezioConfig.PROFILE_202 && (frameSamples!=1024 && frameSamples!=2048)) {
      blockSize = 18432;
    }

    sampleRate = samplingRate;
    channelCount = 2;
    channelConfig = (channelCount == 1) ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
    // next: estimation
    bufferSize = AudioTrack.getMinBufferSize( sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT );
    // Example: if getMinBufferSize gave 7680 bytes, doubling gives 15360, and rounding up to the
    // 8192 block gives 16384.
    bufferSize *= 2;
    // for debug
    if(MagnezioConfig.ndkLogEnabled)NDKAudioLog("[ARENDER][AudioRenderer] buffersize"+bufferSize+"\n");
    if(MagnezioConfig.debugLogEnabled)Logger.debug("AudioTrack.getMinBufferSize = " + bufferSize);
    // largeBuffers multiplies by 16 and skips the block rounding.
    if( MagnezioConfig.largeBuffers ) {
      bufferSize *= 16;
    }
    else {
      // round up to a multiple of the block size
      bufferSize = ( bufferSize + blockSize - 1 ) / blockSize * blockSize;
    }
    // Enough buffers to hold latencyMs of audio, rounded up. At 48000 Hz stereo, 200 ms is
    // 48000*2*2*200/1000 = 38400 bytes; with bufferSize 16384 that gives 3, which the floor below
    // raises to 4, and largeBuffers then makes it 16.
    bufferCount = ( (sampleRate * channelCount * 2 /*bytes/sample*/ * latencyMs / 1000) + bufferSize - 1 ) / bufferSize;
    if( bufferCount < 4 )
      bufferCount = 4;
    if( MagnezioConfig.largeBuffers ) {
      bufferCount *= 4;
    }
    if(MagnezioConfig.debugLogEnabled)
    {
      Logger.debug("AudioRenderer("+sampleRate+", "+channelCount+"): "+
        "minBufferSize="+bufferSize+", "+
        "theNumberOfBuffers="+bufferCount);
    }
  }

  // for Debug 
  static native void NDKAudioLog(String str);

  public final void stop() {
    // Only signals run(); the track is stopped and released by run() once its loop sees the flag.
    stopRequested = true;
    if(reader != null) reader.stop();
    try {
      // Waits for the reader thread, not this renderer's own; readerThread is null if run() never
      // started, and the resulting exception is ignored.
      readerThread.join();
    } catch (Exception ignored) {
    }
  }

  public final void setPaused( boolean paused ) {
    this.paused = paused;
  }

  @Override
  public void run() {
    // lastLogTime is only read when ndkLogEnabled is set.
    long lastLogTime = MagnezioConfig.ndkLogEnabled ? SystemClock.elapsedRealtime() : 0;

    // The pool and reader are created anew on each run(); the reader gets the pool before its
    // thread starts and runs at maximum thread priority.
    ChunkPool buffers = new ChunkPool(bufferSize, bufferCount);

    readerThread = new Thread(reader = new AudioReader(buffers));
    readerThread.setPriority(Thread.MAX_PRIORITY);
    readerThread.start();
    // The track buffer is bufferSize bytes; a new streaming track is in the stopped state, so
    // nothing plays until the threshold check below calls play().
    AudioTrack at = new AudioTrack(
      AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
      AudioFormat.ENCODING_PCM_16BIT, bufferSize,
      AudioTrack.MODE_STREAM );
    for(;;) {
      if( stopRequested )
        break;
      // While paused, the track is paused and the flags are polled every 50 ms; play() is called
      // whether the wait ended by resume or by stop, and a stop then breaks out at the top of the
      // loop.
      if( paused ) {
        if(MagnezioConfig.debugLogEnabled)Logger.debug("AudioTrack paused");
        if(MagnezioConfig.ndkLogEnabled)NDKAudioLog("[ARENDER][run] AudioTrack Paused\n");
        at.pause();
        do {
          try {
            Thread.sleep(50);
          } catch (InterruptedException ignored) {
          }
        } while( !stopRequested && paused );
        at.play();
        if(MagnezioConfig.ndkLogEnabled)NDKAudioLog("[ARENDER][run] AudioTrack Paused and play \n");
        if(MagnezioConfig.debugLogEnabled)Logger.debug("AudioTrack resume");
      }

      // An empty queue waits 50 ms and polls again, so the loop keeps seeing stop and pause.
      ShortChunk chunk = buffers.filledQueue.pollChunk();
      
      if (chunk == null) {
        /*  ignore interrupts */
        try {
	        Thread.sleep(50);
        } catch (InterruptedException ignored) {
        }
        continue;      
      }
      
      // Skipped chunks still go back to the pool so the reader keeps getting free chunks.
      if( MagnezioConfig.skipAudio ) {
          buffers.release(chunk);
          continue;
      }

      // Counts 16-bit values; -1 is the reader's reset marker.
      int samples = chunk.length;

      // for debug
      if(MagnezioConfig.ndkLogEnabled)
      {
        long now = SystemClock.elapsedRealtime();
        if( now - lastLogTime > 2000 )
        {
          NDKAudioLog("[ARENDER][run]-> S= "+
            at.getPlayState()+
            "Rate="+(long)at.getPlaybackRate()+
            " W="+samplesSinceLog+
            "\n");
          samplesSinceLog = 0;
          lastLogTime = now;
        }
      }
      
      // A reset stops the track and zeroes bufferedSamples, so the next data waits for the start
      // threshold again; a zero length matches neither branch and only releases the chunk.
      if ( !stopRequested && 
            (samples < 0 || resetRequested)  ) {

        resetRequested = false;
        if(MagnezioConfig.debugLogEnabled)Logger.debug("### AudioTrack() reset" );
        if(MagnezioConfig.ndkLogEnabled)NDKAudioLog("[ARENDER][run]->Reset AudioTrack reset(" + samples + ")WaitB(true)\n");
        at.stop();
        buffers.recycleFilled();
        bufferedSamples = 0;
        if(MagnezioConfig.ndkLogEnabled)samplesSinceLog = 0;
      }
      else if ( !stopRequested && samples > 0 ) {

        /*
         * データは存在している場合
         */
        int offset = 0;
        // Writes the rest of the chunk in as many passes as the track accepts, waiting 50 ms
        // before each pass after the first; a negative result abandons the rest of this chunk.
        do {
          if (offset != 0) {
            if(MagnezioConfig.debugLogEnabled)Logger.debug("too fast for playback, sleeping..." );
            try {
              Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
          }
          // Offset and size are counted in shorts, and rc is the number of shorts accepted.
          int rc = at.write(chunk.samples, offset, samples);
          if (rc < 0) {
            // on error, abort..
            if(MagnezioConfig.debugLogEnabled)Logger.error("error in playback feed: " + rc);
            if(MagnezioConfig.ndkLogEnabled)NDKAudioLog("[ARENDER][run]<ERROR> playback feed: " + rc+"\n");
            break;
          } else if (rc == 0) {
            if(MagnezioConfig.debugLogEnabled)Logger.debug("AudioTrack blocked");
            if(MagnezioConfig.ndkLogEnabled)NDKAudioLog("[ARENDER][run]<ERROR>AudioTrack blocked \n");
            try {
              Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
          }

          else {
            /*
             * start playback once enough data has been buffered
             */
            bufferedSamples += rc;
            if(MagnezioConfig.ndkLogEnabled)samplesSinceLog += rc;
            if ( at.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
              // Starts once the bytes written reach the track buffer size: with bufferSize 16384
              // that needs 8192 shorts, or 4096 stereo frames.
              if ((bufferedSamples << 1) >= bufferSize) {
                if(MagnezioConfig.debugLogEnabled)Logger.debug("start of AudioTrack - buffered " + bufferedSamples
                    + " samples");
                try {
                  Thread.sleep(200);
                } catch (InterruptedException ignored) {
                }
                at.play();
                if(MagnezioConfig.ndkLogEnabled)NDKAudioLog("[ARENDER][run]-> Play buffered(" + bufferedSamples+") size("+bufferSize+") \n");
              } else {
                if(MagnezioConfig.debugLogEnabled)Logger.debug("buffer not filled enough - AudioTrack not started yet");
                if(MagnezioConfig.ndkLogEnabled)NDKAudioLog("[ARENDER][run] buffer not filled enough - AudioTrack not started yet \n");
              }
            }
            offset += rc;
            samples -= rc;
          }
        } while (samples > 0);
      }

      // Every path that reaches here returns the chunk, including reset and write error.
      buffers.release( chunk );
    }

    // After the loop the track is stopped only if it is playing, then flushed and released on
    // every exit.
    if (at.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
      at.stop();
    }
    at.flush();
    at.release();
     
    if(MagnezioConfig.ndkLogEnabled)
       NDKAudioLog("[ARENDER][run] Exit thread! \n");

  }

}
