/*
 * A control bar for the player, built on the library's MediaController. The constructor inflates
 * the module's mediacontroller layout into the bar, finds its children by resource name, and wires
 * the play/pause and list buttons. Callers then push in values through the setters (title, clock,
 * battery, colours, images, playlist) and read state back through getCurTime and autoNextFunc. The
 * play/pause image is refreshed only on show() and on setPlayPauseBmp, and both read the
 * VideoView's current playing state.
 */
package io.vov.vitamio.demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;

import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.List;

// 自定义控制条
public class MyMediaController extends MediaController {
	private VideoView mVideoView;
	private TextView mFileName, mBattery, mTime;
	private ImageButton mBack, mPlayPause;
	private CheckBox mAutoNext;
	private ListView mList;
	private Bitmap mPlayBmp, mPauseBmp;

	public MyMediaController(Context context, VideoView videoView, View.OnKeyListener keyListener) {
		super(context);
		mVideoView = videoView;
		mVideoView.setOnKeyListener(keyListener);// 返回键交给播放界面
		// Inflates with the bar as root, so the layout's views become its children; every find()
		// call below depends on this having run first.
		LayoutInflater.from(context).inflate(UZResourcesIDFinder.getResLayoutID("mediacontroller"), this);
		mFileName = (TextView) find("file_name");
		mBattery = (TextView) find("battery");
		mTime = (TextView) find("time");
		mBack = (ImageButton) find("back");
		mPlayPause = (ImageButton) find("play_pause");
		mAutoNext = (CheckBox) find("auto_next");
		mList = (ListView) find("list");
		// Toggles the player and then calls show(), which restarts the bar's hide timer and,
		// through updatePausePlay, swaps the icon to match the new state.
		mPlayPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
				} else {
					mVideoView.start();
				}
				show();
			}
		});
		// Flips the playlist between VISIBLE and GONE; hideListView only ever forces it to GONE.
		find("list_button").setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mList.setVisibility(mList.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
	}

	/**
	 * Resolves ids by name at run time through the engine's lookup rather than through a generated
	 * R class.
	 */
	private View find(String name) {
		return findViewById(UZResourcesIDFinder.getResIdID(name));
	}

	@Override
	public void show() {
		super.show();
		updatePausePlay();
	}

	/**
	 * Shows the pause image while playing and the play image otherwise. A custom bitmap wins, and
	 * a null one falls back to the platform's stock icon: with only a pause bitmap set, a paused
	 * video shows the stock play icon.
	 */
	private void updatePausePlay() {
		boolean playing = mVideoView.isPlaying();
		Bitmap bmp = playing ? mPauseBmp : mPlayBmp;
		if (bmp != null) {
			mPlayPause.setImageBitmap(bmp);
		} else {
			mPlayPause.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
		}
	}

	public void setFileName(String name) {
		mFileName.setText(name);
	}

	public void setTime(String time) {
		mTime.setText(time);
	}

	public void setBattery(String level) {
		mBattery.setText(level + "%");
	}

	public void setBackListener(View.OnClickListener l) {
		mBack.setOnClickListener(l);
	}

	public void setDownloadListener(View.OnClickListener l) {
		// The download button is looked up on each call instead of being kept in a field.
		find("download").setOnClickListener(l);
	}

	public void setBackPng(Bitmap bmp) {
		mBack.setImageBitmap(bmp);
	}

	/**
	 * Either bitmap may be null. Both are applied at once, so the icon is right before the next
	 * show().
	 */
	public void setPlayPauseBmp(Bitmap play, Bitmap pause) {
		mPlayBmp = play;
		mPauseBmp = pause;
		updatePausePlay();
	}

	// 四分之一不透明度，默认白底上白字仍可读
	public void setBGColor(int color) {
		// Only the RGB of the given colour is kept. For example, 0xFFFF0000 becomes 0x40FF0000,
		// and both bars get that same value.
		int bg = Color.argb(64, Color.red(color), Color.green(color), Color.blue(color));
		find("top_bar").setBackgroundColor(bg);
		find("bottom_bar").setBackgroundColor(bg);
	}

	/**
	 * Only the title, battery and clock change colour; the buttons keep their own look.
	 */
	public void setTextColor(int color) {
		mFileName.setTextColor(color);
		mBattery.setTextColor(color);
		mTime.setTextColor(color);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener l, List<String> names) {
		// Each call replaces the adapter, and rows follow the order of names, so the position
		// passed to the listener indexes names.
		mList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names));
		mList.setOnItemClickListener(l);
	}

	public void hideListView() {
		mList.setVisibility(GONE);
	}

	public void seekToTime(long ms) {
		mVideoView.seekTo(ms);
	}

	public long getCurTime() {
		return mVideoView.getCurrentPosition();
	}

	/**
	 * True while the auto_next box is checked; its starting state comes from the layout.
	 */
	public boolean autoNextFunc() {
		return mAutoNext.isChecked();
	}
}
