/*
 * Records whether the movie has an audio track.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

public class AudioState {
    public boolean hasAudioTrack;
}
