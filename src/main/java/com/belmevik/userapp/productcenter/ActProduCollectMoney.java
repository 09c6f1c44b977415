/*
 * Shows a product's title, price, picture and details from the intent extras and offers two ways
 * to take payment. Scan-to-pay opens the QR code payment screen with the price and title. Cash
 * payment dims the window and shows a popup that onCreate builds once. In that popup a switch
 * restyles the price and state text, and closing it restores the window brightness. onCreate reads
 * the extras before setText shows them, and it runs setupPop, which creates the popupWindow that
 * the cash handler shows.
 */
package com.belmevik.userapp.productcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.general.ActGeneralQrCodePay;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

public class ActProduCollectMoney extends BaseActivity implements View.OnClickListener {

    private TextView mTvTitle, mTvContent, mTvPrice, mTvQCPlay, mTvMoneyPlay;
    private ImageView mImgIcon;
    /**
     * mStrPrice is shown on the screen and in the popup, and it is also passed on to the QR
     * screen.
     */
    private String mStrContent, mStrPrice, mImgUrl, mStrDetail;
    private PopupWindow popupWindow;
    private View popupWindowView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_produ_collect_money);
        // The extras are read first because setText and setupPop both display these values.
        receive();
        setupTitleFrag();
        initView();
        setText();
        setupPop();
    }

    /**
     * 接收商品标题、价格、图片和详情
     */
    private void receive() {
        Bundle bundle = getIntent().getExtras();
        // With no extras every field stays null, and the views then show no text; a missing key
        // becomes an empty string.
        if (bundle != null) {
            mStrContent = bundle.getString("Content", "");
            mStrPrice = bundle.getString("YHPrice", "");
            mImgUrl = bundle.getString("Thumb", "");
            mStrDetail = bundle.getString("Detail", "");
        }
    }

    /**
     * 设置顶部标题栏
     */
    private void setupTitleFrag() {
        FragTitle tempFrag = FragTitle.newInstance("收款");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // The title bar's back image closes the screen, as the hardware back key does.
                finish();
            }
        });
        // Places the title fragment into the container view.
        ComFunc.setupFragment(this, R.id.act_produ_collect_money_flay, tempFrag);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTvTitle = (TextView) findViewById(R.id.act_produ_collect_money_tv_title);
        mTvContent = (TextView) findViewById(R.id.act_produ_collect_money_tv_content);
        mImgIcon = (ImageView) findViewById(R.id.act_produ_collect_money_img_title);
        mTvPrice = (TextView) findViewById(R.id.act_produ_collect_money_tv_price);
        mTvQCPlay = (TextView) findViewById(R.id.act_produ_collect_money_tv_saoma);
        mTvMoneyPlay = (TextView) findViewById(R.id.act_produ_collect_money_tv_money);
        /**设置监听事件**/
        if (mTvQCPlay != null) {
            mTvQCPlay.setOnClickListener(this);
        }
        if (mTvMoneyPlay != null) {
            mTvMoneyPlay.setOnClickListener(this);
        }
    }

    /**
     * 设置相应的文本内容
     */
    private void setText() {
        if (this.mTvTitle != null) {
            mTvTitle.setText(mStrContent);
        }
        if (mTvPrice != null) {
            mTvPrice.setText(mStrPrice);
        }
        // Glide is skipped for a missing or empty URL, so the image keeps whatever the layout
        // sets.
        if (mImgIcon != null && !TextUtils.isEmpty(mImgUrl)) {
            Glide.with(this).load(mImgUrl).into(mImgIcon);
        }
        if (mTvContent != null) {
            mTvContent.setText(mStrDetail);
        }
    }

    /**
     * 控件监听点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_produ_collect_money_tv_saoma: {//扫码支付
                Intent intent = new Intent(ActProduCollectMoney.this, ActGeneralQrCodePay.class);
                Bundle bundle = new Bundle();
                // The values are passed on under the keys price and title.
                bundle.putString("price", mStrPrice);
                bundle.putString("title", mStrContent);
                intent.putExtras(bundle);
                startActivity(intent);
                // The slide animation replaces the default transition, and it has to be called
                // after startActivity to take effect.
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            }
            // setupPop built the popup during onCreate, so this case only dims the window and
            // shows the popup centred over it.
            case R.id.act_produ_collect_money_tv_money: {//现金支付
                //3,设置背景变暗
                setWindowBackground(0.7f);
                //4,设置PopupWindow的显示位置
                popupWindow.showAtLocation(mTvMoneyPlay, Gravity.CENTER, 0, 0);
                break;
            }
        }
    }

    /**
     * 设置popupWindow
     */
    private void setupPop() {
        // The popup view is inflated with no parent, so its root layout params are ignored and the
        // PopupWindow sets the width and height instead.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //1,自定义View
        popupWindowView = inflater.inflate(R.layout.pop_produ_collect_money, null);
        //2,需要自己指定宽和高
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //设置外部点击屏蔽
        popupWindow.setOutsideTouchable(false);
        //要为popWindow设置一个背景才有效,点击空白处时隐藏掉popWinwow
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //要求在pop中获取焦点  pop会自动获取焦点,丢失焦点就调用dissmiss方法
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复背景亮度
                setWindowBackground(1.0f);
            }
        });
        //给PopupWindow加上动画
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        //===================================================//
        //获取控件布局
        TextView okText = (TextView) popupWindowView.findViewById(R.id.pop_produ_collect_money_tv_ok);
        final EditText phoneInput = (EditText) popupWindowView.findViewById(R.id.pop_produ_collect_money_edit_input_phone);
        final EditText lpnInput = (EditText) popupWindowView.findViewById(R.id.pop_produ_collect_money_edit_input_lpn);
        ImageButton mIBtn = (ImageButton) popupWindowView.findViewById(R.id.pop_produ_collect_money_ibtn_dissmiss);
        // The popup repeats the screen's price, and the switch restyles it.
        final TextView mPopPrice = (TextView) popupWindowView.findViewById(R.id.pop_produ_collect_money_tv_money);
        final TextView mState = (TextView) popupWindowView.findViewById(R.id.pop_produ_collect_money_tv_state);
        Switch mSwitch = (Switch) popupWindowView.findViewById(R.id.pop_produ_collect_money_swich);
        mPopPrice.setText(mStrPrice);
        // The style changes only when the switch changes, so the popup shows its layout colours
        // until the first toggle.
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPopTextBg(mState, mPopPrice, isChecked);
            }
        });
        //=====================================================//
        mIBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires the dismiss listener, which restores the window brightness.
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 设置POPTEXT的颜色
     */
    private void setPopTextBg(TextView state, TextView price, Boolean isChecked) {
        // paint is the strike-through bit merged into the existing flags; 0 clears the
        // strike-through.
        int stateColor, priceColor, paint;
        // When checked, the state text uses the active colour and the price turns grey with a line
        // through it; when unchecked, the state is grey and the price red with no line.
        if (isChecked) {
            stateColor = R.color.color_active;
            priceColor = R.color.color_darker_grey;
            paint = Paint.STRIKE_THRU_TEXT_FLAG;
        } else {
            stateColor = R.color.color_darker_grey;
            priceColor = R.color.color_red;
            paint = 0;
        }

        if (state != null) {
            state.setTextColor(getResources().getColor(stateColor));
        }

        if (price != null) {
            price.setTextColor(getResources().getColor(priceColor));
            // Masking out only the strike bit before OR-ing keeps every other flag the paint
            // already has.
            price.getPaint().setFlags((price.getPaint().getFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG) | paint);
        }
    }

    /**
     * 监听后退键，手机后退返回操作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnBool = false;
        // Only the first event of a press closes the screen, and the press is then consumed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            finish();
            returnBool = true;
        } else {
            returnBool = super.onKeyDown(keyCode, event);
        }
        return returnBool;
    }
}
