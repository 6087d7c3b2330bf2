/*
 * Turns a touch that starts on a row's visible handle into a drag. ACTION_DOWN records the start
 * row and the finger's offset in it and snapshots the row into a bitmap. Each move stores the new
 * y and redraws, and dispatchDraw paints the snapshot over the rows at the same distance above the
 * finger. Any other action ends the drag: the drag listener is told to stop, then a release beyond
 * the list's width calls the remove listener with the start row, and a release over a row calls
 * the drop listener with start and end rows.
 */
package com.ixrarex.quickcall.dragndrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.ixrarex.quickcall.R;

/**
 * A list whose rows are dragged by their sort handle (R.id.ImageView01). A picture of the row
 * follows the finger; on release the row is dropped on the row under the finger, or removed when
 * released beside the list. Touches that do not start on a visible handle behave as usual.
 */
public class DragNDropListView extends ListView {

	private boolean mDragMode = false;
	/**
	 * An adapter position; subtracting getFirstVisiblePosition turns it into a child index.
	 */
	private int mStartPosition = INVALID_POSITION;
	/**
	 * Finger y minus the row's top at the start. Example: a touch at y=130 on a row whose top is
	 * 100 gives 30, so the snapshot is drawn at mDragY-30.
	 */
	private int mDragPointOffset = 0;
	private int mDragY = 0;
	private Bitmap mDragBitmap = null;

	private DropListener mDropListener = null;
	private RemoveListener mRemoveListener = null;
	private DragListener mDragListener = null;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	public void setDragListener(DragListener listener) {
		mDragListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int x = (int) ev.getX();
		final int y = (int) ev.getY();
		final int action = ev.getAction();

		if (action == MotionEvent.ACTION_DOWN && onHandle(x, y)) {
			mDragMode = true;
		}
		if (!mDragMode) {
			// Non-drag touches go to ListView unchanged, so scrolling and clicks keep working.
			return super.onTouchEvent(ev);
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mStartPosition = pointToPosition(x, y);
			View item = getChildAt(mStartPosition - getFirstVisiblePosition());
			mDragPointOffset = y - item.getTop();
			startDrag(item, y);
			break;
		case MotionEvent.ACTION_MOVE:
			drag(x, y);
			break;
		// Covers ACTION_UP, ACTION_CANCEL and every other action, all of which end the drag.
		default:
			mDragMode = false;
			int endPosition = pointToPosition(x, y);
			stopDrag(getChildAt(mStartPosition - getFirstVisiblePosition()));
			// Only x decides removal. A release below or above the rows with x inside the list
			// gets INVALID_POSITION from pointToPosition, so neither listener is called.
			if (x < 0 || x > getWidth()) {
				if (mRemoveListener != null) {
					mRemoveListener.onRemove(mStartPosition);
				}
			} else if (endPosition != INVALID_POSITION && mDropListener != null) {
				mDropListener.onDrop(mStartPosition, endPosition);
			}
			break;
		}
		return true;
	}

	/** Whether the point lies on the visible sort handle of a row. */
	private boolean onHandle(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		View handle = getChildAt(position - getFirstVisiblePosition()).findViewById(R.id.ImageView01);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		// The handle's bounds are moved into this list's coordinates so that they can be compared
		// with the touch point.
		Rect rect = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y);
	}

	private void startDrag(View item, int y) {
		// Math.max(1, ...) keeps a row without a measured size from giving createBitmap a zero
		// width or height, which it rejects.
		mDragBitmap = Bitmap.createBitmap(Math.max(1, item.getWidth()), Math.max(1, item.getHeight()), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(mDragBitmap));
		mDragY = y;
		if (mDragListener != null) {
			mDragListener.onStartDrag(item);
		}
		invalidate();
	}

	private void drag(int x, int y) {
		mDragY = y;
		if (mDragListener != null) {
			mDragListener.onDrag(x, y, this);
		}
		invalidate();
	}

	private void stopDrag(View item) {
		mDragBitmap = null;
		// The start row may have scrolled out of view, in which case getChildAt gives null and
		// onStopDrag is not called.
		if (mDragListener != null && item != null) {
			mDragListener.onStopDrag(item);
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragPointOffset, null);
		}
	}
}
