/*
 * Shows a QR bitmap, an avatar bitmap and a name in a transparent dialog that closes on an outside
 * tap, and offers two actions on the QR. A long press asks for confirmation, then writes the QR as
 * a JPEG under SAVE_REAL_PATH and registers it with the media store. A tap on the surrounding
 * layout fetches share text through GiveCoupon, inserts the QR into the media store and passes the
 * resulting Uri to shareToTimeLine. The setters must be called before the dialog is first shown,
 * because onCreate copies the fields into the views only once.
 */
package com.belmevik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class DlgMineQR extends Dialog {
    /**
     * The QR image shown in the dialog; the same bitmap is saved on a long press and shared on a
     * tap.
     */
    Bitmap mBitmap = null;
    Bitmap mDrawable = null;
    String mName = null;
    RelativeLayout mRlay;
    /**
     * Busy flag for the share flow. giveValue sets it before the request starts; it is cleared on
     * a bad URL, on a failed media insert, or 3000 ms after the share screen is launched.
     */
    Boolean mAsyc = false;
    /**
     * Kept for the Activity cast in the confirm dialog and for the content resolver, toast and
     * startActivity calls.
     */
    Context mContext;
    public DlgMineQR(Context context) {
        super(context, R.style.dialog_check);
        mContext=context;
    }

    public DlgMineQR(Context context, int theme) {
        super( context, theme );
        mContext=context;
    }
    /**
     * Created with the dialog, so its delayed task runs on the looper of the thread that builds
     * the dialog.
     */
    Handler handler=new Handler();
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.dialog_mine_qr );
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setupImg();
        setTextName();
    }

    private void setupImg() {
        ImageView mImgQR = (ImageView)findViewById( R.id.dialog_mine_qr_img_qr );
        if (null != mImgQR) {
            mImgQR.setImageBitmap( mBitmap );
            mImgQR.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The confirm text shows the target folder. Only the confirm action saves, and
                    // its callback passes the current mBitmap to saveImageToGallery.
                    ComFunc.showTxtSelDlg((Activity) mContext, "提示", "您的图片保存在" +SAVE_REAL_PATH+"文件夹下","取消", "确定", new SimpleFuncListener() {
                        @Override
                        public void run() {
                            saveImageToGallery(mContext,mBitmap);
                        }
                    });
                    return false;
                }
            });
        }
        ImageView mImgUser = (ImageView)findViewById( R.id.dialog_mine_qr_img_qr_img_title );
        if (null != mImgUser) {
            mImgUser.setImageBitmap( mDrawable );
        }
        mRlay = (RelativeLayout) findViewById(R.id.dialog_mine_qr_img_qr_rlay);
        if (mRlay != null) {
            mRlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked before the busy flag, so a missing app only shows a toast and never
                    // sets mAsyc.
                    if(!ComFunc.isWeixinAvilible(mContext)) {
                        ToastUtil.showToast(mContext, "未检测到您的微信");
                        return;
                    }
                    if(mAsyc==false)
                        giveValue();
                }
            });
        }
    }
    /**
     * Requests the extend value stored under the code "SharedValue". The flag is set before
     * execute, so taps during the request are ignored.
     */
    private void giveValue(){
        Map<String,String> postSet=new HashMap<>();
        postSet.put("CODE","SharedValue");
        GiveCoupon gc=new GiveCoupon();
        gc.setPostData("oalapp_GetExtendValueByCode",postSet);
        mAsyc=true;
        try {
            gc.execute(new URL(GlobalData.linkApiUrl()+"DfcmPublic/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // The request never started, so the flag is released here to allow another tap.
            mAsyc=false;
        }
    }
    class GiveCoupon extends GetItemHttpData{
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute( aBoolean );
            String value="";
            // Server text is used only when the request succeeded and ErrorCode is 0. Any other
            // outcome falls back to the fixed promotional text, so sharing still goes ahead.
            if(aBoolean&&ErrorCode==0){
                value= ComFunc.Obj2Str(getXmlData().get("Content"));
            }else {
                value="车险报价即抽最高1080元红包，添加车辆就送50元车险红包！赶紧关注示例汽车APP，还有更多惊喜等着你";
            }
            // The share intent needs a content Uri rather than a Bitmap, so the QR is inserted
            // into the media store first. A null result ends the flow and frees the flag without
            // sharing.
            String insertedUri = MediaStore.Images.Media.insertImage( mContext.getContentResolver(), mBitmap, null,null );
            if (insertedUri == null) {
                mAsyc=false;
                return;
            }
            shareToTimeLine(value,Uri.parse(insertedUri));
            // The flag stays set for 3000 ms after the share screen launches, so repeated taps in
            // that window do nothing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAsyc=false;
                }
            },3000);
        }
    }
    /*分享*/
    private void shareToTimeLine(String title,Uri uri) {
        Intent intent = new Intent();
        // Targets one activity of the external app by package and class name instead of offering a
        // chooser. The title goes in the "Kdescription" extra and the image in EXTRA_STREAM.
        ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction("android.intent.action.SEND");
        intent.setType("image/*");
        intent.putExtra("Kdescription", title);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        mContext.startActivity(intent);
    }
    private void setTextName() {
        TextView TextName = (TextView)findViewById( R.id.dialog_mine_qr_img_qr_tv_name );
        if (null != TextName) {
            TextName.setText( mName );
        }
    }

    public DlgMineQR setImgQR(Bitmap bitmap){
        mBitmap = bitmap;

        return this;
    }
    public DlgMineQR setImgTitle(Bitmap drawable){
        mDrawable = drawable;

        return this;
    }
    public DlgMineQR setTextName(String name){
        mName = name;

        return this;
    }
    /**
     * Resolved once when the class loads: the external storage root if it is mounted, otherwise a
     * fixed fallback path.
     */
    private static final String SAVE_PIC_PATH = Environment.getExternalStorageState().equalsIgnoreCase(android.os.Environment.MEDIA_MOUNTED)?
            Environment.getExternalStorageDirectory().getAbsolutePath():"/mnt/sdcard";//保存到SD卡
    private static final String SAVE_REAL_PATH = SAVE_PIC_PATH +"/dfcmapp/savePic";//保存的确切位置
    /**
     * Writes bmp to a new file named by the current time in milliseconds plus ".jpg", inserts that
     * file into the media store, then broadcasts a scan of the file. A write failure shows a toast
     * and returns before the insert. An insert failure is only printed, and the broadcast is still
     * sent.
     */
    public void saveImageToGallery(Context context, Bitmap bmp) {
        // 目录：
        File appDir = new File(SAVE_REAL_PATH);
        if (!appDir.exists()) {
            appDir.mkdirs();
        }

        // 文件名
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);

        try {
            // 文件输出：
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 100, the highest setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast(context, "保存失败");
            return;
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showToast(context, "保存失败");
            return;
        }

        // 其次把文件插入到系统图库中：
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // 最后一步，通知图库：
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file)));
    }
}
