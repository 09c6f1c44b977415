/*
 * An ImageView whose resource and URI setters decode the image into a bitmap themselves and show
 * NewStyleBmp.cretaBmp(bitmap, 1) instead of the raw image.
 */
package com.belmevik.comlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageBitmap(NewStyleBmp.cretaBmp(BitmapFactory.decodeResource(
                getContext().getResources(), resId), 1));
    }

    @Override
    public void setImageURI(Uri uri) {
        // Only the URI's path is used, read as a local file path.
        Bitmap tempBmp = BitmapFactory.decodeFile(uri.getPath());
        // A file that doesn't decode gives null; the current image then stays and cretaBmp isn't
        // called.
        if (tempBmp != null)
            super.setImageBitmap(NewStyleBmp.cretaBmp(tempBmp, 1));
    }
}
