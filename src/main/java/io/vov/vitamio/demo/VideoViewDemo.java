/*
 * Full-screen video player activity that reads a path, title, start time, icons, colours and an
 * optional playlist from the launching intent's extras, then hands playback to a VideoView driven
 * by MyMediaController. Player callbacks start playback and seek to the stored start time once
 * prepared, move to the next playlist entry on completion, and show a spinner while buffering. A
 * battery receiver and a background clock thread post messages to mHandler, which updates the
 * controller's battery and clock on the main thread. Position and index go to the static
 * moduleContext as JSON on list clicks, episode changes, downloads and exit.
 */
package io.vov.vitamio.demo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.Log;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoViewDemo extends Activity implements Runnable,View.OnKeyListener {
	/**
	 * Static callback target shared with the code that starts this activity; openCallBack drops
	 * every result while it is null.
	 */
	public static UZModuleContext moduleContext;
	public static final String TAG = "PlayActivity";
	private VideoView mVideoView;
	private MediaController mMediaController;
	private MyMediaController myMediaController;
	/**
	 * Static, so the index outlives this activity instance; playVideo, nextVideo, sendTime2JS and
	 * backFunction all read or write it.
	 */
	public static int vindex = 0;// 当前播放列表索引
	/**
	 * Both lists are filled in the same loop, so index i refers to the same video in each; names
	 * feeds the controller's list and data is read by playVideo.
	 */
	private List<VideoInfo> data = new ArrayList<VideoInfo>();// 视频列表数据
	private List<String> names = new ArrayList<String>();// 视频列表数据

	private String currentURL = "";// 当前视频的文件地址
	private String currentName = "";// 当前视频的文件标题
	private String currentBattery = "";// 当前电量

	private View preView = null;// 上一个播放的viewID

	private ProgressBar loading;
	private LinearLayout progressbg;
	/**
	 * Held in milliseconds: the extras give seconds, which are multiplied by 1000 when stored, and
	 * onPrepared seeks to it.
	 */
	private long time = 0;// 传过来的播放时间
	/**
	 * Runs on the main thread, so the clock thread and battery receiver post here instead of
	 * touching controller views themselves.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIME:
				myMediaController.setTime(msg.obj.toString());
				break;
			case BATTERY:
				currentBattery = msg.obj.toString();
				myMediaController.setBattery(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};
	private static final int TIME = 0;
	private static final int BATTERY = 1;
	// 列表点击播放
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The report goes out before switching, so it carries the index and position of the
			// video being left.
			sendTime2JS();
			// Clicking the row already playing does nothing; otherwise the highlight moves from
			// preView to the clicked row.
			if (position != vindex) {
				if (preView != null) {
					preView.setBackgroundColor(Color.TRANSPARENT);
				}
				preView = view;
				playVideo(position);
				view.setBackgroundColor(Color.parseColor("#8800ffff"));
				myMediaController.hideListView();// 关闭列表
			}
		}
	};
	// 退出按钮
	private View.OnClickListener backListener = new View.OnClickListener() {
		public void onClick(View v) {
			backFunction();
		}
	};
	// 下载按钮
	private View.OnClickListener downloadListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Only paths starting with "http" go to the callback as a download request with their
			// title; any other path counts as already cached and only a toast is shown.
			if(currentURL.startsWith("http")){
				Toast.makeText(getApplicationContext(), "正在下载   " + currentName,
						Toast.LENGTH_LONG).show();
				JSONObject ret = new JSONObject();
				try {
					ret.put("download", currentURL);
					ret.put("title", currentName);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				openCallBack(ret);
			}else{
				Toast.makeText(getApplicationContext(), "已缓存    " + currentName,
						Toast.LENGTH_LONG).show();
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(getApplicationContext());
		int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		Window window = getWindow();
		window.setFlags(flag, flag);// 只能隐藏状态栏，不能隐藏系统按键
		toggleHideyBar();// 根据版本隐藏状态栏和系统按键
		setContentView(UZResourcesIDFinder.getResLayoutID("activity_play"));
		loading = (ProgressBar) findViewById(UZResourcesIDFinder.getResIdID("gif1"));
		progressbg = (LinearLayout) findViewById(UZResourcesIDFinder.getResIdID("progressbg"));

		/**
		 * 
		 * start to parse JSON data,从JSON数据中解析需要的数据和自定义控件颜色
		 * 
		 */
		 Bundle bb = getIntent().getExtras();
		  String path = "",title = "";//网络视频路径和标题
		  // Path and title are taken together; if either is missing both stay empty, so the
		  // playlist may supply them.
		  if(bb.getString("path")!= null &&bb.getString("title")!= null){
		     path = bb.getString("path");
		     title = bb.getString("title");
		  	}
		  		
		  // Bundle.getLong gives 0 for an absent key, so a missing time starts at 0; a time of 90
		  // becomes 90000 ms.
		  if(bb.getLong("time")> -1 ){
		    time = bb.getLong("time")*1000;// 播放时间
		  }
		  Bitmap backpng = getBitmapFromJS("backpng", bb);
		  Bitmap playpng = getBitmapFromJS("playpng", bb);
		  Bitmap pausepng = getBitmapFromJS("pausepng", bb);

		    // Non-empty colour strings go through Color.parseColor, so they need a form such as
		    // "#RRGGBB"; missing or empty ones keep white.
		    int bgColor=Color.WHITE, textColor=Color.WHITE;//默认颜色

		  if (bb.getString("bgColor") != null && !bb.getString("bgColor").equals("")) {
		   bgColor =  Color.parseColor(bb.getString("bgColor"));
		  }
		  if (bb.getString("textColor") != null && !bb.getString("textColor").equals("")) {
		   textColor =  Color.parseColor(bb.getString("textColor"));
		  }

		  // A list_url extra turns on playlist mode; list_name is read at every index of list_url,
		  // while list_time may be shorter and missing entries default to "0".
		  if(bb.getStringArrayList("list_url") != null){
		   ArrayList<String> list_url = bb.getStringArrayList("list_url");
		   ArrayList<String> list_name = bb.getStringArrayList("list_name");
		   ArrayList<String> list_time = bb.getStringArrayList("list_time");
		   // A list entry is used only when no single path was given and vindex lies inside
		   // list_url; its start time comes from list_time at the same index, else 0.
		   if( path.equals("") && bb.getInt("vindex")> -1 && bb.getInt("vindex")<list_url.size()){
		    path = list_url.get(bb.getInt("vindex"));
		    title = list_name.get(bb.getInt("vindex"));
		    vindex = bb.getInt("vindex");
		    time = list_time.size() > vindex ? Integer.parseInt(list_time.get(bb.getInt("vindex")) ) * 1000 : 0;
		   }
		   for(int i = 0; i < list_url.size(); i++){
			 VideoInfo info=new VideoInfo();
		     info.setName(list_name.get(i));
		     if(list_time.size() > i){
		      info.setTime(list_time.get(i));
		     }else{
		      info.setTime("0");
		     }
		     info.setUrl(list_url.get(i));
		     data.add(info);
		     names.add(list_name.get(i));
		   }
		   // Fallback when neither a path nor a valid vindex chose a video: the first entry plays,
		   // e.g. list_time ["30"] gives a start of 30000 ms.
		   if(path.equals("") && list_url.size() > 0){
		    path = list_url.get(0);
		    title = list_name.get(0);
		    time = list_time.size() > 0 ? Integer.parseInt(list_time.get(0)) * 1000 : 0;
		    vindex = 0;
		   }
		  }
		  // An empty path still reaches the video view below; the toast is the only warning.
		  if (path.equals("")){
			  Toast.makeText(getApplicationContext(), "视频地址为空", Toast.LENGTH_LONG).show();
		  }
		/*
		 * end of parsing JSON
		 */

		mVideoView = (VideoView) findViewById(UZResourcesIDFinder.getResIdID("surface_view"));
		mVideoView.setVideoPath(path);
		currentURL = path;
		currentName = title;
		myMediaController = new MyMediaController(this, mVideoView, this);
		myMediaController.setFileName(title);// 设置文件名
		myMediaController.setBackListener(backListener);
		myMediaController.setDownloadListener(downloadListener);
		mVideoView.setMediaController(myMediaController);
		if(backpng != null){
			myMediaController.setBackPng(backpng);
		}
		myMediaController.setBGColor(bgColor);
		myMediaController.setTextColor(textColor);
		myMediaController.setPlayPauseBmp(playpng, pausepng);
		mVideoView.setVideoQuality(MediaPlayer.VIDEOQUALITY_HIGH);
		mVideoView.requestFocus();
		// Rows appear in the same order as data, so a clicked position indexes data directly in
		// playVideo.
		myMediaController.setOnItemClickListener(itemClickListener, names);
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The seek follows start and uses time as last set by onCreate or playVideo, e.g.
				// list_time "45" seeks to 45000 ms.
				mp.start();
				myMediaController.seekToTime(time);
			}
		});

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				myMediaController.show();// 播放完自动恢复控制条
				nextVideo();
			}
		});

		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				// Playback is paused while buffering and resumed at buffering end, with the
				// spinner shown in between.
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					if (mp.isPlaying()) {
						mp.pause();
					}
					loading.setVisibility(View.VISIBLE);
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					loading.setVisibility(View.INVISIBLE);
					mp.start();
					break;
				case MediaPlayer.MEDIA_INFO_DOWNLOAD_RATE_CHANGED:
					Log.i("download rate:" + extra, "kim");
					break;
				}
				return false;
			}
		});

		// The background layout is made clickable so a tap anywhere on it brings the controller
		// back.
		progressbg.setClickable(true);
		progressbg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				myMediaController.show();// 显示控制条
			}
		});
		registerBroadcastReceiver();
		// The clock thread starts last and leaves its loop once isFinishing turns true.
		new Thread(this).start();

	}

	private void openCallBack(JSONObject ret) {
		if (moduleContext != null) {
			moduleContext.success(ret, false);
		}
	}
	
	/**
	 * Sends position in whole seconds, current index and a back flag both to the module callback
	 * and as the "result" extra of the activity result, then finishes the activity.
	 */
	public void backFunction(){
		Intent resultData = new Intent();
		JSONObject ret = new JSONObject();
		try {
			// The cast applies before the division, so 83500 ms becomes 83 by integer division.
			ret.put("time", (int)myMediaController.getCurTime() / 1000);
			ret.put("vindex", vindex);
			ret.put("back", "true");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		openCallBack(ret);
		resultData.putExtra("result", ret.toString());
		setResult(RESULT_OK, resultData);
		finish();
	}

	/**
	 * The parameter shadows the static field, so this.vindex is what updates the shared index;
	 * time is reset from the entry so onPrepared seeks to that entry's start.
	 */
	private void playVideo(int vindex) {
		if(data.get(vindex).getUrl().startsWith("http")){
			// The spinner shown here for network URLs is hidden again by the buffering-end info
			// event.
			loading.setVisibility(View.VISIBLE);// 显示加载图标
		}
		mVideoView.setVideoPath(data.get(vindex).getUrl());
		myMediaController.setFileName(data.get(vindex).getName());
		time = Integer.parseInt(data.get(vindex).getTime()) * 1000;
		currentURL = data.get(vindex).getUrl();
		currentName = data.get(vindex).getName();
		// Re-applies the last battery percentage from mHandler, held as a string.
		myMediaController.setBattery(currentBattery);
		this.vindex = vindex;
		JSONObject ret = new JSONObject();
		try {
			ret.put("next", true);
			ret.put("vindex", vindex);
			ret.put("time", (int) myMediaController.getCurTime() / 1000);
		} catch (JSONException e) {
		}
		openCallBack(ret);
	}

	/**
	 * Sends the same JSON shape as playVideo, carrying the current index and position in seconds.
	 */
	private void sendTime2JS() {
		JSONObject ret = new JSONObject();
		try {
			ret.put("next", true);
			ret.put("vindex", vindex);
			ret.put("time", (int) myMediaController.getCurTime() / 1000);
		} catch (JSONException e) {
		}
		openCallBack(ret);
	}

	public void nextVideo() {
		sendTime2JS();// 发送当前时间，索引等信息给JS
		// Advances only when the controller's auto-next setting is on and a later entry exists;
		// after the last entry nothing more plays.
		if (myMediaController.autoNextFunc() && vindex + 1 < data.size()) {
			vindex = vindex + 1;
			Toast.makeText(getApplicationContext(), "准备播放下一集",
					Toast.LENGTH_SHORT).show();
			playVideo(vindex);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-applies scaled layout after rotation; the null check covers a change arriving before
		// onCreate found the view.
		if (mVideoView != null){
			mVideoView.setVideoLayout(VideoView.VIDEO_LAYOUT_SCALE, 0);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver not registered;
			// that case is caught and ignored.
			unregisterReceiver(batteryBroadcastReceiver);
		} catch (IllegalArgumentException e) {

		}
	}

	private BroadcastReceiver batteryBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				// Percentage is level*100/scale in integer arithmetic, e.g. level 45 and scale 50
				// give "90"; scale defaults to 100, so a missing scale leaves level as the
				// percentage.
				int level = intent.getIntExtra("level", 0);
				int scale = intent.getIntExtra("scale", 100);
				Message msg = new Message();
				msg.obj = level * 100 / scale + "";
				msg.what = BATTERY;
				mHandler.sendMessage(msg);
			}
		}
	};

	/**
	 * 注册电池广播
	 */
	public void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(batteryBroadcastReceiver, intentFilter);
	}

	/**
	 * 每秒发送当前系统时间
	 */
	@Override
	public void run() {
		// Until the activity finishes, posts the wall-clock time as "HH:mm:ss" once per second.
		while (!isFinishing()) {
			SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			String str = sdf.format(new Date());
			Message msg = new Message();
			msg.obj = str;
			msg.what = TIME;
			mHandler.sendMessage(msg);
			try {
				// An interruption is only logged; the loop keeps running until the activity
				// finishes.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 隐藏状态栏，系统按钮
	 */
	@SuppressLint("NewApi")
	public void toggleHideyBar() {
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;
		// True when the sticky immersive bit is already set; it only picks which log line is
		// written.
		boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);
		if (isImmersiveModeEnabled) {
			Log.i(TAG, "Turning immersive mode mode off. ");
		} else {
			Log.i(TAG, "Turning immersive mode mode on.");
		}
		if (android.os.Build.VERSION.SDK_INT >= 14) {
			// Each flag is toggled with XOR, so a second call restores the earlier state; a flag
			// is touched only on API levels 14, 16 and 18 or later respectively.
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (android.os.Build.VERSION.SDK_INT >= 18) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
	}

	/**
	 * Returns null when the key is missing or reading the stream throws IOException; onCreate
	 * applies backpng only when non-null but passes play and pause bitmaps on as they are.
	 */
	private Bitmap getBitmapFromJS(String pngname, Bundle bb) {
		Bitmap bmp = null;
		if (bb.getString(pngname) != null) {
			try {
				bmp = BitmapFactory.decodeStream(UZUtility.guessInputStream(bb
						.getString(pngname)));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bmp;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Every key counts as consumed by the true return; only the back key triggers exit.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			backFunction();
		}
		return true;
	}
}
