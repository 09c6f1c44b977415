/*
 * Builds the user's "mine" page: a header with nickname, a downloaded avatar and the default car,
 * and a grid of menu cells that each open another screen. onCreateView binds the views and starts
 * the avatar and default-car loads, and onActivityCreated fills the grid. The avatar and car
 * clicks set flags before leaving, so that onStart reloads that data once on return. The
 * default-car reply sets isGetCarFinsh and mCarMap, which together decide whether the car row
 * opens the car page, the car list or nothing. Grid clicks are dispatched by the label text of the
 * MineUnit at the clicked position.
 */
package com.belmevik.userapp.main;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.customer.ActCustBonus;
import com.belmevik.customer.ActCustShare;
import com.belmevik.customer.ActCustTicket;
import com.belmevik.general.ActGeneralReceiptAddressList;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.http.XmlItemsData;
import com.belmevik.httpInterface.DefaultCarAsyc;
import com.belmevik.interf.AccessDataAsycInterface;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.qrcode.CaptureActivity;
import com.belmevik.userapp.ActMyFollow;
import com.belmevik.userapp.ActSalesShare;
import com.belmevik.userapp.MainActivity;
import com.belmevik.userapp.R;
import com.belmevik.userapp.mine.ActMineFeedback;
import com.belmevik.userapp.mine.ActMinePersonalData;
import com.belmevik.userapp.mine.ActMineSettings;
import com.belmevik.userapp.mine.myAccount.ActMyAccount;
import com.belmevik.userapp.myauto.ActCar;
import com.belmevik.userapp.myauto.ActGetAutoList;
import com.belmevik.userapp.view.DragNoScrollView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class FragMainNewMine extends Fragment implements View.OnClickListener
{
    private ImageView mUserLogo;
    private ImageView mCarLogo;
    private TextView mNickName;
    private TextView mLpn;
    private TextView mCarModel;

    private RelativeLayout mMyAccount;
    private RelativeLayout mMyFollow;
    private RelativeLayout mMyTicket;
    private RelativeLayout mCarInfo;
    private GridView mGridview;
    private DragNoScrollView mDragNoScrollView;

    /**
     * Menu table for the grid. The order matters because the click handler indexes this array by
     * grid position, and mineUnits is built from it in the same order. The last entry has an empty
     * label and icon 0, and it matches none of the click cases.
     */
    private static final MineUnit[] unitList =
            {
                    new MineUnit("分享有奖", R.drawable.miae_share),
                    new MineUnit("扫一扫", R.drawable.mine_scan),
                    new MineUnit("地址管理", R.drawable.mine_address),
                    new MineUnit("我要反馈", R.drawable.mine_opinion),
                    new MineUnit("设置", R.drawable.mine_setting),
                    new MineUnit("我的积分", R.drawable.myshop_list_bonus),
                    new MineUnit("", 0)
            };

    /**
     * Set in onAttach by a cast, so attaching to any other activity type throws
     * ClassCastException. It serves as the context for assets, resources, the adapter and
     * navigation.
     */
    MainActivity mActivity;
    /**
     * These flags are set just before the car or profile screen is launched. onStart consumes and
     * resets them, so each reload happens only once per trip.
     */
    private Boolean isNextCar = false;
    private Boolean isNextLogo = false;
    /**
     * Stays false until the first default-car result arrives, whether it succeeded or not. Until
     * then, clicks on the car row do nothing.
     */
    private Boolean isGetCarFinsh = false;
    /**
     * Holds the default car's data plus an added "icon" entry, or null when the reply had no car.
     */
    private Map<String, Object> mCarMap;

    /**
     * Backing list for the grid's SimpleAdapter; getMineUntis rebuilds it from unitList.
     */
    private List<Map<String, Object>> mineUnits = new ArrayList<>();

    public FragMainNewMine()
    {
    }

    public static FragMainNewMine newInstance()
    {
        FragMainNewMine fragment = new FragMainNewMine();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.frag_main_new_mine, container, false);
        // The views must be bound first, because the logo and car callbacks write into mUserLogo,
        // mLpn, mCarModel and mCarLogo.
        setupView(view);
        loadLogo();
        setDefautCar();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Relies on mActivity from onAttach and mGridview from onCreateView, both of which are set
        // before this point.
        setGridView();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // onStart also runs on the first start, but both flags are false then, so nothing loads
        // twice.
        if (isNextCar)
        {
            setDefautCar();
            isNextCar = false;
        }
        if (isNextLogo)
        {
            loadLogo();
            isNextLogo = false;
        }
    }

    private void setupView(View view)
    {
        mUserLogo = (ImageView) view.findViewById(R.id.frag_main_new_mine_img_head);
        mCarLogo = (ImageView) view.findViewById(R.id.frag_main_new_mine_img_car_logo);
        mNickName = (TextView) view.findViewById(R.id.frag_main_new_mine_tv_name);
        mLpn = (TextView) view.findViewById(R.id.frag_main_new_mine_tv_lpn);
        mCarModel = (TextView) view.findViewById(R.id.frag_main_new_mine_tv_modle);
        mMyAccount = (RelativeLayout) view.findViewById(R.id.frag_main_new_mine_rlay_account);
        mMyFollow = (RelativeLayout) view.findViewById(R.id.frag_main_new_mine_rlay_follow);
        mMyTicket = (RelativeLayout) view.findViewById(R.id.frag_main_new_mine_rlay_voucher);
        mCarInfo = (RelativeLayout) view.findViewById(R.id.frag_main_new_mine_rlay_car);
        mGridview = (GridView) view.findViewById(R.id.frag_main_new_mine_gridview);
        mDragNoScrollView = (DragNoScrollView) view.findViewById(R.id.frag_main_new_mine_scrollview);
        // Each lookup is null-checked, so a layout without one of these ids simply skips that
        // binding.
        if (mNickName != null)
            mNickName.setText(GlobalData.getUserData("LoginName"));
        if (mUserLogo != null)
            mUserLogo.setOnClickListener(this);
        if (mMyAccount != null)
            mMyAccount.setOnClickListener(this);
        if (mMyFollow != null)
            mMyFollow.setOnClickListener(this);
        if (mMyTicket != null)
            mMyTicket.setOnClickListener(this);
        if (mCarInfo != null)
            mCarInfo.setOnClickListener(this);
        // Resets the scroll position to the top each time the view is created.
        if (mDragNoScrollView != null)
            mDragNoScrollView.scrollTo(0, 0);
    }

    private void setDefautCar()
    {
        // Only AsycResultMap does any work here. If the call fails, the labels keep their previous
        // text, isGetCarFinsh still becomes true and mCarMap keeps its earlier value.
        DefaultCarAsyc.getDefautCar(new AccessDataAsycInterface()
        {
            @Override
            public void AsycReserve()
            {

            }

            @Override
            public void AsycResultMap(Boolean aBoolean, int ErrorCode, Map<String, Object> mMap)
            {
                isGetCarFinsh = true;
                if (aBoolean && ErrorCode == 0)
                {
                    // An empty map means there is no default car: the car text is cleared, only
                    // the fallback logo is shown and mCarMap is null.
                    if (!mMap.isEmpty())
                    {
                        String lpn = ComFunc.Obj2Str(mMap.get("LPN"));
                        String Brand = ComFunc.Obj2Str(mMap.get("Brand"));
                        String Model = ComFunc.Obj2Str(mMap.get("Model"));
                        mLpn.setText(lpn);
                        mCarModel.setText(Brand + " " + Model);
                        // Resolves the brand to a drawable id. This re-reads the brand asset on
                        // every successful reply.
                        int icon = setupBrandIcon(Brand);
                        mCarLogo.setImageResource(icon);
                        // Stores the icon in the map, so the cached mCarMap carries the resolved
                        // drawable id.
                        mMap.put("icon", icon);
                        mCarMap = mMap;
                    }
                    else
                    {
                        mCarMap = null;
                        mLpn.setText("");
                        mCarModel.setText("");
                        mCarLogo.setImageResource(R.drawable.volvo);
                    }
                }
            }

            @Override
            public void AsycResultList(Boolean aBoolean, int ErrorCode, List<Map<String, Object>> mData)
            {

            }

            @Override
            public void AsycExceptional()
            {

            }
        });
    }

    /**
     * Finds the item in AutoBrand.xml whose CateName equals the brand and builds the drawable name
     * "autologo_" plus its CateId. For example, a match with CateId 12 yields autologo_12 if that
     * drawable exists. It falls back to R.drawable.volvo when the file cannot be read or parsed,
     * when no item matches, or when the drawable is missing.
     */
    private int setupBrandIcon(String car)
    {
        InputStream is = null;
        try
        {
            is = mActivity.getAssets().open("AutoBrand.xml");
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        List<Map<String, Object>> tempList = null;
        try
        {
            tempList = (new XmlItemsData(is, "Item")).Items;
        } catch (IOException | XmlPullParserException e)
        {
            e.printStackTrace();
        } finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (tempList != null)
        {
            int imgID = 0;
            // The loop does not break on a match, so if several items share the brand name, the
            // last one wins.
            for (Map<String, Object> listTemp : tempList)
            {
                if (car.equals(listTemp.get("CateName")))
                {
                    // getIdentifier returns 0 when the package has no drawable with that name, and
                    // that case selects the fallback.
                    int resID = mActivity.getResources().getIdentifier("autologo_" + ComFunc.Obj2Str(listTemp.get("CateId")), "drawable", "com.belmevik.userapp");
                    if (resID == 0)
                    {
                        imgID = R.drawable.volvo;
                    }
                    else
                        imgID = resID;
                }
            }
            // imgID stays 0 only when no item matched; otherwise it already holds either the found
            // id or the fallback.
            if (imgID != 0)
                return imgID;
        }
        return R.drawable.volvo;
    }

    private void loadLogo()
    {
        if (mUserLogo != null)
        {
            // Downloads the image named by the user's "Logo" data. The callback writes the
            // processed bitmap into mUserLogo, so it depends on the view still being bound.
            HttpDownLoadPic.downLoadLogo(mActivity, GlobalData.getUserData("Logo"), "Logo", new OnDownLoadFin()
            {
                @Override
                public void run(Bitmap resBmp)
                {
                    mUserLogo.setImageBitmap(NewStyleBmp.cretaBmp(resBmp, 0));
                }
            });
        }
    }

    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
            case R.id.frag_main_new_mine_img_head:
                // Set before leaving, so onStart reloads the avatar after the personal-data screen
                // returns; request code 101 is used.
                isNextLogo = true;
                ComActFun.nextAct4Res(mActivity, ActMinePersonalData.class, 101, null);
                break;
            case R.id.frag_main_new_mine_rlay_account:
                ComActFun.nextAct4Flag(mActivity, ActMyAccount.class, null, null);
                break;
            case R.id.frag_main_new_mine_rlay_follow:
                ComActFun.nextAct4Flag(mActivity, ActMyFollow.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                break;
            case R.id.frag_main_new_mine_rlay_voucher:
                intent = new Intent(mActivity, ActCustTicket.class);
                startActivity(intent);
                break;
            case R.id.frag_main_new_mine_rlay_car:
                // Clicks that arrive before the default-car reply are ignored entirely.
                if (isGetCarFinsh)
                {
                    // The car is reloaded on return. A known car opens ActCar, and no car opens
                    // ActGetAutoList.
                    isNextCar = true;
                    if (mCarMap != null)
                    {
                        ComActFun.nextAct4Flag(mActivity, ActCar.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    }
                    else
                        ComActFun.nextAct4Flag(mActivity, ActGetAutoList.class, null, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                break;
        }
    }

    /**
     * Clears mineUnits and then appends one map per unit, so repeated calls keep the same list.
     */
    private void getMineUntis()
    {
        // Clearing first means the list holds exactly one map per unitList entry, in the same
        // order.
        mineUnits.clear();
        for (MineUnit unitSet : unitList)
        {
            mineUnits.add(unitSet.getMapData());
        }
    }

    private void setGridView()
    {
        getMineUntis();
        // SimpleAdapter binds "text" to the TextView and binds the "icon" integer to the ImageView
        // as a drawable resource id.
        final SimpleAdapter adapter = new SimpleAdapter(mActivity, mineUnits,
                R.layout.listlay_mine_item,
                new String[]{"text", "icon"},
                new int[]{R.id.listlay_mine_item_tv, R.id.listlay_mine_item_img});
        if (mGridview != null)
        {
            mGridview.setAdapter(adapter);
            mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // Matches on the label text, so renaming a label in unitList needs the same
                    // change in its case here.
                    switch (unitList[position].mName)
                    {
                        case "分享有奖":
                            // Sharing requires a non-empty RealName; otherwise a dialog whose
                            // listener opens the personal-data screen is shown. Any Roles value
                            // that is non-empty and not "cz" goes to ActSalesShare, and anything
                            // else goes to ActCustShare; both receive ACT_TYPE 6.
                            if (!GlobalData.getUserData("RealName").isEmpty())
                            {
                                Bundle bundle = new Bundle();
                                bundle.putInt("ACT_TYPE", 6);
                                if (!GlobalData.getUserData("Roles").isEmpty() && !GlobalData.getUserData("Roles").equals("cz"))
                                    ComActFun.nextAct4Flag(mActivity, ActSalesShare.class, bundle, null);
                                else
                                    ComActFun.nextAct4Flag(mActivity, ActCustShare.class, bundle, null);
                            }
                            else
                                ComFunc.showTxtSelDlg(mActivity, "温馨提示", "请先到个人资料界面填写个人真实姓名再进行分享", "取消", "确定", new SimpleFuncListener()
                                {
                                    @Override
                                    public void run()
                                    {
                                        ComActFun.nextAct4Flag(mActivity, ActMinePersonalData.class, null, null);
                                    }
                                });
                            break;
                        case "扫一扫":
                            Bundle bundle = new Bundle();
                            // The scanner receives ACT_QCID set to -1 and is launched with
                            // CLEAR_TOP.
                            bundle.putInt("ACT_QCID", -1);
                            ComActFun.nextAct4Flag(mActivity, CaptureActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case "地址管理":
                            Bundle b = new Bundle();
                            // Passes the current user id and the origin name to the address list,
                            // which is started for a result with request code 0.
                            b.putString("AUID", GlobalData.getUserData("UserID"));
                            b.putString("FromAct", "ActGeneralReceiptAddressList");
                            ComActFun.nextAct4ResFlag(mActivity, ActGeneralReceiptAddressList.class, 0, b, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            break;
                        case "我要反馈":
                            Intent intent = new Intent(mActivity, ActMineFeedback.class);
                            startActivity(intent);
                            break;
                        case "设置":
                            ComActFun.nextAct4Res(mActivity, ActMineSettings.class, 0, null);
                            break;
                        case "我的积分":
                            ComActFun.nextAct4Flag(mActivity, ActCustBonus.class, null, null);
                            break;
                    }
                }
            });

        }
    }

    //单元结构
    public static class MineUnit
    {
        /**
         * mName acts both as the cell's display text and as the key for the click dispatch.
         */
        String mName;
        Integer mLogo;

        /**
         * 设置功能菜单的名称和Logo
         *
         * @param title 菜单名
         * @param logo  图标
         */
        public MineUnit(String title, int logo)
        {
            mName = title;
            mLogo = logo;
        }

        /**
         * 获取菜单项的显示数据
         *
         * @return MAP<String, Object>
         */
        public Map<String, Object> getMapData()
        {
            // These keys must match the adapter's "from" array in setGridView, or the cell stays
            // blank.
            Map<String, Object> tempMap = new HashMap<>();
            tempMap.put("text", mName);
            tempMap.put("icon", mLogo);
            return tempMap;
        }
    }
}
