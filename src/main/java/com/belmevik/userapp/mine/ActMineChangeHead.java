/*
 * Lets the user replace their avatar. On start it shows the user's current logo after passing it
 * through NewStyleBmp.cretaBmp. A new picture comes from the camera or the gallery, and
 * onActivityResult resolves it to a file path and hands it to ScaleImg. ScaleImg records resPath
 * and starts the system crop under IMG_SCALE, and the crop's result updates the preview. Save
 * returns resPath with the caller's ACT_NUM and RESULT_OK, while both back paths finish without
 * that result.
 */
package com.belmevik.userapp.mine;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.comlib.PicPathUtil;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 修改头像
 */
public class ActMineChangeHead extends BaseActivity {

	/**
	 * Preview of the avatar, first the downloaded logo, then the cropped picture.
	 */
	ImageView mHeadImg = null;
	String mEditTitle = "";
	int mEditNum = 0;
	/**
	 * Path of the cropped output file. It stays empty until ScaleImg runs, and backPrev refuses to
	 * save while it is empty.
	 */
	String resPath = "";
	/**
	 * MediaStore row created for the camera shot. onActivityResult falls back to it when the
	 * camera returns no data URI.
	 */
	Uri photoUri = null;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult to chain camera or
	 * gallery, then crop, then preview.
	 */
	private final static int  TAKE_CAMERA = 0,TAKE_PICTURE = 1;
	private final static int IMG_SCALE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_change_head);

		init();
		// Must run before setFragTitle, which reads mEditTitle for the title text.
		recvIntent();
		setFragTitle();
		setupImg();

	}

	/*
	* 接收到上一个Activity传来的参数
	* */
	private void recvIntent(){
		Bundle b = getIntent().getExtras();
		if(b!=null){
			// Missing extras keep the defaults: an empty title and number 0.
			mEditTitle = b.getString("ACT_TITLE","");
			mEditNum = b.getInt("ACT_NUM",0);
		}
	}

	/*
	* 功能描述：初始化相关参数
	* */
	private void init() {
		mHeadImg = (ImageView) findViewById(R.id.act_mine_change_head_img);

		/**拍照或者从相管理界面获取照片**/
		RelativeLayout mRLayTakePhoto = (RelativeLayout) findViewById(R.id.act_mine_change_head_rlay_takePhoto);
		RelativeLayout mRlayPictures = (RelativeLayout)findViewById(R.id.act_mine_change_head_rlay_Pictures);
		mRLayTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
			}
		});

		mRlayPictures.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens a content picker restricted to images from external MediaStore, and its
				// result arrives under TAKE_PICTURE.
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				// resPath is left alone here: the crop that a picked image goes through sets it.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getLogoPicUrl())));
				intent.putExtra("return-data", true);
				startActivityForResult(intent,TAKE_PICTURE);
			}
		});
	}

	/*
	* 功能描述：拍照
	*
	* */
	private void takePhoto(){
		// The shot is written into the external MediaStore, so without mounted storage only a
		// toast is shown.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, "Logo");
			// Inserting an empty image row yields the URI that the camera is asked to write its
			// full-size shot into.
			photoUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, TAKE_CAMERA);
		} else {
			ToastUtil.showToast(ActMineChangeHead.this,"内存卡不存在");

		}
	}

	/*
	* 功能描述：设置标题栏
	*
	* */
	private void setFragTitle() {
		FragTitle tempFrag = FragTitle.newInstance(mEditTitle);
		tempFrag.setLeft(true, null, R.drawable.nav_back);
		// The right button, labelled save, runs backPrev, and the left back button just finishes.
		tempFrag.setRight(true, "保存", null);

		tempFrag.setNextImageButtonListener(new SimpleFuncListener()// 这里实现Fragment中的onClick事件
		{
			public void run() {
				backPrev();

			}
		});

		tempFrag.setBackImageButtonListener(new SimpleFuncListener()// 这里实现Fragment中的onClick事件
		{
			public void run() {
				finish();

			}
		});
		ComFunc.setupFragment(ActMineChangeHead.this, R.id.act_mine_change_head_flay_title, tempFrag);
	}

	/*
	* 功能描述：点击保存按钮所触发的事件
	*
	* */
	private void backPrev() {
		Log.i(getClass().getName(), "resPath"+resPath);
		// An empty path means no crop was ever started, so there is nothing to return.
		if (resPath ==""){
			ToastUtil.showToast(ActMineChangeHead.this,"请先选择一张图片");
		}
		else {
			// Reuses the caller's extras, so the result carries back everything the caller sent,
			// plus ACT_RES and ACT_NUM.
			Bundle bundle = getIntent().getExtras();
			/** 设置Intent对象 **/
			Intent intent = new Intent();
			bundle.putString("ACT_RES", resPath);
			bundle.putInt("ACT_NUM", mEditNum);
			intent.putExtras(bundle);

			ComActFun.backAct4Res(ActMineChangeHead.this, RESULT_OK, intent);
		}
	}
	private void setupImg(){

		// Fetches the logo stored under the user's "Logo" data and shows it once the download
		// callback fires.
		HttpDownLoadPic.downLoadLogo(this, GlobalData.getUserData("Logo"),"Logo", new OnDownLoadFin() {
			@Override
			public void run(Bitmap resBmp) {
				mHeadImg.setImageBitmap(NewStyleBmp.cretaBmp(resBmp,0));
			}
		});

	}

	/*
	* 功能描述：照相或从相册中选取图片后回调所触发的事件
	*
	* */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case TAKE_CAMERA:
					// Some camera apps return a data URI and others only write to EXTRA_OUTPUT,
					// and the photoUri fallback covers the second case.
					Uri destUri = null;
					if(data != null && data.getData() != null){
						destUri = data.getData();
					}

					if(destUri == null){
						destUri = photoUri;
					}
					if (destUri != null) {
						// Converts the content URI to a file path. A null path leaves the flow
						// stopped here with no crop.
						String url = PicPathUtil.getPath(ActMineChangeHead.this, destUri);
						if (url != null)
							ScaleImg(Uri.fromFile(new File(url)));
					}
					break;
				case TAKE_PICTURE:
					Uri mImageCaptureUri = data.getData();
					if (mImageCaptureUri != null) {
						String url = PicPathUtil.getPath(ActMineChangeHead.this, mImageCaptureUri);
						if (url != null)
							ScaleImg(Uri.fromFile(new File(url)));
					}

					break;
				case IMG_SCALE:
					// The crop may return a data URI. Without one, finishTakePic(null) decodes the
					// file the crop wrote at resPath.
					Uri mImageUri = data != null ? data.getData() : null;
					if(mImageUri != null){
						try {
							Bitmap image = MediaStore.Images.Media.getBitmap(this.getContentResolver(), mImageUri);
							finishTakePic(image);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}else{
						finishTakePic(null);
					}
					break;
			}
		}
	}

	private void ScaleImg(Uri data){
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data,"image/*");
		intent.putExtra("crop","true");


		// resPath is assigned here, before the crop result arrives. It names the file the crop is
		// asked to write.
		resPath  = getLogoPicUrl();
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(resPath)));
		// Asks for a square 1:1 crop scaled to 100 by 100 pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX",100);
		intent.putExtra("outputY",100);
		intent.putExtra("return-data",true);
		startActivityForResult(intent,IMG_SCALE);
	}

	/**
	 * desc:完成拍照
	 */
	private boolean finishTakePic(Bitmap bitmap){

		// Uses the bitmap the crop returned, or else decodes resPath, then shows it restyled. It
		// returns true in every case.
		Bitmap bmp = bitmap;
		if(bmp == null) {
			bmp = BitmapFactory.decodeFile(resPath);
		}
		Bitmap temp = NewStyleBmp.cretaBmp(bmp, 0);
		mHeadImg.setImageBitmap(temp);
		return true;
	}

	private String getLogoPicUrl() {
		// Builds the picture directory plus a name like Logo+yyyyMMddHHmmss+UserID.jpg. Its
		// resolution is one second, so two calls within one second give the same name.
		return ComSrcFunc.getPicPath(this, "Logo")+"Logo" + "+"
				+ new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
				.format(new Date()).toString() + "+" + GlobalData.getUserData("UserID")
				+ ".jpg";

	}

	/*
		* 功能描述：设置按下View返回键的处理事件
		*
		* */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes with RESULT_CANCELED. True is returned for back;
		// other keys reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			setResult(RESULT_CANCELED);
			finish();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
}
