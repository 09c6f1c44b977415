/*
 * Shows a form for creating a new product or editing an existing one, with a picture pager, a list
 * of text and price fields, an introduction text and a toggle for sending a notice. Taps on fields
 * open an edit screen through the host activity, and the edited results come back through
 * callbacks the fragment registers with that activity. Saving is a chain of background tasks: the
 * product request runs first, then an optional notice, then the upload of any pictures not yet on
 * the server, and finally a return to the product list. mAsyncFlg, set through setRefresh, blocks
 * new taps while any task runs. mPicList and mViewPagerContentList are kept in step, and the pager
 * always ends with an extra "add picture" page.
 */
package com.belmevik.userapp.productcenter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.adapter.AdpGeneral3Type;
import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.ComSrcFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.ImageFunc;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.NoScrollListView;
import com.belmevik.comlib.PicGeneralUtil;
import com.belmevik.comlib.ScalePicture;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleEditCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleImageTakeCallBack;
import com.belmevik.userapp.R;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Needs a host of type ActProductCenterDetails, because onAttach casts the activity to that type
 * and setActListener registers callbacks on it.
 */
public class FragProductCenterCreat extends BaseFragment
{
    SwipeRefreshLayout mSwipeView;
    RelativeLayout mRlayViewPage;
    LinearLayout mLlayViewPoint;
    TextView mTvImageCount;

    NoScrollListView mListContent;
    TextView mTvIntroduce;
    LinearLayout mLlayBottom;
    ImageButton mIbtnMessage;

    /**
     * Built in code by setupViewPager rather than taken from the layout, so it stays null until
     * onActivityCreated has run.
     */
    ViewPager mViewPager = null;
    /**
     * True while a request or upload runs; every click handler checks it so that a second request
     * cannot start and overlap.
     */
    boolean mAsyncFlg = false;
    /**
     * Starts true, so a notice is sent after a save unless the user turns the toggle off.
     */
    boolean mIsMessageSend = true;
    /**
     * Set only once a save succeeds; HttpUploadPic reads it to skip the success toast for new
     * products.
     */
    boolean isNewAdd = false;

    /**
     * An empty id means add mode and a non-empty id means edit mode; HttpSaveProductInfo
     * overwrites it with the id the server returns.
     */
    String mProductId = "";
    String mDialogTitle = "";

    /**
     * Pager pages in order: one page for each picture, then the add page, which always comes last.
     * Index i here matches index i in mPicList.
     */
    List<View> mViewPagerContentList = new LinkedList<>();
    /**
     * One map per picture. fPicUploadStr is true for pictures already on the server and false for
     * local files that are still waiting to be uploaded.
     */
    List<Map<String,Object>> mPicList = new ArrayList<>();

    /**
     * One map per form field, built from productUnitList; the edit callback and the product
     * request fill in each map's "value".
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();
    BaseAdapter mAdapter = null;

    ActProductCenterDetails myActivity = null;

    static final String ARG_PARAM1 = "PARAM1";
    final String fPicUploadStr = "IsUpload";
    //--------------------UI-------------------------------
    public static FragProductCenterCreat newInstance(String param1) {
        FragProductCenterCreat fragment = new FragProductCenterCreat();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            mProductId = getArguments().getString(ARG_PARAM1,"");
        }

        // The title chosen here is used for every validation and error dialog.
        mDialogTitle = mProductId.isEmpty()? "添加产品" : "修改产品";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frag_product_center_creat, container, false);
        initView(view);
        return view;
    }

    private void initView(View view)
    {
        mSwipeView = (SwipeRefreshLayout) view.findViewById(R.id.frag_product_center_creat_swipe);
        mRlayViewPage = (RelativeLayout) view.findViewById(R.id.frag_product_center_creat_rlay_viewp);
        mLlayViewPoint = (LinearLayout) view.findViewById(R.id.frag_product_center_creat_llay_point);
        mTvImageCount = (TextView) view.findViewById(R.id.frag_product_center_creat_tv_piccount);

        mListContent = (NoScrollListView) view.findViewById(R.id.frag_product_center_creat_listview);
        mTvIntroduce = (TextView) view.findViewById(R.id.frag_product_center_creat_tv_intro);
        mLlayBottom = (LinearLayout) view.findViewById(R.id.frag_product_center_creat_llay_bottom);
        mIbtnMessage = (ImageButton) view.findViewById(R.id.frag_product_center_creat_ibtn_message);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupView();
    }

    private void setupView()
    {
        // The swipe layout is used only as a busy indicator through setRefresh; user
        // pull-to-refresh is turned off.
        mSwipeView.setEnabled(false);
        mSwipeView.setOnRefreshListener(null);

        setupViewPager();
        setupTextView();
        setupListView();

        setActListener();

        // The product is only loaded in edit mode. The request is posted so that it starts after
        // the view has been laid out, and setRefreshing can then show the spinner.
        if (!mProductId.isEmpty())
        {
            mSwipeView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    getProductInfo();
                }
            });
        }
    }
    //--------------------初始化SETUSEVIEW----------------
    private void setupViewPager()
    {
        // The add page goes in first, so every picture added later is inserted in front of it.
        mViewPagerContentList.add(addPicAddPager());

        Point mWinPoint = new Point();
        myActivity.getWindowManager().getDefaultDisplay().getSize(mWinPoint);

        mViewPager = new ViewPager(getActivity());
        // The pager is as wide as the screen and three quarters as tall; on a 1080 px wide screen
        // it is 1080 by 810.
        mViewPager.setLayoutParams(new RelativeLayout.LayoutParams(mWinPoint.x,mWinPoint.x * 3 / 4));
        mRlayViewPage.addView(mViewPager);

        setViewPagerAdapter();
    }

    /**
     * This method is called again after every change to the page list. A new adapter is set each
     * time instead of notifying the old one, so the pager rebuilds all of its pages from
     * mViewPagerContentList.
     */
    private void setViewPagerAdapter()
    {
        mViewPager.setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount() {
                return mViewPagerContentList != null ? mViewPagerContentList.size() : 0;
            }
            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
            // After a page has been removed from the list, a position can be beyond the end of the
            // list. In that case every child view is cleared, because the old page can no longer
            // be found by its index.
            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                if (mViewPagerContentList != null)
                {
                    if (position < mViewPagerContentList.size())
                    {
                        container.removeView(mViewPagerContentList.get(position));
                    }
                    else
                    {
                        container.removeAllViews();
                    }
                }
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position)
            {
                Object o;
                if (mViewPagerContentList != null)
                {
                    container.addView(mViewPagerContentList.get(position));
                    o = mViewPagerContentList.get(position);
                }
                else
                {
                    o = new View(getActivity());
                }

                return o;
            }
            @Override
            public CharSequence getPageTitle(int position) {
                return "";
            }
        });
    }

    private void setupTextView()
    {
        // The count subtracts one for the add page, so a new form shows 0 of 3.
        mTvImageCount.setText("添加图片"+(mViewPagerContentList.size() - 1)+"/3");

        mTvIntroduce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mAsyncFlg)
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("ACT_TITLE","设置产品介绍");
                    bundle.putString("ACT_VALUE",""+mTvIntroduce.getText().toString());
                    bundle.putInt("ACT_NUM",0);
                    // Request code 202 is the one for the introduction. Its result comes back
                    // through onTextChange, which the host activity holds.
                    ComActFun.nextAct4Res(getActivity(), ActGeneralEditText.class,202,bundle);

                }
            }
        });

        // The icon shows the notice toggle; the selected image means a notice will be sent after
        // saving.
        mIbtnMessage.setImageResource(mIsMessageSend? R.drawable.btn_bonus_select : R.drawable.btn_bonus_unselect);

        mIbtnMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mIsMessageSend = !mIsMessageSend;
                mIbtnMessage.setImageResource(mIsMessageSend? R.drawable.btn_bonus_select : R.drawable.btn_bonus_unselect);
            }
        });

    }

    /**
     * Field kinds held in each map's "type". Price fields open the editor with a price limit.
     */
    final int TYPE_TEXT = 1;
    final int TYPE_PRICE = 2;
    /**
     * Defines the form fields in display order. Each third argument is the request parameter name
     * that saveProduct, modifyProduct and HttpGetProduceInfo use to fill in or read the value.
     */
    ProductUnit[] productUnitList =
            {
                    new ProductUnit("产品名称",TYPE_TEXT,"Title"),
                    new ProductUnit("产品型号",TYPE_TEXT,"Model"),
                    new ProductUnit("购买单位",TYPE_TEXT,"UnitName"),
                    new ProductUnit("现价",TYPE_PRICE,"YHPrice"),
                    new ProductUnit("原价",TYPE_PRICE,"SCPrice")
            };

    private void setupListView()
    {
        for (ProductUnit aUnit : productUnitList)
        {
            mDataList.add(aUnit.getDataMap());
        }

        mAdapter = new AdpGeneral3Type(myActivity,mDataList);
        mListContent.setAdapter(mAdapter);
        // Item positions match the indexes in mDataList because the adapter is built directly from
        // that list.
        mListContent.setOnItemClickListener(listClickListener);
    }

    /**
     * Opens the shared text editor with request code 201. onListChange writes to mDataList by the
     * position it receives, which is why the same index is sent here as ACT_NUM.
     */
    AdapterView.OnItemClickListener listClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (!mAsyncFlg)
            {
                Bundle bundle = new Bundle();
                bundle.putString("ACT_TITLE","设置产品" + com.belmevik.comlib.ComFunc.Obj2Str(mDataList.get(position).get("title")));
                bundle.putString("ACT_VALUE",com.belmevik.comlib.ComFunc.Obj2Str(mDataList.get(position).get("value")));
                bundle.putInt("ACT_NUM",position);
                // The unboxing cast relies on getDataMap always storing an Integer under "type".
                if ((Integer)mDataList.get(position).get("type") == TYPE_PRICE)
                {
                    bundle.putString("ACT_LIMIT","PRICE");
                }
                ComActFun.nextAct4Res(getActivity(), ActGeneralEditText.class,201,bundle);
            }
        }
    };

    //--------------------添加数据----------------
    private void saveProduct()
    {
        Map<String,String> postSet = new HashMap<>();
        postSet.put("BUID", GlobalData.getUserData("UnitID"));
        postSet.put("BUName", GlobalData.getUserData("RealName"));
        postSet.put("Type","1");

        for (Map<String,Object> tempMap : mDataList)
        {
            if (!com.belmevik.comlib.ComFunc.Obj2Str(tempMap.get("key")).isEmpty())
            {
                if (com.belmevik.comlib.ComFunc.Obj2Str(tempMap.get("value")).isEmpty())
                {
                    com.belmevik.comlib.ComFunc.showTxtChkDlg(myActivity,"提示","请先填写"+tempMap.get("title"));
                    return;
                }
                postSet.put(com.belmevik.comlib.ComFunc.Obj2Str(tempMap.get("key")), com.belmevik.comlib.ComFunc.Obj2Str(tempMap.get("value")));
            }
        }

        // The introduction is sent as Detail but not checked here; checkPublishEnable has already
        // required it before this runs.
        postSet.put("Detail",mTvIntroduce.getText().toString());

        HttpSaveProductInfo newAsync = new HttpSaveProductInfo();
        newAsync.setPostData("oalapp_NewProduct",postSet);

        // A malformed address only clears the busy state. No dialog is shown, so the save fails
        // without a message.
        try {
            newAsync.execute(new URL(GlobalData.linkApiUrl() + "ProductCenter/API"));
        } catch (MalformedURLException e) {
            setRefresh(false);
        }
    }

    /**
     * Sends every field, including empty ones, under its key together with ProductID. Validation
     * has already happened in checkPublishEnable.
     */
    private void modifyProduct()
    {
        Map<String,String> postSet = new HashMap<>();
        postSet.put("ProductID",mProductId);

        for (Map<String,Object> aMap : mDataList)
        {
            postSet.put(com.belmevik.comlib.ComFunc.Obj2Str(aMap.get("key")),com.belmevik.comlib.ComFunc.Obj2Str(aMap.get("value")));
        }

        postSet.put("Detail",mTvIntroduce.getText().toString());

        HttpModifyProductInfo updateAsync = new HttpModifyProductInfo();
        updateAsync.setPostData("oalapp_ModifyProduct",postSet);

        try {
            updateAsync.execute(new URL(GlobalData.linkApiUrl() + "ProductCenter/API"));
        } catch (MalformedURLException e) {
            setRefresh(false);
        }

    }

    /**
     * Registers the fragment's callbacks with the host activity, which receives the activity
     * results for request codes 201 to 204 and passes them to these objects.
     */
    private void setActListener()
    {
        myActivity.setListListener(onListChange);
        myActivity.setIntroListener(onTextChange);
        myActivity.setRightListener(saveProduceListener);

        myActivity.setProduceCameraListener(cameraTakeFin);
        myActivity.setProduceViewPicLisener(viewPicTakeFin);
    }

    /**
     * Stores the edited text in the matching field map and refreshes the list. The position has to
     * be a valid index into mDataList.
     */
    SimpleEditCallBack onListChange = new SimpleEditCallBack()
    {
        @Override
        public void onEditCallback(int position, String resStr)
        {
            mDataList.get(position).put("value",resStr);
            if (mAdapter != null)
            {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    SimpleEditCallBack onTextChange = new SimpleEditCallBack()
    {
        @Override
        public void onEditCallback(int position, String resStr)
        {
            mTvIntroduce.setText(resStr);
        }
    };

    /**
     * Runs when the host activity's right-hand button is pressed. It checks for a network
     * connection, the busy flag and validation, in that order, and then chooses create or modify
     * by whether a product id exists.
     */
    SimpleFuncListener saveProduceListener = new SimpleFuncListener()
    {
        @Override
        public void run()
        {
            if (!NetUtils.isConnected(myActivity))
            {
                ToastUtil.showToast(myActivity, mNoNetwork);
            }
            else
            {
                if (!mAsyncFlg)
                {
                    if (checkPublishEnable())
                    {
                        if (mProductId.isEmpty())
                        {
                            saveProduct();
                        }
                        else
                        {
                            modifyProduct();
                        }
                    }
                }
            }
        }
    };

    /**
     * Deletes the picture on the page that is currently showing.
     */
    View.OnClickListener deletePicListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!mAsyncFlg)
            {
                // The current page index is also used as the index into mPicList, which only works
                // because the two lists are kept in step.
                int pos = mViewPager.getCurrentItem();

                // A picture already on the server needs a delete request by its PictID, and it is
                // removed locally only after that succeeds. A local picture that was never
                // uploaded is removed at once.
                if ((Boolean) mPicList.get(pos).get(fPicUploadStr))
                {
                    Map<String, String> postMap = new HashMap<>();
                    postMap.put("PictID", com.belmevik.comlib.ComFunc.Obj2Str(mPicList.get(pos).get("PictID")));
                    HttpDeletePic httpDeletePic = new HttpDeletePic();
                    // The index is captured now, so the task removes the page that was showing
                    // when the user tapped, even if the pager moves in the meantime.
                    httpDeletePic.deletePos = pos;
                    httpDeletePic.setPostData("oalapp_DeleteProductImage", postMap);
                    try {
                        httpDeletePic.execute(new URL(GlobalData.linkApiUrl() + "ProductCenter/API"));
                    } catch (MalformedURLException e) {
                        setRefresh(false);
                    }
                }
                else
                {
                    removePic(pos);
                }
            }
        }
    };

    View.OnClickListener addPicListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!mAsyncFlg)
            {
                // The list includes the add page, so a size of at most 3 means fewer than 3
                // pictures. With 3 pictures the size is 4, and the limit dialog is shown instead.
                if (mViewPagerContentList.size() <= 3)
                {
                    new AlertDialog.Builder(myActivity)
                            .setSingleChoiceItems(new String[]{"选择拍照", "选择相册"}, 0,
                                    new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {

                                            dialog.dismiss();
                                            if (which == 0)
                                            {
                                                // Code 203 means camera and code 204 means gallery.
                                                // The results come back through cameraTakeFin and
                                                // viewPicTakeFin.
                                                ImageFunc.takeCamera(myActivity, 203);
                                            }
                                            else
                                            {
                                                ImageFunc.pickPictrue(myActivity, 204);
                                            }
                                        }
                                    }
                            ).show();
                }
                else
                {
                    ComFunc.showTxtChkDlg(myActivity, mDialogTitle, "照片到达上限");
                }
            }
        }
    };
    //--------------------添加图片模块START----------------
    private View addPicViewPager(String file)
    {
        RelativeLayout imgShow = new RelativeLayout(myActivity);

        final ImageView tImgV = new ImageView(myActivity);
        tImgV.setScaleType(ImageView.ScaleType.FIT_XY);
        tImgV.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        File imgFile = new File(file);

        if (imgFile.exists())
        {
            tImgV.setImageBitmap(BitmapFactory.decodeFile(file));
        }
        else
        {
            tImgV.setImageResource(R.drawable.img_default);
            HttpDownLoadPic.downLoadLogo(myActivity, file, "Logo", new OnDownLoadFin() {
                @Override
                public void run(Bitmap resBmp) {
                    tImgV.setImageBitmap(resBmp);
                }
            });
        }

        Point mWinPoint = new Point();
        myActivity.getWindowManager().getDefaultDisplay().getSize(mWinPoint);
        // The delete button is one eighth of the screen width, with a margin of a quarter of that;
        // at 1080 px that is 135 px with a 33 px margin, after integer division.
        int lenth = mWinPoint.x/8;
        RelativeLayout.LayoutParams iBtnParams = new RelativeLayout.LayoutParams(lenth,lenth);
        iBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        iBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iBtnParams.setMargins(0, lenth/4, lenth/4, 0);
        ImageButton tIBtn = new ImageButton(myActivity);
        tIBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
        tIBtn.setImageResource(R.drawable.login_img_eraseuser);
        tIBtn.setBackgroundColor(Color.TRANSPARENT);
        tIBtn.setLayoutParams(iBtnParams);
        tIBtn.setOnClickListener(deletePicListener);

        imgShow.addView(tImgV);
        imgShow.addView(tIBtn);

        return imgShow;
    }

    /**
     * Builds the trailing add page: a centered button and label. The button is a quarter of the
     * screen width and 3/16 of it tall, so 270 by 202 px at 1080 px.
     */
    private View addPicAddPager()
    {
        FrameLayout imgShow = new FrameLayout(myActivity);

        LinearLayout tLView = new LinearLayout(myActivity);
        tLView.setOrientation(LinearLayout.VERTICAL);
        // -2 is WRAP_CONTENT, so the inner layout takes the size of its content and is centered in
        // the frame.
        tLView.setLayoutParams(new FrameLayout.LayoutParams(
                -2,-2,Gravity.CENTER));
        Point mWinPoint = new Point();
        myActivity.getWindowManager().getDefaultDisplay().getSize(mWinPoint);

        ImageButton tAddBtn = new ImageButton(myActivity);
        tAddBtn.setImageResource(R.drawable.insurance_add_pic);
        tAddBtn.setBackgroundResource(0);
        tAddBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        tAddBtn.setLayoutParams(new LinearLayout.LayoutParams(mWinPoint.x/4,mWinPoint.x * 3/16));
        tAddBtn.setOnClickListener(addPicListener);

        TextView tAddTv = new TextView(myActivity);
        tAddTv.setText("点击添加图片");

        tLView.addView(tAddBtn);
        tLView.addView(tAddTv);

        imgShow.addView(tLView);

        return imgShow;
    }

    /**
     * Removes the entries at the same index from both lists so they stay matched, then rebuilds
     * the pager.
     */
    private void removePic(int pos)
    {
        mViewPagerContentList.remove(pos);
        mPicList.remove(pos);
        onAddPicFin();
    }

    /**
     * Builds a name of the form Produce+<millisecond timestamp>+<unit id>, so two photos taken by
     * the same unit only share a name if they are taken in the same millisecond.
     */
    private String makePhotoName()
    {
        SimpleDateFormat timeStampFormat = new SimpleDateFormat( "yyyyMMddHHmmssSSS", Locale.CHINA );
        String time = timeStampFormat.format(new Date());

        return "Produce"+ "+" + time +"+" + GlobalData.getUserData("UnitID");
    }

    /**
     * Ignores the intent and reads temp.jpg from the picture directory, which is the file the
     * camera capture is expected to have written.
     */
    SimpleImageTakeCallBack cameraTakeFin = new SimpleImageTakeCallBack()
    {
        @Override
        public void takeFin(Intent data)
        {
            String picPath = ComSrcFunc.getPicPath(myActivity, null) + "temp.jpg";
            Bitmap desBmp = ImageFunc.makeDealBmp(picPath);
            buildSinglePicData(desBmp);
        }
    };

    /**
     * Passes the bitmap to the shared ScalePicture instance with a target size of 800 by 600,
     * together with a new name and the picture directory, and then records a map entry for that
     * name.
     */
    private void buildSinglePicData(Bitmap srcBmp)
    {
        ScalePicture.getInstance().setDealBmp(srcBmp);
        String photoName = makePhotoName();
        ScalePicture.getInstance().setPicSize(800,600);
        ScalePicture.getInstance().transPhoto(photoName, ComSrcFunc.getPicPath(myActivity, null),getResources());
        buildSinglePicMapData(photoName);
    }

    /**
     * Gallery results usually carry a content URI. When there is none, the bitmap is taken from
     * the "data" extra, and the method returns quietly when there are no extras at all.
     */
    SimpleImageTakeCallBack viewPicTakeFin = new SimpleImageTakeCallBack() {
        @Override
        public void takeFin(Intent data)
        {
            if (data != null)
            {

                Bitmap desBmp = null;

                Uri photoUri = data.getData();
                if (photoUri == null)
                {
                    Bundle bundle = data.getExtras();
                    if (bundle == null)
                    {
                        return;
                    }
                    desBmp =  (Bitmap) bundle.get("data");
                }
                else
                {
                    ContentResolver resolver = myActivity.getContentResolver();
                    desBmp = ImageFunc.makeDealBmp(resolver, photoUri);
                }

                if (desBmp != null)
                {
                    buildSinglePicData(desBmp);
                }

            }
        }
    };

    /**
     * The stored path is the picture directory for "Image" plus the new name and .jpg. The entry
     * is marked as not uploaded, so HttpUploadPic will send it after the next save.
     */
    private void buildSinglePicMapData(String file)
    {
        String desFile = ComSrcFunc.getPicPath(myActivity, "Image") + file + ".jpg";

        Map<String, Object> picMap = new HashMap<>();
        picMap.put("ImagePic", desFile);
        picMap.put(fPicUploadStr,false);
        mPicList.add(picMap);
        // the last page is always the "add picture" page
        mViewPagerContentList.add(mViewPagerContentList.size() - 1,addPicViewPager(desFile));
        onAddPicFin();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        myActivity = (ActProductCenterDetails)activity;
    }

    //--------------------数据请求模块START----------------
    private void getProductInfo()
    {
        Map<String,String> postMap = new HashMap<>();
        postMap.put("ProductID", mProductId);
        HttpGetProduceInfo httpInfo = new HttpGetProduceInfo();
        httpInfo.setPostData("oalapp_GetProductInfo", postMap);

        try {
            httpInfo.execute(new URL(com.belmevik.comlib.GlobalData.linkApiUrl() + "ProductCenter/API"));
        } catch (MalformedURLException e) {
            setRefresh(false);
        }
    }

    private void getProducePicInfo()
    {
        Map<String,String> postMap = new HashMap<>();
        // This request uses the key ProID, not the ProductID key that the other product requests
        // use.
        postMap.put("ProID", mProductId);
        HttpGetProducePic httpPic = new HttpGetProducePic();
        httpPic.setPostData("oalapp_GetProductImageList", postMap);

        try {
            httpPic.execute(new URL(com.belmevik.comlib.GlobalData.linkApiUrl() + "ProductCenter/API"));
        } catch (MalformedURLException e) {
            setRefresh(false);
        }
    }

    /**
     * Builds the notice from the first field whose key is Title, the introduction text and a link
     * containing mProductId. After a create, that id is the new one returned by the server.
     */
    private void sendNotice()
    {
        Map<String,String> postSet = new HashMap<>();
        postSet.put("AUID", GlobalData.getUserData("UserID"));

        for (Map<String,Object> aMap : mDataList)
        {
            // Stops at the first Title match; if there were no such field, the notice would go out
            // without a Title.
            if (com.belmevik.comlib.ComFunc.Obj2Str(aMap.get("key")).equals("Title"))
            {
                postSet.put("Title",com.belmevik.comlib.ComFunc.Obj2Str(aMap.get("value")));
                break;
            }
        }
        postSet.put("Content",mTvIntroduce.getText().toString());
        postSet.put("Type","4");
        postSet.put("URL","dfcmapp://productid="+mProductId);

        HttpSendNotice sendAsync = new HttpSendNotice();
        sendAsync.setPostData("oalapp_SendNotice",postSet);

        try {
            sendAsync.execute(new URL(GlobalData.linkApiUrl() + "MessageCenter/API"));
        } catch (MalformedURLException e) {
            setRefresh(false);
        }

    }

    private void uploadPic()
    {
        new HttpUploadPic().execute();
    }

    /**
     * Checks in a fixed order: at least one picture, then each field in list order, then the
     * introduction. Only the first missing item is reported, so the user fixes them one at a time.
     */
    private boolean checkPublishEnable()
    {
        if (mPicList.isEmpty())
        {
            com.belmevik.comlib.ComFunc.showTxtChkDlg(myActivity,mDialogTitle,"请上传产品图片");
            return false;
        }
        for (Map<String,Object> aMap : mDataList)
        {
            if (com.belmevik.comlib.ComFunc.Obj2Str(aMap.get("value")).isEmpty())
            {
                com.belmevik.comlib.ComFunc.showTxtChkDlg(myActivity,mDialogTitle,"请填写"+com.belmevik.comlib.ComFunc.Obj2Str(aMap.get("title")));
                return false;
            }
        }

        if (mTvIntroduce.getText().toString().isEmpty())
        {
            com.belmevik.comlib.ComFunc.showTxtChkDlg(myActivity,mDialogTitle,"请填写产品介绍");
            return false;
        }

        return true;
    }

    /**
     * Rebuilds the pager, updates the count without the add page, and moves to the page just
     * before the add page, which is the newest picture.
     */
    private void onAddPicFin()
    {
        setViewPagerAdapter();
        mTvImageCount.setText("添加图片"+(mViewPagerContentList.size() - 1)+"/3");
        mViewPager.setCurrentItem(mViewPagerContentList.size() - 2);
    }

    /**
     * The single place that changes mAsyncFlg, so the busy flag and the spinner always change
     * together.
     */
    private void setRefresh(boolean state)
    {
        mAsyncFlg = state;
        mSwipeView.setRefreshing(state);
    }
    //--------------------ASYNC模块START----------------
    class HttpUploadPic extends AsyncTask<Void,Void,Boolean>
    {
        @Override
        protected void onPreExecute() {
            setRefresh(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            setRefresh(false);

            if (aBoolean)
            {
                if (!isNewAdd)
                {
                    ToastUtil.showToast(myActivity,"修改产品成功");
                }
                Bundle bundle = new Bundle();
                bundle.putBoolean("isShowSearch",false);
                bundle.putString("fromSource","myshop");
                ComActFun.backActivity(getActivity(), ActProductCenterList.class,bundle);
            }
            else
            {
                com.belmevik.comlib.ComFunc.showTxtChkDlg(myActivity,mDialogTitle,"图片上传失败");
            }
        }

        /**
         * Uploads only the pictures whose flag is false. Each one is sent and then linked to
         * mProductId, which must already hold the saved product's id.
         */
        @Override
        protected Boolean doInBackground(Void... params)
        {
            boolean res = true;

            for(Map<String,Object> tempSet : mPicList)
            {
                if (!tempSet.isEmpty())
                {
                    Boolean isUpload = (Boolean) tempSet.get(fPicUploadStr);
                    if (isUpload!= null && !isUpload)
                    {
                        PicGeneralUtil picUtil = new PicGeneralUtil(myActivity, tempSet, GlobalData.getUserData("UserID"), "");

                        if (picUtil.uploadPic() && picUtil.uploadProducePicUrl(mProductId))
                        {
                            res = true;
                        }
                        else
                        {
                            res = false;
                        }
                        // A picture that succeeds is marked as uploaded straight away, and the
                        // loop stops at the first failure. A later save therefore only retries the
                        // pictures that have not been sent yet.
                        if (res)
                        {
                            tempSet.put(fPicUploadStr,true);
                        }
                        else
                        {
                            break;
                        }
                    }
                }

            }

            // With no pending pictures, the loop never sets res to false, so the result is true
            // and the fragment goes back to the list.
            return res;
        }
    }

    class HttpSendNotice extends GetItemHttpData
    {
        @Override
        protected void onPreExecute() {
            setRefresh(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            setRefresh(false);

            if (aBoolean && ErrorCode == 0)
            {
            }
            else
            {
                com.belmevik.comlib.ToastUtil.showToast(myActivity, "发送通知失败");
            }

            // The picture upload runs whether or not the notice succeeded; a failed notice only
            // shows a toast.
            uploadPic();
        }
    }

    class HttpDeletePic extends GetItemHttpData
    {
        public int deletePos = 0;

        @Override
        protected void onPreExecute() {
            setRefresh(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            setRefresh(false);

            // The page is removed only after the server confirms the delete, so a failed request
            // leaves the picture visible.
            if (aBoolean && ErrorCode == 0)
            {
                removePic(deletePos);
            }
            else
            {
                com.belmevik.comlib.ComFunc.showTxtChkDlg(myActivity,mDialogTitle,"删除图片失败");
            }
        }
    }

    class HttpModifyProductInfo extends GetItemHttpData
    {

        @Override
        protected void onPreExecute() {
            setRefresh(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            setRefresh(false);

            if (aBoolean && ErrorCode == 0)
            {
                // After a modify, the next steps are the same as after a create: an optional
                // notice, then the picture upload.
                if (mIsMessageSend)
                {
                    sendNotice();
                }
                else
                {
                    uploadPic();
                }
            }
            else
            {
                com.belmevik.comlib.ComFunc.showTxtChkDlg(myActivity,"新建产品","新建产品失败");
            }
        }
    }

    class HttpSaveProductInfo extends GetItemHttpData
    {

        @Override
        protected void onPreExecute() {
            setRefresh(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            setRefresh(false);

            if (aBoolean && ErrorCode == 0)
            {
                // The id is still empty at this point for a new product, so this records that the
                // save was a create before the id is overwritten.
                isNewAdd = mProductId.isEmpty();
                // The new id must be stored before sendNotice or uploadPic runs, because both use
                // mProductId.
                mProductId = com.belmevik.comlib.ComFunc.Obj2Str(getXmlData().get("ProductID"));

                if (mIsMessageSend)
                {
                    sendNotice();
                }
                else
                {
                    uploadPic();
                }
            }
            else
            {
                com.belmevik.comlib.ComFunc.showTxtChkDlg(myActivity,"新建产品","新建产品失败");
            }
        }
    }

    class HttpGetProducePic extends GetItemsHttpData
    {
        @Override
        protected void onPreExecute() {
            setRefresh(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            setRefresh(false);

            if (aBoolean && ErrorCode == 0)
            {
                // Replaces mPicList with the server's list and marks every entry as uploaded, so a
                // delete sends a request and HttpUploadPic skips these pictures.
                mPicList = getXmlData();
                for (Map<String,Object> aMap : mPicList)
                {
                    aMap.put(fPicUploadStr,true);
                    // Each server picture is given its ImageURL, and addPicViewPager downloads it
                    // because no local file has that path.
                    mViewPagerContentList.add(mViewPagerContentList.size() - 1, addPicViewPager(com.belmevik.comlib.ComFunc.Obj2Str(aMap.get("ImageURL"))));
                }
                onAddPicFin();
            }
        }
    }

    class HttpGetProduceInfo extends GetItemHttpData
    {
        @Override
        protected void onPreExecute() {
            setRefresh(true);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            setRefresh(false);

            if (aBoolean && ErrorCode == 0)
            {
                Map<String,Object> tempMap = getXmlData();

                for (Map<String,Object> aMap : mDataList)
                {
                    // Each field is filled from the response value stored under its key; a key
                    // that is missing from the response leaves null in "value".
                    aMap.put("value",tempMap.get(com.belmevik.comlib.ComFunc.Obj2Str(aMap.get("key"))));
                }

                if (mAdapter != null)
                {
                    mAdapter.notifyDataSetChanged();
                }

                mTvIntroduce.setText(com.belmevik.comlib.ComFunc.Obj2Str(tempMap.get("Detail")));

                // Pictures are requested only after the product details have loaded successfully,
                // so a failed detail request also stops the picture load.
                getProducePicInfo();
            }
            else
            {
                com.belmevik.comlib.ComFunc.showTxtChkDlg(getActivity(),mDialogTitle,mDialogTitle+"失败");
            }
        }
    }

    //--------------------数据结构START----------------
    class ProductUnit
    {
        String mTitle = "";
        int mType = 1;
        String mKey = "";
        ProductUnit(String title,int type,String key)
        {
            mTitle = title;
            mType = type;
            mKey = key;
        }

        /**
         * Returns a new map each time, which mDataList then owns and changes by adding "value".
         * ACT_TYPE is set to 2 for every field.
         */
        Map<String,Object> getDataMap()
        {
            Map<String,Object> tempMap = new HashMap<>();

            tempMap.put("title",mTitle);
            tempMap.put("type",mType);
            tempMap.put("key",mKey);
            tempMap.put("ACT_TYPE",2);
            return tempMap;
        }
    }

}
