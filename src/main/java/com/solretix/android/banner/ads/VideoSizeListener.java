/*
 * Copies the media player's video size into VideoPlayerView on each change. It calls
 * adjustSurfaceSize only when both dimensions are non-zero and the surface already has a positive
 * width.
 */
package com.solretix.android.banner.ads;

import android.media.MediaPlayer;

class VideoSizeListener
    implements android.media.MediaPlayer.OnVideoSizeChangedListener
{

    final VideoPlayerView player;

    VideoSizeListener(VideoPlayerView videoplayer)
    {
    	player = videoplayer;
    }

    public void onVideoSizeChanged(MediaPlayer mediaplayer, int i, int j)
    {
    	player.videoWidth = mediaplayer.getVideoWidth();
    	player.videoHeight = mediaplayer.getVideoHeight();
        if (player.videoWidth != 0 && player.videoHeight != 0)
        {
            if (player.surfaceWidth > 0)
            {
            	player.adjustSurfaceSize();
            }
        }
    }
}
