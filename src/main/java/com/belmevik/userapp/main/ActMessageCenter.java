/*
 * Hosts one title fragment and one body fragment, and switches between three modes: broadcast,
 * message and select customer. The mode comes from the ACT_TYPE extra and defaults to broadcast.
 * Each mode sets the title text, the back action and the right button, then installs the title and
 * a new body fragment into the two containers through ComFunc.setupFragment. setupTitleFrag must
 * run before the first switch, because every mode uses mTitleFrag.
 */
package com.belmevik.userapp.main;

import android.os.Bundle;
import android.util.Log;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;
import com.belmevik.userapp.messagecentre.FragSelCust;
import com.belmevik.userapp.messagecentre.FragSendMessage;

public class ActMessageCenter extends BaseActivity {
    /**
     * Values for the ACT_TYPE extra and for switchActiveType.
     */
    public static final int TYPE_MESSAGE     = 0;
    public static final int TYPE_BROADCAST   = 1;
    public static final int TYPE_SELECT_CUST = 2;

    FragTitle mTitleFrag = null;

    /**
     * Stays TYPE_BROADCAST when the intent has no extras or no ACT_TYPE key.
     */
    int mActiveType = TYPE_BROADCAST;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("message","creat");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);

        recvIntent();          //接收
        setupTitleFrag();      //设置标题Fragment
        // Runs after setupTitleFrag because every mode setup uses mTitleFrag.
        switchActiveType(mActiveType);
    }

    private void recvIntent()
    {
        Bundle tempBundle = this.getIntent().getExtras();
        if(null != tempBundle)
            mActiveType = tempBundle.getInt("ACT_TYPE", TYPE_BROADCAST);
    }

    //Fragment初始化设置
    private void setupTitleFrag()
    {
        // One title fragment is reused across all modes, and each mode reconfigures it before
        // installing it again.
        mTitleFrag = FragTitle.newInstance("");
        mTitleFrag.setLeft(true,null,R.drawable.nav_back);
    }

    //设置title右侧文本按钮监听函数
    public void setTitleListener(SimpleFuncListener listener)
    {
        // Replaces the title fragment's next-image-button listener; calling it before onCreate has
        // created mTitleFrag throws NullPointerException.
        mTitleFrag.setNextImageButtonListener(listener);
    }

    /*切换显示界面*/
    public void switchActiveType(int type)
    {
        switchActiveType(type,"","");
    }
    public void switchActiveType(int type,String strData,String idData)
    {
        Log.i("message","switch");
        // A type outside the three constants matches no case and leaves the current fragments in
        // place.
        switch (type)
        {
            case TYPE_BROADCAST://广播
                setupBroadcast(strData,idData);
            break;
            case TYPE_MESSAGE://消息
                setupMessage(strData,idData);
            break;
            case TYPE_SELECT_CUST://选择用户
                setupSelectCust(idData);
            break;
        }
    }

    /*广播*/
    private void setupBroadcast(String strData,String idData)
    {
        mTitleFrag.setTitleText("发送通知");

        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ActMessageCenter.this.finish();
            }
        });
        // The right-hand title button is hidden in both send modes.
        mTitleFrag.setRight(false,null,null);

        //设置Title
        ComFunc.setupFragment(
                this,
                R.id.act_message_center_flay_title,
                mTitleFrag);
        //设置发送消息Fragment
        ComFunc.setupFragment(
                this,
                R.id.act_message_center_flay_body,
                FragSendMessage.newInstance(true,strData,idData));
    }

    /*消息*/
    private void setupMessage(String strData,String idData)
    {
        mTitleFrag.setTitleText("发送消息");
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ActMessageCenter.this.finish();
            }
        });
        mTitleFrag.setRight(false, null, null);
        //设置Title
        ComFunc.setupFragment(
                this,
                R.id.act_message_center_flay_title,
                mTitleFrag);
        //设置发送消息Fragment
        ComFunc.setupFragment(
                this,
                R.id.act_message_center_flay_body,
                FragSendMessage.newInstance(false,strData,idData));
    }

    /*选择客户*/
    private void setupSelectCust(String idData)
    {
        mTitleFrag.setTitleText("选择用户");

        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // Back returns to the message mode with empty strings, so a new FragSendMessage is
                // built with no strData or idData.
                ActMessageCenter.this.switchActiveType(TYPE_MESSAGE);
            }
        });
        // Only this mode shows the right-hand button, labelled with a confirm text.
        mTitleFrag.setRight(true, "确定", null);

        //设置Title
        ComFunc.setupFragment(
                this,
                R.id.act_message_center_flay_title,
                mTitleFrag);
        //设置界面Fragment
        ComFunc.setupFragment(
                this,
                R.id.act_message_center_flay_body,
                FragSelCust.newInstance(idData));
    }
}
