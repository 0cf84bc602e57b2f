/*
 * Exercises the partial-cache MoviePlayer under Robolectric. MetaDataPreparedHandler sets up the
 * video renderer and audio from the formats, and the view's Surface starts first-frame rendering
 * until the player pauses ready. VideoReadyHandler readies audio by its state before playing. The
 * VideoRenderer's frame and error handling is driven with a RecordingDecoder in place of
 * MediaCodec, and idling the decoder, audio and main loopers sets the order in which posted work
 * runs.
 */
package com.elvovia.ad.internal.movie;

import static org.junit.Assert.*;
import static com.elvovia.ad.internal.movie.partialcache.audio.AudioController.State.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.elvovia.ad.*;
import com.elvovia.ad.internal.*;
import com.elvovia.ad.internal.movie.partialcache.VideoSample;
import com.elvovia.ad.internal.movie.partialcache.VideoStreamState;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioController;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioRenderer;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.*;
import com.elvovia.ad.internal.movie.partialcache.video.SampleQueue;
import com.elvovia.ad.internal.movie.partialcache.video.VideoRenderer;
import com.elvovia.ad.testing.EventLog;
import com.elvovia.ad.testing.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MoviePlayerTest {
    private final EventLog app = new EventLog();
    private final MediaFormat videoFormat = MediaFormat.createVideoFormat("video/avc", 320, 240);
    private final MediaFormat audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);

    private MoviePlayer player(VideoStreamState stream) {
        // The scheduler runs work inline, the controller has no ad context and the stall observer
        // does nothing, so events are read from the app's EventLog.
        Scheduler scheduler = new Scheduler(Runnable::run, null, null, new ErrorReporter());
        AdController controller = new AdController(null, scheduler,
                new AdEventDispatcher(new Handler(Looper.getMainLooper()), app), () -> { });
        return new MoviePlayer(RuntimeEnvironment.getApplication(), new MovieListenerAdapter(controller), stream);
    }

    /**
     * Builds a sample from ints cast to bytes, where each NAL unit follows a 4-byte big-endian
     * length, as in AVCC.
     */
    private static VideoSample sample(int flags, long timeUs, int... avcc) {
        byte[] data = new byte[avcc.length];
        for (int i = 0; i < avcc.length; i++) {
            data[i] = (byte) avcc[i];
        }
        return new VideoSample(flags, timeUs, data, 0, data.length);
    }

    @Test
    public void metadataPreparesTheStreamAndTheFirstFrameAtTheStartTimeMakesThePlayerReady() throws Exception {
        List<byte[]> decoded = new CopyOnWriteArrayList<>();
        // The fake decoder copies each input to output and records it, so the test sees the bytes
        // the renderer queued.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            byte[] data = new byte[in.remaining()];
            in.get(data);
            decoded.add(data);
            out.put(data);
        }));
        // Audio is on, and the start time 40000 falls between the samples at 33000 and 66000.
        VideoStreamState stream = new VideoStreamState(new SampleQueue(), true, 40_000);
        SampleQueue queue = stream.sampleQueue;
        // Flag 1 marks the samples at 0 and 66000 as key frames; the third holds two NAL units, of
        // lengths 2 and 1.
        queue.pendingSamples.addAll(Arrays.asList(sample(1, 0, 0, 0, 0, 1, 7),
                sample(0, 33_000, 0, 0, 0, 1, 8), sample(1, 66_000, 0, 0, 0, 2, 5, 6, 0, 0, 0, 1, 9)));
        MoviePlayer player = player(stream);

        // Metadata puts the renderer on the decoder thread and asks the view for a Surface. With
        // audio on and a format, it sets up an audio renderer in INIT_ENABLED.
        new MetaDataPreparedHandler(player, 0, videoFormat, audioFormat).onResult(stream);
        assertEquals(MoviePlayer.State.REQUESTING_SURFACE_FOR_FIRST_FRAME, player.state);
        assertSame(player.decoderThread.getLooper(), stream.renderer.handler.getLooper());
        assertTrue(player.view.surfaceRequested);
        assertTrue(player.audioState.hasAudioTrack);
        assertEquals(INIT_ENABLED, player.audioController.state);
        assertNotNull(stream.audioRenderer);

        // the system gives the view its Surface
        player.view.onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 240);
        assertEquals(MoviePlayer.State.FIRST_FRAME_RENDERING, player.state);
        // Idling the main looper on each poll delivers what the decoder thread posts, until the
        // player pauses and the app has heard ready.
        TestServer.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return player.state == MoviePlayer.State.PAUSE && app.events.contains("ready");
        });
        // After the first frame, the renderer has let go of its decoder and returned to INIT.
        assertTrue(stream.renderer.decoder == null && stream.renderer.state == VideoRenderer.State.INIT);
        assertEquals(1f, player.view.getAlpha(), 0f);
        // 66000 is the last key frame, so all three samples reached the decoder.
        assertEquals(66_000, queue.lastKeyFrameTimeUs);
        // AVCC lengths became Annex-B start codes
        assertArrayEquals(new byte[] {0, 0, 0, 1, 7}, decoded.get(0));
        // The prefixes 0,0,0,2 and 0,0,0,1 both become 0,0,0,1, and the NAL bytes 5,6 and 9 are
        // unchanged.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 5, 6, 0, 0, 0, 1, 9}, decoded.get(2));
    }

    /**
     * A format with audio off gives INIT_DISABLED, and no format gives INIT_SOUND_TRACK_LESS with
     * no track. A paused player leaves the metadata unhandled and gets no renderer.
     */
    @Test
    public void metadataSetsTheAudioByFormatAndIsIgnoredInAnotherState() {
        VideoStreamState stream = new VideoStreamState(new SampleQueue(), false, 0);
        MoviePlayer player = player(stream);
        new MetaDataPreparedHandler(player, 0, videoFormat, audioFormat).onResult(stream);
        assertEquals(INIT_DISABLED, player.audioController.state);

        MoviePlayer silent = player(stream);
        new MetaDataPreparedHandler(silent, 0, videoFormat, null).onResult(stream);
        assertFalse(silent.audioState.hasAudioTrack);
        assertEquals(INIT_SOUND_TRACK_LESS, silent.audioController.state);

        VideoStreamState other = new VideoStreamState(new SampleQueue(), false, 0);
        MoviePlayer paused = player(other);
        paused.state = MoviePlayer.State.PAUSE;
        new MetaDataPreparedHandler(paused, 0, videoFormat, audioFormat).onResult(other);
        assertEquals(MoviePlayer.State.PAUSE, paused.state);
        assertNull(other.renderer);
    }

    /**
     * Puts a player in VIDEO_PREPARING with the given audio state and an audio renderer on the
     * controller's thread. It then runs VideoReadyHandler and returns the audio state once the
     * player plays.
     */
    private AudioController.State resume(AudioController.State audio) {
        VideoStreamState stream = new VideoStreamState(new SampleQueue(), true, 0);
        MoviePlayer player = player(stream);
        player.state = MoviePlayer.State.VIDEO_PREPARING;
        player.audioController.state = audio;
        stream.audioRenderer = new AudioRenderer(audioFormat, player.audioController.handlerThread.getLooper(), player.audioController);
        new VideoReadyHandler(player).onResult(stream);
        // Only INIT_ENABLED waits, sitting in AUDIO_PREPARING until AudioPrepareTask runs on the
        // audio looper and posts AudioReadyTask to the main looper. Idling the main looper first
        // would leave that task unrun at the check.
        if (audio == INIT_ENABLED) {
            // the renderer prepares on the audio thread, then the player hears of it
            assertEquals(PREPARING_ENABLED, player.audioController.state);
            assertEquals(MoviePlayer.State.AUDIO_PREPARING, player.state);
            shadowOf(player.audioController.handlerThread.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(MoviePlayer.State.PLAYING, player.state);
        return player.audioController.state;
    }

    @Test
    public void resumeReadiesTheAudioByItsStateThenPlays() {
        // The audio decoder passes input through; with it registered, preparing ends in
        // READY_ENABLED.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> out.put(in)));
        assertEquals(PLAYING_SOUND_TRACK_LESS, resume(INIT_SOUND_TRACK_LESS));
        assertEquals(PLAYING_DISABLED, resume(INIT_DISABLED));
        // an enabled track prepares its renderer first
        assertEquals(READY_ENABLED, resume(INIT_ENABLED));
    }

    // a decoder that records what the renderer releases
    private static class RecordingDecoder implements Decoder {
        final List<String> released = new ArrayList<>();
        boolean isReleased;
        public void start(MediaFormat format, Surface surface) { }
        public void queueInputBuffer(InputBuffer inputBuffer, VideoSample sample, int size) { }
        /**
         * Records each release as the frame's time and whether it was rendered or dropped.
         */
        public void releaseOutputBuffer(OutputBuffer output, boolean render) {
            released.add(output.info.presentationTimeUs + (render ? " rendered" : " dropped"));
        }
        public void release() { isReleased = true; }
    }

    /**
     * A 100-byte frame at offset 0 with no flags.
     */
    private static OutputBuffer frame(long timeUs) {
        OutputBuffer frame = new OutputBuffer(new MediaCodec.BufferInfo(), 0);
        frame.info.set(0, 100, timeUs, 0);
        return frame;
    }

    // a renderer rendering the first frame through the decoder
    private VideoRenderer renderer(MoviePlayer player, RecordingDecoder decoder) {
        // The renderer runs on the decoder starter's handler with the starter as listener. Forcing
        // FIRST_FRAME_RENDERING and the recording decoder, and making it the partial cache's
        // renderer, lets decodeUntil and the error path reach it.
        VideoRenderer renderer = new VideoRenderer(videoFormat, player.decoderStarter.handler, player.decoderStarter);
        renderer.state = VideoRenderer.State.FIRST_FRAME_RENDERING;
        renderer.decoder = decoder;
        player.decoderStarter.partialCache.renderer = renderer;
        return renderer;
    }

    @Test
    public void framesBeforeTheStartTimeAreDroppedAndDecodeUntilRendersUpToItsPosition() {
        MoviePlayer player = player(new VideoStreamState(new SampleQueue(), false, 0));
        RecordingDecoder decoder = new RecordingDecoder();
        VideoRenderer renderer = renderer(player, decoder);
        // With the start at 40000, 33000 is dropped and 40000 is rendered as the first frame,
        // which readies the renderer. 50000, 60000 and 70000 wait.
        renderer.startTimeUs = 40_000;
        for (long t : new long[] {33_000, 40_000, 50_000, 60_000, 70_000}) {
            renderer.onOutputBufferAvailable(decoder, frame(t));
        }
        assertEquals(Arrays.asList("33000 dropped", "40000 rendered"), decoder.released);
        assertEquals(VideoRenderer.State.READY, renderer.state);
        assertEquals(3, renderer.pendingSamples.size());

        // Decoding up to 65000 renders 50000 and 60000 on the decoder thread, while 70000 is past
        // it and stays first in line.
        player.decodeUntil(65_000);
        shadowOf(player.decoderThread.getLooper()).idle();
        assertEquals(Arrays.asList("33000 dropped", "40000 rendered", "50000 rendered", "60000 rendered"), decoder.released);
        assertEquals(70_000, renderer.pendingSamples.peekFirst().info.presentationTimeUs);
    }

    @Test
    public void sampleWithABadNalLengthFailsTheRendererOnce() {
        VideoStreamState stream = new VideoStreamState(new SampleQueue(), false, 0);
        MoviePlayer player = player(stream);
        RecordingDecoder decoder = new RecordingDecoder();
        VideoRenderer renderer = renderer(player, decoder);
        // The first sample claims a NAL of length 9 with only 2 bytes after it, so queueing it
        // fails; the second is well formed.
        stream.sampleQueue.pendingSamples.add(sample(1, 0, 0, 0, 0, 9, 1, 2));
        stream.sampleQueue.pendingSamples.add(sample(1, 33_000, 0, 0, 0, 1, 1));
        InputBuffer input = new InputBuffer(ByteBuffer.allocate(64), 0);

        // The failing buffer is taken and the renderer turns to ERROR, after which buffers are
        // declined.
        assertTrue(renderer.onInputBufferAvailable(decoder, input));
        assertEquals(VideoRenderer.State.ERROR, renderer.state);
        assertFalse(renderer.onInputBufferAvailable(decoder, input));
        // A decoder error after the failure adds no second event.
        renderer.onError(decoder, new AdError(AdErrorCode.VIDEO_DECODER_MEDIA_CODEC_ERROR));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("error VIDEO_SAMPLE_BUFFER_RENDERER_ON_ERROR"), app.events);
        // The one error the app hears has the queue-input failure as its cause.
        assertEquals(AdErrorCode.VIDEO_SAMPLE_BUFFER_RENDERER_QUEUE_INPUT_BUFFER, app.errors.get(0).cause.code);
        // the player stopped decoding
        assertTrue(decoder.isReleased);
        // The second sample was never taken from the queue.
        assertEquals(1, stream.sampleQueue.pendingSamples.size());
    }
}
