package com.elvovia.ad.internal.movie.partialcache.audio;

import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.movie.partialcache.VideoStreamState;

// the sound of a movie player
public class AudioController {

    public interface Listener {
        void onAudioReady();
    }

    /**
     * A controller starts as INIT_SOUND_TRACK_LESS; in the player tests, resuming moves
     * INIT_SOUND_TRACK_LESS and INIT_DISABLED straight to playing, and INIT_ENABLED through
     * PREPARING_ENABLED to READY_ENABLED.
     */
    public enum State {
        INIT_SOUND_TRACK_LESS,
        PLAYING_SOUND_TRACK_LESS,
        INIT_ENABLED,
        PREPARING_ENABLED,
        READY_ENABLED,
        ERROR,
        INIT_DISABLED,
        PLAYING_DISABLED,
    }

    @NonNull public State state;
    // the audio renderer runs on this thread
    @NonNull public final HandlerThread handlerThread;
    @NonNull public final Listener listener;

    public AudioController(@NonNull Listener listener) {
        this.listener = listener;
        this.state = State.INIT_SOUND_TRACK_LESS;
        this.handlerThread = new HandlerThread("AudioController");
        // Started here so its looper exists before any renderer is built on it.
        this.handlerThread.start();
    }

    // readies the stream's audio renderer on its thread; the listener hears of it on the player's handler
    public void prepare(@NonNull VideoStreamState stream) {
        stream.audioRenderer.handler.post(new AudioPrepareTask(stream.audioRenderer));
    }
}
