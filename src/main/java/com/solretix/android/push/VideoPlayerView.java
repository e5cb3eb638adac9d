/*
 * A SurfaceView that plays a video from a URI with MediaPlayer and passes prepare, completion,
 * error and click events to a VideoPlayerListener. Two integer fields hold the state: currentState
 * is where the player is, and targetState is what callers asked for. The codes are 0 idle, 1
 * preparing, 2 prepared, 3 playing, 4 paused, 5 completed and -1 error. setVideoUri stores the URI
 * and calls openVideo, which rebuilds the player and prepares it asynchronously. onPrepared then
 * applies any saved seek and starts playback if start() was called earlier. Surface events go to a
 * SurfaceCallback, and video size changes go to a VideoSizeListener, both built with this view.
 */
package com.solretix.android.push;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.solretix.android.banner.ads.ProxyResolver;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

class VideoPlayerView extends SurfaceView implements MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
		View.OnClickListener {
	/**
	 * onClick, onComplete and onError are called without a null check, so a listener must be
	 * supplied before clicks or playback events arrive.
	 */
	public interface VideoPlayerListener {

		public abstract void onSurfaceReady();

		public abstract void onPrepared();

		public abstract void onError();

		public abstract void onComplete();

		public abstract void onClick();

	}

	// settable by the client
	private Uri dataUri;
	/**
	 * Position in ms to seek to once the player reaches a playback state; 0 means none.
	 */
	int seekPosition;
	// currentState is the player's current state.
	// targetState is the state that a method caller intends to reach.
	// For instance, whatever the current state is, calling start() sets
	// targetState to playing (3).
	int currentState = 0;
	int targetState = 0;

	private Context context;

	public VideoPlayerView(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public VideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public VideoPlayerView(Context context, VideoPlayerListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		initView();
	}

	// All the stuff we need for playing and showing a video
	SurfaceHolder surfaceHolder = null;
	MediaPlayer mediaPlayer = null;
	int videoWidth;
	int videoHeight;
	int surfaceWidth;
	int surfaceHeight;
	private int bufferPercent;
	private int duration;
	VideoPlayerListener listener;

	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener(this);
	SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);

	/**
	 * The URI must have a scheme, because getScheme() is lowercased directly. Proxy system
	 * properties are turned on only for http URIs that ProxyResolver finds a proxy for.
	 */
	private void setVideoUriAndProxy(Uri uri, Map<String, String> headers) {
		dataUri = uri;
		seekPosition = 0;
		if ("http".equals(dataUri.getScheme().toLowerCase())
				&& ProxyResolver.resolveProxy(getContext(), uri.toString()) != null) {
			Logger.logVerbose("solreTix", "add proxy");
			enableProxy();
		}
		openVideo();
		requestLayout();
		invalidate();
	}

	// release the media player in any state
	@SuppressWarnings("ucd")
	void releaseMediaPlayer(boolean cleartargetstate) {
		// Passing false keeps targetState, so a start() requested before reopening still takes
		// effect in onPrepared.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = 0;
			if (cleartargetstate) {
				targetState = 0;
			}
		}
	}

	private void initView() {
		videoWidth = 0;
		videoHeight = 0;
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnClickListener(this);
		requestFocus();
		currentState = 0;
		targetState = 0;
	}

	// the method where we prepare the media player
	// 初始化播放器
	final void openVideo() {
		if (dataUri == null) {
			return;
		}
		// Broadcasts a pause command to the music service so its audio does not play over the
		// video.
		Intent i = new Intent("com.android.music.musicservicecommand");
		i.putExtra("command", "pause");
		context.sendBroadcast(i);

		// we shouldn't clear the target state, because somebody might have
		// called start() previously
		releaseMediaPlayer(false);
		try {
			mediaPlayer = new MediaPlayer();
			// the callback methods
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			// -1 marks the length as unknown until getDuration reads it.
			duration = -1;
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setOnBufferingUpdateListener(this);
			bufferPercent = 0;
			// DataSource
			mediaPlayer.setDataSource(context, dataUri);
			mediaPlayer.setDisplay(surfaceHolder);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setScreenOnWhilePlaying(true);
			// prepare for playback (async)
			mediaPlayer.prepareAsync();
			// Preparing; onPrepared moves this to 2 when MediaPlayer is ready.
			currentState = 1;
		} catch (IOException e) {
			currentState = -1;
			targetState = -1;
			// onError also reports completion, stops playback and notifies the listener.
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalArgumentException e) {
			currentState = -1;
			targetState = -1;
			onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	// Fit the view to the video's aspect ratio within its current size
	final void adjustSurfaceSize() {
		int defwidth = getWidth();
		int defheight = getHeight();
		ViewGroup.LayoutParams lp = getLayoutParams();

		// A taller-than-wide view keeps its width: a 480x800 view with a 640x360 video gets height
		// 480*360/640 = 270. Otherwise height is kept: an 800x480 view gives width 640/360*480 =
		// 853. Both video dimensions must be nonzero.
		if (defwidth < defheight) {
			lp.width = defwidth;
			lp.height = (int) (defwidth * ((float) videoHeight / videoWidth));
		} else {
			lp.height = defheight;
			lp.width = (int) (((float) videoWidth / videoHeight) * defheight);
		}

		setLayoutParams(lp);
		getHolder().setFixedSize(lp.width, lp.height);
	}

	private boolean isInPlaybackState() {
		// A player must exist, and any state other than error, idle or preparing counts.
		return (mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1);
	}

	// Stop the media player
	@SuppressWarnings("ucd")
	public void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = 0;
			targetState = 0;
			// The proxy properties are process-wide, so stopping any player removes them.
			disableProxy();
		}
	}

	public void seekTo(int msec) {
		// Before preparation the position is saved for onPrepared to apply.
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(msec);
			seekPosition = 0;
		} else {
			seekPosition = msec;
		}
	}

	@SuppressWarnings("ucd")
	public void setVideoUri(Uri uri) {
		setVideoUriAndProxy(uri, null);
	}

	// 设置代理
	@SuppressWarnings("ucd")
	public void enableProxy() {
		Properties props = System.getProperties();
		// If proxySet already exists, all three values are left unchanged.
		if (!props.containsKey("proxySet")) {
			props.put("proxySet", "true");
			props.put("proxyHost", "10.0.0.172");
			props.put("proxyPort", "80");
		}
	}

	@SuppressWarnings("ucd")
	public void disableProxy() {
		Properties props = System.getProperties();
		props.remove("proxySet");
		props.remove("proxyHost");
		props.remove("proxyPort");
	}

	@SuppressWarnings("ucd")
	public void start() {
		if (isInPlaybackState()) {
			mediaPlayer.start();
			currentState = 3;
		}
		// Set even when the player is not yet prepared, so onPrepared can start playback later.
		targetState = 3;
	}

	@SuppressWarnings("ucd")
	public void pause() {
		// Only a playing player is paused, but targetState becomes 4 regardless.
		if (isInPlaybackState() && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			currentState = 4;
		}
		targetState = 4;
	}

	@SuppressWarnings("ucd")
	public void resume() {
		// With no surface and state 6, only the target is set to 7. Otherwise an existing player
		// is stopped and reopened from dataUri. stopPlayback clears targetState, so playback waits
		// for another start().
		if (surfaceHolder == null && currentState == 6) {
			targetState = 7;
		} else {
			if (mediaPlayer != null) {
				stopPlayback();
				openVideo();
			}
		}
	}

	@SuppressWarnings("ucd")
	public int getDuration() {
		if (isInPlaybackState()) {
			// The first positive length is cached; outside a playback state the result is -1.
			if (duration > 0) {
				return duration;
			}
			duration = mediaPlayer.getDuration();
			return duration;
		}
		duration = -1;
		return duration;
	}

	// Callback implementations
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Logger.logInfo("ViedoPlayerView", "percent = " + percent + "%");
		bufferPercent = percent;
	}

	@Override
	public void onClick(View v) {
		listener.onClick();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Logger.logInfo("ViedoPlayerView", "*********************************");
		currentState = 5;
		targetState = 5;
		listener.onComplete();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.logVerbose("ViedoPlayerView", "Error: " + what + "," + extra);
		// Both states end at 5 via onCompletion, then at 0 if a player existed for stopPlayback to
		// release. The listener gets onComplete before onError, and returning true tells
		// MediaPlayer the error was handled.
		currentState = -1;
		targetState = -1;
		/* Inform the listener */
		onCompletion(mediaPlayer);
		stopPlayback();
		listener.onError();
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Logger.logInfo("ViedoPlayerView", "onPrepared()");
		currentState = 2;
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();

		// A seek saved before preparation is applied now that the state is 2.
		if (seekPosition != 0) {
			seekTo(seekPosition);
		}
		// Sizing needs both dimensions because adjustSurfaceSize divides by them. A known video
		// size waits for a measured surface before starting; an unknown size starts at once.
		if (videoWidth != 0 && videoHeight != 0) {
			if (getWidth() > 0) {
				adjustSurfaceSize();
			}
			if (surfaceWidth > 0 && surfaceHeight > 0) {
				// The surface already has a size, so start the video here
				// if playback was requested.
				if (targetState == 3) {
					start();
				}
			}
		} else {
			// We don't know the video size yet, but should start anyway.
			// The video size might be reported to us later.
			if (targetState == 3) {
				start();
			}
		}
		listener.onPrepared();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		Logger.logInfo("ViedoPlayerView",
				"onWindowFocusChanged() = " + hasWindowFocus);
		// Losing focus while playing pauses playback; any other focus change while the state is 4
		// calls start().
		if (mediaPlayer != null && mediaPlayer.isPlaying() && !hasWindowFocus) {
			pause();
		} else if (currentState == 4) {
			start();
		}

	}
}
