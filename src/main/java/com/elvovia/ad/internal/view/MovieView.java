/*
 * Shows a MoviePlayer's frames through a TextureView and hands the player a Surface built on the
 * view's texture. The handoff needs two events, the player asking through requestSurface and the
 * texture becoming available, in either order; whichever comes second calls giveSurface.
 */
package com.elvovia.ad.internal.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.movie.MoviePlayer;

// shows a movie player's frames; gives the player its Surface once asked
public class MovieView extends TextureView implements TextureView.SurfaceTextureListener, MoviePlayer.SurfaceRequester {
    @NonNull public final Handler handler;
    @NonNull public final MoviePlayer player;
    @Nullable public Surface surface;
    /**
     * Remembers a request made before the texture exists until onSurfaceTextureAvailable can
     * answer it.
     */
    public boolean surfaceRequested;

    public MovieView(@NonNull Context context, @NonNull MoviePlayer player) {
        super(context);
        this.handler = new Handler(Looper.getMainLooper());
        this.player = player;
        // hidden until the first frame is ready
        setAlpha(0f);
        setSurfaceTextureListener(this);
    }

    @Override
    public void requestSurface() {
        surfaceRequested = true;
        giveSurface();
    }

    public void giveSurface() {
        if (surfaceRequested && surface != null) {
            // Cleared before the call, so each request yields one handoff; a later texture reaches
            // the player only after it asks again.
            surfaceRequested = false;
            player.onSurfaceAvailable(surface);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        giveSurface();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        // Returning true lets TextureView release the texture; a new request then waits for the
        // next onSurfaceTextureAvailable.
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
    }
}
