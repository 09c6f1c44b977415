/*
 * Subclasses ImageView with only the constructor used when inflating from a layout.
 */
package com.belmevik.general;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 上传图片项里显示图片的 ImageView。
 */
public class ImgUploadImageView extends ImageView {

    public ImgUploadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
