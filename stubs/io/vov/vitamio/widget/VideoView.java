// Stand-in for the media library's video view (a renderer): hands playback on to the platform's player.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends SurfaceView implements android.media.MediaPlayer.OnPreparedListener,
		android.media.MediaPlayer.OnCompletionListener, android.media.MediaPlayer.OnInfoListener {
	public static final int VIDEO_LAYOUT_SCALE = 1;
	private MediaPlayer mPlayer;
	private MediaPlayer.OnPreparedListener mOnPrepared;
	private MediaPlayer.OnCompletionListener mOnCompletion;
	private MediaPlayer.OnInfoListener mOnInfo;

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setVideoPath(String path) {
		if (mPlayer != null) {
			mPlayer.release();
		}
		mPlayer = new MediaPlayer();
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnInfoListener(this);
		try {
			mPlayer.setDataSource(path);
			mPlayer.prepareAsync();
		} catch (Exception e) {
			android.util.Log.e("VideoView", "cannot play " + path, e);
		}
	}

	public void setMediaController(MediaController controller) {
		controller.setAnchorView(this);
	}

	/**
	 * Empty in this stub, while Vitamio's VideoView passes the quality on to its player.
	 */
	public void setVideoQuality(int quality) {
	}

	/**
	 * Empty in this stub, while Vitamio's VideoView resizes the surface to match the layout.
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPrepared = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletion = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfo = l;
	}

	public void onPrepared(android.media.MediaPlayer mp) {
		if (mOnPrepared != null) {
			mOnPrepared.onPrepared((MediaPlayer) mp);
		}
	}

	public void onCompletion(android.media.MediaPlayer mp) {
		if (mOnCompletion != null) {
			mOnCompletion.onCompletion((MediaPlayer) mp);
		}
	}

	public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
		return mOnInfo != null && mOnInfo.onInfo((MediaPlayer) mp, what, extra);
	}

	/**
	 * With no state check, this stub throws before setVideoPath; Vitamio's VideoView defers the
	 * start until the player is prepared.
	 */
	public void start() {
		mPlayer.start();
	}

	public void pause() {
		mPlayer.pause();
	}

	public boolean isPlaying() {
		return mPlayer.isPlaying();
	}

	public long getCurrentPosition() {
		return mPlayer.getCurrentPosition();
	}

	public void seekTo(long msec) {
		mPlayer.seekTo((int) msec);
	}
}
