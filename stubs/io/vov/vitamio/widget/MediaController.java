// Stand-in for the media library's control bar: a layer over its anchor, hidden until shown.
package io.vov.vitamio.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MediaController extends FrameLayout {
	private Runnable mHide = new Runnable() {
		public void run() {
			hide();
		}
	};

	public MediaController(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void setAnchorView(View view) {
		((ViewGroup) view.getParent()).addView(this);
	}

	public void show() {
		setVisibility(VISIBLE);
		removeCallbacks(mHide);
		postDelayed(mHide, 3000);
	}

	public void hide() {
		setVisibility(GONE);
	}
}
