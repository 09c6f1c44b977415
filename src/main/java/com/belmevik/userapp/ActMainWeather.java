/*
 * Shows one day's weather from values passed as Intent extras: every extra is copied into a map as
 * a string, and setText formats them into the page's text views. With no extras the map stays null
 * and the views keep their layout text. Both the title bar's back button and the hardware back key
 * close the page with RESULT_CANCELED and no data.
 */
package com.belmevik.userapp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 今日天气页面，从 Intent 中读取参数：
 * 日期; 参数：date, 字符串
 * 最高温; 参数：h_tmp
 * 最低温; 参数：l_tmp
 * 当前温度; 参数：temp
 * 天气描述; 参数：weather, 字符串
 * 城市简称; 参数：city,字符串 */

public class ActMainWeather extends BaseActivity {

    TextView mTextTime, mTextWeather, mTextWtM, mTextWtMM, mTextLoaction;

    /**
     * Stays null when the Intent has no extras. onCreate checks this before calling setText.
     */
    Map<String, Object> Map = null;

    //region 初始化+接收數據

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_weather);

        //接收數據
        receive();
        //設置標題
        setFragTitle();
        //初始化
        init();

        if (Map != null) {
            setText();
        }
    }

    private void receive() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            Set<String> set = bundle.keySet();
            Map = new HashMap<>();
            for (String str : set) {
                // Every extra is read with getString, so any extra that is not a String is stored
                // as null.
                Map.put(str, bundle.getString(str));
            }
        }
    }

    private void setFragTitle() {
        FragTitle titleFrag = FragTitle.newInstance("今日天气");
        titleFrag.setLeft(true, null, R.drawable.nav_back);
        titleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActMainWeather.this, RESULT_CANCELED, null);
            }
        });
        ComFunc.setupFragment(this, R.id.act_main_weather_flay_title, titleFrag);
    }


    private void init() {
        mTextTime = (TextView) findViewById(R.id.act_main_weather_tv_time);
        mTextWeather = (TextView) findViewById(R.id.act_main_weather_tv_waether);
        mTextWtM = (TextView) findViewById(R.id.act_main_weather_tv_m);
        mTextWtMM = (TextView) findViewById(R.id.act_main_weather_tv_mm);
        mTextLoaction = (TextView) findViewById(R.id.act_main_weather_tv_loaction);
    }

    private void setText() {
        if (mTextTime != null) {
            String data = "";
            // The date must be non-empty, at least 8 characters long and contain "-". It is split
            // into year, month and day parts, and "20" is put in front of the two-digit year. Any
            // other value leaves the text empty.
            if (!ComFunc.Obj2Str(Map.get("date")).isEmpty() && ComFunc.Obj2Str(Map.get("date")).length() >= 8 && ComFunc.Obj2Str(Map.get("date")).contains("-")) {
                String[] str = ComFunc.Obj2Str(Map.get("date")).split("-");
                data = "20" + str[0] + "年" + str[1] + "月" + str[2] + "日";
            }
            mTextTime.setText(data);
        }
        if (mTextWeather != null) {
            mTextWeather.setText(ComFunc.Obj2Str(Map.get("weather")));
        }
        if (mTextWtM != null) {
            mTextWtM.setText(ComFunc.Obj2Str(Map.get("temp")) + " °C");
        }
        if (mTextWtMM != null) {
            // Shows the range as low first, then high, for example l_tmp "3" and h_tmp "9" give
            // "3°C ~ 9°C".
            mTextWtMM.setText(ComFunc.Obj2Str(Map.get("l_tmp")) + "°C ~ " + ComFunc.Obj2Str(Map.get("h_tmp")) + "°C");
        }
        if (mTextLoaction != null) {
            mTextLoaction.setText(ComFunc.Obj2Str(Map.get("city")));
        }
    }

    //endregion

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled. Only back is consumed; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // Returns RESULT_CANCELED with no data, the same as the title bar's back button.
            ComActFun.backAct4Res(ActMainWeather.this, RESULT_CANCELED, null);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

}
