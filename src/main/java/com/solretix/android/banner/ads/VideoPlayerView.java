/*
 * Plays a video on a SurfaceView with MediaPlayer. It keeps the player's actual state in playState
 * and the requested state in targetState, so start, pause and seek requests made before
 * preparation take effect when onPrepared fires. setVideoUri stores the URI, may set system proxy
 * properties, and has openVideo build a new player that prepares asynchronously. onPrepared reads
 * the video size, applies a pending seek, resizes the view, and starts playback if play was
 * requested. Clicks, completion and errors go to the VideoPlayerListener, which must be set
 * through the constructor that takes one before any callback fires.
 */
package com.solretix.android.banner.ads;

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

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * 播放视频的SurfaceView
 */
class VideoPlayerView extends SurfaceView implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
 MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, View.OnClickListener {
	// all possible internal states
	int playState = 0;

	/**
	 * The state callers asked for, kept apart from playState so a request made while preparing is
	 * honoured later.
	 */
	int targetState = STATE_IDLE;
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;
	private static final int STATE_RESTART = 6;
	private static final int STATE_RESTARTING = 7;
	/**
	 * 视频路径
	 */
	private Uri videoUri;

	int videoWidth;

	int videoHeight;

	int surfaceWidth;

	/**
	 * surfaceWidth and surfaceHeight must both be positive before onPrepared starts a video that
	 * has a size.
	 */
	int surfaceHeight;
	/**
	 * 调整video大小;
	 */
	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new VideoSizeListener(this);
	SurfaceHolder.Callback surfaceCallback = new VideoSurfaceCallback(this);
	/**
	 * Seek position in ms, saved by seekTo while the player is not ready and applied by
	 * onPrepared; 0 means none.
	 */
	int pendingSeek;
	// 显示视频的SurfaceHolder
	SurfaceHolder surfaceHolder = null;
	/**
	 * 播放音频或视频的类
	 */
	MediaPlayer mediaPlayer = null;

	private int duration;

	private Context viewContext;

	VideoPlayerListener playerListener;

	private int bufferPercent;

	public VideoPlayerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.viewContext = context;
		this.initSurface();
	}

	public VideoPlayerView(Context context)
	{
		super(context);
		this.viewContext = context;
		this.initSurface();
	}

	public VideoPlayerView(Context context, VideoPlayerListener playerListener)
	{
		super(context);
		this.viewContext = context;
		this.playerListener = playerListener;
		this.initSurface();
	}

	/**
	 * 设置视频播放路径
	 * 
	 * @param videoUri
	 * @param map
	 */
	private void setVideoSource(Uri videoUri, Map map)
	{
		this.videoUri = videoUri;
		// A new URI drops any seek left from the previous one.
		this.pendingSeek = 0;
		String scheme = this.videoUri.getScheme();
		// Only http URIs ask ProxyResolver; a non-null answer sets the system proxy properties
		// before the player opens.
		if ("http".equals(scheme.toLowerCase()))
		{
			String[] proxyHost = ProxyResolver.resolveProxy(this.getContext(), videoUri.toString());
			if (proxyHost != null)
			{
				this.enableProxy();
			}
		}
		this.openVideo();
		this.requestLayout();
		this.invalidate();
	}

	/**
	 * With false, targetState is kept, so openVideo can replace the player without losing a
	 * pending play request; true also resets the target to idle.
	 */
	void releasePlayer(boolean param)
	{
		if (this.mediaPlayer != null)
		{
			this.mediaPlayer.reset();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			this.playState = STATE_IDLE;
			if (param)
			{
				this.targetState = STATE_IDLE;
			}
		}
	}

	private void initSurface()
	{
		this.videoWidth = 0;
		this.videoHeight = 0;
		this.getHolder().addCallback(this.surfaceCallback);
		this.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.setOnClickListener(this);
		this.requestFocus();
		this.playState = STATE_IDLE;
		this.targetState = STATE_IDLE;
	}

	final void openVideo()
	{
		if (this.videoUri == null)
		{
			return;
		}
		// Sends the music service command intent with command pause, then releases any existing
		// player before opening the new one.
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		this.viewContext.sendBroadcast(intent);
		this.releasePlayer(false);
		try
		{
			this.mediaPlayer = new MediaPlayer();
			this.mediaPlayer.setOnPreparedListener(this);
			this.mediaPlayer.setOnVideoSizeChangedListener(this.videoSizeListener);
			// Duration resets to -1 so getDuration reads it again from the new player.
			this.duration = -1;
			this.mediaPlayer.setOnCompletionListener(this);
			this.mediaPlayer.setOnErrorListener(this);
			this.mediaPlayer.setOnBufferingUpdateListener(this);
			this.bufferPercent = 0;
			this.mediaPlayer.setDataSource(this.viewContext, this.videoUri);
			this.mediaPlayer.setDisplay(this.surfaceHolder);
			this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			this.mediaPlayer.setScreenOnWhilePlaying(true);
			this.mediaPlayer.prepareAsync();
			this.playState = STATE_PREPARING;
		} catch (IOException ex)
		{
			this.playState = STATE_ERROR;
			this.targetState = STATE_ERROR;
			// Either failure goes through onError, so the listener hears onCompletion and then
			// onError, and the player is released.
			this.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);

		} catch (IllegalArgumentException ex)
		{
			this.playState = STATE_ERROR;
			this.targetState = STATE_ERROR;
			this.onError(this.mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	final void adjustSurfaceSize()
	{
		int videoisControlWidth = this.getWidth();
		int videoisControlHeight = this.getHeight();
		ViewGroup.LayoutParams layoutParams = this.getLayoutParams();

		// Fits the video's aspect ratio to the shorter side. A 480x800 view with a 320x240 video
		// becomes 480 wide and 480*240/320 = 360 high. An 800x480 view becomes 480 high and
		// 320/240*480 = 640 wide. The surface buffer gets the same size.
		if (videoisControlWidth < videoisControlHeight)
		{

			layoutParams.width = videoisControlWidth;
			layoutParams.height = (int) (videoisControlWidth * ((float) this.videoHeight / this.videoWidth));
		} else
		{
			layoutParams.height = videoisControlHeight;
			layoutParams.width = (int) (((float) this.videoWidth / this.videoHeight) * videoisControlHeight);
		}
		this.setLayoutParams(layoutParams);
		int viewWidth = layoutParams.width;
		int viewHeight = layoutParams.height;
		this.getHolder().setFixedSize(viewWidth, viewHeight);
	}

	private boolean isInPlaybackState()
	{
		// True once a player exists and has reached prepared, playing, paused, completed or a
		// restart state; false while idle, preparing or in error.
		return this.mediaPlayer != null && this.playState != STATE_ERROR && this.playState != STATE_IDLE
				&& this.playState != STATE_PREPARING;
	}

	public void stopPlayback()
	{
		if (this.mediaPlayer != null)
		{
			this.mediaPlayer.stop();
			this.mediaPlayer.release();
			this.mediaPlayer = null;
			this.playState = STATE_IDLE;
			this.targetState = STATE_IDLE;
			// Also removes the system proxy properties that enableProxy sets.
			this.disableProxy();
		}
	}

	/**
	 * 跳转到具体时间
	 * 
	 * @param time
	 */
	public void seekTo(int time)
	{
		if (this.isInPlaybackState())
		{
			// Seeks at once when ready; otherwise the position waits in pendingSeek.
			this.mediaPlayer.seekTo(time);
			this.pendingSeek = 0;
		} else
		{
			this.pendingSeek = time;
		}
	}

	public void setVideoUri(Uri uri)
	{
		setVideoSource(uri, null);
	}

	/**
	 * Sets the system proxy properties if they are not already set.
	 */
	public void enableProxy()
	{
		Properties properties = System.getProperties();
		// An existing proxySet key leaves all three properties as they are.
		if (!properties.containsKey("proxySet"))
		{
			properties.put("proxySet", "true");
			properties.put("proxyHost", "10.0.0.172");
			properties.put("proxyPort", "80");
		}
	}

	public void disableProxy()
	{
		Properties properties = System.getProperties();
		properties.remove("proxySet");
		properties.remove("proxyHost");
		properties.remove("proxyPort");
	}

	public void startPlayback()
	{
		if (this.isInPlaybackState())
		{
			this.mediaPlayer.start();
			this.playState = STATE_PLAYING;
		}
		// targetState is set even when the player is not ready, so onPrepared starts playback once
		// preparation completes.
		this.targetState = STATE_PLAYING;
	}

	public void pausePlayback()
	{
		if (this.isInPlaybackState() && this.mediaPlayer.isPlaying())
		{
			this.mediaPlayer.pause();
			this.playState = STATE_PAUSED;
		}
		this.targetState = STATE_PAUSED;
	}

	public void restartPlayback()
	{
		// Without a surface in the restart state, only the target is recorded. Otherwise an
		// existing player is stopped and reopened, which prepares it again from the start.
		if (this.surfaceHolder == null && this.playState == STATE_RESTART)
		{
			this.targetState = STATE_RESTARTING;
		} else if (this.mediaPlayer != null)
		{
			this.stopPlayback();
			this.openVideo();
		}
	}

	public int getDuration()
	{
		// Caches the first positive duration. Outside a playback state, it resets the cache and
		// returns -1.
		if (this.isInPlaybackState())
		{
			if (this.duration > 0)
			{
				return this.duration;
			}
			this.duration = this.mediaPlayer.getDuration();
			return this.duration;
		}
		this.duration = -1;
		return this.duration;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer paramMediaPlayer, int percentage)
	{
		this.bufferPercent = percentage;
	}

	@Override
	public void onClick(final View view)
	{
		this.playerListener.onClick();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		this.playState = STATE_PLAYBACK_COMPLETED;
		this.targetState = STATE_PLAYBACK_COMPLETED;
		this.playerListener.onCompletion();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// The states are set to error, then onCompletion overwrites them with completed and tells
		// the listener, stopPlayback leaves both idle, and the listener finally gets onError.
		// Returning true marks the error as handled, so MediaPlayer does not call onCompletion
		// again.
		this.playState = STATE_ERROR;
		this.targetState = STATE_ERROR;
		this.onCompletion(this.mediaPlayer);
		this.stopPlayback();
		this.playerListener.onError();
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		this.playState = STATE_PREPARED;
		this.videoWidth = mp.getVideoWidth();
		this.videoHeight = mp.getVideoHeight();

		int seekToPosition = this.pendingSeek;
		if (seekToPosition != 0)
		{
			this.seekTo(seekToPosition);
		}
		// A zero width or height means the size is unknown or there is no video track, so playback
		// may start without resizing.
		if (this.videoWidth == 0 || this.videoHeight == 0)
		{
			if (this.targetState == STATE_PLAYING)
			{
				this.startPlayback();
			}
		} else
		{
			// Resizing needs a laid-out view, and starting also waits for a positive surface size.
			if (this.getWidth() > 0)
			{
				this.adjustSurfaceSize();
			}
			if (this.surfaceWidth > 0 && this.surfaceHeight > 0 && this.targetState == STATE_PLAYING)
			{
				this.startPlayback();
			}
		}
		this.playerListener.onPrepared();
	}

	@Override
	public void onWindowFocusChanged(boolean hasAudioFocus)
	{
		super.onWindowFocusChanged(hasAudioFocus);
		// Pauses when focus is lost during playback; on any other change, a player left paused is
		// started again.
		if (this.mediaPlayer != null && this.mediaPlayer.isPlaying() && !hasAudioFocus)
		{
			this.pausePlayback();
		} else if (this.playState == STATE_PAUSED)
		{
			this.startPlayback();
		}
	}

	public interface VideoPlayerListener {
		public void onClick();

		public void onError();

		public void onCompletion();

		public void onPrepared();

		public void onPaused();
	}
}
