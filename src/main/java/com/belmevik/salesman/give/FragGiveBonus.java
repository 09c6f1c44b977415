/*
 * Shows the current unit's bonus balance and lets the user give part of it to one customer. The
 * customer ID arrives through the fragment arguments, and onActivityCreated wires pull-to-refresh,
 * the give button and the input hint before fetching the balance. GetBonus stores the fetched
 * balance in mBonus, and GiveCustBonus checks the entered amount against it before posting the
 * gift. A successful gift triggers another balance fetch and a dialog whose confirmation closes
 * the activity. The swipe spinner turns on before each request and off when the request completes
 * or its URL fails to build.
 */
package com.belmevik.salesman.give;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.http.GetItemHttpData;
import com.belmevik.http.GetItemsHttpData;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FragGiveBonus#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FragGiveBonus extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Bundle key under which newInstance stores the customer ID and onCreate reads it back.
     */
    static final String ARG_PARAM1 = "PARAM1";

    String mUserID = "";
    /**
     * Holds the last balance fetched from the server and stays 0 until GetBonus succeeds, so
     * before that any positive amount is refused; for example, an input of 5 against 0 fails the
     * check.
     */
    int mBonus = 0;
    private EditText mEditInput;
    private TextView mTvBonus;
    private TextView mTvGive;
    private SwipeRefreshLayout mSwipe;

    /**
     * @return A new instance of fragment FragGiveBonus.
     */
    public static FragGiveBonus newInstance(String userID) {
        FragGiveBonus fragment = new FragGiveBonus();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, userID);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Defaults to an empty string when the key is absent.
            mUserID = getArguments().getString(ARG_PARAM1,"");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.frag_give_bonus, container, false);
        mEditInput = (EditText) view.findViewById(R.id.frag_give_bonus_body_etit_bonus);
        mTvBonus = (TextView) view.findViewById(R.id.frag_give_bonus_title_tv_my_bonus);
        mTvGive = (TextView) view.findViewById(R.id.frag_give_bonus_tv_give);
        mSwipe = (SwipeRefreshLayout) view.findViewById(R.id.frag_give_bonus_swipe);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // This runs here rather than in onCreate because mSwipe and the other views exist only
        // after onCreateView.
        mSwipe.setOnRefreshListener(this);
        getCurrentBonus();
        setTvGive();
        setEditInput();
    }

    private void setEditInput(){
        mEditInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Clears the "0" placeholder while the user types and restores it when focus
                // leaves, so an empty field reads as zero.
                if (hasFocus){
                    mEditInput.setHint("");
                }else {
                    mEditInput.setHint("0");
                }
            }
        });
    }

    private void setTvGive(){
        mTvGive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiveCustBonus();
            }
        });
    }

    private void getCurrentBonus(){
        // The spinner stays on for the request; GetBonus.onPostExecute hides it, and the catch
        // below hides it if the URL cannot be built.
        mSwipe.setRefreshing(true);
        Map<String, String> postSet = new HashMap<>();
        // The balance is queried for the logged-in user's unit, not for mUserID.
        postSet.put("BUID", GlobalData.getUserData("UnitID"));
        GetBonus getAsync = new GetBonus();
        getAsync.setPostData("oalapp_GetBuInfo", postSet);
        try {
            getAsync.execute(new URL(GlobalData.linkApiUrl() + "BuCarUser/API"));
        } catch (MalformedURLException e) {
            mSwipe.setRefreshing(false);
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only reloads the balance and never resends a gift.
        getCurrentBonus();
    }

    private void GiveCustBonus(){
        // Empty text and exactly "0" are rejected before any parsing.
        if (ComFunc.Obj2Str(mEditInput.getText()).isEmpty() || TextUtils.equals("0",ComFunc.Obj2Str(mEditInput.getText()))){
            ComFunc.showTxtChkDlg(getActivity(),"提示","请输入积分");
        }else if ( new BigInteger(mEditInput.getText().toString()).compareTo(BigInteger.valueOf(mBonus)) > 0){
            ComFunc.showTxtChkDlg(getActivity(),"提示","您输入及积分大于您当前积分");
        }else {
            mSwipe.setRefreshing(true);
            Map<String, String> postSet = new HashMap<>();
            // The list key carries this single customer ID.
            postSet.put("AUIDList", mUserID);
            postSet.put("BUID", GlobalData.getUserData("UnitID"));
            postSet.put("Amount", mEditInput.getText().toString());
            postSet.put("Content", "赠送");
            postSet.put("Remark", "b");
            // This resolves to the inner class of the same name, not to a recursive call of this
            // method.
            GiveCustBonus getAsync = new GiveCustBonus();
            getAsync.setPostData("oalapp_BonusGift", postSet);
            try {
                getAsync.execute(new URL(GlobalData.linkApiUrl() + "Bonus/API"));
            } catch (MalformedURLException e) {
                mSwipe.setRefreshing(false);
                e.printStackTrace();
            }
        }
    }

    class GiveCustBonus extends GetItemsHttpData{
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mSwipe.setRefreshing(false);
            if (aBoolean){
                // On success the balance is fetched again, and the server message is replaced with
                // the success text shown below.
                if (ErrorCode == 0){
                    getCurrentBonus();
                    ErrorInfo = "赠送成功";
                }
            }
            // The dialog is shown whatever the outcome, and confirming it finishes the host
            // activity even after a failure; the null check covers the fragment having been
            // detached by then.
            ComFunc.showTxtChkDlg(getActivity(), "提示", ErrorInfo, new SimpleFuncListener() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
    }

    class GetBonus extends GetItemHttpData{
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            mSwipe.setRefreshing(false);
            if (aBoolean){
                if (ErrorCode == 0){
                    // The parsed number feeds the gift limit, while the label shows the server
                    // string as received.
                    mBonus = Integer.valueOf(ComFunc.Obj2Str(getXmlData().get("Bonus")));
                    mTvBonus.setText(ComFunc.Obj2Str(getXmlData().get("Bonus")));
                }
            }
        }
    }

}
