/*
 * Decodes H.264 (video/avc) frames handed in by callers through an Android MediaCodec that renders
 * onto this view's surface, and paces each frame against a media clock counted in 90 kHz units.
 * decodeFrame strips a small slice header and queues the rest as codec input, while a DecodeThread
 * repeatedly calls drainOutput to release decoded frames at their presentation time. The boolean
 * flags started, stopping, flushing, paused, skipping and resetPending coordinate the calling
 * thread, the decode thread and the surface callbacks. start needs a surface from surfaceCreated
 * and builds a fresh codec unless native code takes the surface; stop joins the thread and
 * releases the codec.
 */
package com.melneza.magnezio;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaFormat;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melneza.ui.HdLayout;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public final class MediaRenderer extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Read only in the constructor, so it must be set before a renderer is built for the surface
	 * to be placed as a media overlay.
	 */
	public static boolean zOrderOverlay = false;

	final boolean overlayAllowed = true;
	final boolean fullscreenAllowed = true;

	/**
	 * Null until start builds it and again after stop; decodeFrame and flushDecoder return early
	 * while it is null.
	 */
	private MediaCodec codec;
	/**
	 * Set by flushDecoder and cleared only when decodeFrame gets a normal frame or start runs;
	 * while set, input is dropped and output is released without rendering.
	 */
	boolean flushing;
	/**
	 * Set by stop and surfaceDestroyed and cleared by start and resume; it makes decodeFrame
	 * ignore frames and ends the decode thread's loop.
	 */
	boolean stopping;
	boolean started;
	/**
	 * Set at start and on a reset marker; the next drained frame is shown with no wait, and that
	 * frame clears the flag.
	 */
	boolean resetPending;
	boolean skipping;
	boolean paused;
	/**
	 * While null, decodeFrame drains output itself after queueing its input.
	 */
	DecodeThread decodeThread;

	Surface surface;
	int surfaceWidth, surfaceHeight;
	/**
	 * A guess until the codec reports its output format; it sizes the decoder format and is used
	 * by the layout.
	 */
	int videoWidth, videoHeight;
	boolean sizeChanged;
	boolean ndkSurfaceReady = false;
	/**
	 * Fractions from 0 to 1 of the letterboxed picture area that the view should cover; start
	 * resets it to the whole area.
	 */
	RectF normalizedRect;
	/**
	 * Last bounds passed to the superclass layout; values of -1 force the next updateLayout to lay
	 * the view out again.
	 */
	Rect layoutRect;

	int frameCount, outputCount;
	long lastTimestamp;
	long firstTimestamp;
	long startTime;
	long pendingTime;
	/**
	 * Media clock value in 90 kHz units that matches presentation time zero; 0 means unknown,
	 * which makes drainOutput wait for a value or use a fixed delay.
	 */
	int baseTime;

	ByteBuffer[] inputBuffers, outputBuffers;
	BufferInfo bufferInfo;

	/**
	 * inputWaitUs starts at 400 ms and start raises it to this 3 s budget; inputTimeoutUs is both
	 * the input slice and the output dequeue timeout.
	 */
	final int initialInputWaitUs = 3 * 1000 * 1000;
	int inputWaitUs = 400 * 1000;
	final int inputTimeoutUs = 20 * 1000;
	final int defaultOffset = 0;
	/**
	 * Target display aspect, 16:9 by default and 4:3 on the native path chosen in the constructor.
	 */
	float aspectWidth = 16;
	float aspectHeight = 9;

	/**
	 * Rate that divides each output wait. start and surfaceDestroyed set it to 1. setPlaybackSpeed
	 * ignores 0, which would turn each wait into an effectively endless sleep.
	 */
	double speed;

	Activity activity;

	public MediaRenderer(Activity activity) {
		super(activity);
		this.activity = activity;

		setBackgroundColor(Color.TRANSPARENT);

		if (MediaRenderer.zOrderOverlay) {
			setZOrderMediaOverlay(true);
		}
		
		// surface stays null until surfaceCreated runs, so a start before that does nothing.
		getHolder().addCallback(this);
		surface = null;
		surfaceWidth = 1920;
		surfaceHeight = 1080;
		// One device check assumes 1440-wide video instead of 1920; the real size comes later from
		// the codec's output format.
		videoWidth = MagnezioConfig.isSonySO01F() ? 1440 : 1920;
		videoHeight = 1080;

		if (MelnezaNativePlayer.NDKforSocionext()) {
			videoWidth = 640;
			videoHeight = 480;
			aspectWidth = 4;
			aspectHeight = 3;
		}

		sizeChanged = false;

		normalizedRect = new RectF(0, 0, 1, 1);
		layoutRect = new Rect(-1, -1, -1, -1);
		bufferInfo = new BufferInfo();
	}

	/**
	 * Waits for a free input buffer in slices of inputTimeoutUs until the inputWaitUs field is used up
	 * as a total budget; with 3,000,000 that is up to 150 tries of 20 ms. Drops the frame if none
	 * frees up or a stop or flush begins.
	 */
	private void queueInputBuffer(byte[] data, int offset, int size, long timestamp) {
		try {
			int timeoutUsRemaining;
			int index = -1;

			for (timeoutUsRemaining = this.inputWaitUs; timeoutUsRemaining > 0; timeoutUsRemaining -= this.inputTimeoutUs) {
				if (stopping || flushing)
					return;

				int timeoutUs = this.inputTimeoutUs;
				// Shortens the last slice so the total wait never exceeds the budget; for example,
				// a 50 ms budget gives slices of 20, 20 and 10 ms.
				if (timeoutUsRemaining <= this.inputTimeoutUs)
					timeoutUs = timeoutUsRemaining;

				index = this.codec.dequeueInputBuffer(timeoutUs);
				if (index >= 0)
					break;
			}

			if (index < 0)
				return;

			// If a buffer is too small for size, put throws, and the catch below then drops the
			// frame.
			ByteBuffer buffer = inputBuffers[index];
			buffer.clear();
			buffer.put(data, offset, size);

			// Timestamps arrive in 90 kHz units; the codec expects microseconds.
			codec.queueInputBuffer(index, 0, size, timestamp * 1000 / 90, 0);
		} catch (Exception ex) {
		}
	}

	/**
	 * True when the two values differ by at most 1, so layout can absorb one pixel of rounding.
	 */
	private static boolean isAdjacent(int a, int b) {
		int diff = (a - b);
		return -1 <= diff && diff <= 1;
	}

	/**
	 * Fits the fixed aspect into the surface. If the surface is wider than the picture, the box
	 * takes the full height and is centred horizontally; otherwise it takes the full width from
	 * the top. The box is then scaled by normalizedRect, and the view is laid out only if the
	 * result changed.
	 */
	private void updateLayout() {
		int frameWidth = videoWidth;
		int frameHeight = videoHeight;

		float aspect = aspectWidth / aspectHeight;
		// Ignores the decoded shape and rebuilds the width from the height; for example, 1440x1080
		// at 16:9 becomes 1920x1080.
		if ((float) frameWidth / frameHeight != aspect) {
			frameWidth = (int) (frameHeight * aspect);
		}

		int newHeight, newWidth;
		int offsetX = 0;
		// A cross-multiplied aspect comparison. For example, a 1920x1080 picture on a 2400x1080
		// surface takes this branch, giving newWidth 1920 and offsetX 240.
		if (frameWidth * surfaceHeight <= frameHeight * surfaceWidth) {
			newHeight = surfaceHeight;
			newWidth = (int) (surfaceHeight * aspectWidth / aspectHeight);

			offsetX = (surfaceWidth - newWidth) / 2;
		} else {
			newWidth = surfaceWidth;
			newHeight = (int) (surfaceWidth * aspectHeight / aspectWidth);

			offsetX = 0;
		}

		// Snaps to the full surface when only a one-pixel gap remains; for example, a 1920x1081
		// surface first gives 1920x1080, which then becomes 1920x1081.
		if (newWidth == surfaceWidth && isAdjacent(newHeight, surfaceHeight) || isAdjacent(newWidth, surfaceWidth) && newHeight == surfaceHeight) {
			newWidth = surfaceWidth;
			newHeight = surfaceHeight;
			offsetX = 0;
		}

		Point point = HdLayout.getScreenSize(activity);
		int realWidth = point.x;
		
		// Centres the surface within the real screen width and adds the letterbox offset and the
		// normalized left edge.
		int left = (realWidth - surfaceWidth) / 2 + offsetX + (int) (newWidth * normalizedRect.left);
		int top = (int) (newHeight * normalizedRect.top);
		int width = (int) (newWidth * normalizedRect.width());
		int height = (int) (newHeight * normalizedRect.height());

		if (left != layoutRect.left || top != layoutRect.top || width != layoutRect.width() || height != layoutRect.height()) {
			layoutRect.left = left;
			layoutRect.top = top;
			layoutRect.right = left + width;
			layoutRect.bottom = top + height;
			// Calls the superclass directly because this class's layout override resets layoutRect
			// and calls updateLayout, which would recurse without end.
			super.layout(layoutRect.left, layoutRect.top, layoutRect.right, layoutRect.bottom);
		}
	}

	/**
	 * Takes one decoded frame with a 20 ms timeout, sleeps until its presentation time on the
	 * media clock, then renders it unless flushing. It also refreshes output buffers and picks up
	 * the decoded size on a format change. Exceptions are swallowed, so a missing codec just makes
	 * the call return.
	 */
	final void drainOutput() {
		try {
			int index = codec.dequeueOutputBuffer(this.bufferInfo, this.inputTimeoutUs);
			if (index >= 0) {
				outputCount++;

				if (!flushing) {
					long now = 0;
					// Until decodeFrame supplies a base time, waits up to 100 tries of 20 ms,
					// about 2 s, and gives up early on pause.
					if (!resetPending && baseTime == 0 && !paused) {
						int retryCount = 100;
						do {
							try {
								Thread.sleep(20);
							} catch (InterruptedException ex) {
							}
						} while (this.baseTime == 0 && !paused && --retryCount > 0);
					}

					now = MelnezaNativePlayer.NDKgetMediaTime();

					// Without a media clock, fall back to a fixed frame delay.
					long timeToWait;
					if (now != 0 && baseTime != 0) {
						// Presentation time in ms minus elapsed media time in ms; for example, pts
						// 2,000,000 us with now minus baseTime of 90,000 gives 2000 − 1000 = 1000
						// ms.
						timeToWait = this.bufferInfo.presentationTimeUs / 1000 - (now - baseTime) / 90 + defaultOffset;
					} else {
						timeToWait = 33;
					}

					if (this.startTime == 0)
						this.startTime = timeToWait;

					if (resetPending) {
						resetPending = false;
						timeToWait = 0;
					}

					// A wait beyond 5000 ms either way is replaced by the 33 ms default, so a
					// large clock mismatch cannot stall output for long.
					if (!(-5000 <= timeToWait && timeToWait <= 5000))
						timeToWait = 33;

					// A late frame (negative wait) is rendered at once; otherwise the wait is
					// scaled by speed, so 100 ms at speed 2.0 sleeps 50 ms.
					if (timeToWait > 0 && !this.stopping && !this.flushing) {
						try {
							Thread.sleep((int) (timeToWait / speed));
						} catch (InterruptedException ex) {
						}
					}
				}

				try {
					// A frame drained while flushing is returned to the codec without being drawn.
					codec.releaseOutputBuffer(index, !flushing);
				} catch (Exception ex) {
				}
				
				// The first frame drained outside a flush after a pause clears paused.
				if (!flushing && paused) {
					paused = false;
				}
			} else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				outputBuffers = codec.getOutputBuffers();
			} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				MediaFormat format = codec.getOutputFormat();
				// updateLayout is not called here, so the new size takes effect on the next layout
				// pass.
				videoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
				videoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
				sizeChanged = true;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Only clears stopping, so decodeFrame accepts frames again; it restarts neither the codec nor
	 * a finished decode thread.
	 */
	public final void resume() {
		stopping = false;
	}

	public final void setPlaybackSpeed(double speed) {
		if (speed == 0) {
			return;
		}

		this.speed = speed;
	}

	/**
	 * Ignored until a surface exists; for example, 0.5, 0, 1, 1 puts the view over the right half
	 * of the picture area.
	 */
	public final void setNormalizedBounds(float left, float top, float right, float bottom) {
		if (surface == null) {
			return;
		}

		normalizedRect.left = left;
		normalizedRect.top = top;
		normalizedRect.right = right;
		normalizedRect.bottom = bottom;
		updateLayout();
	}

	/**
	 * While skipping and not paused, the decode thread stops draining output.
	 */
	public final void setSkipping(boolean skip) {
		skipping = skip;
	}

	/**
	 * Takes one frame from the caller and records its timing. A one-byte zero payload becomes a
	 * decoder flush and a pending reset; any other payload is queued after its slice header. The
	 * first frame may block about 2 s while the codec is still starting.
	 */
	public final void decodeFrame(byte[] data, int size, long timestamp, int baseTime) {
		if (stopping) {
			return;
		}

		frameCount++;
		if (firstTimestamp == 0)
			firstTimestamp = timestamp;
		lastTimestamp = timestamp;
		// Updated on every frame; drainOutput reads it from the decode thread.
		this.baseTime = baseTime;

		// Gives start up to 100 × 20 ms to finish, unless native code has taken the surface.
		if (!started && !ndkSurfaceReady) {
			int retryCount = 100;
			do {
				try {
					Thread.sleep(20);
				} catch (InterruptedException ex) {
				}
			} while (!started && --retryCount > 0);
		}

		// With no codec, for example when native code renders, the frame is dropped.
		if (this.codec == null)
			return;

		// A single zero byte signals a reset of the stream.
		if (size == 1 && data[0] == 0) {
			// Repeated reset markers are ignored until a drained frame clears resetPending.
			if (this.resetPending)
				return;

			resetPending = true;
			this.baseTime = 0;
			flushDecoder();
		} else {
			// A normal frame ends any flush, so input is accepted and output is rendered again.
			flushing = false;

			// Header: slice count followed by (offset, size) pairs, all 32-bit ints.
			IntBuffer buffer = ByteBuffer.wrap(data).asIntBuffer();
			final int slices = buffer.get();

			// On one device check, each slice is queued on its own, and slices whose first byte is
			// 9 are skipped.
			if (MagnezioConfig.isLenovoB6000()) {
				for (int i = 0; i < slices; i++) {
					int offset = buffer.get();
					int sliceSize = buffer.get();
					if (data[offset] != 9) {
						queueInputBuffer(data, offset, sliceSize, timestamp);
					}
				}
			} else {
				// Otherwise the slices are treated as contiguous after the header and queued as
				// one buffer; for example, 2 slices make a (2·2+1)·4 = 20-byte header.
				final int offset = (slices * 2 + 1) * 4;
				size -= offset;
				queueInputBuffer(data, offset, size, timestamp);
			}

			// Without a decode thread, output is drained here once per input frame.
			if (decodeThread == null) {
				drainOutput();
			}
		}
	}

	/**
	 * Offers the surface to native code first. Only if the surface exists and native code declines
	 * it does this build and start a video/avc decoder on the surface, reset the flags and
	 * counters, and launch the decode thread.
	 */
	public final void start() {
		this.normalizedRect = new RectF(0, 0, 1, 1);
		updateLayout();

		ndkSurfaceReady = MelnezaNativePlayer.NDKsetVideoSurface(surface);

		if (this.surface == null || ndkSurfaceReady)
			return;

		// A running codec is torn down first, so only one decoder and one decode thread exist at a
		// time.
		if (started)
			stop();

		flushing = false;
		paused = false;
		skipping = false;
		stopping = false;
		speed = 1.0f;

		MediaFormat format = null;

		if (MagnezioConfig.isSonySO01F()) {
			// One device check gets a 0x0 format, which leaves the size to the stream.
			format = MediaFormat.createVideoFormat("video/avc", 0, 0);
		} else {
			format = MediaFormat.createVideoFormat("video/avc", videoWidth, videoHeight);
		}

		try {
			this.codec = MediaCodec.createDecoderByType("video/avc");
		} catch (IOException ex) {
			// Throws the checked IOException unchecked, so start needs no throws clause.
			throw rethrow(ex);
		}
		if (codec == null) {
			Logger.error("Can't find video info!");
			return;
		}

		codec.configure(format, this.surface, null, 0);
		codec.start();

		this.inputBuffers = codec.getInputBuffers();
		this.outputBuffers = codec.getOutputBuffers();
		
		// resetPending makes the first decoded frame show at once, and the first inputs get the 3
		// s wait budget.
		resetPending = true;
		baseTime = 0;
		inputWaitUs = initialInputWaitUs;

		this.decodeThread = new DecodeThread(this);
		decodeThread.start();

		outputCount = frameCount = 0;
		lastTimestamp = firstTimestamp = startTime = pendingTime = 0;

		// Set last, so decodeFrame's wait loop and the sleeping decode thread only proceed once
		// the codec and its buffers are in place.
		started = true;
	}

	/**
	 * Pausing flushes the decoder. Passing false changes nothing here; paused is cleared by the
	 * next drained frame, so the return value tells whether the pause still holds.
	 */
	public final boolean setPaused(boolean pause) {
		if (pause) {
			paused = true;
			flushDecoder();
		}

		return paused;
	}

	/**
	 * Sets stopping so the loops exit, detaches the native surface, flushes, interrupts and joins
	 * the decode thread, then stops and releases the codec, swallowing errors from these steps.
	 */
	public final void stop() {
		stopping = true;

		MelnezaNativePlayer.NDKsetVideoSurface(null);

		if (this.codec != null) {

			// Flushing first means any frame drained meanwhile is released without being drawn.
			flushDecoder();

			if (this.decodeThread != null) {
				decodeThread.interrupt();
				try {
					decodeThread.join();
				} catch (Exception ex) {
				}
				decodeThread = null;
			}

			try {
				this.codec.stop();
				this.codec.release();
			} catch (Exception ex) {
			}

			this.codec = null;
		}
		this.started = false;
	}

	/**
	 * Sets flushing, sleeps 40 ms, then flushes the codec, ignoring errors. It does nothing
	 * without a codec or while already flushing, and flushing stays set until decodeFrame gets a
	 * normal frame or start runs.
	 */
	public final void flushDecoder() {
		if (flushing)
			return;

		if (this.codec == null)
			return;

		flushing = true;
		try {
			Thread.sleep(40);
		} catch (InterruptedException e) {
		}

		try {
			this.codec.flush();
		} catch (Exception ex) {
		}
	}

	/**
	 * Drops requests with a size that MagnezioConfig says to ignore. Otherwise it applies the
	 * bounds and clears layoutRect, so updateLayout re-lays the view to its computed picture
	 * rectangle in place of the requested bounds.
	 */
	@Override
	public final void layout(int l, int t, int r, int b) {
		Log.e("Magnezio.MediaCodecView", "layout(" + l + ", " + t + ", " + r + ", " + b + ")");

		int width = r - l;
		int height = b - t;

		if (MagnezioConfig.isIgnoredLayoutSize(width, height)) {
			return;
		}

		super.layout(l, t, r, b);

		layoutRect = new Rect(-1, -1, -1, -1);

		updateLayout();
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Only a size that differs from the current layout updates the stored surface size and
		// triggers a relayout.
		if (width != layoutRect.width() || height != layoutRect.height()) {
			this.surfaceWidth = width;
			this.surfaceHeight = height;
			updateLayout();
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// Only stores the surface; start must run afterwards to attach it to a decoder or to
		// native code.
		this.surface = getHolder().getSurface();
	}

	/**
	 * Resets the playback modes, sets stopping and flushes, but leaves the codec and the decode
	 * thread for stop to release. With surface null, start and setNormalizedBounds do nothing
	 * until a new surface is created.
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		paused = false;
		skipping = false;
		speed = 1;
		stopping = true;

		flushDecoder();
		surface = null;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the exception passed in propagates unchanged.
		throw (T) thrown;
	}
}
