// Stand-in for ShowcaseView's 4-era ShowcaseViews (com.espian.showcaseview), which no registry
// serves. show() lays the overlay over the activity with the first item's title and text; its OK
// button shows the next item, and after the last it removes the overlay and tells the listener.
package com.espian.showcaseview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrarex.quickcall.R;

import java.util.ArrayList;

public class ShowcaseViews {
	private final Activity activity;
	private final int layoutId;
	private final OnShowcaseAcknowledged listener;
	private final ArrayList<ItemViewProperties> items = new ArrayList<ItemViewProperties>();

	public interface OnShowcaseAcknowledged {
		void onShowCaseAcknowledged(ShowcaseView showcaseView);
	}

	public static class ItemViewProperties {
		private final int titleResId;
		private final int messageResId;

		/** The stand-in draws no pointer, so the target item, its type and scale are not kept. */
		public ItemViewProperties(int id, int titleResId, int messageResId, int itemType, float scale, ShowcaseView.ConfigOptions configOptions) {
			this(titleResId, messageResId, configOptions);
		}

		public ItemViewProperties(int titleResId, int messageResId, ShowcaseView.ConfigOptions configOptions) {
			this.titleResId = titleResId;
			this.messageResId = messageResId;
		}
	}

	public ShowcaseViews(Activity activity, int layoutId, OnShowcaseAcknowledged listener) {
		this.activity = activity;
		this.layoutId = layoutId;
		this.listener = listener;
	}

	public void addView(ItemViewProperties properties) {
		items.add(properties);
	}

	public void show() {
		ShowcaseView view = (ShowcaseView) activity.getLayoutInflater().inflate(layoutId, null);
		activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		showItem(view, 0);
	}

	private void showItem(final ShowcaseView view, final int index) {
		((TextView) view.findViewById(R.id.showcase_title_text)).setText(items.get(index).titleResId);
		((TextView) view.findViewById(R.id.showcase_sub_text)).setText(items.get(index).messageResId);
		view.findViewById(R.id.showcase_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (index + 1 < items.size()) {
					showItem(view, index + 1);
				} else {
					((ViewGroup) view.getParent()).removeView(view);
					listener.onShowCaseAcknowledged(view);
				}
			}
		});
	}
}
