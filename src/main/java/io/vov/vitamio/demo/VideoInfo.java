/*
 * A plain mutable holder for one playlist entry (name, start time as text, URL), with unchecked
 * getters and setters.
 */
package io.vov.vitamio.demo;

// 播放列表中的一项
public class VideoInfo {
	private String name;
	private String time;// 开始时间，秒
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
