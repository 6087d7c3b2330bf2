/*
 * Callback that receives the from and to positions when a dragged item is dropped.
 */
package com.ixrarex.quickcall.dragndrop;

public interface DropListener {
	public void onDrop(int from, int to);
}
