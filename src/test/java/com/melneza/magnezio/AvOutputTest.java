/*
 * Runs the player's output paths under Robolectric: the Java AudioTrack for engine PCM, the
 * hardware MediaCodec path for H.264 access units, the GL path that draws demuxer frames, and the
 * native workers of software mixing. Each test starts the activity through Host, drives the
 * player's engine callbacks directly and reads the results from the Shadow classes. The player
 * instance, PlaybackController.active and the MagnezioConfig flags are static and shared. So tests
 * set flags before launching, and tearDown stops the threads and sets the flags back.
 */
package com.melneza.magnezio;

import static org.junit.Assert.*;

import android.graphics.SurfaceTexture;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.Surface;
import android.view.View;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;

import stubs.ShadowViewportGLES20;

@RunWith(RobolectricTestRunner.class)
public class AvOutputTest {
    /**
     * Format code given to startAudioTrack; the test below expects a 48000 Hz track from it.
     */
    private static final int PCM_48K_STEREO = 0x0002BB80;

    /** Stops the player's audio and video threads and puts back the engine build's flags. */
    @After
    public void tearDown() throws InterruptedException {
        // The join is bounded at five seconds so a stuck audio thread cannot hang the run.
        MelnezaNativePlayer player = MelnezaNativePlayer.instance;
        if (player != null && player.audioRenderer != null) {
            player.audioRenderer.stop();
            player.audioThread.join(5000);
        }
        if (player != null) {
            player.mediaRenderer.stop();
        }
        // The ordinary build: no frame callbacks, so MagnezioActivity's class init turned OpenSL off.
        MagnezioConfig.useVideoFrameCallback = false;
        MagnezioConfig.openSlDisabled = true;
        MagnezioConfig.noBroadcastB = false;
        MagnezioConfig.softwareMixing = false;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for at most 500 tries, about five seconds. The last check is an
        // assertion, so a timeout fails the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static MelnezaNativePlayer playFile() throws Exception {
        // The file is created empty so that the path exists before it is launched as a file URL.
        File file = new File(Environment.getExternalStorageDirectory(), "com.melneza.magnezio/video/a.ts");
        file.getParentFile().mkdirs();
        file.createNewFile();
        return Host.launchAgreed("file://" + file.getPath()).player;
    }

    /** The surface the window would give the hardware renderer (Robolectric's holder has none). */
    private static MediaRenderer withSurface(MelnezaNativePlayer player) {
        // SurfaceTexture(0) gives a Surface without needing a GL context.
        player.mediaRenderer.surface = new Surface(new SurfaceTexture(0));
        return player.mediaRenderer;
    }

    @Test
    public void audioTrackPlaysEnginePcmAndFollowsThePlayer() throws Exception {
        Host.launchAgreed(null);
        MelnezaNativePlayer player = MelnezaNativePlayer.instance;
        AtomicReference<AudioTrack> track = new AtomicReference<>();
        AtomicInteger bytes = new AtomicInteger();
        ShadowAudioTrack.addAudioDataListener((audioTrack, data, format) -> {
            track.set(audioTrack);
            bytes.addAndGet(data.length);
        });
        player.startAudioTrack(PCM_48K_STEREO);
        Thread first = player.audioThread;
        await(() -> ShadowAudioReader.opened);
        // A second start must end the first audio thread and close its reader before a new one
        // runs.
        player.startAudioTrack(PCM_48K_STEREO);
        assertFalse(first.isAlive());
        assertTrue(ShadowAudioReader.closed);

        // 4096 shorts are 8192 bytes, the count checked below.
        ShadowAudioReader.pcm.add(new short[4096]); // one chunk, as much as the track buffers
        await(() -> track.get() != null && track.get().getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
        assertEquals(8192, bytes.get());
        assertEquals(48000, track.get().getSampleRate());
        player.pausePlayer();
        await(() -> track.get().getPlayState() == AudioTrack.PLAYSTATE_PAUSED);
        player.playOrResume();
        await(() -> track.get().getPlayState() == AudioTrack.PLAYSTATE_PLAYING);
        // An empty chunk makes the audio loop stop the track.
        ShadowAudioReader.pcm.add(new short[0]); // a failed read
        await(() -> track.get().getPlayState() == AudioTrack.PLAYSTATE_STOPPED);
    }

    @Test
    public void noJavaAudioTrackWithOpenSlOrWithoutPlayback() {
        Host.launchAgreed(null);
        MelnezaNativePlayer player = MelnezaNativePlayer.instance;
        // Each call is blocked by one flag alone: first OpenSL being on, then noBroadcastB with
        // OpenSL off. Neither call makes a renderer.
        MagnezioConfig.openSlDisabled = false;
        player.startAudioTrack(PCM_48K_STEREO);
        MagnezioConfig.openSlDisabled = true;
        MagnezioConfig.noBroadcastB = true;
        player.startAudioTrack(PCM_48K_STEREO);
        assertNull(player.audioRenderer);
    }

    @Test
    public void hardwareVideoDecodesAccessUnitsAndFollowsThePlayer() throws Exception {
        List<byte[]> decoded = new CopyOnWriteArrayList<>();
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> {
            byte[] unit = new byte[in.remaining()];
            in.get(unit);
            decoded.add(unit);
        }));
        // Set before launch so the player starts with acceleration on.
        MagnezioConfig.NDKpreferenceSetInt("Acceleration", 1); // turned on at an earlier launch
        Host.launchAgreed(null);
        MelnezaNativePlayer player = MelnezaNativePlayer.instance;
        MediaRenderer renderer = withSurface(player);
        assertEquals(View.INVISIBLE, renderer.getVisibility());
        // Stream type 0x1b, H.264, brings up the hardware renderer; before that it stays hidden.
        player.onVideoStreamTypeChanged(0x1b);
        assertEquals(View.VISIBLE, renderer.getVisibility());
        assertTrue(renderer.started && PlaybackController.active);

        // A header (slice count, then offset and size of each slice) and one slice.
        byte[] unit = {0, 0, 0, 1, 0, 0, 0, 12, 0, 0, 0, 3, 7, 8, 9};
        // The header reads as 4-byte values: one slice, at offset 12, of size 3. So the decoder
        // should get exactly bytes 7, 8 and 9.
        player.onTransferH264AU(unit, unit.length, 9000, 1);
        await(() -> decoded.size() == 1);
        assertArrayEquals(new byte[] {7, 8, 9}, decoded.get(0));
        // Pause makes the renderer skip output, resume ends the skipping, and a seek flushes the
        // decoder.
        player.pausePlayer();
        assertTrue(renderer.skipping);
        player.playOrResume();
        assertFalse(renderer.skipping);
        player.seekTo(0.5f);
        assertTrue(renderer.flushing);
        // Closing hides the view, clears the active flag and ends the decode thread.
        player.closePlayer();
        assertEquals(View.INVISIBLE, renderer.getVisibility());
        assertFalse(renderer.started || PlaybackController.active);
        assertNull(renderer.decodeThread);
    }

    @Test
    public void hardwareVideoOnlyForH264WithAccelerationOrStagefright() {
        MagnezioConfig.NDKpreferenceSetInt("Acceleration", 0); // turned off at an earlier launch
        Host.launchAgreed(null);
        MelnezaNativePlayer player = MelnezaNativePlayer.instance;
        // With acceleration off, even H.264 stays in software; once acceleration is toggled on,
        // MPEG-2 still needs stagefright.
        player.onVideoStreamTypeChanged(0x1b);
        assertEquals(View.INVISIBLE, player.mediaRenderer.getVisibility());
        MelnezaNativePlayer.toggleAcceleration();
        player.onVideoStreamTypeChanged(0x02); // MPEG-2
        assertEquals(View.INVISIBLE, player.mediaRenderer.getVisibility());
        ShadowMelnezaNativePlayer.stagefright = true;
        player.onVideoStreamTypeChanged(0x02);
        assertEquals(View.VISIBLE, player.mediaRenderer.getVisibility());
    }

    @Test
    public void glVideoDrawsDemuxerFramesWhereTheEngineSays() throws Exception {
        // An engine build that calls onVideoFrame; its audio goes through OpenSL.
        MagnezioConfig.useVideoFrameCallback = true;
        MagnezioConfig.openSlDisabled = false;
        MelnezaNativePlayer player = playFile();
        assertTrue(player.renderer.getReader() instanceof DemuxerYuvReader);
        assertTrue("".equals(ShadowVideoRenderer.demuxerPath) && ShadowVideoRenderer.withAudio);
        // VideoGLSurfaceView.init drops the render mode to on-request a second after start when
        // frame callbacks are on.
        await(() -> player.getRenderMode() == GLSurfaceView.RENDERMODE_WHEN_DIRTY); // a second on

        // A 1440x1080 source with a 4:3 aspect.
        ShadowVideoRenderer.width = 1440;
        ShadowVideoRenderer.height = 1080;
        ShadowVideoRenderer.aspectW = 4;
        ShadowVideoRenderer.aspectH = 3;
        // What the GL thread calls, with no GL context here.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
                (proxy, method, args) -> null);
        // The proxy GL10 answers every call with null; the GLES20 calls go to
        // ShadowViewportGLES20.
        player.renderer.onSurfaceCreated(gl, null);
        player.renderer.onSurfaceChanged(gl, 1920, 1080);
        MediaRenderer hardware = withSurface(player);
        // The lower right quarter of 1920x1080 is a 960x540 area. A 4:3 picture fits it as
        // 720x540, the size that both the hardware view and the GL viewport get.
        player.onVideoBoundsChanged(0.5f, 0.5f, 0.5f, 0.5f); // the lower right quarter
        player.onVideoAspectRatioChanged(2); // 4:3
        assertEquals(720, hardware.getWidth());
        assertEquals(540, hardware.getHeight());
        player.onVideoFrame();
        player.renderer.onDrawFrame(gl);
        // x is 960 plus half of the 240 spare pixels, and y is 0 because GL counts from the bottom
        // of the view.
        assertArrayEquals(new int[] {1080, 0, 720, 540}, ShadowViewportGLES20.viewport);
        assertEquals(1, ShadowViewportGLES20.draws);
        // The YUV lock was taken for the frame and released after drawing.
        assertTrue(ShadowMgGLYUVShader.locks > 0 && !ShadowMgGLYUVShader.locked);
        player.closePlayer();
        // Closing drops the frame source.
        assertNull(player.renderer.getReader());
    }

    @Test
    public void softwareMixingRunsTheThreeNativeWorkers() throws Exception {
        MagnezioConfig.softwareMixing = true;
        playFile();
        // Software mixing starts three native workers, and threadsReady counts all three.
        await(() -> ShadowMelnezaNativePlayer.workers.size() == 3);
        assertEquals(3, MelnezaNativePlayer.threadsReady);
    }
}
