/*
 * Scales a bitmap held in the singleton's fields until it covers a target frame, crops the centre
 * of that frame, and saves it as a JPEG under the save path plus "Image/". It also shrinks the
 * crop to a thumbnail under the save path plus "Thumb/", using the same file name. setDealBmp must
 * come first, setPicSize is optional, and then transPhoto runs the steps. transPhoto stores the
 * path and name in fields, has calcOrgPicSize fill x, y, w and h, and hands the scaled bitmap to
 * creatPictures. Every step reads and writes shared instance fields, so calls must not overlap.
 */
package com.belmevik.comlib;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片压缩，生成缩略图
 */
public class ScalePicture {

    /**
     * 保存文件的扩展名
     */
    final static String fileTypeName = ".jpg";

    /**
     * 截取起点 x, y 及缩放后的宽高（宽，高）
     */
    int x = 0;
    int y = 0;
    int h = 0;
    int w = 0;

    /* 图片保存路径及文件名 */
    String mSavePath = null;
    String saveFileName = null;

    /* 图片宽高，单位(pixel) */
    int PIC_HEIGHT = 600;
    /**
     * Defaults give an 800x600 landscape frame with a 120x90 thumbnail, and setPicSize replaces
     * all four values.
     */
    int PIC_WIDTH = 800;
    int TB_HEIGHT = 90;
    int TB_WIDTH = 120;

    /* 加工的Bmp */
    Bitmap dealBmp = null;
    Resources picRes = null;


    // 单例，禁止多线程调用
    private static ScalePicture ourInstance = new ScalePicture();
    /**
     * Returns the single instance created when the class loads.
     */
    public static ScalePicture getInstance()
    {
        return ourInstance;
    }
    private ScalePicture()
    {
    }


    /**
     * 获取bitmap
     */
    public void setDealBmp(final Bitmap bmp)
    {
        dealBmp = bmp;
    }


    /**
     * 图片主处理过程(压缩)
     */
    public boolean transPhoto(String destFileName, String path, Resources res)
    {
        // Without a bitmap from setDealBmp, nothing is scaled and no file is written.
        if (dealBmp == null)
        {
            return false;
        }

        // Kept in fields because creatPictures and creatTbPic read the save path and file name
        // from them, not from parameters.
        picRes = res;
        mSavePath = path;
        saveFileName = destFileName;
        int orgH = dealBmp.getHeight();
        int orgW = dealBmp.getWidth();

        // Must run before scaling, because it sets w and h used here and x and y used by the crop
        // in creatPictures.
        calcOrgPicSize(orgH, orgW);
        // The whole source is scaled to w x h, so one side equals the frame and the other side is
        // at least as long.
        Bitmap orgBmp = Bitmap.createScaledBitmap(dealBmp, w, h, true);
        boolean isFinish = creatPictures(orgBmp);                           /* 生成新图片并保存 */
        // createScaledBitmap can return the source object itself when no resize is needed, and
        // recycling it then would destroy the caller's bitmap.
        if (orgBmp != dealBmp)
        {
            recycleBmp(orgBmp);                                             /* 销毁变量 */
        }

        // Reports only whether the main image was saved, because creatPictures ignores the
        // thumbnail result.
        return isFinish;
    }


    /**
     * 设置图片宽高
     */
    public void setPicSize(int w, int h)
    {
        PIC_HEIGHT = h;
        PIC_WIDTH = w;
        // The thumbnail orientation follows the frame. For example, setPicSize(600, 800) gives a
        // 90x120 thumbnail, while a square or landscape frame gives 120x90.
        if(PIC_HEIGHT>PIC_WIDTH){
            TB_HEIGHT = 120;
            TB_WIDTH = 90;
        }
        else{
            TB_WIDTH = 120;
            TB_HEIGHT = 90;
        }
    }


    /**
     * 计算原图截取大小
     */
    private void calcOrgPicSize(int orgH, int orgW)
    {
        // Scale so one side fits exactly and the other overflows, then centre the crop. The ratio
        // is compared with PIC_WIDTH:PIC_HEIGHT. Example with 800x600: a 2000x1000 source has r=2,
        // so h=600, w=600*2000/1000=1200 and x=(1200-800)/2=200. A 1000x1000 source gives w=800,
        // h=800 and y=100. Integer division drops odd remainders.
        float r = (float)orgW / (float)orgH;
        // The ratios are compared by cross-multiplying in long, so no division is needed and the
        // product of two pixel sizes cannot overflow int.
        if((long)orgW*PIC_HEIGHT > (long)PIC_WIDTH*orgH)//缩放点在左右两边
        {
            h = PIC_HEIGHT;                         // 高缩放到需要高度
            // Rounding down still leaves w at least PIC_WIDTH, since the source is strictly wider
            // than the frame ratio, so x is never negative.
            w = PIC_HEIGHT*orgW/orgH;               // 宽缩放倍数等于高
            x = (w-PIC_WIDTH)/2;                    // 只需要计算出左边的X，右边自动生成
            y = 0;
        }
        else if((long)orgW*PIC_HEIGHT < (long)PIC_WIDTH*orgH)//缩放点在上下两边
        {
            w = PIC_WIDTH;                          // 宽缩放到需要宽度
            h = PIC_WIDTH*orgH/orgW;                // 高缩放倍数等于宽
            y = ( h-PIC_HEIGHT)/2;                  // 只需要计算出上边的Y，下边自动生成
            x = 0;
        }
        else{//宽高比一样
            x = y = 0;
            w = PIC_WIDTH;
            h = PIC_HEIGHT;
        }
    }


    /**
     * 生成两个JPG文件(图片 & 缩略图)
     */
    public Boolean creatPictures(Bitmap orgBmp)
    {
        // The crop fits only because calcOrgPicSize sized orgBmp so that x + PIC_WIDTH <= w and y
        // + PIC_HEIGHT <= h.
        Bitmap commonBmp = Bitmap.createBitmap(orgBmp, x, y, PIC_WIDTH, PIC_HEIGHT);
        // The thumbnail is written before the main image, and its result is not checked.
        creatTbPic(commonBmp);

        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream;
        boolean isSaved = false;
        try
        {
            // The path is joined by plain concatenation, so mSavePath must already end with a
            // separator.
            File f = new File(mSavePath + "Image/");
            // If the folder is missing and cannot be created, nothing is written and the result
            // stays false.
            if (f.exists() || f.mkdirs())
            {
                // An existing file with the same name is truncated and overwritten.
                stream = new FileOutputStream(mSavePath + "Image/" + saveFileName + fileTypeName);
                try
                {
                    isSaved = commonBmp.compress(format, quality, stream);
                }
                finally
                {
                    // Closing in finally also releases the file when compress throws.
                    stream.close();
                }
            }
        }
        catch (IOException e)
        {
            // IO errors are only printed, and the method returns false.
            e.printStackTrace();
        }

        return isSaved;
    }


    /**
     * 生成缩略图
     */
    public boolean creatTbPic(Bitmap commonBmp)
    {
        boolean isOk = false;
        // A null crop returns false without touching the disk.
        if (commonBmp != null)
        {
            // The crop is stretched to exactly TB_WIDTH x TB_HEIGHT, so its shape is kept only
            // when the frame is also 4:3 or 3:4.
            Bitmap newBitmap = Bitmap.createScaledBitmap(commonBmp, TB_WIDTH, TB_HEIGHT, true);

            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            int quality = 100;
            OutputStream stream;

            try
            {
                File f = new File(mSavePath + "Thumb/");
                if (f.exists() || f.mkdirs())
                {
                    stream = new FileOutputStream(mSavePath + "Thumb/" + saveFileName + fileTypeName);
                    try
                    {
                        isOk = newBitmap.compress(format, quality, stream);
                    }
                    finally
                    {
                        stream.close();
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return isOk;
    }


    /**
     * 释放图片
     */
    private Bitmap recycleBmp(Bitmap b){
        // After recycling, the pixels are freed and the bitmap must not be drawn. Setting b to
        // null changes only the local variable, so the method returns null after recycling, or b
        // itself if it was already recycled.
        if(!b.isRecycled())
        {
            b.recycle();
            b = null;
        }
        return b;
    }
}
