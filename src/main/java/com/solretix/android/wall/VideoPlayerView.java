/*
 * Plays a video from a URI on a SurfaceView through a MediaPlayer that it creates, replaces and
 * releases itself, and reports preparation, completion, errors and clicks to a
 * VideoPlayerListener. currentState records what the player is doing and targetState what the
 * caller asked for. Because of that split, a start or seek requested before preparation is held
 * and applied in onPrepared. openVideo hands the current surfaceHolder to each new player as its
 * display. For http addresses with proxy info, process-wide proxy system properties are set before
 * opening and removed by stopPlayback.
 */
package com.solretix.android.wall;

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

import com.solretix.android.adwall.util.ProxyHelper;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

class VideoPlayerView extends SurfaceView implements MediaPlayer.OnBufferingUpdateListener,
	MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener,
	View.OnClickListener
{
	private Context context;
	private Uri videoUri;
	
	/**
	 * Player length in ms; -1 means unknown until getDuration reads it in a playback state.
	 */
	private int duration;
	/**
	 * Frame size reported by the player in onPrepared; zero before that.
	 */
	int videoWidth;
	int videoHeight;
	/**
	 * onPrepared starts a video of known size on its own only when both of these are positive.
	 */
	int layoutWidth;
	int layoutHeight;
	/**
	 * Last buffering percentage from the player, reset to 0 for each new player.
	 */
	private int bufferPercent;
	/**
	 * Seek position in ms held until the player is prepared; 0 means none.
	 */
	int seekPosition;

	// -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed
	int currentState = 0;
	/**
	 * Wanted state, on the same scale; start sets 3 even before preparation so onPrepared can
	 * begin playback.
	 */
	int targetState = 0;
	
	SurfaceHolder surfaceHolder = null;
	MediaPlayer mediaPlayer = null;

	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeChangeListener(this);

	SurfaceHolder.Callback surfaceCallback = new VideoSurfaceCallback(this);
	VideoPlayerListener listener;
	
	public VideoPlayerView(Context context) {
		super(context);
		this.context = context;
		initVideoView();
	}

	public VideoPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initVideoView();
	}

	public VideoPlayerView(Context context, VideoPlayerListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
		initVideoView();
	}

	/**
	 * Clears any held seek, sets proxy properties for an http address when ProxyHelper reports
	 * proxy info, then opens a new player and asks for a fresh layout.
	 */
	private void setVideoUri(Uri uri, Map headers) {
		videoUri = uri;
		this.seekPosition = 0;
		if ("http".equals(videoUri.getScheme().toLowerCase()) &&
				ProxyHelper.getProxyInfo(getContext(), uri.toString()) != null) {
			setProxy();
		}
		openVideo();
		requestLayout();
		invalidate();
	}

	/**
	 * Does nothing without a player. Passing false keeps targetState, so a player rebuilt by
	 * openVideo still honours an earlier start.
	 */
	void releasePlayer(boolean clearTargetState) {
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = 0;
			if (clearTargetState)
				targetState = 0;
		}
	}

	private void initVideoView() {
		videoWidth = 0;
		videoHeight = 0;
		// Surface creation and loss reach this view through the registered callback; the
		// push-buffer type is the one older platform versions need for MediaPlayer output on a
		// SurfaceView.
		getHolder().addCallback(surfaceCallback);
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnClickListener(this);
		requestFocus();
		currentState = 0;
		targetState = 0;
	}
	
	final void openVideo()
	{
		if (videoUri != null) {
			// Ask the music service to pause before the video starts
			Intent intent = new Intent("com.android.music.musicservicecommand");
			intent.putExtra("command", "pause");
			context.sendBroadcast(intent);
			// Replaces any previous player while keeping targetState.
			releasePlayer(false);
			try {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setOnPreparedListener(this);
				mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
				// -1 makes getDuration read the length afresh from the new player.
				duration = -1;
				mediaPlayer.setOnCompletionListener(this);
				mediaPlayer.setOnErrorListener(this);
				mediaPlayer.setOnBufferingUpdateListener(this);
				bufferPercent = 0;
				mediaPlayer.setDataSource(context, videoUri);
				mediaPlayer.setDisplay(surfaceHolder);
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mediaPlayer.setScreenOnWhilePlaying(true);
				// Preparation runs in the background and ends in onPrepared or onError; state 1
				// marks it as pending until then.
				mediaPlayer.prepareAsync();
				currentState = 1;
			} catch(IOException ex) {
				currentState = -1;
				targetState = -1;
				onError(mediaPlayer, 1, 0);
			} catch(IllegalArgumentException ex) {
				currentState = -1;
				targetState = -1;
				onError(mediaPlayer, 1, 0);
			}
		}
	}
	
	// Scales the view to the video's aspect ratio along its shorter side
	final void adjustLayoutSize()
	{
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		ViewGroup.LayoutParams params = getLayoutParams();
		// Narrow view: keep its width and derive the height, e.g. a 480-wide view with 640x360
		// video gives 480 * 360 / 640 = 270. Both video sizes must be nonzero, which onPrepared
		// checks before calling.
		if (viewWidth < viewHeight) {
			params.width = viewWidth;
			params.height = (int)(viewWidth * ((float)videoHeight / videoWidth));
		}
		else {
			// Wide view: keep its height and derive the width, e.g. a 720-high view with 640x360
			// video gives 720 * 640 / 360 = 1280.
			params.height = viewHeight;
			params.width = (int)(viewHeight * ((float)videoWidth / videoHeight));
		}
		setLayoutParams(params);
		// Sizes the surface buffer to match the new view size.
		getHolder().setFixedSize(params.width, params.height);
	}

	/**
	 * True for any state except -1, 0 and 1, and only while a player exists.
	 */
	private boolean isInPlaybackState() {
		return mediaPlayer != null && currentState != -1 && currentState != 0 && currentState != 1;
	}

	/**
	 * Unlike releasePlayer, this also clears targetState and removes the proxy properties.
	 */
	public void stopPlayback() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = 0;
			targetState = 0;
			clearProxy();
		}
	}

	/**
	 * Seeks at once when prepared; otherwise stores the position for onPrepared, which then calls
	 * this again.
	 */
	public void seekTo(int i) {
		if (isInPlaybackState()) {
			mediaPlayer.seekTo(i);
			seekPosition = 0;
		}
		else
			seekPosition = i;
	}
	
	public void setVideoURI(Uri uri)
	{
		setVideoUri(uri, null);
	}
	
	/**
	 * Adds the keys only when proxySet is absent, so existing values are kept; system properties
	 * are process-wide and stay until clearProxy.
	 */
	public void setProxy()
	{
		Properties prop = System.getProperties();
		if (!prop.containsKey("proxySet"))
		{
			prop.put("proxySet", "true");
			prop.put("proxyHost", "10.0.0.172");
			prop.put("proxyPort", "80");
		}
	}
	
	/**
	 * Removes all three keys even if setProxy never added them.
	 */
	public void clearProxy()
	{
		Properties prop = System.getProperties();
		prop.remove("proxySet");
		prop.remove("proxyHost");
		prop.remove("proxyPort");
	}
	
	/**
	 * Records the wish to play even before preparation; onPrepared starts playback when
	 * targetState is 3.
	 */
	public void start()
	{
		if (isInPlaybackState())
		{
			mediaPlayer.start();
			currentState = 3;
		}
		targetState = 3;
	}
	
	/**
	 * currentState becomes 4 only when a playing video is actually paused; onWindowFocusChanged
	 * restarts from that state.
	 */
	public void pause()
	{
		if (isInPlaybackState())
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				currentState = 4;
			}
		targetState = 4;
	}
	
	/**
	 * With a player present, it rebuilds the player for the same URI. stopPlayback clears
	 * targetState, so the new player will not start after preparing unless start is called.
	 */
	public void resume()
	{
		if (surfaceHolder == null && currentState == 6) {
			targetState = 7;
		}
		else
			if (mediaPlayer != null)
			{
				stopPlayback();
				openVideo();
			}
	}

	/**
	 * Returns -1 outside playback states; otherwise reads the length in ms once and returns the
	 * cached value while it stays positive.
	 */
	public int getDuration() {
		if (isInPlaybackState())
			if (duration > 0)
				return duration;
			else
				return duration = mediaPlayer.getDuration();
		else
			return duration = -1;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferPercent = percent;
	}
	
	@Override
	public void onClick(View v)
	{
		// The listener must be set, because this calls it with no null check; only the
		// three-argument constructor sets it.
		listener.onClick();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Marks both states as completed before telling the listener.
		currentState = 5;
		targetState = 5;
		listener.onCompletion();
	}

	/**
	 * The listener's onCompletion runs first through onCompletion, then the player is stopped and
	 * released, then onError is called. Returning true tells MediaPlayer the error is handled, so
	 * it does not call onCompletion itself as well.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		currentState = -1;
		targetState = -1;
		onCompletion(mediaPlayer);
		stopPlayback();
		listener.onError();
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Copied first, because seekTo clears seekPosition once in a playback state.
		int i = seekPosition;
		currentState = 2;
		videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
		if (i != 0)
			seekTo(i);
		if (videoWidth != 0 && videoHeight != 0) {
			// getWidth is 0 before the first layout pass, and adjustLayoutSize scales from the
			// view's current size.
			if (getWidth() > 0)
				adjustLayoutSize();
			if (layoutWidth > 0 && layoutHeight > 0)
				if (targetState == 3)
					start();
		}
		else
			if (targetState == 3)
				start();
		listener.onPrepared();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Losing focus while playing pauses; otherwise any video left in state 4 is started again.
		if (mediaPlayer != null && mediaPlayer.isPlaying() && !hasWindowFocus)
			pause();
		else
		if (currentState == 4)
			start();
	}

	public interface VideoPlayerListener
	{

		public abstract void onLoad();

		public abstract void onPrepared();

		public abstract void onError();

		public abstract void onCompletion();

		public abstract void onClick();
	}
}
