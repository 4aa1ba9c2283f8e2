package de.selnora.android.audio;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;

import de.selnora.android.AppConfig;
import de.selnora.android.R;
import de.selnora.android.activity.DetailsActivity;
import de.selnora.android.caching.CachingManager;
import de.selnora.android.caching.CachingTypes;
import de.selnora.android.caching.CachingUtils;
import de.selnora.android.map.PinData;

import java.io.File;
import java.io.FileInputStream;

/**
 * Service playing the audio guide, clients bind to it via the LocalBinder
 */
public class AudioGuideManager extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener, AudioGuideMediaPlayer.AudioMediaPlayerListener {

    /**
     * Notification id
     */
    public static final int NOTIFY_ID = 12;

    /**
     * Id for the audioguide url
     */
    public static final String AUDIOGUIDE_URL = "audioguide_url";

    /**
     * Id for playing the audio
     */
    public static final String ACTION_PLAY = "de.selnora.android.audio.AudioGuideManager.PLAY";

    /**
     * Listener to inform when audio is ready to start
     */
    private MediaPlayer.OnPreparedListener mPrepareListener;

    /**
     * AudioGuide PlayerClass
     */
    private AudioGuideMediaPlayer mPlayer;

    /**
     * PinData for which the audio is played
     */
    private PinData data;

    /**
     * To check wether audio should be played after loading is done
     */
    private boolean autoPlay;

    /**
     * Stream of the already loaded audio
     */
    private FileInputStream mStream;

    /**
     * Wifilock to set the wifi connection alive
     */
    private WifiManager.WifiLock mWifilock;

    /**
     * Binder to communicate with the service
     */
    private IBinder mBinder;

    @Override
    public void onCreate() {
        // create wifilock
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // This lock keeps Wi-Fi on while audio streams. preparePlaying acquires it, and
        // onCompletion or release let it go.
        mWifilock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL, "audioguide");

        // create binder
        mBinder = new LocalBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // If playback is not allowed, no player is created and the client gets no binder.
        if (AppConfig.getInstance(getApplicationContext()).isAudioPlaybackAllowed()) {
            mPlayer = new AudioGuideMediaPlayer(getApplicationContext(), this, this);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnPreparedListener(this);
            mPlayer.setOnCompletionListener(this);

            // set wakemode to keep the cpu alive
            mPlayer.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);

            return mBinder;
        } else {
            return null;
        }
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public boolean onUnbind(Intent intent) {

        // Clearing these prevents a later onPrepared from calling an unbound client or starting
        // playback on its own. Returning true makes the system call onRebind when clients bind
        // again.
        mPrepareListener = null;
        autoPlay = false;
        return true;
    }

    @Override
    public void onDestroy() {

        release();
    }

    /**
     * Binder class to communicate with the AudioGuideManager
     */
    public class LocalBinder extends Binder {
        public AudioGuideManager getService() {
            return AudioGuideManager.this;
        }
    }

    /**
     * Sets the listener to inform when audio is prepared
     *
     * @param listener object to call when audio is ready to be played
     */
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mPrepareListener = listener;
    }

    /**
     * Sets pin data for the audio player
     *
     * @param pinData data to set
     */
    public void setPinData(PinData pinData) {
        data = pinData;
    }

    /**
     * Returns the mediaplayer
     *
     * @return current media player
     */
    public MediaPlayer getMediaPlayer() {
        return mPlayer;
    }


    /**
     * Returns true when pin data is the same object
     *
     * @param pinData pin data to check
     * @return true when the pin data contains the same hash link
     */
    public boolean isSameData(PinData pinData) {
        // The pin data is matched by hash link, not by object identity. pinData must not be null.
        return (data != null && pinData.getHashLink().equals(data.getHashLink()));
    }

    /**
     * Sets media player to auto play when data is loaded
     *
     * @param play true to play when ready
     */
    public void setAutoPlay(boolean play) {
        autoPlay = play;
    }

    /**
     * Prepares playback from the cached file, or streams the url while downloading it into the cache
     *
     * @param url url for audio download
     */
    public void preparePlaying(String url) {
        // Nothing happens for an empty url, or when onBind returned null and created no player.
        if (!TextUtils.isEmpty(url) && mPlayer != null) {
            // The lock counts each acquire, and onCompletion releases it once, so it is only
            // acquired when not already held.
            if (mWifilock != null && !mWifilock.isHeld()) {
                mWifilock.acquire();
            }

            try {
                // check the cache first
                File temp = CachingManager.getInstance(getApplicationContext()).getFileFromCache(CachingUtils.generateHash(url), CachingTypes.Audio);
                if (temp != null && temp.exists()) {
                    mStream = new FileInputStream(temp);
                    // mStream must stay open while the player reads its descriptor. onPrepared
                    // closes it.
                    mPlayer.setDataSource(mStream.getFD());

                } else {
                    // execute download async
                    new AudioDownloader(getApplicationContext()).executeTask(url, CachingUtils.generateHash(url));
                    // The player streams the url while the downloader writes the same audio into
                    // the cache on its own.
                    mPlayer.setDataSource(url);
                }

                // This call returns at once. Playback continues in onPrepared.
                mPlayer.prepareAsync();

            } catch (Exception e) {
                // nothing plays on error, so Wi-Fi is let go
                if (mWifilock != null && mWifilock.isHeld()) {
                    mWifilock.release();
                }
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // When the url was streamed, mStream may be null or an earlier stream, and any
            // exception is ignored.
            mStream.close();
        } catch (Exception e) {
            // ignore
        }

        // notify if necessary
        if (mPrepareListener != null) {
            mPrepareListener.onPrepared(mp);
        }

        // always play with speakers
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // but if a preference activated the autoplay with headphones, check that before playing
        boolean playWithHeaddphones = (AppConfig.getInstance(getApplicationContext()).isAutoPlayWithHeadphones()) ? am.isWiredHeadsetOn() : true;

        // play if already selected
        if (autoPlay && playWithHeaddphones) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mWifilock != null && mWifilock.isHeld()) {
            mWifilock.release();
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

        if (mPlayer != null) {
            // A transient loss only pauses, so GAIN can resume. Any other change, including
            // permanent loss and ducking, stops the player and abandons focus.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (mPlayer.isPlaying()) {
                    mPlayer.pause();
                }

            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                // A stopped player prepares again here instead of playing. onPrepared then decides
                // whether to start.
                mPlayer.start();

            } else {
                mPlayer.stop();
            }
        }
    }

    /**
     * Creates the builder for pending notifications
     *
     * @param data data to set
     * @return new builder
     */
    public NotificationCompat.Builder createNotification(PinData data) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());

        // Creates an explicit intent for an Activity in your application
        Intent notifyIntent = new Intent(getApplicationContext(), DetailsActivity.class);

        // pass the pin data to the details activity
        notifyIntent.putExtra("result object", data);
        notifyIntent.putExtra("audioguideinfos", true);
        // SINGLE_TOP reuses a DetailsActivity already at the top instead of stacking another one.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Adds the back stack and the Intent that starts the Activity to the top of the stack
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());
        stackBuilder.addParentStack(DetailsActivity.class);
        stackBuilder.addNextIntent(notifyIntent);

        // pending intent
        PendingIntent pendIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        builder.setContentIntent(pendIntent);
        builder.setSmallIcon(R.drawable.audioguidenotif_small);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        builder.setContentTitle(getResources().getString(R.string.audio_guide_notification));
        builder.setContentText(data.getTitle());
        builder.setAutoCancel(true);
        builder.setTicker(getResources().getString(R.string.audio_guide_notification_ticker, data.getTitle()));

        return builder;
    }

    /**
     * Stops the current audio playback
     */
    public void cancelCurrentPlayback() {
        if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }

            // reset returns the player to idle, so preparePlaying can set a new data source.
            mPlayer.reset();
        }
    }

    /**
     * Releases the media player
     */
    public void release() {
        if (mWifilock != null && mWifilock.isHeld()) {
            mWifilock.release();
        }

        if (mPlayer != null) {
            mPlayer.release();
        }

        // After this, onBind must create a new player. preparePlaying skips the lock while it is
        // null.
        mWifilock = null;
        mPlayer = null;
    }


    @Override
    public void startMediaPlayer() {

        // This runs on every real start. data must already be set through setPinData, because the
        // notification reads its title. Foreground state keeps the service alive while it plays.
        startForeground(NOTIFY_ID, createNotification(data).build());
    }

    @Override
    public void pauseMediaPlayer() {

        // true also removes the notification.
        stopForeground(true);
    }

    @Override
    public void stopMediaPlayer() {

        stopForeground(true);
    }
}
