package com.elvovia.ad.internal.movie;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.handler.Callback;
import com.elvovia.ad.internal.movie.partialcache.VideoStreamState;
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
            movie.decoderStarter.release(videoStreamState);
            movie.state = MoviePlayer.State.PAUSE;
            MovieView view = movie.view;
            view.handler.post(new MovieViewReadyTask(view));
            movie.handler.post(new PausedNotifyTask(movie));
        } else if (state == MoviePlayer.State.VIDEO_PREPARING) {
            movie.state = MoviePlayer.State.AUDIO_PREPARING;
            com.elvovia.ad.internal.movie.partialcache.audio.AudioController audioController = movie.audioController;
            // branches on the ordinal of the audio controller's initial state
            switch(audioController.state.ordinal()) {
                case 0:
                    audioController.state = com.elvovia.ad.internal.movie.partialcache.audio.AudioController.State.PLAYING_SOUND_TRACK_LESS;
                    ((MoviePlayer) audioController.listener).onAudioReady();
                    break;
                case 2:
                    audioController.state = com.elvovia.ad.internal.movie.partialcache.audio.AudioController.State.PREPARING_ENABLED;
                    audioController.prepare(videoStreamState);
                    break;
                case 6:
                    audioController.state = com.elvovia.ad.internal.movie.partialcache.audio.AudioController.State.PLAYING_DISABLED;
                    ((MoviePlayer) audioController.listener).onAudioReady();
                    break;
                default:
                    break;
            }
        } else {
            String.format("onVideoPlayerReady unexpected state: %s", state);
        }
    }
    public VideoReadyHandler(@NonNull MoviePlayer movie) {
        this.movie = movie;
    }
}
