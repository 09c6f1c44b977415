/*
 * Shows the signed-in user's profile as a list of rows and sends edits back to the server. Each
 * onStart requests the user's details, stores the real-name fields in GlobalData, and then
 * rebuilds the list from the fixed row table mMinePersonalData, turning each row into a map with
 * getMapData. A tap opens an editor for a result, using the row's type as the request code.
 * onActivityResult either uploads the returned image first or posts the new text straight away
 * through updateCaseInfo. When the server confirms an update, the user info is reloaded and the
 * list is rebuilt. The field pos carries the edited row from the result to the upload callback.
 */
package com.belmevik.userapp.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belmevik.adapter.AdpMinePersonalData;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GenerateSharedUrl;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.UploadPicUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.dialog.DlgMineQR;
import com.belmevik.fragment.FragTitle;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.http.HttpGetUsrInfo;
import com.belmevik.http.XmlItemData;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleStateListener;
import com.belmevik.interf.SimpleURLResults;
import com.belmevik.qrcode.utils.QR;
import com.belmevik.userapp.R;
import com.belmevik.userapp.realNameAuthentication.ActAuthentication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 个人资料
 */
public class ActMinePersonalData extends BaseActivity {

    /**
     * These values double as the request codes passed to nextAct4Res, so onActivityResult compares
     * requestCode against them.
     */
    public static final int TYPE_IMG = 0, TYPE_TV = 1, TYPE_QR = 2, TYPE_SPACE = 3, TYPE_LOC = 4,
            TYPE_TEL = 5;

    /**
     * The swipe layout is used only as a busy spinner through setRefreshing. The swipe gesture
     * itself is turned off in setupSwipe.
     */
    SwipeRefreshLayout mSwipeRefreshLayout = null;
    ListView mListview;
    /**
     * Holds one map per entry of mMinePersonalData, in the same order, so one list position
     * indexes both. The adapter and the click handler read the keys "title", "value", "type" and
     * "TYPE" from these maps.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();
    AdpMinePersonalData mAdapter = null;
    GenerateSharedUrl getUrl;
    String mSharedUrl = "";
    /**
     * Is true while the details request is in flight. httpGetUserDetails sends no new request
     * while it is set.
     */
    private boolean mAsyncFlag;
    int pos;    //记录点击位置

    /**
     * Lists the rows in display order. Each row gives a title, the GlobalData key (for the QR row,
     * a ready bitmap instead) and a type. A row's index here is what travels as ACT_NUM and
     * chooses the posted field in updateCaseInfo. The 70x70 QR bitmap is built once, when the
     * field is initialized, from mSharedUrl as it is at that moment.
     */
    MinePersonalData[] mMinePersonalData = {new MinePersonalData("", "", TYPE_SPACE),

            new MinePersonalData("头像", "Logo", TYPE_IMG),

            new MinePersonalData("", "", TYPE_SPACE),

            new MinePersonalData("账号", "LoginName", TYPE_TV),
            new MinePersonalData("手机号", "Tel", TYPE_TEL),
            new MinePersonalData("姓名", "RealName", TYPE_TV),
            new MinePersonalData("所在地", "Addr", TYPE_LOC),

            new MinePersonalData("", "", TYPE_SPACE),

            new MinePersonalData("我的二维码", QR.createQRImage(mSharedUrl
            + "?Type=a" +
            "&UserID=" + GlobalData.getUserData("UserID"), 70, 70, null),
            TYPE_QR),

            new MinePersonalData("", "", TYPE_SPACE),

            new MinePersonalData("实名认证", "RealnameAuthState", TYPE_TV),
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_personal_data);

        setFragTitle();
        // The list is not built here. setListview runs only when the details request started in
        // onStart succeeds.
        setupSwipe();
    }

    // 设置fragment title
    private void setFragTitle() {
        FragTitle tempFrag = FragTitle.newInstance("个人资料");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActMinePersonalData.this, RESULT_CANCELED, null);
            }
        });

        ComFunc.setupFragment(ActMinePersonalData.this, R.id.act_mine_personal_data_flay_title, tempFrag);
    }

    private void setupSwipe() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.act_mine_personal_data_swipe_body);
        mSwipeRefreshLayout.setEnabled(false);
    }

    /**
     * Rebuilds mDataList from the row table and attaches a new adapter. It is called from the
     * details success callback, so the rows are rebuilt on every onStart.
     */
    private void setListview() {
        mDataList.clear();
        for (MinePersonalData aUnit : mMinePersonalData) {
            mDataList.add(aUnit.getMapData());
        }

        mListview = (ListView) findViewById(R.id.act_mine_personal_data_listview);
        if (mListview != null) {
            mAdapter = new AdpMinePersonalData(mDataList, ActMinePersonalData.this);
            mListview.setAdapter(mAdapter);

            mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The 账号 row is read-only. Any other tap passes the row's declared TYPE, not
                    // its display "type", so spacer rows reach the default branch.
                    if (!mMinePersonalData[position].mTitle.equals("账号"))
                        onListItemClick(position, (Integer) mDataList.get(position).get("TYPE"));
                }
            });
        }
    }

    // 列表项点击处理
    private void onListItemClick(int position, int type) {

        // Example: tapping 手机号 at position 4 has TYPE_TEL. It opens ActGeneralEditText with
        // request code 5 and ACT_NUM 4, and onActivityResult later posts the returned text under
        // the key "Tel".
        switch (type) {
            case TYPE_IMG:  // 图片
                Bundle b = new Bundle();
                b.putString("ACT_TITLE", "设置" + ComFunc.Obj2Str(mDataList.get(position).get("title")));
                b.putInt("ACT_NUM", position);
                // The head editor receives the whole row list as a Serializable extra, along with
                // the row position.
                b.putSerializable("mDataList", (Serializable) mDataList);
                ComActFun.nextAct4Res(this, ActMineChangeHead.class, type, b);
                break;
            case TYPE_LOC:
                b = new Bundle();
                b.putString("ACT_TITLE", "设置" + ComFunc.Obj2Str(mDataList.get(position).get("title")));
                b.putString("ACT_VALUE", ComFunc.Obj2Str(mDataList.get(position).get("value")));
                b.putInt("ACT_NUM", position);
                ComActFun.nextAct4Res(this, ActMineChangeLocation.class, type, b);
                break;
            case TYPE_TEL:
            case TYPE_TV:
                // The 实名认证 row is declared TYPE_TV, but instead of the text editor it opens the
                // authentication screen, and no result is requested.
                if (TextUtils.equals("实名认证", ComFunc.Obj2Str(mDataList.get(position).get("title")))) {
                    b = new Bundle();
                    int state = ComFunc.Obj2Int(GlobalData.getUserData("RealnameAuthState"));
                    // A state outside 0..3 is sent as 0. For example, a stored state of 5 opens
                    // the screen with state 0.
                    if (state < 0 || state > 3)
                        state = 0;
                    b.putInt("state", state);
                    ComActFun.nextAct4Flag(this, ActAuthentication.class, b, null);
                } else {
                    b = new Bundle();
                    b.putString("ACT_TITLE", "设置" + ComFunc.Obj2Str(mDataList.get(position).get("title")));
                    b.putString("ACT_VALUE", ComFunc.Obj2Str(mDataList.get(position).get("value")));
                    b.putInt("ACT_NUM", position);
                    // Results for TYPE_TV and TYPE_TEL come back under those request codes.
                    ComActFun.nextAct4Res(this, ActGeneralEditText.class, type, b);
                }
                break;
            case TYPE_QR:
                // Fetches the share URL asynchronously and stores it in mSharedUrl, then gets an
                // avatar and shows the dialog. Network errors and abnormal results do nothing, so
                // no dialog appears. getUrl is kept so that onDestroy can stop it.
                getUrl = new GenerateSharedUrl(GlobalData.getUserData("UserID"), new SimpleURLResults() {

                    @Override
                    public void obtainURLResults(String data) {
                        mSharedUrl = data;
                        // With an empty Logo key nothing is downloaded, and the default drawable
                        // passed through NewStyleBmp.cretaBmp is used instead.
                        if (!GlobalData.getUserData("Logo").isEmpty()) {
                            HttpDownLoadPic.downLoadLogo(ActMinePersonalData.this, GlobalData.getUserData("Logo"), "Logo", new OnDownLoadFin() {

                                @Override
                                public void run(Bitmap res) {
                                    showQRDialog(res);
                                }
                            });
                        } else {
                            showQRDialog(NewStyleBmp.cretaBmp(BitmapFactory.decodeResource(getResources(), R.drawable.img_default), 0));
                        }
                    }

                    @Override
                    public void obtainURLNetworkErrorResults() {

                    }

                    @Override
                    public void obtainURLAbnormalResults() {

                    }
                });
                getUrl.start();

                break;
            default:
                break;
        }
    }

    /**
     * Builds a 400x400 QR code from mSharedUrl plus the Type and UserID query, with qr_logo as the
     * bitmap argument. It must run after obtainURLResults has set mSharedUrl.
     */
    private void showQRDialog(Bitmap headBmp) {
        DlgMineQR dialog = new DlgMineQR(this);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qr_logo);
        dialog.setImgQR(QR.createQRImage(mSharedUrl
                + "?Type=a" +
                "&UserID=" + GlobalData.getUserData("UserID"), 400, 400, bitmap));

        dialog.setImgTitle(NewStyleBmp.cretaBmp(headBmp, 0));
        dialog.setTextName(GlobalData.getUserData("RealName") + "  (个人名片)");
        dialog.show();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored. A missing ACT_NUM makes pos 0.
        if (resultCode == RESULT_OK && data != null) {
            pos = data.getIntExtra("ACT_NUM", 0);
            String value = data.getStringExtra("ACT_RES");
            switch (requestCode) {
                case TYPE_IMG:   // 修改图片
                    if (!NetUtils.isConnected(this)) {
                        ToastUtil.showToast(this, mNoNetwork);
                    } else {
                        // The server update for an image happens later, in
                        // UploadPicUtilAsync.onPostExecute, which reads pos. pos must therefore
                        // still hold this row when the upload finishes.
                        new UploadPicUtilAsync().execute(value);
                    }
                    break;
                case TYPE_TV:
                case TYPE_TEL:
                case TYPE_LOC:   // 修改文字
                    updateCaseInfo(pos, value);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reloads the user info through HttpGetUsrInfo, then rebuilds the rows and sets a new adapter
     * on mListview. On failure a dialog is shown and the list stays as it was.
     */
    private void updatedData() {
        /**
         * 刷新数据
         */
        HttpGetUsrInfo.getUserInfo(this, null, new SimpleStateListener() {
            @Override
            public void run(boolean res) {
                if (res) {
                    mDataList.clear();
                    for (MinePersonalData aUnit : mMinePersonalData) {
                        mDataList.add(aUnit.getMapData());
                    }
                    if (mDataList != null) {
                        mAdapter = new AdpMinePersonalData(mDataList, ActMinePersonalData.this);
                        mListview.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    ComFunc.showTxtChkDlg(ActMinePersonalData.this, "刷新数据", "刷新数据失败");
                }
            }
        });
    }

    /**
     * 更新个人信息
     */
    private void updateCaseInfo(int pos, String value) {

        // The spinner stays on until changePersonalData.onPostExecute turns it off, or until the
        // malformed-URL branch below does.
        mSwipeRefreshLayout.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        postSet.put("UserID", GlobalData.getUserData("UserID"));
        // The posted field name is the row's key. For example, pos 6 (所在地) posts UserID plus
        // "Addr" set to the new value.
        postSet.put(ComFunc.Obj2Str(mMinePersonalData[pos].mKey), value);

        changePersonalData changeAsync = new changePersonalData();
        changeAsync.setData(pos, value);
        changeAsync.setPostData("oalapp_UserInfoUpdate", postSet);
        try {
            changeAsync.execute(new URL(GlobalData.linkApiUrl() + "CarUser/API"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 解析图片上传后，获取返回URL
     */
    private String setupBrandList(String res) {
        // Parses the upload response as XML, reads its "Prop" items, and joins "web" followed by
        // "BigImg" into the image URL. A parse error gives "". A missing key appends the text
        // "null", because StringBuffer.append does that for a null object.
        Map<String, Object> tempMap = null;
        try {
            tempMap = new XmlItemData(new ByteArrayInputStream(res.getBytes("UTF-8")), "Prop").Items;
        } catch (IOException | XmlPullParserException e) {
            e.printStackTrace();
        }

        if (tempMap == null) {
            return "";
        } else {
            StringBuffer builder = new StringBuffer();
            builder.append(tempMap.get("web"));
            builder.append(tempMap.get("BigImg"));

            return ComFunc.Obj2Str(builder);
        }
    }

    /**
     * Runs the upload on a background thread. doInBackground returns the raw response string,
     * which onPostExecute parses on the main thread.
     */
    class UploadPicUtilAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            return UploadPicUtil.getInstance().uploadFile(params[0], "http://image.example/ImgAPI.aspx");
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            String brandValue = setupBrandList(result);
            String lastValue = ComFunc.Obj2Str(mDataList.get(pos).get("value"));
            // An empty or unchanged URL sends no update. Otherwise the row shows the new URL
            // before the server confirms it.
            if (!brandValue.isEmpty() && !lastValue.equals(brandValue)) {
                mDataList.get(pos).put("value", brandValue);
                updateCaseInfo(pos, brandValue);
            }
        }
    }

    /**
     * Describes one row. mKey is normally a GlobalData key name, but for the QR row it is the
     * bitmap itself.
     */
    class MinePersonalData {
        String mTitle;
        Object mKey;
        int Type;

        MinePersonalData(String title, Object mKey, int type) {
            this.mTitle = title;
            this.mKey = mKey;
            this.Type = type;
        }

        /**
         * "type" is what the adapter uses to draw the row, and "TYPE" always holds the declared
         * type for click and result handling. For example, the QR row gets type TYPE_IMG so it is
         * drawn as an image while its TYPE stays TYPE_QR, and the TEL row is drawn as text.
         */
        Map<String, Object> getMapData() {
            Map<String, Object> tempSet = new HashMap<>();
            tempSet.put("title", mTitle);
            switch (Type) {
                case TYPE_SPACE:
                    tempSet.put("value", "");
                    tempSet.put("type", Type);
                    break;
                case TYPE_IMG:
                    // The value is whatever downLoadLogo returns at once. Its listener refreshes
                    // the adapter when it fires, provided an adapter already exists.
                    tempSet.put("value", HttpDownLoadPic.downLoadLogo(ActMinePersonalData.this, GlobalData.getUserData("Logo"),
                            "Logo", new SimpleStateListener() {
                                @Override
                                public void run(boolean res) {
                                    if (mAdapter != null)
                                        mAdapter.notifyDataSetChanged();
                                }
                            }));
                    tempSet.put("type", Type);
                    break;
                case TYPE_LOC:
                    tempSet.put("value", GlobalData.getUserData(ComFunc.Obj2Str(mKey)));
                    tempSet.put("type", TYPE_TV);
                case TYPE_TV:
                    // Maps sex codes for display: an empty value stays empty, "0" becomes 女, and
                    // any other value becomes 男.
                    if (mKey.equals("Sex")) {
                        tempSet.put("value", GlobalData.getUserData(ComFunc.Obj2Str(mKey)).isEmpty() ? "" : GlobalData.getUserData(ComFunc.Obj2Str(mKey)).equals("0") ? "女" : "男");
                    } else {
                        tempSet.put("value", GlobalData.getUserData(ComFunc.Obj2Str(mKey)));
                    }
                    tempSet.put("type", Type);
                    break;
                case TYPE_QR:
                    tempSet.put("value", mKey);
                    tempSet.put("type", TYPE_IMG);
                    break;
                case TYPE_TEL:
                    tempSet.put("value", GlobalData.getUserData(ComFunc.Obj2Str(mKey)));
                    tempSet.put("type", TYPE_TV);
                    break;
            }
            tempSet.put("TYPE", Type);

            return tempSet;
        }
    }

    /**
     * Posts one profile update. setData records the row and value that onPostExecute writes into
     * mDataList after a confirmed update, and setPostData must be called before execute.
     */
    class changePersonalData extends GetItemHttpData {
        Integer casePos = null;
        String caseStr = null;

        public void setData(int pos, String value) {
            casePos = pos;
            caseStr = value;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            Log.i("act case", "post fin");
            mSwipeRefreshLayout.setRefreshing(false);
            // A false result shows a generic failure dialog, and a nonzero ErrorCode shows the
            // server's ErrorInfo. Only a success writes the value locally and then reloads the
            // user info.
            if (!aBoolean) {
                ComFunc.showTxtChkDlg(ActMinePersonalData.this, "设置个人资料", "设置个人资料失败");
            } else {
                if (ErrorCode != 0) {
                    ComFunc.showTxtChkDlg(ActMinePersonalData.this, "设置个人资料", ErrorInfo);
                } else {
                    if (casePos != null && caseStr != null) {
                        mDataList.get(casePos).put("value", caseStr);
                    }

                    updatedData();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the share-URL request if the QR row ever started one.
        if (getUrl != null) {
            getUrl.stop();
        }
        super.onDestroy();
    }

    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press acts. Back returns true and is consumed; other keys
        // go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            ComActFun.backAct4Res(this, RESULT_CANCELED, null);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * onStart runs each time the screen becomes visible, so returning from an editor fetches the
     * details again and rebuilds the list.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //  获取个人资料
        httpGetUserDetails();
    }

    /**
     * Keeps the in-flight flag and the spinner in step.
     */
    private void setupAsync(boolean mAsyncFlag) {
        this.mAsyncFlag = mAsyncFlag;
        mSwipeRefreshLayout.setRefreshing(mAsyncFlag);
    }

    private void httpGetUserDetails() {
        /*
         * 获取个人资料
		 */
        if (!NetUtils.isConnected(this)) {
            ToastUtil.showToast(this, mNoNetwork);
        } else if (!mAsyncFlag) {
            // Only one details request is made at a time. onPreCallBack sets the busy state, and
            // both success and failure clear it.
            Map<String, String> postMap = new HashMap<>();
            postMap.put("UserID", GlobalData.getUserData("UserID"));
            putItemAsyncTask(new HttpGeneralItemRequest(
                    "oalapp_UserSingle3", "CarUser/API", postMap,
                    new HttpItemAsyncCallBack() {

                        @Override
                        public void onSuccess(Map<String, Object> mData) {

                            setupAsync(false);
                            // These three fields are stored before setListview runs, so the 实名认证
                            // row and its click handler read the fresh values.
                            GlobalData.setUserData("RealnameAuthState", ComFunc.Obj2Str(mData.get("RealnameAuthState")));
                            GlobalData.setUserData("RealnameAuthRealname", ComFunc.Obj2Str(mData.get("RealnameAuthRealname")));
                            GlobalData.setUserData("RealnameAuthIDCardNO", ComFunc.Obj2Str(mData.get("RealnameAuthIDCardNO")));

                            setListview();
                        }

                        @Override
                        public void onPreCallBack() {
                            setupAsync(true);

                        }

                        @Override
                        public void onFailed(String ErrorInfo) {
                            setupAsync(false);
                        }
                    }));
        }
    }
}
