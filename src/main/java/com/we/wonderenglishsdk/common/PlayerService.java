/*
 * Started service that plays one audio URL through a single MediaPlayer, driven by intents
 * carrying "musicUrl" and an int "MSG" command. It reports back by broadcast: duration once
 * prepared, position in seconds every 500 ms, and completion. Playback is asynchronous: playMusic
 * resets the player and calls prepareAsync, then PreparedListener starts the polling Timer, starts
 * playback, applies the start offset and broadcasts the duration. onDestroy cancels the timer
 * before releasing the player.
 */
package com.we.wonderenglishsdk.common;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.we.wonderenglishsdk.common.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerService extends Service {
    private MediaPlayer mediaPlayer;
    private int currentPosition;
    private int duration;
    private int command;
    private boolean paused;
    private String musicUrl;
    private Timer timer;
    private TimerTask timerTask;

    /**
     * Dispatches what == 1 to updateCurrentPosition on the thread whose looper the handler was
     * created with.
     */
    private PlayerHandler handler = new PlayerHandler(this);

    /**
     * Converts milliseconds to rounded seconds, so 1499 gives 1 and 1500 gives 2, and broadcasts
     * the value as "currentTime". When the TimerTask calls it, it runs on the Timer thread.
     */
    private void updateCurrentPosition() {
        if (mediaPlayer != null) {
            Logger.log("PlayerService", "updateCurrentPosition");
            currentPosition = Math.round(mediaPlayer.getCurrentPosition() / (float) 1000);
            Intent i = new Intent();
            i.setAction("com.we.player.action.MUSIC_CURRENT");
            i.putExtra("currentTime", currentPosition);
            sendBroadcast(i);
        }
    }

    /**
     * A static class holding only a WeakReference, so queued messages do not keep the service
     * reachable.
     */
    static class PlayerHandler extends Handler {

        WeakReference<PlayerService> serviceRef;

        PlayerHandler(PlayerService ref) {
            serviceRef = new WeakReference<>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerService service = serviceRef.get();

            switch (msg.what) {
                case 1: // 更新进度
                    service.updateCurrentPosition();
                    break;
            }
        }
    }

    /**
     * The single player is created here, so commands rely on onCreate having run first.
     */
    @Override public void onCreate() {
        super.onCreate();
        Logger.log("PlayerService", "onCreate");

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Intent i = new Intent();
                i.setAction("com.we.player.action.MUSIC_COMPELETION");
                sendBroadcast(i);
            }
        });
    }

    /**
     * Carries the requested start offset into the asynchronous prepare callback.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {
        private int startPosition;

        public PreparedListener(int position) {
            startPosition = position;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            Logger.log("PlayerService", "onPrepared");
            // Cancels any earlier timer so repeated play commands do not stack polling tasks.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    updateCurrentPosition();
                }
            };
            timer.schedule(timerTask,0,500);
            mediaPlayer.start();
            // A position of 0 plays from the start with no seek.
            if (startPosition > 0) {
                mediaPlayer.seekTo(startPosition);
            }
            Intent i = new Intent();
            i.setAction("com.we.player.action.MUSIC_DURATION");
            // Duration is sent in milliseconds, while "currentTime" broadcasts are in seconds.
            duration = mediaPlayer.getDuration();
            i.putExtra("duration", duration);
            sendBroadcast(i);
        }
    }

    /**
     * reset() lets the same player be reused for a new URL. A failure here, such as a bad URL, is
     * only printed and nothing is broadcast.
     */
    private void playMusic(int position) {
        try {
            Logger.log("PlayerService", "play:" + musicUrl);

            getAssets();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(musicUrl);
            mediaPlayer.setOnPreparedListener(new PreparedListener(position));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * paused is set only when the player was actually playing, which is what lets resumePlayback
     * restart it.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
        }
    }

    private void resumePlayback() {
        if (paused) {
            mediaPlayer.start();
            paused = false;
        }
    }

    /**
     * After stop() the player needs preparing again, and paused is cleared, so only a new play
     * command restarts audio.
     */
    private void stopPlayback() {
        Logger.log("PlayerService", "stop");
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            paused = false;
        }
    }

    /**
     * msec and getDuration() are both milliseconds. After a valid seek, playback starts if it was
     * not running.
     */
    private void seekTo(int msec) {
        if (mediaPlayer != null) {
            if (msec > mediaPlayer.getDuration()) {
                return;
            }
            mediaPlayer.seekTo(msec);
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }
    }

    /**
     * The timer is cancelled first so no tick runs against the released player; nulling the field
     * makes updateCurrentPosition skip its work.
     */
    @Override public void onDestroy() {
        Logger.log("PlayerService", "onDestroy");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * A null intent goes straight to super. Otherwise musicUrl is overwritten on every intent,
     * with null when the extra is absent.
     */
    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        musicUrl = intent.getStringExtra("musicUrl");

        Logger.log("PlayerService", "onStartCommand");
        // 0: 播放, 1: 暂停, 2: 停止, 3: 继续, 4: 调整进度
        if (intent.hasExtra("MSG")) {
            command = intent.getIntExtra("MSG", 0);
            if (command == 0) {
                playMusic(0);
            } else if (command == 1) {
                pausePlayback();
            } else if (command == 2) {
                stopPlayback();
            } else if (command == 3) {
                resumePlayback();
            } else if (command == 4) {
                currentPosition = intent.getIntExtra("progress", -1);
                seekTo(currentPosition);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Binding is not supported; clients control the service only through start intents.
     */
    @Override public IBinder onBind(Intent intent) {
        return null;
    }

}
