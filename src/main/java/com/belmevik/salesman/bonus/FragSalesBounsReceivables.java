/*
 * Collects a project name and a whole-number amount, stores them on the hosting ActSalesBonus and
 * asks it to switch to view type 2. onCreateView inflates the form and looks up the two text
 * fields and the button. onActivityCreated then wires the click handler, so the views are found
 * before setBtn runs. onAttach supplies the host that the handler writes into; a host of any other
 * type fails the cast with ClassCastException.
 */
package com.belmevik.salesman.bonus;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belmevik.comlib.ComFunc;
import com.belmevik.salesman.ActSalesBonus;
import com.belmevik.userapp.R;

/**
 * 业务员应收积分按钮frag
 */
public class FragSalesBounsReceivables extends Fragment {

    ActSalesBonus mActivity = null;
    private EditText mTextcash, mTextProject; // cash金额，project项目名称
    private Button mBtnProduction; // 业务员应收前往生成二维码按钮

    public FragSalesBounsReceivables() {
        // Required empty public constructor
    }

    public static FragSalesBounsReceivables newInstance() {
        FragSalesBounsReceivables fragment = new FragSalesBounsReceivables();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_sales_bouns_receivables, container, false);
        seTextView(view);
        return view;
    }

    /**
     * 取得androidView
     * @param view
     */
    private void seTextView(View view){
        mTextcash = (EditText)view.findViewById(R.id.frag_sales_bouns_receivables_edi_money);//输入金额框
        if(null != mTextcash){
            // Limits the keyboard to digits so that most input can be parsed by Integer.valueOf in
            // the click handler.
            mTextcash.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        mTextProject = (EditText)view.findViewById(R.id.frag_sales_bouns_receivables_edi_project);//项目支出名称框
        mBtnProduction = (Button)view.findViewById(R.id.frag_sales_bouns_receivables_btn_bottom);//按钮： 生成二维码
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setBtn();
    }

    private void setBtn(){
        // The listener is set only if the layout contains the button id.
        if(null != mBtnProduction){
            mBtnProduction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //获取项目名称和金额
                    String project = mTextProject.getText().toString();
                    String cash = mTextcash.getText().toString();

                    // Both fields must be non-empty. Otherwise a notice dialog is shown, and
                    // nothing is stored or switched.
                    if(!project.isEmpty() && !cash.isEmpty()){
                        //保存数据
                        mActivity.mProject = project;
                        try{
                            // Digits beyond the int range, e.g. "99999999999", throw
                            // NumberFormatException. They are stored as 0, and the switch still
                            // happens.
                            mActivity.mCash = Integer.valueOf(cash);
                        }catch(NumberFormatException numberEx){
                            mActivity.mCash = 0;
                        }
                        //切换到生成二维码frag
                        mActivity.switchViewType(2);
                    }else{
                        ComFunc.showTxtChkDlg(getActivity(), "温馨提示", "数据填写不完整");
                    }
                }
            });
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The click handler dereferences this reference, so it must be set before any click
        // arrives; onAttach runs before the view exists.
        mActivity = (ActSalesBonus)activity;
    }
}
