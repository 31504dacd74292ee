/*
 * Plays the asset video given to setVideo once its surface exists, starting a MediaPlayer in
 * surfaceCreated and releasing it in surfaceDestroyed. When the clip ends, the player is released
 * and the listener is told. setVideo must come before the surface is created, because
 * surfaceCreated is the only place that reads the video.
 */
package com.fendenia.xiyou223;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Plays one asset video on its own surface while that surface exists, and tells the listener
 * when playback completes.
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
	public interface OnFinishListener {
		void onVideoFinish();
	}

	private OnFinishListener listener;
	private AssetFileDescriptor video;
	private MediaPlayer player;

	public VideoView(Context context) {
		super(context);
		// Registering this view as its own holder's callback is what makes playback start and stop
		// with the surface.
		getHolder().addCallback(this);
	}

	public void setOnFinishListener(OnFinishListener listener) {
		this.listener = listener;
	}

	public void setVideo(AssetFileDescriptor afd) {
		video = afd;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// With no video no player is made, so surfaceDestroyed finds player null and does nothing.
		if (video == null)
			return;
		player = new MediaPlayer();
		try {
			// The start offset and length pick the asset's slice out of the descriptor's file,
			// which may hold more than this video.
			player.setDataSource(video.getFileDescriptor(), video.getStartOffset(), video.getLength());
			player.setDisplay(holder);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// The player is released before the listener runs, so a listener that removes
					// this view leaves no player behind.
					mp.release();
					if (listener != null)
						listener.onVideoFinish();
				}
			});
			// prepare runs synchronously here, so start follows only once the source and display
			// are set.
			player.prepare();
			player.start();
		} catch (IOException e) {
			Log.e("VideoView", "cannot play the video", e);
			player.release();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null)
			player.release();
	}
}
