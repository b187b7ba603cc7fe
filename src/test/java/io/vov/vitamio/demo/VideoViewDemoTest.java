/*
 * Tests the player screen's behaviour from outside. Each test opens the screen through
 * OpenExample.open with a JSON argument string, then advances the main looper by fixed amounts so
 * playback, timers and callbacks can run. It then checks views, toasts, the result Intent and the
 * results sent back to JS. success() is overridden to record each result as a string in mCalls, so
 * tests compare the exact JSON and the order of the callbacks.
 */
package io.vov.vitamio.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import io.vov.vitamio.widget.VideoView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoViewDemoTest {
	/**
	 * The three arrays run in parallel, with start times in seconds as strings, so entry 1 ("B")
	 * starts at 5 s and reads back as 5000 ms.
	 */
	private static final String LIST = "\"list_url\":[\"/sdcard/a.mp4\",\"/sdcard/b.mp4\"],\"list_name\":[\"A\",\"B\"],\"list_time\":[\"2\",\"5\"]";
	private final List<String> mCalls = new ArrayList<String>();
	private VideoViewDemo mActivity;

	@Before
	public void setUp() {
		OpenExample.describeMedia();
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(android.media.MediaPlayer player, ShadowMediaPlayer shadow) {
				// Makes calls in a wrong player state behave as the platform's player would.
				shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			}
		});
	}

	private void open(String json) throws Exception {
		mActivity = OpenExample.open(new UZModuleContext(json) {
			@Override
			public void success(JSONObject ret, boolean delete) {
				mCalls.add(ret.toString());
			}
		});
		// Runs whatever is already queued, such as the asynchronous prepare, so the video has
		// started by the time open returns.
		idle(0);
	}

	private static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	private View view(String name) {
		return mActivity.findViewById(UZResourcesIDFinder.getResIdID(name));
	}

	private String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	private VideoView video() {
		return (VideoView) view("surface_view");
	}

	/**
	 * The fixture PNG is 7 px wide, so a width of 7 shows the custom image was applied.
	 */
	private int imageWidth(String name) {
		return ((BitmapDrawable) ((ImageButton) view(name)).getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void opensOneVideoAtItsTime() throws Exception {
		// A time of 3 seconds means a seek to 3000 ms before playback.
		open("{\"path\":\"/sdcard/x.mp4\",\"title\":\"X\",\"time\":3}");
		assertTrue(video().isPlaying());
		assertEquals(3000, video().getCurrentPosition());
		assertEquals("X", text("file_name"));
	}

	@Test
	public void opensPlaylistAtVindexOrFirstWhenVindexIsBad() throws Exception {
		open("{" + LIST + ",\"vindex\":1}");
		assertEquals("B", text("file_name"));
		assertEquals(5000, video().getCurrentPosition());
		ListView list = (ListView) view("list");
		assertEquals(View.GONE, list.getVisibility());
		view("list_button").performClick();
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("B", list.getAdapter().getItem(1));

		// An index of 7 is past the end of a two-entry list, so the first entry plays from its 2 s
		// start.
		open("{" + LIST + ",\"vindex\":7}");
		assertEquals("A", text("file_name"));
		assertEquals(2000, video().getCurrentPosition());

		// Strips both time strings and leaves list_time as an empty array; the first open only
		// checks that index 1 still opens without times.
		String noTimes = "{" + LIST.replace("\"2\",\"5\"", "");
		open(noTimes + ",\"vindex\":1}");
		open(noTimes + ",\"vindex\":7}");
		assertEquals(0, video().getCurrentPosition());
	}

	@Test
	public void emptyPathToastsAndPlaysNothing() throws Exception {
		open("{\"path\":\"\",\"title\":\"\"}");
		assertEquals("视频地址为空", ShadowToast.getTextOfLatestToast());
		assertFalse(video().isPlaying());
	}

	@Test
	public void appliesColoursAndImages() throws Exception {
		File png = File.createTempFile("icon", ".png");
		// A 7x5 transparent PNG on disk, used for backpng and pausepng; playpng is left out.
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_ARGB), "png", png);
		String p = png.getPath();
		open("{\"path\":\"/sdcard/x.mp4\",\"title\":\"X\",\"bgColor\":\"#ff0000\",\"textColor\":\"#00ff00\",\"backpng\":\"" + p
				+ "\",\"pausepng\":\"" + p + "\"}");
		// Red with its alpha forced to 0x40 by setBGColor.
		assertEquals(0x40ff0000, ((ColorDrawable) view("top_bar").getBackground()).getColor());
		assertEquals(Color.GREEN, ((TextView) view("time")).getCurrentTextColor());
		assertEquals(7, imageWidth("back"));
		// Tapping shows the bar, and show() applies the pause bitmap because the video is playing.
		view("progressbg").performClick();
		assertEquals(7, imageWidth("play_pause"));
	}

	@Test
	public void playlistPickReportsSwitchesAndHidesList() throws Exception {
		open("{" + LIST + ",\"vindex\":0}");
		// Entry A starts at 2 s, so after 1 s its position is 3 s.
		idle(1000);
		ListView list = (ListView) view("list");
		view("list_button").performClick();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		idle(0);
		// The pick first reports the entry being left, with its position in whole seconds (2 + 1 =
		// 3), and then the chosen entry at 0.
		assertEquals("[{\"next\":true,\"vindex\":0,\"time\":3}, {\"next\":true,\"vindex\":1,\"time\":0}]", mCalls.toString());
		assertEquals("B", text("file_name"));
		assertEquals(5000, video().getCurrentPosition());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void downloadHandsHttpVideosToJsOnly() throws Exception {
		open("{\"path\":\"http://localhost/v.mp4\",\"title\":\"V\"}");
		view("download").performClick();
		assertEquals("正在下载   V", ShadowToast.getTextOfLatestToast());
		// JSONObject.toString escapes '/' as '\/', which is where the backslashes come from.
		assertEquals("[{\"download\":\"http:\\/\\/localhost\\/v.mp4\",\"title\":\"V\"}]", mCalls.toString());

		mCalls.clear();
		// A local file is already cached, so the click only toasts and sends nothing to JS.
		open("{\"path\":\"/sdcard/x.mp4\",\"title\":\"X\"}");
		view("download").performClick();
		assertEquals("已缓存    X", ShadowToast.getTextOfLatestToast());
		assertTrue(mCalls.isEmpty());
	}

	@Test
	public void barShowsClockAndBattery() throws Exception {
		open("{\"path\":\"/sdcard/x.mp4\",\"title\":\"X\"}");
		// A level of 45 on a scale of 50 is shown as 45 * 100 / 50 = 90 percent.
		RuntimeEnvironment.getApplication().sendBroadcast(
				new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		idle(0);
		// The clock text can arrive after the idle, so this polls up to 100 times at 20 ms each,
		// about 2 s, until it appears.
		for (int i = 0; i < 100 && text("time").isEmpty(); i++) {
			Thread.sleep(20);
			idle(0);
		}
		assertEquals("90%", text("battery"));
		assertTrue(text("time").matches("\\d\\d:\\d\\d:\\d\\d"));

		// After finish(), the screen's run() must return by itself, so it runs on a fresh thread
		// and must end within a 2 s join.
		mActivity.finish();
		Thread clock = new Thread(mActivity);
		clock.start();
		clock.join(2000);
		assertFalse(clock.isAlive());
	}

	@Test
	public void tapShowsBarAndPlayPauseToggles() throws Exception {
		open("{\"path\":\"/sdcard/x.mp4\",\"title\":\"X\"}");
		View bar = view("top_bar");
		assertFalse(bar.isShown());
		view("progressbg").performClick();
		assertTrue(bar.isShown());
		view("play_pause").performClick();
		assertFalse(video().isPlaying());
		view("play_pause").performClick();
		assertTrue(video().isPlaying());
		// The bar hides 3 s after its last show(), and the second play_pause click called show()
		// again.
		idle(3000);
		assertFalse(bar.isShown());
	}

	@Test
	public void hidesSystemBarsAtStart() throws Exception {
		open("{\"path\":\"/sdcard/x.mp4\",\"title\":\"X\"}");
		assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
				mActivity.getWindow().getDecorView().getSystemUiVisibility());
	}

	@Test
	public void backButtonAndKeyReportAndClose() throws Exception {
		open("{" + LIST + ",\"vindex\":1}");
		view("back").performClick();
		// Entry B started at 5 s, so back reports time 5 and index 1, with back as the string
		// "true"; the same JSON becomes the result extra.
		assertEquals("[{\"time\":5,\"vindex\":1,\"back\":\"true\"}]", mCalls.toString());
		assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
		assertEquals(mCalls.get(0), shadowOf(mActivity).getResultIntent().getStringExtra("result"));
		assertTrue(mActivity.isFinishing());

		open("{\"path\":\"/sdcard/x.mp4\",\"title\":\"X\"}");
		mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void endOfVideoPlaysNextOnlyWithAutoNextAndANextEntry() throws Exception {
		open("{" + LIST + ",\"vindex\":0}");
		// Entry A starts at 2 s in a 10 s video, so 8.5 s reaches its end. Completion reports time
		// 10, then auto-next reports entry 1 at 0 and toasts.
		idle(8500);
		assertEquals("[{\"next\":true,\"vindex\":0,\"time\":10}, {\"next\":true,\"vindex\":1,\"time\":0}]", mCalls.toString());
		assertEquals("准备播放下一集", ShadowToast.getTextOfLatestToast());
		assertEquals("B", text("file_name"));
		mCalls.clear();
		// B starts at 5 s, so 5 s more ends it; with no entry after B, only its completion is
		// reported.
		idle(5000);
		assertEquals("[{\"next\":true,\"vindex\":1,\"time\":10}]", mCalls.toString());

		open("{" + LIST + ",\"vindex\":0}");
		// The box starts checked, as the first half shows, so this click unchecks it and A stays
		// after it ends.
		view("auto_next").performClick();
		mCalls.clear();
		idle(8500);
		assertEquals("[{\"next\":true,\"vindex\":0,\"time\":10}]", mCalls.toString());
		assertEquals("A", text("file_name"));
	}

	@Test
	public void bufferingShowsSpinnerThenPlaysToTheEnd() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
				// Stalls playback for 1 s once it reaches 6 s into the file.
				info.scheduleBufferUnderrunAtOffset(6000, 1000);
				return info;
			}
		});
		open("{" + LIST + ",\"vindex\":1}");
		// B starts at 5 s, so 1.5 s later it is at 6.5 s, inside the stall, and the gif1 spinner
		// shows.
		idle(1500);
		assertEquals(View.VISIBLE, view("gif1").getVisibility());
		// 6 s more covers the rest of the stall and the remaining 4 s, so the spinner is gone
		// again and completion has been reported.
		idle(6000);
		assertEquals(View.INVISIBLE, view("gif1").getVisibility());
		assertEquals("[{\"next\":true,\"vindex\":1,\"time\":10}]", mCalls.toString());
	}
}
