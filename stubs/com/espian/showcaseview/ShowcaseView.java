// Stand-in for ShowcaseView's 4-era API (com.espian.showcaseview), which no registry serves: the
// overlay view at the root of layout view_showcase. ShowcaseViews fills and shows it.
package com.espian.showcaseview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ShowcaseView extends LinearLayout {
	public ShowcaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class ConfigOptions {
		public int showcaseId = 0;
	}
}
