package com.solretix.android.push;

/**
 * Callbacks from VideoPlayerView. onComplete also fires on errors, just before onError.
 */
public interface VideoPlayerView$VideoPlayerListener {

	public abstract void onStop();

	public abstract void onPrepared();

	public abstract void onError();

	public abstract void onComplete();

	public abstract void onClick();

}
