/*
 * Shows a swipeable gallery of the image entries the previous screen left in ObjCache, and writes
 * the list back to ObjCache on leaving. Each entry is a map: "Image" holds a remote address,
 * "ImagePic" a local file path filled in once the file is found or downloaded, and "ImageID" a
 * server id used to delete it. Swipes change mNowImage and start a DownloadImageAsync, which finds
 * the file off the main thread, then shows it and updates the title counter. In edit mode a delete
 * button removes the current entry.
 */
package com.belmevik.general;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.DownloadPicUtil;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ObjCache;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.fragment.FragTitle;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ActGeneralPicView extends AppCompatActivity implements ViewSwitcher.ViewFactory,
		View.OnTouchListener {

	FragTitle mTitleFrag = null;
	ImageSwitcher mImageSwitcher = null;
	/**
	 * The maps are changed in place, so cached paths and deletions reach the caller when backPrev
	 * saves this list.
	 */
	LinkedList<Map<String, Object>> mDataList = new LinkedList<>();
	SwipeRefreshLayout mSwipeView = null;
	/**
	 * True from a task's onPreExecute until its onPostExecute. While it is set, swipes and deletes
	 * are ignored, which keeps mNowImage fixed while a task runs.
	 */
	boolean mAsyncFlg = false;
	/**
	 * Index into mDataList of the entry on screen. In edit mode index 0 is never shown: swiping
	 * stops at 1, and the title leaves that entry out of its count.
	 */
	int mNowImage = 0;
	String mTitleStr = "";
	Boolean mEditEnable = false;
	/**
	 * X position of the last ACTION_DOWN; onTouch compares it with the ACTION_UP position to
	 * measure the swipe.
	 */
	float downX = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_general_pic_view);
		recvIntentData();
		setupTitleFrag();
		setupImageView();
		setupSwipeView();
	}

	private void recvIntentData(){

		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {

			// ACT_NUM defaults to 1 when extras exist; with no extras at all the index stays 0.
			mNowImage = bundle.getInt("ACT_NUM", 1);
			mEditEnable = bundle.getBoolean("ENABLE", false);
		}

		// The cast assumes the previous screen saved a List of maps to ObjCache before starting
		// this activity.
		mDataList.addAll((List<Map<String, Object>>)ObjCache.getInstance().loadObject());
	}

	private void setupTitleFrag() {

		mTitleFrag = FragTitle.newInstance("");
		mTitleFrag.setLeft(true, null, R.drawable.nav_back);
		mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {

			@Override
			public void run() {

				backPrev();
			}
		});

		// The delete button exists only in edit mode, so deletePic can only be reached there.
		if (mEditEnable) {

			mTitleFrag.setRight(true, null, R.drawable.ic_delete);
			mTitleFrag.setNextImageButtonListener(new SimpleFuncListener() {

				@Override
				public void run() {
					ComFunc.showTxtSelDlg(ActGeneralPicView.this, "提示", "确定删除购险快照？"
							, "取消", "确定", new SimpleFuncListener() {

								@Override
								public void run() {
									deletePic();
								}
							});
				}
			});
		}

		ComFunc.setupFragment(this, R.id.act_general_pic_view_flay_title, mTitleFrag);
	}

	private void setupImageView(){

		mImageSwitcher = (ImageSwitcher)findViewById(R.id.act_general_pic_view_switcher);

		if (mImageSwitcher != null) {

			mImageSwitcher.setFactory(this);

			mImageSwitcher.setOnTouchListener(this);
		}
	}

	private void setupSwipeView(){

		mSwipeView = (SwipeRefreshLayout)findViewById(R.id.act_general_pic_view_swipe);
		// Pulling to refresh is turned off; the layout serves only as a busy spinner through
		// setSwipeState.
		mSwipeView.setEnabled(false);
		// The first image load is posted rather than called directly, so it runs from the message
		// queue after onCreate returns.
		mSwipeView.post(new Runnable(){

			@Override
			public void run() {

				switchImage();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				float lastX = event.getX();
				swichImageView(lastX - downX);
				break;
			default:
				break;
		}

		// Consuming every event, ACTION_DOWN included, is what makes the matching ACTION_UP reach
		// this listener.
		return true;
	}

	private void swichImageView(float offset){

		if (!mAsyncFlg) {

			// A drag of more than 200 pixels to the right shows the previous entry, and more than
			// 200 to the left shows the next one. Shorter drags do nothing. At either end the
			// index is set back and nothing loads. For example, in edit mode a right swipe at
			// index 1 gives 0, which is set back to 1 before the method returns.
			if (offset > 200) {

				--mNowImage;
				int frontPos = mEditEnable ? 1 : 0;
				if (mNowImage < frontPos) {

					mNowImage = frontPos;
					return;
				}

				mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplication(),
						R.anim.in_from_left));
				mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplication(), R
						.anim.out_to_right));
			} else if (offset < -200) {

				++mNowImage;
				if (mNowImage >= mDataList.size()) {

					mNowImage = mDataList.size() - 1;
					return;
				}

				mImageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getApplication(),
						R.anim.in_from_right));
				mImageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getApplication(), R
						.anim.out_to_left));
			} else {
				return;
			}

			switchImage();
		}
	}

	private void switchImage() {

		// Each switch needs a new task, since an AsyncTask instance can be executed only once.
		DownloadImageAsync downAsync = new DownloadImageAsync();
		downAsync.setImageData(this, mDataList.get(mNowImage));
		downAsync.execute();
	}

	private void setSwipeState(boolean state){

		mSwipeView.setEnabled(state);
		mSwipeView.setRefreshing(state);
	}

	private void deletePic() {

		if (!mAsyncFlg) {

			// An entry with no ImageID is removed from the local list only. An entry with an id is
			// first deleted on the server, and it is removed locally only when the reply reports
			// success.
			String imgID = ComFunc.Obj2Str(mDataList.get(mNowImage).get("ImageID"));
			if (imgID.isEmpty()) {

				updateDeleteImg();
			} else {

				Map<String, String> postSet;
				postSet = new HashMap<>();

				postSet.put("ImageID", imgID);

				HttpDeleteAsync deleteAsync = new HttpDeleteAsync();
				deleteAsync.setPostData("oalapp_DelInsuImage", postSet);

				try {
					deleteAsync.execute(new URL(GlobalData.linkApiUrl() + "InsuranceSnap/API"));
				} catch (MalformedURLException e) {

					// When the URL cannot be built the task never starts, so the busy state is
					// cleared here instead.
					e.printStackTrace();

					mAsyncFlg = false;
					setSwipeState(false);
				}
			}
		}
	}

	private void updateDeleteImg() {

		mDataList.remove(mDataList.get(mNowImage));
		// If the removed entry was the last one, the index steps back. Reaching index 0 closes the
		// screen. Example: with [hidden, a] at index 1, deleting a leaves size 1, the index drops
		// to 0 and backPrev runs.
		if (mNowImage >= mDataList.size()) {

			--mNowImage;
		}

		if (mNowImage == 0) {

			backPrev();
		} else {

			switchImage();
		}
	}

	/**
	 * Finds or downloads the file for one entry; setImageData must be called before execute so
	 * that doInBackground has the map to work on.
	 */
	public class DownloadImageAsync extends AsyncTask<Void, Void, Boolean> {

		Map<String, Object> mDataSet = null;
		Context mContext = null;

		public void setImageData(Context context, Map<String, Object> dataSet) {

			mContext = context;
			mDataSet = dataSet;
		}

		@Override
		protected void onPreExecute() {

			mAsyncFlg = true;
			setSwipeState(true);
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			return checkFileFromUrl(mDataSet);
		}

		@Override
		protected void onPostExecute(Boolean success) {

			mAsyncFlg = false;
			setSwipeState(false);

			if (success) {
				// The path is read through mNowImage rather than from mDataSet; it is the same
				// map, because mAsyncFlg blocked index changes while the task ran.
				Drawable picBD = BitmapDrawable.createFromPath(ComFunc.Obj2Str(
						mDataList.get(mNowImage).get("ImagePic")));

				mImageSwitcher.setImageDrawable(picBD);
			}

			// With four entries in edit mode, index 1 reads "1/3"; outside edit mode, index 0 of
			// four reads "1/4".
			if (mEditEnable) {

				mTitleStr = mNowImage + "/" + (mDataList.size() - 1);
			} else {

				mTitleStr = (mNowImage + 1) + "/" + mDataList.size();
			}

			mTitleFrag.setTitleText(mTitleStr);
		}

		// 查找本地缓存图片，不存在则下载，成功后把本地路径写入 ImagePic
		protected boolean checkFileFromUrl(Map<String, Object> dataSet) {

			boolean result;
			String imgFile = ComFunc.Obj2Str(dataSet.get("ImagePic"));

			// A non-empty ImagePic is accepted without checking that the file still exists.
			if (!imgFile.isEmpty()) {

				result = true;
			} else {

				String fileUrl = ComFunc.Obj2Str(dataSet.get("Image"));
				if (fileUrl.isEmpty()) {

					result = false;
				} else {

					// Two local names are built in the picture folder. For an address ending
					// "/abc+12.png", the first is "abc.jpg", taken between the last '/' and the
					// last '+'. The second is "abc+12.jpg", taken up to the last '.'.
					String fileEnd = ".jpg";
					int pos = fileUrl.lastIndexOf("/");
					int end = fileUrl.lastIndexOf("+");
					String filename1 = "";
					String filename2 = "";

					File destDir = new File(ComSrcFunc.getPicPath(ActGeneralPicView.this, "Image"));
					// The lookup fails when the folder is missing and cannot be created.
					if (!destDir.exists() && !destDir.mkdirs()) {

						result = false;
					} else {

						if (pos + 1 < end) {

							filename1 = ComSrcFunc.getPicPath(ActGeneralPicView.this,
									"Image") + fileUrl.substring(pos + 1, end) + fileEnd;
						}

						end = fileUrl.lastIndexOf(".");
						if (pos + 1 < end) {

							filename2 = ComSrcFunc.getPicPath(ActGeneralPicView.this,
									"Image") + fileUrl.substring(pos + 1, end) + fileEnd;
						}

						File file1 = new File(filename1);
						File file2 = new File(filename2);

						// The name cut at '+' is checked first; a new download is saved under
						// filename2 only.
						if (file1.exists()) {

							dataSet.put("ImagePic", filename1);
							result = true;
						} else if (file2.exists()) {

							dataSet.put("ImagePic", filename2);
							result = true;
						} else {

							try {
								result = DownloadPicUtil.saveFileFromUrl(fileUrl, filename2);
								if (result) {
									dataSet.put("ImagePic", filename2);
								}
							} catch (Exception e) {

								// Any download exception counts as a failure: the switcher keeps
								// its current picture, but the title still updates.
								e.printStackTrace();
								result = false;
							}
						}
					}
				}
			}

			return result;
		}
	}

	@Override
	public View makeView() {

		ImageView imgView = new ImageView(this);
		imgView.setBackgroundColor(Color.TRANSPARENT);
		imgView.setScaleType(ImageView.ScaleType.FIT_XY);
		imgView.setAdjustViewBounds(true);
		imgView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
				, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		return imgView;
	}

	private void backPrev(){

		// 保存当前图片列表，供上一界面读取
		ObjCache.getInstance().saveObjecet(mDataList);

		ComActFun.backAct4Res(this, RESULT_OK, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean ret;

		// Only the first back press, with repeat count 0, saves the list and leaves; key repeats
		// go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {

			backPrev();
			ret = true;
		} else {

			ret = super.onKeyDown(keyCode, event);
		}

		return ret;
	}

	/**
	 * Uses the same busy-flag handling as the download task. ErrorCode and ErrorInfo come from
	 * GetItemHttpData. On a completed request, code 0 removes the entry locally and any other code
	 * shows ErrorInfo; a failed request shows a fixed message.
	 */
	class HttpDeleteAsync extends GetItemHttpData {

		@Override
		protected void onPreExecute() {

			mAsyncFlg = true;
			setSwipeState(true);
		}

		@Override
		protected void onPostExecute(Boolean success) {

			mAsyncFlg = false;
			setSwipeState(false);

			if (success) {
				if (ErrorCode.intValue() == 0) {

					updateDeleteImg();
				} else {

					ToastUtil.showToast(ActGeneralPicView.this, ErrorInfo);
				}
			} else {

				ToastUtil.showToast(ActGeneralPicView.this, "删除图片失败");
			}
		}
	}
}
