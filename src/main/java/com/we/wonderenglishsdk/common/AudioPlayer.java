/*
 * Plays media through two Android MediaPlayer objects: a main player, created in the constructor
 * and able to show video on a surface, and a sub player for a second track, created on first use.
 * Each play call stores a start and stop time. If the same file is already loaded it only seeks;
 * otherwise it resets the player, sets the new source and prepares it asynchronously.
 * PreparedListener then seeks to the start time, and the seek-complete listeners start playback.
 * Stop times are never acted on here, only handed to the PlayerCallback, which also hears about
 * preparation, seeks, completion and surface readiness. The seeking flag is shared with
 * SurfaceCallback and marks a main-player seek in progress.
 */
package com.we.wonderenglishsdk.common;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.we.wonderenglishsdk.common.util.Logger;

public class AudioPlayer {
    /**
     * Receives every player event. Stop times are only passed through these methods, so ending a
     * clip at its stop time is left to the callback's side.
     */
    public interface PlayerCallback {

        /**
         * Asked each time a main-player seek completes; returning true leaves the main player
         * paused at the start position instead of starting it.
         */
        boolean shouldSkipStart(int stopTime, int startTime);

        void onSurfaceReady();
        void onSubSeekComplete(int stopTime, int startTime);
        void onMainSeekStart();

        void onMainCompleted();
        void onSubCompleted();
        void onPrepared2(boolean isMainPlayer);
    }
    /**
     * Created once in the constructor, then reset and reused for every new main path.
     */
    public MediaPlayer mainPlayer;
    /**
     * Null until the first playSub; after that it is reused for every sub path.
     */
    public MediaPlayer subPlayer;

    /**
     * When false, a newly loaded main path has its display cleared, and a finished seek does not
     * send onMainSeekStart.
     */
    public boolean showVideo;

    public SurfaceHolder surfaceHolder;

    /**
     * For this class the tag is "AudioPlayerTAG".
     */
    protected final String logTag = this.getClass().getSimpleName() + "TAG";

    /**
     * Path currently loaded into mainPlayer. It is cleared to empty on completion, error or load
     * failure, so the next playMain with the same path reloads instead of only seeking.
     */
    private String mainPath = "";
    private String subPath = "";

    /**
     * True from a main seekTo until that seek completes or an info, completion or error event
     * arrives; while it is true, surfaceCreated ignores new surfaces.
     */
    private boolean seeking;

    /**
     * Positions in milliseconds, the unit MediaPlayer.seekTo takes. The start times are seek
     * targets; the stop times only reach the callback.
     */
    private int startTime, stopTime;
    private int subStartTime, subStopTime;

    private PlayerCallback callback;

    private SurfaceCallback surfaceCallback;

    public AudioPlayer(PlayerCallback callback) {
        this.callback = callback;
        initMainPlayer();
    }

    public void setPath(String path) {
        this.mainPath = path;
    }

    /**
     * Stops and releases each player that exists and nulls it, so a second call finds both fields
     * null and does nothing.
     */
    public void release() {
        if (mainPlayer != null) {
            mainPlayer.stop();
            mainPlayer.release();
            mainPlayer = null;
        }

        if (subPlayer != null) {
            subPlayer.stop();
            subPlayer.release();
            subPlayer = null;
        }
    }

    /**
     * Example: playMain("a.mp3", 5000, 9000, false) called twice. The first call loads a.mp3 and
     * prepares it. The second matches mainPath, ignoring case, and only seeks to 5000, after which
     * the seek-complete listener may start playback.
     */
    public void playMain(String path, int startTime, int stopTime, boolean showVideo) {

        this.startTime = startTime;
        this.stopTime = stopTime;
        this.showVideo = showVideo;

        if (mainPlayer!=null&&this.mainPath.equalsIgnoreCase(path)) {
            this.seeking = true;
            mainPlayer.seekTo(this.startTime);
            Logger.log(this.logTag, "seek current");
        } else {
            // mainPath is updated before loading, so the catch below can clear it again if
            // setDataSource fails.
            this.mainPath = path;

            try {
                Logger.log(this.logTag, "play:" + path);

                if (mainPlayer != null && mainPlayer.isPlaying()) {
                    mainPlayer.stop();
                }

                mainPlayer.reset();
                mainPlayer.setDataSource(path);

                // With video off the display is detached, so only sound plays. With video on, the
                // holder attached by surfaceCreated stays in place.
                if (!showVideo) {
                    mainPlayer.setDisplay(null);
                }

                mainPlayer.prepareAsync();

            } catch (Exception e) {
                // A load failure is reported as completion, so the callback is not left waiting
                // for a prepare that will never come.
                e.printStackTrace();
                mainPath = "";
                if(callback != null) {
                    callback.onMainCompleted();
                }
            }
        }
    }

    /**
     * Reuses the stored arguments. After completion mainPath is "", so this passes "", which
     * matches the empty mainPath and takes the seek-only branch.
     */
    public void replayMain() {
        playMain(mainPath, startTime, stopTime, showVideo);
    }

    public void replaySub() {
        playSub(subPath, subStartTime, subStopTime);
    }

    /**
     * Follows the same pattern as playMain for the sub player, but builds the player and its
     * listeners on first use and keeps no seeking flag.
     */
    public void playSub(final String path, int startTime, int stopTime) {
        this.subStartTime = startTime;
        this.subStopTime = stopTime;

        if (subPlayer != null && this.subPath.equalsIgnoreCase(path)) {
            subPlayer.seekTo(this.subStartTime);
        } else {
            this.subPath = path;
            try {
                Logger.log(this.logTag, "subPlay:" + path + ",time:" + startTime + ",stop:" + stopTime);

                if (subPlayer == null) {
                    subPlayer = new MediaPlayer();
                    // One PreparedListener class serves both players and tells them apart by
                    // identity.
                    subPlayer.setOnPreparedListener(new PreparedListener());
                    subPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Clearing subPath makes the next playSub reload the file, even when
                            // the path is the same.
                            subPath = "";
                            if(callback != null) {
                                callback.onSubCompleted();
                            }
                        }
                    });
                    subPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            if (mp == subPlayer) {
                                if(callback != null) {
                                    callback.onSubSeekComplete(subStopTime, subStartTime);
                                }
                                // The sub player starts after every finished seek; unlike the main
                                // player, no callback can stop it.
                                if (!subPlayer.isPlaying()) {
                                    subPlayer.start();
                                }
                            }
                        }
                    });
                    subPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Logger.log(logTag, "subMediaPlayer onError:" + what);
                            // The path is saved before it is cleared so that error code -38 can
                            // reload it; any other code leaves the sub player unloaded. Returning
                            // false makes MediaPlayer also call the completion listener.
                            String retryPath = subPath;
                            subPath = "";
                            if (what == -38 && retryPath != null && !retryPath.equalsIgnoreCase("")) {
                                playSub(retryPath, subStartTime, subStopTime);
                            }
                            return false;
                        }
                    });
                    subPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            Logger.log(logTag, "subMediaPlayer onInfo:" + what + ",extra:" + extra);
                            return false;
                        }
                    });
                }

                if (subPlayer != null && subPlayer.isPlaying()) {
                    subPlayer.stop();
                }

                subPlayer.reset();
                subPlayer.setDataSource(path);
                subPlayer.prepareAsync();

            } catch (Exception e) {
                e.printStackTrace();
                subPath = "";
                if(callback != null) {
                    callback.onSubCompleted();
                }
            }
        }
    }
    /**
     * Uses stop, not pause, so MediaPlayer needs to be prepared again before it can start.
     * mainPath and subPath keep their values.
     */
    public void pauseAll(){
        if(subPlayer!=null)
            subPlayer.stop();
        if(mainPlayer!=null)
            mainPlayer.stop();
    }

    /**
     * Creates the SurfaceCallback on the first call and returns the same instance on later calls.
     */
    public SurfaceCallback getSurfaceCallback() {
        if (surfaceCallback == null) {
            surfaceCallback = new SurfaceCallback();
        }
        return surfaceCallback;
    }

    private void initMainPlayer() {
        mainPlayer = new MediaPlayer();
        mainPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                // Cleared first, so surfaceCreated may attach a surface again.
                seeking = false;

                Logger.log(logTag, "onSeekComplete current_time:" + mp.getCurrentPosition() + ",start_time:" + startTime + ",stop_time:" + stopTime);

                if(callback != null) {
                    // Asked after every main seek, whether it came from playMain's seek branch or
                    // from PreparedListener after a fresh load. With no callback, playback never
                    // starts after a seek.
                    boolean skipStart = callback.shouldSkipStart(stopTime, startTime);
                    if (!mainPlayer.isPlaying() && !skipStart) {
                        Logger.log(logTag, "seekTo start_time:" + startTime);
                        if (showVideo) {
                            callback.onMainSeekStart();
                        }
                        mainPlayer.start();
                    }
                }
            }
        });
        mainPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.log(logTag, "mediaPlayer onCompletion");
                // Clearing mainPath means the next playMain reloads even the same path.
                mainPath = "";
                seeking = false;

                callback.onMainCompleted();
            }
        });

        mainPlayer.setOnPreparedListener(new PreparedListener());

        mainPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.log(logTag, "mediaPlayer onError:" + what + "," + extra);

                String path = mainPath;
                mainPath = "";
                seeking = false;
                // Only code -38 retries. It reloads the saved path with the stored times; an empty
                // saved path is skipped.
                if (what == -38) {
                    //继续播放
                    if (path != null && !path.equalsIgnoreCase("")) {
                        playMain(path, startTime, stopTime, showVideo);
                    }
                }
                return false;
            }
        });
        mainPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                Logger.log(logTag, "mediaPlayer OnInfoListener:" + what + "," + extra);
                // Any info event also ends the seeking state.
                seeking = false;
                return false;
            }
        });
    }

    // surface init
    public class SurfaceCallback implements SurfaceHolder.Callback {
        private SurfaceCallback() {
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger.log(logTag, "surfaceCreated");
            if (seeking) return;
                surfaceHolder = holder;
                mainPlayer.setDisplay(surfaceHolder);
            if(callback != null) {
                callback.onSurfaceReady();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger.log(logTag, "surfaceDestroyed");
            // Only the stored reference is dropped; mainPlayer keeps the display it was last
            // given.
            surfaceHolder = null;
        }
    }

    /**
     * Every preparation is followed by a seek to the stored start time, so playback begins in the
     * seek-complete listeners, not here. For the main player, seeking is set before the seek so
     * that surfaceCreated waits.
     */
    private final class PreparedListener implements MediaPlayer.OnPreparedListener {

        public PreparedListener() {

        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mp == mainPlayer) {
                if(callback != null) {
                    callback.onPrepared2(true);
                }
                Logger.log(logTag, "onPrepared main");
                seeking = true;
                mainPlayer.seekTo(startTime);
            } else if (mp == subPlayer) {
                if(callback != null) {
                    callback.onPrepared2(false);
                }
                subPlayer.seekTo(subStartTime);
            }

        }

    }
}
