// Stand-in for the app engine's helpers: opens a path as a stream.
package com.uzmap.pkg.uzkit;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class UZUtility {
	public static InputStream guessInputStream(String path) throws IOException {
		return path.contains("://") ? new URL(path).openStream() : new FileInputStream(path);
	}
}
