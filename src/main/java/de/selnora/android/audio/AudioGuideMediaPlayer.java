package de.selnora.android.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;

/**
 * Media Player Wrapper for the audio guide.
 */
public class AudioGuideMediaPlayer extends MediaPlayer {
    /**
     * Private context
     */
    private Context mContext;

    /**
     * Audio manager reference to request audiofocus
     */
    private AudioManager mAudioManager;

    /**
     * AudioFocusListener
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener;

    /**
     * Receiver when the audiostream becomes noisy
     */
    private NoisyAudioStreamReceiver mAudioStreamReceiver;

    /**
     * Interface listener to notify audio player on state change
     */
    private AudioMediaPlayerListener mMediaListener;

    /**
     * Private flag if playback has been stopped
     */
    private boolean stopped;


    /**
     * Default constructor
     *
     * @param context      context to use for audiomanager
     * @param l            audiofocus listener
     * @param player       listener to notify caller
     */
    public AudioGuideMediaPlayer(Context context, AudioManager.OnAudioFocusChangeListener l, AudioMediaPlayerListener player) {
        mContext = context;

        mAudioFocusListener = l;
        mMediaListener = player;

        mAudioStreamReceiver = new NoisyAudioStreamReceiver();
    }

    /**
     * Starts playback when audio focus is granted, prepares again if playback has been stopped
     */
    @Override
    public void start() {

        // register noisy stream receiver
        mContext.registerReceiver(mAudioStreamReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        // gain audio focus
        boolean started = gainAudioFocus();

        // A stopped MediaPlayer cannot start without preparing again. In that case it prepares
        // instead, and the owner's onPrepared starts it.
        if (started && !stopped) {
            mMediaListener.startMediaPlayer();
            super.start();

        } else if (started) {
            prepareAsync();
            stopped = false;
        }
    }

    /**
     * Pauses media playback
     */
    @Override
    public void pause() {
        super.pause();

        mMediaListener.pauseMediaPlayer();
    }

    /**
     * Stops playback and abandons audio focus
     */
    @Override
    public void stop() {
        super.stop();

        stopped = true;
        // mAudioManager is only set in gainAudioFocus, right after start registered the receiver,
        // and is cleared here, so focus and receiver are let go once and only after a start.
        if (mAudioManager != null) {
            mAudioManager.abandonAudioFocus(mAudioFocusListener);
            mContext.unregisterReceiver(mAudioStreamReceiver);
            mAudioManager = null;
        }

        mMediaListener.stopMediaPlayer();
    }

    @Override
    public void prepareAsync() {
        // Clearing the flag here means the next start after preparing plays directly.
        stopped = false;
        super.prepareAsync();
    }

    /**
     * Returns true if media player has been stopped
     *
     * @return true if stopped
     */
    public boolean isStopped() {
        return stopped;
    }


    /**
     * Gains audiofocus first before starting playback
     *
     * @return true when focus is granted
     */
    public boolean gainAudioFocus() {
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // This requests lasting focus on the music stream. Later changes go to
        // mAudioFocusListener.
        int result = mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
    }

    /**
     * Iterface listener for audio states
     */
    public interface AudioMediaPlayerListener {

        /**
         * Will be called if a valid player should be running
         */
        void startMediaPlayer();

        /**
         * Will be called when the player should be paused
         */
        void pauseMediaPlayer();

        /**
         * Will be called when the player should be stopped
         */
        void stopMediaPlayer();
    }

    /**
     * Receiver when the audio becomes noisy. Is activated when headphones are disconnected (e.g.
     * by unplugging them)
     */
    private class NoisyAudioStreamReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Pausing rather than stopping lets playback resume without preparing again.
                pause();
            }
        }
    }
}
