package com.elvovia.ad.internal.movie.partialcache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.movie.partialcache.audio.AudioRenderer;
import com.elvovia.ad.internal.movie.partialcache.video.SampleQueue;
import com.elvovia.ad.internal.movie.partialcache.video.VideoRenderer;

// the state of a movie's stream while it plays from the partial cache
public class VideoStreamState {
    @NonNull public final SampleQueue sampleQueue;
    @Nullable public VideoRenderer renderer;
    @Nullable public AudioRenderer audioRenderer;
    public final boolean audioEnabled;
    // position in the stream, in microseconds
    public long position;
    // the first frame rendered is the first at or after this time
    public long startTimeUs;

    public VideoStreamState(@NonNull SampleQueue sampleQueue, boolean audioEnabled, long startTimeUs) {
        this.sampleQueue = sampleQueue;
        this.audioEnabled = audioEnabled;
        this.startTimeUs = startTimeUs;
        this.position = startTimeUs;
    }
}
