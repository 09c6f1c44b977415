/*
 * Fills a list from the fixed mMineListUnit rows and shows the user's phone, nickname and avatar.
 * Each row is turned into a map with the keys text, img and ACT_TYPE. A tap opens another
 * activity, chosen by matching the row's text. The work is split across the lifecycle: onAttach
 * stores the MainActivity and sets its mActiveType, onCreateView finds the views, and
 * onActivityCreated fills them once both are ready. Tapping the header opens the personal-data
 * screen with request code 101.
 */
package com.belmevik.userapp.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevik.adapter.AdpMineList;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.customer.ActCustBonus;
import com.belmevik.customer.ActCustShare;
import com.belmevik.customer.ActCustTicket;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.qrcode.CaptureActivity;
import com.belmevik.userapp.ActMyFollow;
import com.belmevik.userapp.ActSalesShare;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;
import com.belmevik.userapp.mine.ActHelpCenter;
import com.belmevik.userapp.mine.ActMineContactUs;
import com.belmevik.userapp.mine.ActMineFeedback;
import com.belmevik.userapp.mine.ActMinePersonalData;
import com.belmevik.userapp.mine.myAccount.ActMyAccount;
import com.belmevik.userapp.myauto.ActGetAutoList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragMainMine extends Fragment {
    /**
     * Set in onAttach by a cast, so the host must be a MainActivity; it is the context for every
     * navigation and for the adapter.
     */
    MainActivity myActivity;

    /**
     * The click handler reads the "text" key at the clicked position, so rows must stay in the
     * same order as mMineListUnit.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();
    BaseAdapter adapter = null;

    private ListView mListview;
    private TextView mTextTel;
    private TextView mTextNickname;
    private ImageView mImgHeadPortrait;
    private RelativeLayout mRlayTitle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        myActivity = (MainActivity) activity;
        // The host's mActiveType becomes 6 as soon as the fragment attaches, before any view
        // exists.
        myActivity.mActiveType = 6;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_mine, container,false);

        mListview = view.findViewById(R.id.act_minestate_listview_body);
        mTextTel = view.findViewById(R.id.act_minestate_tv_tel);
        mTextNickname = view.findViewById(R.id.act_minestate_tv_nickname);
        mImgHeadPortrait = view.findViewById(R.id.act_minestate_img_head);
        mRlayTitle = view.findViewById(R.id.act_minestate_rlay_body);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both views and myActivity are available at this point, so the list and the header can be
        // filled.
        setListview();
        setRlayView();
    }

    private void setListview(){
        for (MineStateUnit aUnit : mMineListUnit) {
            mDataList.add(aUnit.getMapData());
        }

        adapter = new AdpMineList(myActivity, mDataList);

        if(mListview != null) {
            mListview.setAdapter(adapter);
            setListViewListener();
        }
    }

    private void setListViewListener() {
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch is by display text, so renaming an entry in mMineListUnit also requires
                // the matching case here; the blank row matches default and does nothing.
                String tempStr = ComFunc.Obj2Str(mDataList.get(position).get("text"));
                switch (tempStr){
                    case "我的积分"://我的积分

                        ComActFun.nextAct4Flag(myActivity, ActCustBonus.class, null, null);
                        break;
                    case "我的爱车": // 我的爱车
                        ComActFun.nextAct4Flag(myActivity, ActGetAutoList.class, null, null);
                        break;
                    case "我的账户": // 我的账户
                        ComActFun.nextAct4Flag(myActivity, ActMyAccount.class, null, null);
                        break;
                    case "我的关注": // 我的关注
                        myActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                        ComActFun.nextAct4Flag(myActivity, ActMyFollow.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        break;
                    case "我的券": //我的券
                        startActivity(new Intent(myActivity, ActCustTicket.class));
                        break;
                    case "扫一扫": //扫一扫
                        Bundle bundle2 = new Bundle();
                        // The scanner is started with ACT_QCID set to -1.
                        bundle2.putInt("ACT_QCID", -1);
                        ComActFun.nextAct4Flag(myActivity, CaptureActivity.class, bundle2, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        break;
                    case "分享": //分享
                        // Sharing needs a RealName; without one, a dialog is shown whose confirm
                        // action opens the personal-data screen, and break skips the share.
                        if(GlobalData.getUserData("RealName").isEmpty()){
                            ComFunc.showTxtSelDlg(myActivity, "温馨提示", "请先到个人资料界面填写个人真实姓名再进行分享", "取消", "确定", new SimpleFuncListener() {
                                @Override
                                public void run() {
                                    ComActFun.nextAct4Flag(myActivity, ActMinePersonalData.class, null, null);
                                }
                            });
                            break;
                        }
                        Bundle bundle4 = new Bundle();
                        bundle4.putInt("ACT_TYPE", 6);
                        // Example: Roles "" or "cz" opens ActCustShare; any other non-empty value,
                        // such as "xs", opens ActSalesShare. Both receive ACT_TYPE 6.
                        if(!TextUtils.isEmpty(GlobalData.getUserData("Roles")) && !TextUtils.equals(GlobalData.getUserData("Roles"),"cz"))//销售
                            ComActFun.nextAct4Flag(myActivity, ActSalesShare.class, bundle4, null);
                        else//消费者
                            ComActFun.nextAct4Flag(myActivity, ActCustShare.class, bundle4, null);
                        break;
                    case "车盟简介": // 车盟简介
                        ComActFun.nextAct4Flag(myActivity, ActMineContactUs.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        break;
                    case "帮助中心": // 帮助中心
                        ComActFun.nextAct4Flag(myActivity, ActHelpCenter.class, null, null);
                        break;
                    case "意见反馈": // 意见反馈
                        startActivity(new Intent(myActivity, ActMineFeedback.class));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void setRlayView()
    {
        if(mTextTel != null)
            mTextTel.setText(GlobalData.getUserData("Tel"));
        if(mTextNickname != null)
            mTextNickname.setText(GlobalData.getUserData("NickName"));
        if(mImgHeadPortrait != null)
        {
            // The image is fetched using the stored Logo value and the name "Logo", and is passed
            // through NewStyleBmp.cretaBmp with 0 before it is shown.
            HttpDownLoadPic.downLoadLogo(myActivity,
                    GlobalData.getUserData("Logo"),
                    "Logo",
                    new OnDownLoadFin() {
                        @Override
                        public void run(Bitmap resBmp) {
                            mImgHeadPortrait.setImageBitmap(NewStyleBmp.cretaBmp(resBmp,0));
                        }
                    });
        }
        if(mRlayTitle != null) {
            mRlayTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Started from the host activity with request code 101.
                    ComActFun.nextAct4Res(myActivity,ActMinePersonalData.class,101,null);
                }
            });
        }
    }

    /**
     * Pins the dialog to the bottom at full width, with its height fitted to the content and a
     * transparent background. It shows the dialog last, so these attributes are in place when it
     * appears.
     */
    private void dialogStyle(Dialog dialog){
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp=window.getAttributes();
        window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置

        Rect rect = new Rect();
        View view = window.getDecorView();
        view.getWindowVisibleDisplayFrame(rect);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应内容
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度设置全屏

        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setAttributes(lp);

        dialog.show(); // 显示dialog
    }

    /**
     * An instance field that is filled before onActivityCreated reads it. The array order is the
     * row order, and the entry with an empty title and image 0 makes a blank row.
     */
    MineStateUnit[] mMineListUnit =
            {
                    new MineStateUnit("我的爱车", R.drawable.mine_listview_mycar),
                    new MineStateUnit("我的账户", R.drawable.mine_listview_account),
                    new MineStateUnit("我的关注", R.drawable.mine_listview_attention),
                    new MineStateUnit("我的券", R.drawable.mine_listview_ticket),
                    new MineStateUnit("扫一扫", R.drawable.mine_listview_sweep),
                    new MineStateUnit("分享", R.drawable.mine_listview_interaction),
                    new MineStateUnit("",      0),
                    new MineStateUnit("车盟简介", R.drawable.mine_listview_about),
                    new MineStateUnit("帮助中心", R.drawable.mine_listview_help),
                    new MineStateUnit("意见反馈", R.drawable.mine_listview_feedback),
            };

    class MineStateUnit
    {
        String mTitle; //标题
        int mImage; // 图片资源id
        MineStateUnit(String title, int image){
            mTitle = title;
            mImage = image;
        }

        Map<String, Object> getMapData(){
            Map<String, Object> tempSet = new HashMap<>();
            tempSet.put("text", mTitle);
            tempSet.put("img", mImage);
            // ACT_TYPE is true only for an empty title: "" gives true and "分享" gives false; the
            // adapter receives it under that key.
            tempSet.put("ACT_TYPE", mTitle.isEmpty());

            return tempSet;
        }
    }
}
