/*
 * Plays an ad video on a SurfaceView using MediaPlayer. playState tracks where the player is and
 * targetState tracks the outcome that was asked for: openVideo sets 1 and starts asynchronous
 * preparation, onPrepared sets 2, start sets 3, pause 4, completion 5, errors -1 and release 0.
 * setVideoUri resets the seek position, may set proxy system properties for http sources, and
 * opens the player. start, pause and seekTo calls made before preparation are remembered and
 * applied in onPrepared. Surface and video-size changes arrive through VideoSurfaceCallback and
 * VideoSizeListener, which are given this view.
 */
package com.solretix.android.alert.ads;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

class VideoPlayerView extends SurfaceView implements
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {

    /**
     * The view calls the prepared, completed, error and clicked methods on the host's
     * implementation.
     */
    public interface VideoPlayerListener {
        void onVideoPrepared();
        void onVideoError();
        void onVideoCompleted();
        void onVideoClicked();
        void onVideoPaused();
    }

    private Uri videoUri;

    private Context context;

    // all possible internal states
    int playState = 0;

    /**
     * The state the caller asked for; onPrepared uses it to decide whether to start, and
     * releasePlayer(false) keeps it across a reopen.
     */
    int targetState = 0;

    /**
     * Set from the player in onPrepared; both must be non-zero before adjustSurfaceSize divides by
     * them.
     */
    int videoWidth;

    int videoHeight;

    /**
     * Both must be positive for onPrepared to start a video that has a picture; no method of this
     * class assigns them.
     */
    int layoutWidth;

    int layoutHeight;

    private int bufferPercent;

    /**
     * Cached duration in milliseconds, -1 while unknown; openVideo clears it.
     */
    private int videoDuration;

    // 播放器就绪前请求的跳转位置
    int seekPosition;

    /**
     * Null until the surface exists; openVideo passes it to the player as it is.
     */
    SurfaceHolder surfaceHolder = null;

    MediaPlayer mediaPlayer = null;

    VideoPlayerListener playerListener;

    // 监听视频大小发现变化的时候，要重新设置播放器的画布
    MediaPlayer.OnVideoSizeChangedListener sizeChangedListener = new VideoSizeListener(
            this);

    SurfaceHolder.Callback surfaceCallback = new VideoSurfaceCallback(this);

    public VideoPlayerView(android.content.Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public VideoPlayerView(android.content.Context context,
            AttributeSet attributeset) {
        super(context, attributeset);
        this.context = context;
        initView();
    }

    public VideoPlayerView(android.content.Context context,
            VideoPlayerListener listener) {
        super(context);
        this.context = context;
        playerListener = listener;
        initView();
    }

    public void setVideoUri(Uri uri) {
        setVideoUri(uri, null);
    }

    /**
     * Resets the pending seek, then turns the proxy on only for http URIs that ProxyHelper reports
     * a proxy for, before opening the player. The URI must have a scheme, since the scheme is
     * lowercased directly.
     */
    private void setVideoUri(Uri uri, Map map) {
        videoUri = uri;
        seekPosition = 0;

        if ("http".equals(videoUri.getScheme().toLowerCase())){
            if(ProxyHelper.getProxyInfo(getContext(), uri.toString())!=null) {
            	AdLog.logInfo("solreTix", "add proxy");
                enableProxy();
            } 
        }

        openVideo();
        requestLayout();
        invalidate();
    }

    /**
     * Unlike releasePlayer, this also clears targetState and removes the proxy properties. With no
     * player it does nothing, and the proxy properties stay set.
     */
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = 0;
            targetState = 0;
            disableProxy();
        }
    }

    // 设置快进、或者转跳到播放位置
    public void seekTo(int pos) {
        // Before preparation the position is kept and onPrepared seeks to it; a pending value of 0
        // counts as none.
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(pos);
            seekPosition = 0;
        } else {
            seekPosition = pos;
        }
    }

    public void enableProxy() {
        Properties systemProperties = System.getProperties();
        // Only the first call sets the three process-wide properties; later calls keep whatever
        // values already exist.
        if (!systemProperties.containsKey("proxySet")) {
            systemProperties.put("proxySet", "true");
            systemProperties.put("proxyHost", "10.0.0.172");
            systemProperties.put("proxyPort", "80");
        }
    }

    public void disableProxy() {
        Properties systemProperties = System.getProperties();
        systemProperties.remove("proxySet");
        systemProperties.remove("proxyHost");
        systemProperties.remove("proxyPort");
    }

    /**
     * targetState is set even when the player is not ready, so onPrepared can start playback
     * later.
     */
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            playState = 3;
        }
        targetState = 3;
    }

    public void pause() {
        if (isInPlaybackState()) {
            // playState moves to 4 only if the player was actually playing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                playState = 4;
            }
        }
        targetState = 4;
    }

    public void reopen() {
        // With no surface and state 6, only targetState changes, to 7. Otherwise an existing
        // player is stopped and rebuilt from the same URI, and with no player nothing happens.
        if (surfaceHolder == null && playState == 6) {
            targetState = 7;
        } else {
            if (mediaPlayer != null) {
                stopPlayback();
                openVideo();
            }
        }
    }

    private boolean isInPlaybackState() {
        // True for a live player in any state other than idle, preparing or error, so 2 to 5
        // qualify.
        return (mediaPlayer != null) && (playState != -1)
                && (playState != 0) && (playState != 1);
    }

    public int getDuration() {
        // The player is asked only once: a result of 30 000 ms, for example, is cached and
        // returned afterwards until openVideo resets it. Outside playback the method returns -1.
        if (isInPlaybackState()) {
            if (videoDuration > 0) {
                return videoDuration;
            }
            videoDuration = mediaPlayer.getDuration();
            return videoDuration;
        }
        videoDuration = -1;
        return videoDuration;
    }

    final void openVideo() {
        if ((videoUri == null)) {
            return;
        }
        // Tell the music playback service to pause
        Intent statusChangeIntent = new Intent(
                "com.android.music.musicservicecommand");
        statusChangeIntent.putExtra("command", "pause");
        // Sent before any old player is released; receivers of that action get command pause.
        context.sendBroadcast(statusChangeIntent);
        // Passing false keeps targetState, so a start() requested before the reopen still applies
        // once the new player is prepared.
        releasePlayer(false);
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(sizeChangedListener);
            videoDuration = -1;
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            bufferPercent = 0;
            mediaPlayer.setDataSource(context, videoUri);
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setAudioStreamType(3);
            mediaPlayer.setScreenOnWhilePlaying(true);
            // prepareAsync()准备好了之后会调用onPrepared()，再开始播放视频
            mediaPlayer.prepareAsync();
            // 设置当前状态为StateLoading
            playState = 1;
        } catch (IOException ex) {
            // Failure to set the data source goes straight to onError. That call ends with the
            // player stopped, the state at 0, and the listener told of completion and then of the
            // error.
            playState = -1;
            targetState = -1;
            onError(mediaPlayer, 1, 0);
        } catch (IllegalArgumentException ex) {
            playState = -1;
            targetState = -1;
            onError(mediaPlayer, 1, 0);
        }
    }

    /**
     * Unlike stopPlayback, this resets the player before releasing it and leaves the proxy
     * properties alone.
     */
    void releasePlayer(boolean clearTargetState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playState = 0;
            if (clearTargetState) {
                targetState = 0;
            }
        }
    }

    /**
     * Registers surfaceCallback, so the holder arrives through VideoSurfaceCallback; clicks are
     * handled by this view itself.
     */
    private void initView() {
        videoWidth = 0;
        videoHeight = 0;
        getHolder().addCallback(surfaceCallback);
        getHolder().setType(3);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnClickListener(this);
        requestFocus();
        playState = 0;
        targetState = 0;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaplayer, int percent) {
        AdLog.logError("ViedoPlayerView", "percent = " + percent + "%");
        bufferPercent = percent;
    }

    // 播放完成
    @Override
    public void onCompletion(MediaPlayer mediaplayer) {
        AdLog.logError("ViedoPlayerView", "*********************************");
        // Sets both states to 5; this is also reached from onError, whose stopPlayback then sets
        // them to 0.
        playState = 5;
        targetState = 5;

        playerListener.onVideoCompleted();

    }

    @Override
    public boolean onError(MediaPlayer mediaplayer, int i, int j) {
        AdLog.logInfo("ViedoPlayerView", (new StringBuilder()).append("Error: ")
                .append(i).append(",").append(j).toString());
        // Always returns true, telling MediaPlayer the error was handled so it does not call
        // onCompletion itself; onCompletion is called directly here instead.
        playState = -1;
        targetState = -1;
        onCompletion(mediaPlayer);
        stopPlayback();
        playerListener.onVideoError();
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        AdLog.logError("ViedoPlayerView", "onPrepared()");
        // Must be 2 before the seekTo below, so the pending seek is applied to the player and
        // cleared instead of being stored again.
        playState = 2;
        videoWidth = mediaplayer.getVideoWidth();
        videoHeight = mediaplayer.getVideoHeight();
        // 修正视频快播的快进位置到指定的位置
        if (seekPosition != 0) {
            seekTo(seekPosition);
        }
        // A zero dimension skips resizing, and playback starts at once if start was requested.
        if (videoWidth == 0 || videoHeight == 0) {
            if (targetState == 3) {
                start();
            }
        } else {
            // Resizing needs a laid-out view, since adjustSurfaceSize scales from the view's
            // current width and height.
            if (getWidth() > 0) {
                adjustSurfaceSize();
            }
            if (layoutWidth > 0 && layoutHeight > 0) {
                if (targetState == 3) {
                    start();
                }
            }
        }

        playerListener.onVideoPrepared();

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        AdLog.logError("ViedoPlayerView","onWindowFocusChanged() = " + hasWindowFocus);
        // Losing focus while playing pauses the video. Any other focus change while in state 4
        // resumes playback, including losing focus when already paused.
        if (mediaPlayer != null && mediaPlayer.isPlaying() && !hasWindowFocus) {
            pause();
            // 正在播放时，失去焦点要处理下
        } else if (playState == 4) {
            start();
            // 当暂停的时候得到焦点的处理
        }
    }

    final void adjustSurfaceSize() {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        ViewGroup.LayoutParams layoutparams = getLayoutParams();

        // A portrait view keeps its width and scales the height: a 720x1280 view with a 640x360
        // video gives 720x405. Otherwise the height is kept: a 1280x720 view with the same video
        // gives 1280x720.
        if (viewWidth < viewHeight) {
            layoutparams.width = viewWidth;
            float wi = viewWidth;
            float hi = videoHeight;
            float vwi = videoWidth;
            float scaledHeight = hi / vwi * wi;
            layoutparams.height = (int) scaledHeight;
        } else {
            layoutparams.height = viewHeight;
            float wi = videoWidth;
            float hi = videoHeight;
            float vhi = viewHeight;
            float scaledWidth = wi / hi * vhi;
            layoutparams.width = (int) scaledWidth;
        }

        setLayoutParams(layoutparams);
        // The surface buffer is fixed to the same size as the new layout.
        getHolder().setFixedSize(layoutparams.width, layoutparams.height);
    }

    @Override
    public void onClick(View v) {
        // Every tap goes straight to the listener; playback is not changed here.
        playerListener.onVideoClicked();
    }
}
