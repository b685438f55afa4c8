/*
 * Callback that receives an image view and the bitmap loaded for it.
 */
package com.quarebex.bchat.widget.choosepic;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {

	void resultImgCall(ImageView imageView, Bitmap bitmap);

}
