package com.elvovia.ad.internal.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.movie.MoviePlayer;

// shows a movie player's frames; gives the player its Surface once asked
public class MovieView extends SurfaceView implements SurfaceHolder.Callback, MoviePlayer.SurfaceRequester {
    @NonNull public final Handler handler;
    @NonNull public final MoviePlayer player;
    @Nullable public Surface surface;
    public boolean surfaceRequested;

    public MovieView(@NonNull Context context, @NonNull MoviePlayer player) {
        super(context);
        this.handler = new Handler(Looper.getMainLooper());
        this.player = player;
        // covers the movie until its first frame is ready
        setBackgroundColor(Color.BLACK);
        getHolder().addCallback(this);
    }

    @Override
    public void requestSurface() {
        surfaceRequested = true;
        giveSurface();
    }

    public void giveSurface() {
        if (surfaceRequested && surface != null) {
            surfaceRequested = false;
            player.onSurfaceAvailable(surface);
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surface = holder.getSurface();
        giveSurface();
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        surface = null;
    }
}
