/*
 * Callbacks for a drag in a ListView: on start, on each move with x/y, and on stop.
 */
package com.ixrarex.quickcall.dragndrop;

import android.view.View;
import android.widget.ListView;

public interface DragListener {
	public void onStartDrag(View itemView);

	public void onDrag(int x, int y, ListView listView);

	public void onStopDrag(View itemView);
}
