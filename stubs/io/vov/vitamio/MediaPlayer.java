// Stand-in for the media library's player: the platform's player under the library's names.
package io.vov.vitamio;

/**
 * Unlike Vitamio's own player, this one extends the platform's.
 */
public class MediaPlayer extends android.media.MediaPlayer {
	public static final int VIDEOQUALITY_HIGH = 16;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 703;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}
}
