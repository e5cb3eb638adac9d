package com.solretix.android.banner.ads;

public interface VideoPlayerView$VideoPlayerListener {
	public void onClick();

	public void onError();

	public void onCompletion();

	public void onPrepared();

	public void onPaused();
}
