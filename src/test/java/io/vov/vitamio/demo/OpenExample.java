/*
 * Runs the whole open path under Robolectric. It registers fake media, passes the JSON from the
 * open system property through the module as the engine would, and builds the screen from the
 * Intent the module started. It then advances the main looper one second at a time until the video
 * stops. describeMedia and open are static so the other tests can reuse them.
 */
package io.vov.vitamio.demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import io.vov.vitamio.widget.VideoView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// Opens the player as the app engine does, with the JS arguments of -Dopen, and plays to the end.
@RunWith(RobolectricTestRunner.class)
public class OpenExample {
	@Test
	public void open() throws Exception {
		describeMedia();
		VideoViewDemo activity = open(new UZModuleContext(System.getProperty("open")));
		VideoView video = activity.findViewById(UZResourcesIDFinder.getResIdID("surface_view"));
		// A do-while makes the looper run at least once, because playback starts asynchronously
		// and isPlaying could still be false before any idling.
		do {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		} while (video.isPlaying());
	}

	// On the simulated device every non-empty path plays 10 s; an empty one is refused.
	static void describeMedia() {
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every other path shares one description with a 10000 ms duration.
				return source.equals(DataSource.toDataSource("")) ? null : new ShadowMediaPlayer.MediaInfo(10000, 0);
			}
		});
	}

	// The engine's part: resources, the module, and the screen that it starts.
	static VideoViewDemo open(UZModuleContext call) {
		Application app = RuntimeEnvironment.getApplication();
		UZResourcesIDFinder.init(app);
		new VideoPlayerModule(app).jsmethod_open(call);
		// Takes the Intent the module actually started, so the screen sees exactly the extras that
		// jsmethod_open put in.
		Intent intent = shadowOf(app).getNextStartedActivity();
		// setup() drives create, start and resume, so the screen is fully running on return.
		return Robolectric.buildActivity(VideoViewDemo.class, intent).setup().get();
	}
}
