/*
 * Callback for a video-ready result whose effect depends on the player's state. During
 * FIRST_FRAME_RENDERING it releases the decoder for the stream, pauses the player, and posts
 * view-ready and paused notifications. During VIDEO_PREPARING it moves to AUDIO_PREPARING and
 * advances the audio controller. Track-less or disabled audio is reported ready at once, while
 * enabled audio starts its own preparation. Other player states are ignored.
 */
package com.elvovia.ad.internal.movie;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.handler.Callback;
import com.elvovia.ad.internal.movie.partialcache.VideoStreamState;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioController;
import com.elvovia.ad.internal.view.MovieView;
import com.elvovia.ad.internal.view.MovieViewReadyTask;

public class VideoReadyHandler implements Callback {
    @NonNull
    public final MoviePlayer movie;
    @Override
    public void onResult(Object payload) {
        VideoStreamState videoStreamState = (VideoStreamState) payload;
        MoviePlayer.State state = movie.state;
        if (state == MoviePlayer.State.FIRST_FRAME_RENDERING) {
            // View and player notifications are posted to their own handlers, not run on this
            // callback's thread.
            movie.decoderStarter.release(videoStreamState);
            movie.state = MoviePlayer.State.PAUSE;
            MovieView view = movie.view;
            view.handler.post(new MovieViewReadyTask(view));
            movie.handler.post(new PausedNotifyTask(movie));
        } else if (state == MoviePlayer.State.VIDEO_PREPARING) {
            movie.state = MoviePlayer.State.AUDIO_PREPARING;
            AudioController audioController = movie.audioController;
            // Any other audio controller state hits default and does nothing, leaving the player
            // in AUDIO_PREPARING.
            switch (audioController.state) {
                case INIT_SOUND_TRACK_LESS:
                    audioController.state = AudioController.State.PLAYING_SOUND_TRACK_LESS;
                    audioController.listener.onAudioReady();
                    break;
                case INIT_ENABLED:
                    audioController.state = AudioController.State.PREPARING_ENABLED;
                    audioController.prepare(videoStreamState);
                    break;
                case INIT_DISABLED:
                    audioController.state = AudioController.State.PLAYING_DISABLED;
                    audioController.listener.onAudioReady();
                    break;
                default:
                    break;
            }
        }
    }
    public VideoReadyHandler(@NonNull MoviePlayer movie) {
        this.movie = movie;
    }
}
