/*
 * Sets up audio output for a movie's format. prepare creates and starts a MediaCodec decoder for
 * the format's MIME type, then builds a streaming AudioTrack for 16-bit PCM at the format's sample
 * rate and channel layout, sized to the platform's minimum buffer. Any exception becomes an error
 * VoidResult instead of being thrown. AudioPrepareTask runs prepare through the handler on the
 * given looper.
 */
package com.elvovia.ad.internal.movie.partialcache.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvovia.ad.internal.AdError;
import com.elvovia.ad.internal.AdErrorCode;
import com.elvovia.ad.internal.util.VoidResult;

// the audio decoder and AudioTrack for a movie's audio format
public class AudioRenderer {
    @NonNull public final MediaFormat format;
    @NonNull public final Handler handler;
    @NonNull public final AudioController controller;
    @Nullable public MediaCodec codec;
    @Nullable public AudioTrack audioTrack;

    public AudioRenderer(@NonNull MediaFormat format, @NonNull Looper looper, @NonNull AudioController controller) {
        this.format = format;
        this.handler = new Handler(looper);
        this.controller = controller;
    }

    /**
     * The AudioTrack constructor that takes a stream type is deprecated, hence the suppression.
     */
    @SuppressWarnings("deprecation")
    @NonNull
    public VoidResult prepare() {
        try {
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            // Configured with no surface and no crypto, so decoded PCM stays in the codec's output
            // buffers.
            codec.configure(format, null, null, 0);
            codec.start();
            int sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            // Only a channel count of exactly 1 maps to mono; every other count, 6 included, maps
            // to stereo.
            int channelMask = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
                    ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT);
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelMask,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
            return VoidResult.ofSuccess();
        } catch (Exception e) {
            // Frees a codec created before the failure, so a failed prepare leaves codec null.
            if (codec != null) {
                codec.release();
                codec = null;
            }
            return VoidResult.ofError(new AdError(AdErrorCode.AUDIO_RENDERER_PREPARE_FAILED, e));
        }
    }
}
