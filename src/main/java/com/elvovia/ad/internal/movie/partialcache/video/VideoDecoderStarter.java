/*
 * Starts video decoding for one stream on request. It first moves samples already sent to the
 * codec back to the head of the pending queue so they are fed again. Then, only for a renderer
 * still in INIT, it creates a MediaCodec for the format's MIME type, wraps it in a decoder class
 * chosen by API level, and starts it on the given surface. A codec creation failure is posted as a
 * MovieError to the MoviePlayer's handler.
 */
package com.elvovia.ad.internal.movie.partialcache.video;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.movie.MovieError;
import com.elvovia.ad.internal.movie.MovieEventTask;
import com.elvovia.ad.internal.movie.MoviePlayer;
import com.elvovia.ad.internal.movie.partialcache.VideoStreamState;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.Api21Decoder;
import com.elvovia.ad.internal.movie.partialcache.mediacodec.LegacyDecoder;

public class VideoDecoderStarter implements VideoRenderer.RendererListener {

    public interface RendererHost {
    }

    public final Handler handler;
    /**
     * The renderer reads its sample queue from this field, not from the startDecoding argument, so
     * both should refer to the same stream state.
     */
    public final VideoStreamState partialCache;
    public final RendererHost listener;

    public VideoDecoderStarter(
            Looper looper,
            VideoStreamState partialCache,
            RendererHost listener) {
        this.handler = new Handler(looper);
        this.partialCache = partialCache;
        this.listener = listener;
    }

    public void startDecoding(VideoStreamState partialCache, Surface surface) {
        // sampleQueue preparation, before mediaCodec setup
        SampleQueue sampleQueue = partialCache.sampleQueue;
        // Polling from the tail and adding at the head keeps order: sent [a,b] and pending [c]
        // become pending [a,b,c]. This runs even when the renderer is not in INIT.
        while (! sampleQueue.sentSamples.isEmpty())
            sampleQueue.pendingSamples.addFirst(sampleQueue.sentSamples.pollLast());
        VideoRenderer videoRenderer = partialCache.renderer;
        long startTimeUs = partialCache.startTimeUs;
        // Any state other than INIT keeps the existing decoder, so a repeated call creates no
        // second codec.
        if (videoRenderer.state == VideoRenderer.State.INIT) {
            // The state leaves INIT before the decoder starts, because the renderer drops input
            // and output buffers while in INIT.
            videoRenderer.state = VideoRenderer.State.FIRST_FRAME_RENDERING;
            MediaCodec mediaCodec;
            try {
                mediaCodec = MediaCodec.createDecoderByType(
                        videoRenderer.format.getString(MediaFormat.KEY_MIME));
            } catch (Exception e) {
                AdError adError = new AdError(
                        AdErrorCode.VIDEO_PLAYER_ERROR_MEDIA_CODEC_CREATE_FAILED,
                        null, e, null);
                // The player is reached through the renderer's listener, which must be a
                // VideoDecoderStarter whose host is a MoviePlayer; any other types throw
                // ClassCastException here.
                MoviePlayer moviePlayer =
                        (MoviePlayer) ((VideoDecoderStarter) videoRenderer.listener).listener;
                MovieError movieError = new MovieError(moviePlayer, adError);
                // Posting at the front of the queue makes the error run before messages already
                // waiting on the player's handler.
                moviePlayer.handler.postAtFrontOfQueue(new MovieEventTask(moviePlayer, movieError));
                return;
            }
            // Both decoder classes take the renderer as callback and run on its handler's looper.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                videoRenderer.decoder =
                        new Api21Decoder(mediaCodec, videoRenderer, videoRenderer.handler.getLooper());
            } else {
                videoRenderer.decoder =
                        new LegacyDecoder(mediaCodec, videoRenderer, videoRenderer.handler.getLooper());
            }
            // This is set before start so that frames earlier than it are dropped while the first
            // frame is rendered.
            videoRenderer.startTimeUs = startTimeUs;
            videoRenderer.decoder.start(videoRenderer.format, surface);
        }
    }

    public void release(VideoStreamState partialCache) {
        if (partialCache.renderer != null) {
            partialCache.renderer.release();
        }
    }
}
