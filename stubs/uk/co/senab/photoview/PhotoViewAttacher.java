/*
 * Stand-in for PhotoView's uk.co.senab.photoview.PhotoViewAttacher (library not served here).
 * Only its tap callback is used (LookBigImageActivity); PhotoView below delivers it.
 */
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {

	/** Called when the user taps the view; x and y are the tap position in the view. */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}
