/*
 * Shows insurance totals for the signed-in user as a fixed list of rows, one per InsuCountUnit,
 * filled from the oalapp_GetBxStat API for a chosen date range. The range comes either from a
 * preset popup (all time, or three, seven, 30 or 90 days before today) or from the host activity's
 * date dialog. Either way it is saved to the DFCM_insuCountStartTime preferences as oldStartTime
 * and oldEndTime, and the stats are refetched. FragInsuCountDetailList reads the same preference
 * keys, so both screens use the last chosen range. onStart reloads the saved range and refetches
 * each time the fragment starts, and the detail button only calls whatever listener was set
 * through setLookDetalilListener.
 */
package com.belmevik.userapp.insucount;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevik.base.BaseFragment;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.SharePreferenceUtil;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.dialog.DlgDateSel;
import com.belmevik.dialog.PopListSel;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleTouchListener;
import com.belmevik.userapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FragInsuCountMain extends BaseFragment {
    String NowDate;
    DlgDateSel dlgDateSel;
    SharePreferenceUtil spUtils;
    String startTime = "";
    String endTime = "";
    /**
     * Index of the chosen preset in popList, persisted as DateFlag; it is -1 until read from
     * preferences.
     */
    int dateFlag = -1;
    int NowDateSeconds = 0;
    SimpleFuncListener lookDetalilListener = null;

    ActInsuCount mActivity;

    LinearLayout mAllTimeLLay;
    ListView mListView;
    List<Map<String,Object>> mDataList;
    AdpInsuCount adpInsuCount;
    ImageView mArrowImg;
    Button mDetailBtn;
    TextView mTimeTv;

    /**
     * Order matters: popup item ids index into this array and match the switch cases in showPop
     * and initData, and the first entry starts out highlighted.
     */
    PopListSel.PopListUnit popList[] = {
            new PopListSel.PopListUnit(R.color.color_active, "全部时间"),
            new PopListSel.PopListUnit(R.color.color_black, "最近三天"),
            new PopListSel.PopListUnit(R.color.color_black, "最近一周"),
            new PopListSel.PopListUnit(R.color.color_black, "最近一月"),
            new PopListSel.PopListUnit(R.color.color_black, "最近三月")
    };
    /**
     * Row order is fixed: getHttpBxStat reads positions 6 and 7 as ProfitAP and Profit, and the
     * Blank row has an empty title.
     */
    InsuCountUnit[] insuCountUnitList = {
            new InsuCountUnit("保单统计", "CaseTotal",""),
            new InsuCountUnit("开票总额", "TotalPrice",""),
            new InsuCountUnit("应付总额", "YHPrice",""),
            new InsuCountUnit("实收总额", "SSPrice",""),
            new InsuCountUnit("", "Blank",""),
            new InsuCountUnit("管家收益", "PUBonus",""),
            new InsuCountUnit("管家垫付收益", "ProfitAP",""),
            new InsuCountUnit("车主自付收益", "Profit","")
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.activity_insu_count_main,container,false);
        // spUtils must exist before init, since initData reads DateFlag; mDataList is filled here
        // so the fetch from onStart has rows to update.
        initSharePreference();
        init(view);
        setupListView();
        return view;
    }

    private void setupListView() {
        // Rows are rebuilt, one per insuCountUnitList entry and in the same order.
        if (mDataList == null){
            mDataList = new ArrayList<>();
        }
        mDataList.clear();
        for (InsuCountUnit Unit : insuCountUnitList) {
            mDataList.add(Unit.getMap());
        }

        adpInsuCount = new AdpInsuCount(getActivity(), mDataList, "fragInsuCountMain");
        mListView.setAdapter(adpInsuCount);
    }

    private void initSharePreference() {
        spUtils = SharePreferenceUtil.getInstance().init(getActivity(), "DFCM_insuCountStartTime");
    }

    private void showPop() {
        List<Map<String,Object>> mapList = new ArrayList<>();
        for (int i =0; i<popList.length;i++) {
            PopListSel.PopListUnit aUnit = popList[i];
            // Once a preset has been chosen, only that entry is colored active; the units are
            // changed in place, so the coloring carries over to later popups.
            if (dateFlag!= -1) {
                aUnit.setmTextColor(dateFlag == i ?R.color.color_active:R.color.color_black);
            }
            mapList.add(aUnit.getMapData());
        }
        PopListSel popListSel = new PopListSel(mActivity, mapList, new SimpleTouchListener() {
            @Override
            public void onItemTouch(int id) {
                //0:全部时间; 1:最近三天; 2:最近一周; 3:最近一月; 4:最近三月
                int nowSecondNum = Integer.valueOf(StrToSecondNum(NowDate));
                switch (id) {
                    case 0:
                        startTime = "";
                        mTimeTv.setText("全部时间");
                        break;
                    case 1:
                        startTime = SecondNumToStr("" + (nowSecondNum - 60 * 60 * 24 * 3));
                        mTimeTv.setText("最近三天");
                        break;
                    case 2:
                        startTime = SecondNumToStr("" + (nowSecondNum - 60 * 60 * 24 * 7));
                        mTimeTv.setText("最近一周");
                        break;
                    case 3:
                        startTime = SecondNumToStr("" + (nowSecondNum - 60 * 60 * 24 * 30));
                        mTimeTv.setText("最近一月");
                        break;
                    case 4:
                        startTime = SecondNumToStr("" + (nowSecondNum - 60 * 60 * 24 * 90));
                        mTimeTv.setText("最近三月");
                        break;
                }
                dateFlag = id;
                // For presets the end of the range is always today; both bounds and the preset
                // index are stored before refetching, so the detail list sees the same range.
                endTime = NowDate;
                spUtils.putInt("DateFlag",id);
                spUtils.putString("oldStartTime", startTime);
                spUtils.putString("oldEndTime", NowDate);
                getHttpBxStat();
            }
        }, new SimpleFuncListener() {
            @Override
            public void run() {
                // The second callback sets the arrow back to its idle image, replacing the up
                // arrow set on click.
                mArrowImg.setImageResource(R.drawable.insu_count_choose_time);
            }
        });
        popListSel.showAsBottom();
    }

    private void init(View view) {
        mListView = (ListView) view.findViewById(R.id.act_insu_count_main_listView);
        mArrowImg = (ImageView) view.findViewById(R.id.act_insu_count_image);
        mAllTimeLLay = (LinearLayout) view.findViewById(R.id.act_insu_count_all_time_LLay);
        mTimeTv = (TextView) view.findViewById(R.id.act_insu_count_all_time_tv);
        mDetailBtn = (Button) view.findViewById(R.id.act_insu_count_main_detail_btn);

        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        NowDate = sDateFormat.format(new Date());
        NowDateSeconds = Integer.valueOf(StrToSecondNum(NowDate));
        endTime = NowDate;
        initData();
        addListener();
    }

    private void initData() {
        // Only the label is restored here, while the stored dates are read in onStart; values
        // outside 0–4 leave the layout's default label.
        dateFlag = spUtils.getInt("DateFlag");

        switch (dateFlag) {
            case 0:
                mTimeTv.setText("全部时间");
                break;
            case 1:
                mTimeTv.setText("最近三天");
                break;
            case 2:
                mTimeTv.setText("最近一周");
                break;
            case 3:
                mTimeTv.setText("最近一月");
                break;
            case 4:
                mTimeTv.setText("最近三月");
                break;
        }

    }

    private void addListener() {
        mAllTimeLLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mArrowImg.setImageResource(R.drawable.preinsu_img_state_up);
                showPop();
            }
        });
        mDetailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lookDetalilListener != null){
                    lookDetalilListener.run();
                }
            }
        });
        // The host activity triggers this to open a custom date dialog; its confirm callback
        // stores the picked dates and refetches, but leaves dateFlag and the label unchanged.
        mActivity.setShowPopListener(new SimpleFuncListener() {

            @Override
            public void run() {
                dlgDateSel = new DlgDateSel(mActivity, new SimpleFuncListener() {
                    @Override
                    public void run() {
                        ComFunc.hideKeyboard(mActivity);
                        dlgDateSel.dismiss();
                        startTime = dlgDateSel.getStartDateStr();
                        endTime = dlgDateSel.getEndDateStr();
                        spUtils.putString("oldStartTime", startTime);
                        spUtils.putString("oldEndTime", endTime);
                        getHttpBxStat();
                    }
                });
                if (!dlgDateSel.isShowing()) {
                    dlgDateSel.show();
                }
            }
        });
    }

    public void setLookDetalilListener(SimpleFuncListener listener) {
        lookDetalilListener = listener;
    }

    private void getHttpBxStat() {
        // Without a network only a toast is shown, and the rows keep their previous values.
        if (!NetUtils.isConnected(mActivity)){
            ToastUtil.showToast(mActivity, mNoNetwork);
        }
        else {
            Map<String, String> postSet = new HashMap<>();
            postSet.put("PUID", GlobalData.getUserData("UserID"));
            postSet.put("StartTime", startTime);
            postSet.put("EndTime", endTime);
            putItemAsyncTask(new HttpGeneralItemRequest("oalapp_GetBxStat", "CenterInsurance/API", postSet, new HttpItemAsyncCallBack() {
                @Override
                public void onPreCallBack() {
                }

                @Override
                public void onSuccess(Map<String, Object> mData) {

                    int Profit=0;
                    int ProfitAP=0;
                    // Looks up the server values for the keys in rows 7 and 6 (Profit and
                    // ProfitAP); an empty string counts as 0.
                    String ProfitStr = ComFunc.Obj2Str(mData.get(ComFunc.Obj2Str(mDataList.get(7).get("insuCountKey"))));
                    String ProfitAPStr = ComFunc.Obj2Str(mData.get(ComFunc.Obj2Str(mDataList.get(6).get("insuCountKey"))));
                    if (!ProfitStr.isEmpty()){
                        Profit = Integer.valueOf(ProfitStr);
                    }
                    if (!ProfitAPStr.isEmpty()){
                        ProfitAP = Integer.valueOf(ProfitAPStr);
                    }
                    // PUBonus is computed rather than read from the response; for example, Profit
                    // 120 and ProfitAP 30 give 150.
                    int MengBouns = Profit + ProfitAP;

                    for (int i=0; i<mDataList.size();i++) {
                        String key = ComFunc.Obj2Str(mDataList.get(i).get("insuCountKey"));
                        switch (key) {
                            case "PUBonus":
                                mDataList.get(i).put("insuCountValue", "" + MengBouns);
                                break;
                            default:
                                // Every other row, including Blank, takes the response value for
                                // its key as a string.
                                mDataList.get(i).put("insuCountValue",ComFunc.Obj2Str(mData.get(ComFunc.Obj2Str(mDataList.get(i).get("insuCountKey")))));
                                break;
                        }

                    }

                    adpInsuCount.notifyDataSetChanged();
                }

                @Override
                public void onFailed(String ErrorInfo) {

                    ComFunc.showTxtChkDlg(mActivity, "保单统计",ErrorInfo);
                }
            }));
        }

    }

    //时间转时间戳
    private String StrToSecondNum(String timeStr) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date;
        String times = null;
        try {
            date = sdr.parse(timeStr);
            long l = date.getTime();
            // Epoch milliseconds as a decimal string; keeping the first ten digits drops the last
            // three, which gives seconds for thirteen-digit values. On a parse failure null is
            // returned.
            times = String.valueOf(l).substring(0,10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }

    //时间戳转时间
    private String SecondNumToStr(String SeconNum) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        int i = Integer.parseInt(SeconNum);
        // Multiplying by 1000L in long arithmetic avoids int overflow when turning seconds back
        // into milliseconds.
        String times = sdr.format(new Date(i * 1000L));
        return times;
    }


    @Override
    public void onAttach(Activity activity) {
        // The host must be an ActInsuCount; addListener registers a listener on it, so this must
        // run before onCreateView.
        mActivity = (ActInsuCount) activity;
        super.onAttach(activity);
    }

    class InsuCountUnit {
        String unitTitle;
        String unitKey;
        String unitValue;

        public InsuCountUnit(String Title,String Key,String Value) {
            unitTitle = Title;
            unitKey = Key;
            unitValue = Value;
        }

        /**
         * Builds the row map the adapter reads: title, key and value. A unit keyed AUBonus yields
         * null instead, and none of the units in insuCountUnitList uses that key.
         */
        public Map<String,Object> getMap() {
            Map<String,Object> dataSet = new HashMap<>();
            dataSet.put("insuCountTitle", unitTitle);
            dataSet.put("insuCountKey", unitKey);
            if(unitKey.equals("AUBonus")){
                dataSet = null;
            } else {
                dataSet.put("insuCountValue", unitValue);
            }
            return dataSet;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the saved preset and range each time the fragment starts, so a range chosen
        // earlier, even in a previous session, is fetched again.
        dateFlag = spUtils.getInt("DateFlag");
        startTime = spUtils.getString("oldStartTime","");
        endTime = spUtils.getString("oldEndTime", "");
        getHttpBxStat();
    }
}
