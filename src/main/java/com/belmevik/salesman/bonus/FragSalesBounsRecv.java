/*
 * Does the same job as the other form over the same layout: it stores project and amount on
 * ActSalesBonus and switches to view type 2. It reads each field through ComFunc.Obj2Str at every
 * use instead of copying the text once. It sets no numeric input type, so letters can reach the
 * parse step. As before, setBtn runs in onActivityCreated, after onCreateView has found the views
 * and onAttach has set the host.
 */
package com.belmevik.salesman.bonus;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belmevik.comlib.ComFunc;
import com.belmevik.salesman.ActSalesBonus;
import com.belmevik.userapp.R;

public class FragSalesBounsRecv extends Fragment {

    ActSalesBonus mActivity = null;
    private EditText mTextcash, mTextProject; // cash金额，project项目名称
    private Button mBtnProduction; // 二维码按钮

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
        mTextProject = (EditText)view.findViewById(R.id.frag_sales_bouns_receivables_edi_project);//项目支出名称框
        mBtnProduction = (Button)view.findViewById(R.id.frag_sales_bouns_receivables_btn_bottom);//按钮： 生成二维码
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setBtn();
    }

    private void setBtn(){
        // The listener is attached only when the button id exists in the inflated layout.
        if(null != mBtnProduction){
            mBtnProduction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks the amount first, then the project. If either is empty, the notice
                    // dialog is shown instead of storing anything.
                    if(!ComFunc.Obj2Str(mTextcash.getText()).isEmpty() && !ComFunc.Obj2Str(mTextProject.getText()).isEmpty()){
                        mActivity.mProject = ComFunc.Obj2Str(mTextProject.getText());
                        try{
                            // Non-numeric or out-of-range text, such as "12a", becomes 0 rather
                            // than blocking the switch to view type 2.
                            mActivity.mCash = Integer.parseInt(ComFunc.Obj2Str(mTextcash.getText()));
                        }catch(NumberFormatException numberEx){
                            mActivity.mCash = 0;
                        }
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
        // The cast ties this fragment to ActSalesBonus; both mProject and mCash live there.
        mActivity = (ActSalesBonus)activity;
    }
}
