/*
 * Callback for the result of a metadata wait on a MoviePlayer. It moves the player from
 * WAITING_METADATA to REQUESTING_SURFACE_FOR_FIRST_FRAME and attaches a video renderer to the
 * stream state. It then asks for a surface and, if an audio format was found, sets up the audio
 * controller and renderer. Finally it decodes up to the stream position shifted by the player's
 * offset. Results arriving in any other player state are ignored.
 */
package com.elvovia.ad.internal.movie;

import android.media.MediaFormat;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.handler.Callback;
import com.elvovia.ad.internal.movie.partialcache.VideoStreamState;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioController;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioRenderer;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioState;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoderStarter;
import com.elvovia.ad.internal.movie.partialcache.video.VideoRenderer;

public class MetaDataPreparedHandler implements Callback {
    @NonNull
    public final MoviePlayer movie;
    public final int trackIndex;
    @NonNull
    public final MediaFormat videoFormat;
    @Nullable
    public final MediaFormat audioFormat;
    @Override
    public void onResult(Object payload) {
        VideoStreamState videoStreamState = (VideoStreamState) payload;
        // The state changes right below, so a second or late result returns here and creates no
        // second renderer.
        if (movie.state != MoviePlayer.State.WAITING_METADATA) {
            return;
        }
        movie.state = MoviePlayer.State.REQUESTING_SURFACE_FOR_FIRST_FRAME;
        // Video
        VideoDecoderStarter decoderStarter = movie.decoderStarter;
        // The renderer gets a fresh Handler on the decoder starter's looper, plus the starter
        // itself.
        videoStreamState.renderer = new VideoRenderer(videoFormat, new Handler(decoderStarter.handler.getLooper()), decoderStarter);
        movie.surfaceRequester.requestSurface();
        // Audio
        AudioState audioState = movie.audioState;
        audioState.hasAudioTrack = audioFormat != null;
        if (audioFormat != null) {
            // initialize audio track
            AudioController audioController = movie.audioController;
            // Audio is set up only from INIT_SOUND_TRACK_LESS; the stream's audioEnabled flag
            // picks INIT_ENABLED or INIT_DISABLED, and in both cases an AudioRenderer on the
            // controller's thread looper is created.
            if (audioController.state == AudioController.State.INIT_SOUND_TRACK_LESS) {
                audioController.state =
                        videoStreamState.audioEnabled ?
                                AudioController.State.INIT_ENABLED :
                                AudioController.State.INIT_DISABLED;
                videoStreamState.audioRenderer = new AudioRenderer(audioFormat, audioController.handlerThread.getLooper(), audioController);
            }
        }
        // The decode target is the stream position plus positionOffset, so position 2000 with
        // offset 500 decodes until 2500.
        movie.decodeUntil(videoStreamState.position + movie.positionOffset);
    }
    public MetaDataPreparedHandler(
        @NonNull MoviePlayer movie,
        int trackIndex,
        @NonNull MediaFormat videoFormat,
        @Nullable MediaFormat audioFormat) {
        this.movie = movie;
        this.trackIndex = trackIndex;
        this.videoFormat = videoFormat;
        this.audioFormat = audioFormat;
    }
}
