package com.solretix.android.wall;

/**
 * VideoPlayerView calls these without a null check, so a listener must be set.
 */
public interface VideoPlayerView$VideoPlayerListener
{

	public abstract void onLoad();

	public abstract void onPrepared();

	public abstract void onError();

	public abstract void onCompletion();

	public abstract void onClick();
}
