/*
 * The fragment lets the user fill in or edit a product's text fields and up to three pictures.
 * With a product ID argument it loads the fields and pictures from the server, and each changed
 * field is sent back at once. Without an ID it collects everything locally and posts a new product
 * when the host's confirm action is accepted. Pictures live in mImgListData and are shown one at a
 * time in an ImageSwitcher. While fewer than three are present, a trailing placeholder bitmap is
 * kept (flagged by isShowAdd); tapping it offers camera or gallery. Field rows are built from
 * mProductCenterTool into mDataList, and each server call ends in an onPostExecute that stops the
 * spinner and updates that state.
 */
package com.belmevik.userapp.productcenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.belmevik.adapter.AdpProductCenterNew;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnTouchListener so that the fragment itself handles swipes and taps on the image
 * switcher.
 */
public class FragProductCenterNew extends Fragment implements View.OnTouchListener {
    /**
     * Bundle key under which newInstance stores the product ID and onCreate reads it back.
     */
    static final String ARG_PARAM1 = "ProID";
    /**
     * An empty value selects create mode everywhere: posting a new product, local-only picture
     * deletes and no per-field server updates.
     */
    String mParam1 = "";
    /**
     * Host activity, set in onAttach; it also receives the camera and gallery results and the
     * edit-screen results.
     */
    ActProductCenterDetails myActivity;
    private TextView mTextFlag;
    private LinearLayout mLay;
    private ImageSwitcher mImgSwitcher;
    /**
     * Request codes given to the host activity's startActivityForResult, so the host's result
     * handling has to tell them apart.
     */
    final int TAKE_CAMERA = 101;
    final int PICK_PICTURE = 102;
    /**
     * Upper bound on entries in mImgListData, the placeholder included; for example, two photos
     * plus the placeholder already make three entries.
     */
    final int IMG_NUM = 3;
    private ImageView mImgDelete;
    /**
     * True while the last entry of mImgListData is the placeholder bitmap rather than a photo; the
     * photo counter subtracts one for it.
     */
    Boolean isShowAdd = false;
    private ListView mListview;
    /**
     * Product fields from the server, keyed by the same keys as mProductCenterTool; stays empty in
     * create mode, so rows start with empty values.
     */
    Map<String, Object> mProDateilMap = new HashMap<>();
    /**
     * Server picture records; their indices line up with the first entries of mImgListData, which
     * lets the delete handler tell server pictures from local ones.
     */
    List<Map<String, Object>> mPicList = new ArrayList<>();
    /**
     * Bitmaps shown in the switcher, the placeholder included; mCurrentPosition, mImgFlag and the
     * counter text all index or count this list.
     */
    List<Bitmap> mImgListData = new ArrayList<>();
    Map<String, Object> mProductMap = new HashMap<>();
    String mNewProductID = "";
    /**
     * Generation counter for picture loads; a download callback only writes its bitmap if no newer
     * picture fetch has started since it was issued.
     */
    int mPicLoadCount = 0;

    /**
     * Bundle.getString with a default returns "" both when the key is missing and when null was
     * stored, so newInstance(null) also ends up in create mode.
     */
    public static FragProductCenterNew newInstance(String param1) {
        FragProductCenterNew fragment = new FragProductCenterNew();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException when the fragment is attached to any other activity
        // type.
        myActivity = (ActProductCenterDetails) activity;

        // Handler for the host's right-hand action; it only asks for confirmation, and the actual
        // work happens in the confirm callback.
        myActivity.setRightListener(new SimpleFuncListener() {
            @Override
            public void run() {
                String mStrContent;
                if (mParam1.isEmpty()) {
                    mStrContent = "您确定要发布产品？";
                } else {
                    mStrContent = "您确定要保存修改？";
                }
                ComFunc.showTxtSelDlg(myActivity, "温馨提示", mStrContent, "取消", "确定", new SimpleFuncListener() {
                    @Override
                    public void run() {
                        // The dialog text depends on whether an ID was passed in. With an ID, a
                        // notice for that ID is sent. Without one, NewProduct runs.
                        if (!mParam1.isEmpty()) {
                            sendMessage(mParam1);
                        } else {
                            NewProduct();
                        }
                    }
                });
            }
        });
        // Receives a new picture bitmap from the host and puts it where the placeholder is. A null
        // bitmap leaves everything unchanged.
        myActivity.setCameraResultUri(new ActProductCenterDetails.SimlpeCameraResult() {
            @Override
            public void sendCameraResultUri(Bitmap photoUri) {
                if (photoUri != null) {
                    // With room left and a placeholder present, the photo takes the placeholder's
                    // slot and a fresh placeholder is appended: [p1, add] becomes [p1, p2, add].
                    if ((mImgListData.size()) < IMG_NUM && isShowAdd) {
                        //先把加号当前一个设为bitmap，然后再放到加号的位置
                        mImgListData.set(mImgListData.size() - 1, photoUri);
                        Bitmap bitmapAdd = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.btn_product_center);
                        isShowAdd = true;
                        mImgListData.add(bitmapAdd);
                    } else if ((mImgListData.size()) < IMG_NUM && !isShowAdd) {
                        // With room left but no placeholder, the photo is inserted in front of the
                        // current last entry.
                        mImgListData.add(mImgListData.size() - 1, photoUri);
                    } else {
                        // At three entries the last entry is overwritten and the placeholder flag
                        // is cleared: [p1, p2, add] becomes [p1, p2, p3].
                        isShowAdd = false;
                        mImgListData.set(mImgListData.size() - 1, photoUri);
                    }
                    // The view jumps to the last entry; after the first branch that is the
                    // placeholder, so setLayVisibility hides the delete button.
                    mCurrentPosition = mImgListData.size() - 1;
                    Drawable drawable = new BitmapDrawable(mImgListData.get(mImgListData.size() - 1));
                    mImgSwitcher.setImageDrawable(drawable);
                    // The dots have to be rebuilt to the new list size before setImgFlagBg indexes
                    // them; setLayVisibility may add a placeholder and rebuild them once more.
                    setImgFlag(mImgListData.size());
                    setLayVisibility(mImgListData.size());
                    setImgFlagBg(mCurrentPosition);
                    // The counter excludes the placeholder, so [p1, p2, add] shows 2 of 3.
                    mTextFlag.setText("添加图片" + (isShowAdd ? mImgListData.size() - 1 : mImgListData.size()) + "/3");
                }
            }
        });
    }

    /**
     * Builds the create request from the user's unit data plus one entry per keyed row. It stops
     * at the first keyed row whose value is empty and shows a dialog naming that row's title,
     * without sending anything.
     */
    private void NewProduct() {
        mSwipeview.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("BUID", GlobalData.getUserData("UnitID"));
        postSet.put("BUName", GlobalData.getUserData("RealName"));
        postSet.put("Type", "1");
        // Relies on setListview having filled mDataList; it runs in create mode from
        // onActivityCreated.
        for (Map<String, Object> tempMap : mDataList) {
            // The divider row and the checkbox row have empty keys and are skipped, so the
            // checkbox state is never part of the posted data.
            if (ComFunc.Obj2Str(tempMap.get("key")).isEmpty()) {
                continue;
            }
            if (ComFunc.Obj2Str(tempMap.get("value")).isEmpty()) {
                mSwipeview.setRefreshing(false);
                ComFunc.showTxtChkDlg(myActivity, "提示", "请先填写" + tempMap.get("title"));
                return;
            }
            postSet.put(ComFunc.Obj2Str(tempMap.get("key")), ComFunc.Obj2Str(tempMap.get("value")));
        }
        NewProductAsync newAsync = new NewProductAsync();
        newAsync.setPostData("oalapp_NewProduct", postSet);
        try {
            // A malformed base URL only stops the spinner; no message is shown.
            newAsync.execute(new URL(GlobalData.linkApiUrl() + "ProductCenter/API"));
        } catch (MalformedURLException e) {
            mSwipeview.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * Fetches the product's fields by mParam1; GetProductDetailsAsync then fills mProDateilMap and
     * builds the list.
     */
    private void getProductData() {
        mSwipeview.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("ProductID", mParam1);
        GetProductDetailsAsync getInfoAsync = new GetProductDetailsAsync();
        getInfoAsync.setPostData("oalapp_GetProductInfo", postSet);
        try {
            getInfoAsync.execute(new URL(GlobalData.linkApiUrl() + "ProductCenter/API"));
        } catch (MalformedURLException e) {
            mSwipeview.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * Fetches the product's picture records; it runs at start in edit mode and again after each
     * successful server-side delete.
     */
    private void getProductPic() {
        mSwipeview.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("ProID", mParam1);

        GetProductPicAsync getPicAsync = new GetProductPicAsync();
        getPicAsync.setPostData("oalapp_GetProductImageList", postSet);
        try {
            getPicAsync.execute(new URL(GlobalData.linkApiUrl() + "ProductCenter/API"));
        } catch (MalformedURLException e) {
            mSwipeview.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * Used only as a busy indicator; it is disabled as a gesture in onActivityCreated and toggled
     * by code around each request.
     */
    private SwipeRefreshLayout mSwipeview;

    public FragProductCenterNew() {
        // Required empty public constructor
    }

    /**
     * Without arguments mParam1 keeps its initial "", which means create mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.frag_product_center_new, container, false);
        mImgDelete = (ImageView) v.findViewById(R.id.frag_product_center_new_img_delete);
        mImgSwitcher = (ImageSwitcher) v.findViewById(R.id.frag_product_center_new_img_switcher);
        mTextFlag = (TextView) v.findViewById(R.id.frag_product_center_new_tv);
        mListview = (ListView) v.findViewById(R.id.frag_product_center_new_listview);
        mLay = (LinearLayout) v.findViewById(R.id.frag_product_center_new_lay_flag);
        mSwipeview = (SwipeRefreshLayout) v.findViewById(R.id.frag_product_center_new_swipeview);
        return v;
    }

    /**
     * Sets up the switcher and the delete button in both modes. In edit mode the list and the
     * touch handling are built only when the server replies; in create mode they are built at
     * once.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Disables pull-to-refresh, so the layout only shows the spinner when code sets
        // refreshing.
        mSwipeview.setEnabled(false);
        // The view factory must be installed before any setImageDrawable call, because
        // ImageSwitcher needs it to create its child views.
        setImgSwitcher();
        setImgDeletePic();
        // Both requests run in parallel, and each response handler clears the shared spinner on
        // its own.
        if (!mParam1.isEmpty()) {
            getProductData();
            getProductPic();
        } else {
            setSwitcherOnTouchListener();
            setListview();
        }
        getResult();
    }

    /**
     * Wires the delete button to a confirm dialog. Photos that exist only on this screen are
     * removed from the list; a server picture is deleted remotely and the whole picture list is
     * reloaded.
     */
    private void setImgDeletePic() {
        mImgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComFunc.showTxtSelDlg(myActivity, "提示", "是否确定删除这张图片！", "取消", "确定", new SimpleFuncListener() {
                    @Override
                    public void run() {
                        if (mParam1.isEmpty() || mCurrentPosition >= mPicList.size()) {
                            // For a new product, or a photo not yet on the server, the list is
                            // edited only locally. If a placeholder is present, the current photo
                            // is simply removed. With three photos and no placeholder, a
                            // placeholder is appended after the removal so adding stays possible:
                            // [p1, p2, p3] minus p2 gives [p1, p3, add].
                            if ((mImgListData.size()) <= IMG_NUM && isShowAdd) {
                                mImgListData.remove(mCurrentPosition);
                            } else if ((mImgListData.size()) == IMG_NUM && !isShowAdd) {
                                isShowAdd = true;
                                mImgListData.remove(mCurrentPosition);
                                Bitmap bitmapAdd = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.btn_product_center);
                                mImgListData.add(bitmapAdd);
                            }
                            // After any local removal the view moves to the last entry, which at
                            // this point is the placeholder.
                            mCurrentPosition = mImgListData.size() - 1;
                            Drawable drawable = new BitmapDrawable(mImgListData.get(mCurrentPosition));
                            mImgSwitcher.setImageDrawable(drawable);
                            setImgFlag(mImgListData.size());
                            setLayVisibility(mImgListData.size());
                            setImgFlagBg(mCurrentPosition);
                            mTextFlag.setText("添加图片" + (isShowAdd ? mImgListData.size() - 1 : mImgListData.size()) + "/3");
                        } else {
                            // Uses the server record at the same index as the shown bitmap, which
                            // holds because the first mPicList entries fill the first slots of
                            // mImgListData.
                            deletePic(ComFunc.Obj2Str(mPicList.get(mCurrentPosition).get("PictID")));
                        }
                    }
                });
            }
        });
    }


    /**
     * Each view the switcher creates fills its parent, center-crops the bitmap and shows black
     * around it.
     */
    private void setImgSwitcher() {
        mImgSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView tempImg = new ImageView(myActivity);
                tempImg.setBackgroundColor(Color.BLACK);
                tempImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                tempImg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                return tempImg;
            }
        });
    }

    /**
     * One indicator dot per entry of mImgListData, the placeholder included; it is recreated
     * whenever the list size changes.
     */
    ImageView[] mImgFlag;

    /**
     * Replaces all dots with new, unstyled views; setImgFlagBg gives them their backgrounds
     * afterwards.
     */
    private void setImgFlag(int ListSize) {
        mLay.removeAllViews();
        mImgFlag = new ImageView[ListSize];
        for (int i = 0; i < ListSize; i++) {
            ImageView tempImg = new ImageView(myActivity);
            mImgFlag[i] = tempImg;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // LayoutParams margins are in pixels, so the dots sit 6 px apart.
            layoutParams.rightMargin = 3;
            layoutParams.leftMargin = 3;
            mLay.addView(tempImg, layoutParams);
        }
    }

    /**
     * X position of the last ACTION_DOWN, compared at ACTION_UP to decide the swipe direction.
     */
    float downX;

    /**
     * Appends the placeholder if fewer than three entries and none is shown, then picks the start
     * position. One server picture gives [p1, add] at position 1, the placeholder. Two pictures
     * give [p1, p2, add], which has three entries, so the view starts at position 0.
     */
    private void setSwitcherOnTouchListener() {
        Bitmap bitmapAdd = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.btn_product_center);
        if (mImgListData.size() < IMG_NUM && !isShowAdd) {
            isShowAdd = true;
            mImgListData.add(mImgListData.size(), bitmapAdd);
            mCurrentPosition = mImgListData.size() - 1;
        }
        if (mImgListData.size() < IMG_NUM) {
            mCurrentPosition = mImgListData.size() - 1;
        } else {
            mCurrentPosition = 0;
        }
        setImgFlag(mImgListData.size());
        Drawable drawable = new BitmapDrawable(mImgListData.get(mCurrentPosition));
        mImgSwitcher.setImageDrawable(drawable);
        mTextFlag.setText("添加图片" + (isShowAdd ? mImgListData.size() - 1 : mImgListData.size()) + "/3");
        setLayVisibility(mImgListData.size());
        setImgFlagBg(mCurrentPosition);
        // The touch handler is attached only here, so in edit mode the switcher ignores touches
        // until the pictures have loaded.
        mImgSwitcher.setOnTouchListener(this);
    }

    /**
     * Index of the shown entry, shared by mImgListData, mImgFlag and the delete handler's lookup
     * into mPicList.
     */
    int mCurrentPosition;
    /**
     * Assigned in setListview; getResult uses it to redraw the rows after an edit.
     */
    BaseAdapter mAdpter;

    /**
     * Returning true consumes ACTION_DOWN, which is what makes the later MOVE and UP events arrive
     * here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mOnClikDOWN = true;
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                mOnClikMOVE = true;
                break;
            case MotionEvent.ACTION_UP:
                // Any horizontal difference counts as a swipe: a larger x goes to the previous
                // entry, a smaller x to the next, and both stop at the list ends.
                float lastX = event.getX();
                //向右滑动
                if (lastX > downX && mCurrentPosition > 0) {
                    mImgSwitcher.setInAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.in_from_left));
                    mImgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.out_to_right));
                    mCurrentPosition--;
                    if (mCurrentPosition < mImgListData.size() - 1) {
                        Drawable drawable = new BitmapDrawable(mImgListData.get(mCurrentPosition));
                        mImgSwitcher.setImageDrawable(drawable);
                    } else {
                        Drawable drawable = new BitmapDrawable(mImgListData.get(mCurrentPosition));
                        mImgSwitcher.setImageDrawable(drawable);
                    }
                    setImgFlagBg(mCurrentPosition);
                }
                //向左滑动
                if (lastX < downX && mCurrentPosition < mImgListData.size() - 1) {
                    // The animations are set before each change, so the slide direction follows
                    // the swipe.
                    mImgSwitcher.setInAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.in_from_right));
                    mImgSwitcher.setOutAnimation(AnimationUtils.loadAnimation(myActivity, R.anim.out_to_left));
                    mCurrentPosition++;
                    Drawable drawable = new BitmapDrawable(mImgListData.get(mCurrentPosition));
                    mImgSwitcher.setImageDrawable(drawable);
                    setImgFlagBg(mCurrentPosition);
                }
                // Updates the delete button for the new position and adds a placeholder if the
                // list lost it.
                setLayVisibility(mImgListData.size());
                // A tap is a DOWN with no MOVE in between. It opens the picture-source dialog only
                // while the placeholder is the shown last entry, and a single MOVE event is enough
                // to suppress it.
                if (mCurrentPosition == mImgListData.size() - 1 && !mOnClikMOVE && mOnClikDOWN && isShowAdd) {
                    mOnClikMOVE = false;
                    mOnClikDOWN = false;
                    // Item 0 starts the camera and the other item opens the picker; the dialog
                    // closes as soon as one is chosen.
                    new AlertDialog.Builder(myActivity).setSingleChoiceItems(new String[]{"选择拍照", "选择相册"}, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {
                                takeCamera();
                            } else {
                                pickPictrue();
                            }
                        }
                    }).show();
                } else {
                    mOnClikMOVE = false;
                    mOnClikDOWN = false;
                }
                break;
            // A cancelled gesture runs the same tap check as ACTION_UP but does not change the
            // position.
            case MotionEvent.ACTION_CANCEL:
                if (mCurrentPosition == mImgListData.size() - 1 && !mOnClikMOVE && mOnClikDOWN && isShowAdd) {
                    mOnClikMOVE = false;
                    mOnClikDOWN = false;
                    new AlertDialog.Builder(myActivity).setSingleChoiceItems(new String[]{"选择拍照", "选择相册"}, 0, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (which == 0) {
                                takeCamera();
                            } else {
                                pickPictrue();
                            }
                        }
                    }).show();
                } else {
                    mOnClikMOVE = false;
                    mOnClikDOWN = false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Tap-detection flags; they are reset after every UP or CANCEL, so each gesture starts clean.
     */
    Boolean mOnClikMOVE = false;
    Boolean mOnClikDOWN = false;


    /**
     * Starts the camera when external storage is mounted, otherwise shows a toast. The Uri is
     * stored on the host activity, so the host can read the captured image when the result
     * arrives.
     */
    public void takeCamera() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 指定存储路径，这样就可以保存原图了
            File photofile = new File(ComSrcFunc.getPicPath(myActivity, null) + "te1mp.jpg");
            if (!photofile.exists()) {
                try {
                    // If the file cannot be created, a toast is shown and the camera is not
                    // started; an IOException is only printed and the flow continues.
                    if (!photofile.createNewFile()) {
                        ToastUtil.showToast(myActivity, "内存卡不存在");
                        return;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photofile));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.TITLE, photofile.getAbsolutePath());
            Uri photoUri = myActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            myActivity.photoUri = photoUri;
            // Putting EXTRA_OUTPUT again replaces the file Uri set earlier, so the camera is
            // handed the new MediaStore entry instead.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);

            // Started through the activity, so the result goes to the activity's onActivityResult
            // and not to this fragment's.
            myActivity.startActivityForResult(intent, TAKE_CAMERA);
        } else {
            ToastUtil.showToast(myActivity, "内存卡不存在");
        }
    }

    /**
     * Opens a content picker limited to openable JPEG images; the result is delivered to the host
     * activity under PICK_PICTURE.
     */
    private void pickPictrue() {
        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
        getImage.addCategory(Intent.CATEGORY_OPENABLE);
        getImage.setType("image/jpeg");
        getImage.putExtra("return-data", true);
        myActivity.startActivityForResult(getImage, PICK_PICTURE);
    }


    /**
     * Besides toggling the delete button it keeps the placeholder invariant: with fewer than three
     * entries and none shown, it appends the placeholder, moves to it and rebuilds the dots. The
     * visibility check and the counter then use the size passed in by the caller.
     */
    private void setLayVisibility(int size) {
        Bitmap bitmapAdd = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.btn_product_center);
        if (size < IMG_NUM && !isShowAdd) {
            isShowAdd = true;
            mImgListData.add(size, bitmapAdd);
            mCurrentPosition = mImgListData.size() - 1;
            setImgFlag(mImgListData.size());
        }
        // The delete button is hidden while the placeholder is the shown entry, since there is
        // nothing to delete there.
        if (isShowAdd && mCurrentPosition == size - 1) {
            mImgDelete.setVisibility(View.GONE);
        } else {
            mImgDelete.setVisibility(View.VISIBLE);
        }
        mTextFlag.setText("添加图片" + (isShowAdd ? size - 1 : size) + "/3");
    }

    /**
     * Marks the dot at the given index as focused and all others as unfocused; an index outside
     * the range leaves every dot unfocused. It requires setImgFlag to have run first.
     */
    private void setImgFlagBg(int selectItems) {
        for (int i = 0; i < mImgFlag.length; i++) {
            if (i == selectItems) {
                mImgFlag[i].setBackgroundResource(R.drawable.a_page_indicator_focused);
            } else {
                mImgFlag[i].setBackgroundResource(R.drawable.a_page_indicator_unfocused);
            }
        }
    }


    /**
     * Definition of one list row: its display title, a row type used by the adapter, and a key
     * shared by the server details and the create request.
     */
    class ProductCenterTool {
        String mTitle;
        int mType;
        String mKey;

        public ProductCenterTool(String mTitle, int mType, String mKey) {
            this.mTitle = mTitle;
            this.mType = mType;
            this.mKey = mKey;
        }

        /**
         * In edit mode the value comes from the server details, and a key absent from them yields
         * null. Before details arrive, or in create mode, the value is "".
         */
        public Map<String, Object> getMapData() {
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("title", mTitle);
            if (mProDateilMap != null && mProDateilMap.size() > 0) {
                tempMap.put("value", mProDateilMap.get(mKey));
            } else {
                tempMap.put("value", "");
            }
            tempMap.put("type", mType);
            tempMap.put("key", mKey);
            return tempMap;
        }
    }

    /**
     * Row types stored in each row map; the same number is passed on when a row opens the edit
     * screen.
     */
    private final int TYPE_TV = 0;
    private final int TYPE_LINE = 1;
    private final int TYPE_CONTENT = 2;
    private final int TYPE_SEL = 3;
    /**
     * The order matters: item positions index this array and mDataList alike, and NewProductAsync
     * reads the checkbox state from the last row.
     */
    ProductCenterTool[] mProductCenterTool = new ProductCenterTool[]{
            new ProductCenterTool("产品名称", TYPE_TV, "Title"),
            new ProductCenterTool("产品型号", TYPE_TV, "Model"),
            new ProductCenterTool("购买单位", TYPE_TV, "UnitName"),
            new ProductCenterTool("现价", TYPE_TV, "YHPrice"),
            new ProductCenterTool("原价", TYPE_TV, "SCPrice"),
            new ProductCenterTool("", TYPE_LINE, ""),
            new ProductCenterTool("请添加产品介绍", TYPE_CONTENT, "Detail"),
            new ProductCenterTool("同时发送给我的客户", TYPE_SEL, "")
    };

    /**
     * Row maps in the same order as mProductCenterTool; their values are replaced by edit results
     * and checkbox changes.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();

    /**
     * Appends one row per definition rather than replacing, then attaches the adapter and the
     * click handling when the list view exists.
     */
    private void setListview() {
        for (ProductCenterTool tempTool : mProductCenterTool) {
            mDataList.add(tempTool.getMapData());
        }
        if (mListview != null) {
            mAdpter = new AdpProductCenterNew(mDataList, myActivity, new AdpProductCenterNew.OnChecboxListener() {
                @Override
                public void onCheckedChangedState(Boolean isChecked, int position) {
                    // The checkbox puts a Boolean in place of the row's initial String value.
                    mDataList.get(position).put("value", isChecked);
                }
            });
            mListview.setAdapter(mAdpter);
            setOnItemListener();
        }
    }

    /**
     * Opens the shared edit screen with a title, the current value and the row position. Dispatch
     * is by title, so the strings here must match the titles in mProductCenterTool. The divider
     * and checkbox rows fall through and do nothing.
     */
    private void setOnItemListener() {
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle b = new Bundle();
                b.putString("ACT_TITLE", "设置" + ComFunc.Obj2Str(mDataList.get(position).get("title")));
                b.putString("ACT_VALUE", ComFunc.Obj2Str(mDataList.get(position).get("value")));
                b.putInt("ACT_NUM", position);
                switch (mProductCenterTool[position].mTitle) {
                    case "产品名称":
                    case "产品型号":
                    case "购买单位":
                    case "请添加产品介绍":
                        ComActFun.nextAct4ResFlag(myActivity, ActGeneralEditText.class, mProductCenterTool[position].mType, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        break;
                    case "现价":
                    case "原价":
                        // Extra option passed only for the two price rows.
                        b.putString("ACT_LIMIT", "A");
                        ComActFun.nextAct4ResFlag(myActivity, ActGeneralEditText.class, mProductCenterTool[position].mType, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Registers the handler that receives edited text for a row from the host.
     */
    private void getResult() {
        myActivity.setOnActivityResultListener(new SimpleEditCallBack() {
            @Override
            public void onEditCallback(int position, String resStr) {
                // Unchanged text is ignored, so it causes neither a server update nor a redraw.
                if (!(ComFunc.Obj2Str(mDataList.get(position).get("value"))).equals(resStr)) {
                    // In edit mode the single changed field is sent at once; the local row is
                    // updated whatever the server later answers.
                    if (!mParam1.isEmpty()) {
                        updateProductData(position, resStr);
                    }
                    mDataList.get(position).put("value", resStr.isEmpty() ? "" : resStr);
                    mAdpter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Posts a notice built from the current title and detail rows, with a link that carries the
     * given product ID. It is called with mParam1 on confirm in edit mode, and with the new ID
     * after a create whose checkbox row is true.
     */
    private void sendMessage(String mStr) {
        mSwipeview.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("AUID", GlobalData.getUserData("UserID"));
        String tempTitle = "";
        String tempDetail = "";
        for (Map<String, Object> tempMap : mDataList) {
            // Every row has a non-null key, because each definition supplies one, even if it is
            // only "".
            if (tempMap.get("key").equals("Title")) {
                tempTitle = ComFunc.Obj2Str(tempMap.get("value"));
            } else if (tempMap.get("key").equals("Detail")) {
                tempDetail = ComFunc.Obj2Str(tempMap.get("value"));
            }
        }
        postSet.put("Title", tempTitle);
        postSet.put("Content", tempDetail);
        postSet.put("Type", "4");
        postSet.put("URL", "dfcmapp://productid=" + mStr);
        SendMessageAsync sendAsync = new SendMessageAsync();
        sendAsync.setPostData("oalapp_SendNotice", postSet);
        try {
            sendAsync.execute(new URL(GlobalData.linkApiUrl() + "MessageCenter/API"));
        } catch (MalformedURLException e) {
            mSwipeview.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * Deletes one server picture by its record ID; DeletePicAsync reloads all pictures on success.
     */
    private void deletePic(String PictID) {
        mSwipeview.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("PictID", PictID);
        DeletePicAsync deleteAsync = new DeletePicAsync();
        deleteAsync.setPostData("oalapp_DeleteProductImage", postSet);
        try {
            deleteAsync.execute(new URL(GlobalData.linkApiUrl() + "ProductCenter/API"));
        } catch (MalformedURLException e) {
            mSwipeview.setRefreshing(false);
            e.printStackTrace();
        }
    }

    /**
     * The request carries only the product ID and the one key whose value changed, for example
     * Model with the new text.
     */
    private void updateProductData(int position, String res) {
        mSwipeview.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("ProductID", mParam1);
        postSet.put(ComFunc.Obj2Str(mDataList.get(position).get("key")), res);
        UpdateProductAsync updateAsync = new UpdateProductAsync();
        updateAsync.setPostData("oalapp_ModifyProduct", postSet);
        try {
            updateAsync.execute(new URL(GlobalData.linkApiUrl() + "ProductCenter/API"));
        } catch (MalformedURLException e) {
            mSwipeview.setRefreshing(false);
            e.printStackTrace();
        }
    }


    //访问接口
    class NewProductAsync extends GetItemHttpData {
        /**
         * On success it keeps the returned record and its ProductID. The notice is sent only when
         * the checkbox row holds Boolean true.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeview.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    mProductMap = getXmlData();
                    mNewProductID = ComFunc.Obj2Str(mProductMap.get("ProductID"));
                    // the value stays a String until the checkbox is toggled
                    if (Boolean.TRUE.equals(mDataList.get(mDataList.size() - 1).get("value"))) {
                        sendMessage(mNewProductID);
                    }

                } else {
                    ComFunc.showTxtChkDlg(myActivity, "温馨提示", "发布产品失败！");
                }
            } else {
                ComFunc.showTxtChkDlg(myActivity, "温馨提示", "发布产品失败！");
            }

        }
    }

    /**
     * A transport failure here shows no dialog; only a server error code does.
     */
    class GetProductDetailsAsync extends GetItemHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeview.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    // The rows are built only after the details arrive, so they start with server
                    // values instead of empty strings.
                    mProDateilMap = getXmlData();
                    setListview();
                } else {
                    ComFunc.showTxtChkDlg(myActivity, "温馨提示", "获取产品详情失败！");
                }
            }
        }
    }

    /**
     * Rebuilds the picture list from the server. Local photos not yet uploaded are discarded by
     * the clear below.
     */
    class GetProductPicAsync extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeview.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    isShowAdd = false;
                    mPicList = getXmlData();
                    // For example, the first fetch has generation 1, and a delete triggers fetch
                    // 2. Late downloads from fetch 1 then see 1 ≠ 2 and are dropped.
                    final int loadCount = ++mPicLoadCount;
                    int tempSize;
                    // At most three records are shown; with five, only the first three appear, and
                    // no placeholder is added because the list is already full.
                    if (mPicList.size() > IMG_NUM) {
                        tempSize = IMG_NUM;
                    } else {
                        tempSize = mPicList.size();
                    }
                    setImgFlag(tempSize);
                    // Every slot starts with the same default bitmap, so the switcher has
                    // something to show before the downloads finish.
                    Bitmap bitmap = BitmapFactory.decodeResource(myActivity.getResources(), R.drawable.img_rectangle_default);
                    mImgListData.clear();
                    for (int i = 0; i < tempSize; i++) {
                        mImgListData.add(bitmap);
                    }
                    for (int i = 0; i < tempSize; i++) {
                        final int finalI = i;
                        // Each callback writes only into its own slot; it does not redraw the
                        // switcher, so a downloaded picture becomes visible when that entry is
                        // shown again.
                        HttpDownLoadPic.downLoadLogo(myActivity, ComFunc.Obj2Str(mPicList.get(i).get("ImageURL")), "Image", new OnDownLoadFin() {
                            @Override
                            public void run(Bitmap resBmp) {
                                if (resBmp != null && loadCount == mPicLoadCount) {
                                    mImgListData.set(finalI, resBmp);
                                }
                            }
                        });
                    }
                    // Adds the placeholder if room remains, resets the position and dots, and
                    // enables touch handling.
                    setSwitcherOnTouchListener();
                } else {
                    ComFunc.showTxtChkDlg(myActivity, "温馨提示", "获取产品图片失败！");
                }
            } else {
                ComFunc.showTxtChkDlg(myActivity, "温馨提示", "获取产品图片失败！");
            }
        }
    }

    /**
     * Only failures are reported; on success the row was already updated locally in getResult.
     */
    class UpdateProductAsync extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeview.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode != 0) {
                    ComFunc.showTxtChkDlg(myActivity, "温馨提示", "修改产品失败！");
                }
            } else {
                ComFunc.showTxtChkDlg(myActivity, "温馨提示", "修改产品失败！");
            }
        }
    }

    /**
     * A successful delete triggers a full reload, which also resets the position and the
     * placeholder.
     */
    class DeletePicAsync extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeview.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode == 0) {
                    getProductPic();
                } else {
                    ComFunc.showTxtChkDlg(myActivity, "温馨提示", "图片删除失败！");
                }
            } else {
                ComFunc.showTxtChkDlg(myActivity, "温馨提示", "图片删除失败！");
            }
        }
    }

    /**
     * Only a server error code produces a dialog; a transport failure passes silently.
     */
    class SendMessageAsync extends GetItemsHttpData {
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            mSwipeview.setRefreshing(false);
            if (aBoolean) {
                if (ErrorCode != 0) {
                    ComFunc.showTxtChkDlg(myActivity, "温馨提示", "发送通知失败！");
                }
            }
        }
    }


}
