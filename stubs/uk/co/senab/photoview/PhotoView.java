/*
 * Stand-in for PhotoView's uk.co.senab.photoview.PhotoView (library not served here): a plain
 * ImageView that shows the whole picture centred (no pinch zoom) and reports single taps to an
 * OnViewTapListener. A long press goes to the view's OnLongClickListener and is no tap.
 * Members as LookBigImageActivity calls them.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private PhotoViewAttacher.OnViewTapListener viewTapListener;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				return tap(e.getX(), e.getY());
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		this.viewTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
	}

	/** A click from outside touch (accessibility, tests) counts as a tap in the middle. */
	@Override
	public boolean performClick() {
		super.performClick();
		return tap(getWidth() / 2f, getHeight() / 2f);
	}

	private boolean tap(float x, float y) {
		if (viewTapListener != null) {
			viewTapListener.onViewTap(this, x, y);
			return true;
		}
		return false;
	}
}
