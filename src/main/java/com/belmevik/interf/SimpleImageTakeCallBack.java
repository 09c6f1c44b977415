/*
 * Hands back the Intent holding image data when taking finishes.
 */
package com.belmevik.interf;

import android.content.Intent;

public interface SimpleImageTakeCallBack {
    public void takeFin(Intent imageData);
}
