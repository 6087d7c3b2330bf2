/*
 * Callback that receives the position of an item to remove.
 */
package com.ixrarex.quickcall.dragndrop;

public interface RemoveListener {
	public void onRemove(int which);
}
