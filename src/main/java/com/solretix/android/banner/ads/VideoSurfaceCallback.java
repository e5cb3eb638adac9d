/*
 * Keeps VideoPlayerView in step with its surface. On creation it stores the holder and either
 * attaches and resumes an existing player or opens the video. On change it records the size and,
 * with target state 3, seeks to any pending position and starts. On destruction it drops the
 * holder and releases the player unless the play state is 6.
 */
package com.solretix.android.banner.ads;

import android.view.SurfaceHolder;

class VideoSurfaceCallback
    implements android.view.SurfaceHolder.Callback
{

    final VideoPlayerView player;

    VideoSurfaceCallback(VideoPlayerView videoplayer)
    {
    	player = videoplayer;
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
    	player.surfaceWidth = width;
    	player.surfaceHeight = height;
        if (player.mediaPlayer != null && player.targetState == 3)
        {
            if (player.pendingSeek != 0)
            {
                player.seekTo(player.pendingSeek);
            }
            player.startPlayback();
        }
    }

    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
    	player.surfaceHolder = surfaceholder;
        if (player.mediaPlayer != null)
        {
        	player.adjustSurfaceSize();
        	player.mediaPlayer.setDisplay(player.surfaceHolder);
            if (player.playState == 6 && player.targetState == 7)
            {
            	player.restartPlayback();
            }
            else if (player.targetState == 3)
            {
            	player.startPlayback();
            }
        }
        else
        {
        	player.openVideo();
        }
        // onPaused reaches the listener on every surface creation, whichever branch ran above.
        player.playerListener.onPaused();
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
    	player.surfaceHolder = null;
        if (player.playState != 6)
        {
        	player.releasePlayer(true);
        }
    }
}
