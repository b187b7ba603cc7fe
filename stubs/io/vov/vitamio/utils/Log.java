// Stand-in for the media library's log: hands on to the platform's.
package io.vov.vitamio.utils;

public class Log {
	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}
