package org.lh2015.flutter.plugin.flutter_meeting;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

/**
 * Plays the sound whose resource id MainActivity puts in ResFactory.mPhotographSoundId, when a
 * photo is taken. With no id set there is nothing to play.
 */
public class SoundPlayer {
    private SoundPool mSoundPool;
    private int mSoundId;

    public SoundPlayer(Context context) {
        mSoundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build();
        if (ResFactory.mPhotographSoundId != 0) {
            mSoundId = mSoundPool.load(context, ResFactory.mPhotographSoundId, 1);
        }
    }

    public void play() {
        if (mSoundPool != null && mSoundId != 0) {
            mSoundPool.play(mSoundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    /**
     * Releases the sound; play does nothing afterwards.
     */
    public void dispose() {
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }
}
