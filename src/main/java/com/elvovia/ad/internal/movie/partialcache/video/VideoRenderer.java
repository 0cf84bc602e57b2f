/*
 * Fills decoder input from the shared sample queue and decides the fate of each decoded frame.
 * Input samples hold 4-byte length-prefixed NAL units, which are rewritten with start codes before
 * queueing. Output frames earlier than startTimeUs are dropped. The first frame at or after it is
 * rendered, and the renderer then moves to READY and posts a notification on the starter's
 * handler. Later frames are rendered at once or held in pendingSamples. The state field gates
 * every callback, and only the first error is sent to the MoviePlayer.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.movie.MovieError;
import com.elvovia.ad.internal.movie.MovieEventTask;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.partialcache.VideoSample;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.Decoder;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.InputBuffer;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.OutputBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;

// Drives a MediaCodec based decoder.
public class VideoRenderer implements Decoder.DecoderCallback {

    /**
     * The code here sets these states: INIT, then FIRST_FRAME_RENDERING (set by the starter), then
     * READY on the first frame. An error sets ERROR, and a release from ERROR sets ERROR_RELEASED.
     */
    public enum State {
        INIT, FIRST_FRAME_RENDERING, READY, PLAYING, ERROR, ERROR_RELEASED
    }

    public interface RendererListener {
    }

    public final MediaFormat format;
    public final RendererListener listener;

    public State state;

    public Decoder decoder;
    /**
     * These are decoded output buffers held without release; hasPendingSampleBefore inspects the
     * head.
     */
    public final Deque<OutputBuffer> pendingSamples;

    public final Handler handler;

    public long startTimeUs;
    /**
     * A frame is rendered on arrival only if its time is below this value. With the initial 0,
     * frames with non-negative times are queued.
     */
    public long renderUntilUs;

    public VideoRenderer(MediaFormat format, Handler handler, RendererListener listener) {
        this.format = format;
        this.handler = handler;
        this.listener = listener;
        state = State.INIT;
        renderUntilUs = 0L;
        pendingSamples = new ArrayDeque<>();
    }

    public void release() {
        // In ERROR the state moves to ERROR_RELEASED, so later errors stay silent. Other active
        // states return to INIT, so startDecoding can create a fresh codec.
        if (state != State.INIT && state != State.ERROR_RELEASED) {
            if (state == State.ERROR) {
                state = State.ERROR_RELEASED;
            } else {
                state = State.INIT;
            }
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
            pendingSamples.clear();
        }
    }

    /**
     * With the head at 40000 and psUs 50000 this returns true. An empty queue gives false.
     */
    public final boolean hasPendingSampleBefore(long psUs) {
        return !pendingSamples.isEmpty() && pendingSamples.peekFirst().info.presentationTimeUs < psUs;
    }

    @Override
    public boolean onInputBufferAvailable(Decoder decoder, InputBuffer inputBuffer) {
        if (state == State.INIT ||
                state == State.ERROR ||
                state == State.ERROR_RELEASED) {
            // Discard the available buffer until we are ready to accept inputs.
            return false;
        }
        // Callbacks from a decoder that has been released or replaced are ignored.
        if (this.decoder != decoder) {
            return false;
        }
        SampleQueue sampleQueue = ((VideoDecoderStarter) listener).partialCache.sampleQueue;
        // The sample goes to sentSamples before it is written, so startDecoding can resend it.
        VideoSample sample = sampleQueue.pendingSamples.pollFirst();
        if (sample != null) {
            // This is an equality test, so a sample whose flags hold other bits besides the
            // key-frame bit does not update lastKeyFrameTimeUs.
            if (sample.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                sampleQueue.lastKeyFrameTimeUs = sample.timeUs;
            }
            sampleQueue.sentSamples.addLast(sample);
            int bufSize;
            try {
                ByteBuffer dstBuf = inputBuffer.buffer;
                ByteBuffer srcBuf = ByteBuffer.wrap(sample.data, sample.offset, sample.length);
                ((Buffer) dstBuf).rewind();
                // assuming data is formatted in avcc
                while (srcBuf.position() < srcBuf.limit()) {
                    // Each 4-byte big-endian length is replaced by the 4-byte start code 00 00 00
                    // 01. A 5-byte NAL unit therefore takes 9 bytes in both source and
                    // destination, so the output size equals the input size.
                    int nalusize = srcBuf.getInt();
                    dstBuf.put(new byte[]{0, 0, 0, 1});
                    // Positions index the whole backing array, because wrap leaves the position at
                    // sample.offset.
                    dstBuf.put(srcBuf.array(), srcBuf.position(), nalusize);
                    ((Buffer) srcBuf).position(srcBuf.position() + nalusize);
                }
                // The write position equals the byte count. Resetting the position and setting the
                // limit exposes exactly those bytes.
                bufSize = dstBuf.position();
                ((Buffer) dstBuf).position(0);
                ((Buffer) dstBuf).limit(bufSize);
            } catch (Exception e) {
                // A failure such as a truncated length or a full destination buffer is sent to
                // onError. True is still returned even though nothing was queued.
                onError(this.decoder, new AdError(
                        AdErrorCode.VIDEO_SAMPLE_BUFFER_RENDERER_QUEUE_INPUT_BUFFER, e));
                return true;
            }
            this.decoder.queueInputBuffer(inputBuffer, sample, bufSize);
            return true;
        }
        return false;
    }

    @Override
    public void onError(Decoder decoder, AdError error) {
        // The original error is wrapped as the cause, and only the first error in an active state
        // is posted.
        if (state != State.ERROR && state != State.ERROR_RELEASED) {
            state = State.ERROR;
            AdError adError = new AdError(
                    AdErrorCode.VIDEO_SAMPLE_BUFFER_RENDERER_ON_ERROR,
                    null, null, error);
            MoviePlayer moviePlayer = (MoviePlayer) ((VideoDecoderStarter) listener).listener;
            MovieError movieError = new MovieError(moviePlayer, adError);
            moviePlayer.handler.postAtFrontOfQueue(new MovieEventTask(moviePlayer, movieError));
        }
    }

    @Override
    public void onOutputFormatChanged(Decoder decoder, MediaFormat changedFormat) {
        // Output format changes are ignored.
    }

    @Override
    public void onOutputBufferAvailable(Decoder decoder, OutputBuffer outputBuffer) {
        if (state == State.INIT ||
                state == State.ERROR ||
                state == State.ERROR_RELEASED) {
            // Discard the available buffer until we are ready to accept outputs.
            return;
        }
        if (this.decoder != decoder) {
            return;
        }
        MediaCodec.BufferInfo bufferInfo = outputBuffer.info;
        if (bufferInfo.size == 0) {
            // Ignoring an empty buffer.
            return;
        }

        if (state == State.FIRST_FRAME_RENDERING) {
            // With startTimeUs 2000000, a frame at 1960000 is dropped and a frame at 2000000 is
            // rendered.
            if (bufferInfo.presentationTimeUs < startTimeUs) {
                // A frame before the start time is discarded.
                this.decoder.releaseOutputBuffer(outputBuffer, false);
            } else {
                // Render the first frame as it is.
                this.decoder.releaseOutputBuffer(outputBuffer, true);
                // Finished setting up the first frame.
                state = State.READY;
                VideoDecoderStarter starter = (VideoDecoderStarter) listener;
                // Readiness is announced on the starter's looper instead of the decoder callback
                // thread.
                starter.handler.post(new ReadyPoster(starter, new ReadyNotifier(starter)));
            }
        } else {
            // A frame is rendered at once only when nothing is waiting, so once a frame is queued,
            // later frames queue behind it and keep their order.
            if (pendingSamples.isEmpty() && outputBuffer.info.presentationTimeUs < renderUntilUs) {
                // Frames before renderUntilUs are rendered right away while nothing is pending.
                this.decoder.releaseOutputBuffer(outputBuffer, true);
            } else {
                pendingSamples.addLast(outputBuffer);
            }
        }
    }
}
