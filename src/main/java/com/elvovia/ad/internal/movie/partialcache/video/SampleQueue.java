package com.elvovia.ad.internal.movie.partialcache.video;

import androidx.annotation.NonNull;

import com.elvovia.ad.internal.movie.partialcache.VideoSample;

import java.util.ArrayDeque;
import java.util.Deque;

// the samples waiting for the decoder, and those sent to it since
public class SampleQueue {
    @NonNull public final Deque<VideoSample> pendingSamples = new ArrayDeque<>();
    @NonNull public final Deque<VideoSample> sentSamples = new ArrayDeque<>();
    public long lastKeyFrameTimeUs;
}
