/*
 * Wraps a MediaPlayer that may be null behind the MediaPlayerControl interface a MediaController
 * drives. Player calls are checked for null, and most catch IllegalStateException. The buffer
 * level is not asked of the player but cached from its buffering callback, registered in the
 * constructor.
 */
package de.selnora.android.audio;

import android.media.MediaPlayer;
import android.widget.MediaController;

/**
 * Connects the MediaController in the details view to the audio guide's player. The player may
 * still be preparing, so calls it refuses in that state give 0 or false; without a player every
 * call does nothing.
 */
public class AudioGuideController implements MediaController.MediaPlayerControl {

    private final MediaPlayer mPlayer;
    /**
     * Written by the buffering listener; stays 0 until the first update and always 0 without a
     * player.
     */
    private int mBufferPercentage = 0;

    public AudioGuideController(MediaPlayer mp) {
        mPlayer = mp;
        if (mPlayer != null) {
            // A MediaPlayer holds one buffering listener, so this replaces any set earlier on the
            // same player.
            mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    mBufferPercentage = percent;
                }
            });
        }
    }

    @Override
    public void start() {
        if (mPlayer != null) {
            // A start refused while preparing is dropped, not queued, so playback begins only on a
            // later press.
            try {
                mPlayer.start();
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public void pause() {
        if (mPlayer != null) {
            try {
                mPlayer.pause();
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public int getDuration() {
        try {
            // Duration is undefined before the player is prepared, so 0 is reported until then.
            return mPlayer != null ? mPlayer.getDuration() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public int getCurrentPosition() {
        try {
            return mPlayer != null ? mPlayer.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public void seekTo(int pos) {
        if (mPlayer != null) {
            try {
                mPlayer.seekTo(pos);
            } catch (IllegalStateException e) {
            }
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    @Override
    public boolean canPause() {
        // Offered whenever a player exists, even while preparing; the calls themselves then do
        // nothing.
        return mPlayer != null;
    }

    @Override
    public boolean canSeekBackward() {
        return mPlayer != null;
    }

    @Override
    public boolean canSeekForward() {
        return mPlayer != null;
    }

    @Override
    public int getAudioSessionId() {
        return mPlayer != null ? mPlayer.getAudioSessionId() : 0;
    }
}
