/*
 * Drives one movie ad's playback by stepping through State as events arrive on the main looper.
 * The constructor starts a dedicated decoder thread and builds the video decoder starter on it,
 * along with the audio controller and the view, which also serves as the surface requester. When
 * the view's Surface arrives during REQUESTING_SURFACE_FOR_FIRST_FRAME, the player moves to
 * FIRST_FRAME_RENDERING and posts the start of decoding to the decoder thread. Rendering up to a
 * time is posted there too, while the reported position adds an offset to the stream's position.
 */
package com.elvovia.ad.internal.movie;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.elvovia.ad.MovieListenerAdapter;
import com.elvovia.ad.internal.movie.partialcache.VideoStreamState;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioController;
import com.elvovia.ad.internal.movie.partialcache.audio.AudioState;
import com.elvovia.ad.internal.movie.partialcache.video.DecodingStartTask;
import com.elvovia.ad.internal.movie.partialcache.video.RenderUntilTask;
import com.elvovia.ad.internal.movie.partialcache.video.VideoDecoderStarter;
import com.elvovia.ad.internal.view.MovieView;

// plays an ad's movie from its partial cache through MediaCodec; runs on the main looper
public class MoviePlayer implements VideoDecoderStarter.RendererHost, AudioController.Listener {

    /**
     * Playback states; the transitions handled here are REQUESTING_SURFACE_FOR_FIRST_FRAME to
     * FIRST_FRAME_RENDERING and AUDIO_PREPARING to PLAYING.
     */
    public enum State {
        WAITING_METADATA,
        REQUESTING_SURFACE_FOR_FIRST_FRAME,
        FIRST_FRAME_RENDERING,
        PAUSE,
        VIDEO_PREPARING,
        AUDIO_PREPARING,
        PLAYING,
    }

    public interface SurfaceRequester {
        void requestSurface();
    }

    @NonNull public final MovieListenerAdapter listener;
    @NonNull public State state;
    @NonNull public final Handler handler;
    // the video decoder runs on this thread
    @NonNull public final HandlerThread decoderThread;
    @NonNull public final VideoDecoderStarter decoderStarter;
    @NonNull public final AudioState audioState;
    @NonNull public final AudioController audioController;
    @NonNull public final MovieView view;
    @NonNull public final SurfaceRequester surfaceRequester;
    // added to the stream's position, in microseconds
    public long positionOffset;

    public MoviePlayer(@NonNull Context context, @NonNull MovieListenerAdapter listener, @NonNull VideoStreamState stream) {
        this.listener = listener;
        // Every player begins waiting for metadata.
        this.state = State.WAITING_METADATA;
        this.handler = new Handler(Looper.getMainLooper());
        this.decoderThread = new HandlerThread("VideoDecoder");
        // Started before getLooper is called below, because getLooper returns null for a thread
        // that is not yet alive.
        this.decoderThread.start();
        this.decoderStarter = new VideoDecoderStarter(decoderThread.getLooper(), stream, this);
        this.audioState = new AudioState();
        this.audioController = new AudioController(this);
        this.view = new MovieView(context, this);
        // The view is also the object asked for a surface.
        this.surfaceRequester = view;
        this.positionOffset = 0;
    }

    // the view's Surface for the first frame has arrived
    public void onSurfaceAvailable(@NonNull Surface surface) {
        // A surface that arrives in any other state is ignored, so repeated callbacks start
        // decoding at most once.
        if (state != State.REQUESTING_SURFACE_FOR_FIRST_FRAME) {
            return;
        }
        state = State.FIRST_FRAME_RENDERING;
        // Decoding starts on the decoder thread rather than on the main looper.
        decoderStarter.handler.post(new DecodingStartTask(decoderStarter, surface));
    }

    // renders the decoded frames before timeUs
    public void decodeUntil(long timeUs) {
        // Reads partialCache.renderer here on the calling thread; the rendering itself happens
        // later, on the decoder thread.
        decoderStarter.handler.post(new RenderUntilTask(decoderStarter.partialCache.renderer, timeUs));
    }

    // in milliseconds
    public int getCurrentPosition() {
        // Sums two microsecond values and then divides, e.g. position 1,500,000 plus offset
        // 500,000 gives 2000 ms; the cast to int happens after the division.
        return (int) ((decoderStarter.partialCache.position + positionOffset) / 1000);
    }

    @Override
    public void onAudioReady() {
        // AudioReadyTask calls this after a failed prepare as well, so a movie whose audio failed
        // still reaches PLAYING; in any other state nothing changes.
        if (state == State.AUDIO_PREPARING) {
            state = State.PLAYING;
        }
    }
}
