/*
 * Runs a bonus-points screen as one activity that swaps a title fragment and a content fragment
 * according to a view type. onCreate reads the starting type and two routing strings from the
 * intent, then calls switchViewType, which stores the type, hides the keyboard and runs the
 * matching setup method. Each setup method wires the title's back and right buttons so that they
 * switch to another type or close the activity, and onBackPressed repeats the same back routes.
 * Public fields such as the customer list and gift text hold state that survives these view swaps.
 */
package com.belmevik.salesman;

import android.os.Bundle;

import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.salesman.bonus.FragSalesBonusCustList;
import com.belmevik.salesman.bonus.FragSalesBonusToCash;
import com.belmevik.salesman.bonus.FragSalesBonusToCashAccount;
import com.belmevik.salesman.bonus.FragSalesBonusToCashApply;
import com.belmevik.salesman.bonus.FragSalesBounsDetails;
import com.belmevik.salesman.bonus.FragSalesBounsGift;
import com.belmevik.salesman.bonus.FragSalesBounsReceivables;
import com.belmevik.salesman.bonus.FragSalesBounsRecvQrCode;
import com.belmevik.userapp.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Each view type runs one setup method, and each setup method fills the title container and the
 * content container.
 */
public class ActSalesBonus extends BaseActivity  {

    public final static int TYPE_BONUS_RECV = 1;     /** 积分收款 */
    public final static int TYPE_BONUS_QC = 2;       /** 积分收款二维码显示 */
    public final static int TYPE_BONUS_GIFT = 3;     /** 积分赠送*/
    public final static int TYPE_BONUS_CUSTLIST = 4;     /** 客户列表*/
    public final static int TYPE_BONUS_DETAIL = 0;    /** 积分详细 */
    public final static int TYPE_BONUS_TOCASH_DETAIL = 5;    /** 积分提现详细 */
    public final static int TYPE_BONUS_TOCASH_APPLY = 6;    /** 积分提现申请 */
    public final static int TYPE_BONUS_TOCASH_NEWACCOUNT = 7;    /** 积分提现新账号 */
    public final static int TYPE_BONUS_TOCASH_CHANGEACCONUT = 8;    /** 积分提现变更账号*/

    /**
     * Starts as the detail view. recvData may replace it, and every call to switchViewType
     * overwrites it, so it always names the view on screen.
     */
    int mActiveType = TYPE_BONUS_DETAIL;

    /**
     * Holds the customers chosen for a gift. Moving from the customer list back to the gift view
     * keeps it, and leaving the gift view clears it.
     */
    public List<Map<String,Object>> mCustomList = new LinkedList<Map<String,Object>>();
    public FragTitle mTitleFrag = null;
    public int mCash = 0;
    public String mProject = "";
    public String mGiftEditStr = "";
    /**
     * Compared with "Shop" when leaving the receive view: a match closes the activity, and any
     * other value returns to the detail view.
     */
    private String mBackAct = "";
    public int mBuBonus = 0;
    /**
     * When empty, the detail view's title also shows the more button.
     */
    String fromSource = "";
    public Map<String,Object> mToCashAccountData = new HashMap<String,Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonus);

        recvData();
        switchViewType(mActiveType);
    }

    /**
     * Without extras, the detail view and empty routing strings are used.
     */
    private void recvData()
    {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            mActiveType  = bundle.getInt("BONUS_TYPE",TYPE_BONUS_DETAIL);
            fromSource   = bundle.getString("fromSource", "");
            mBackAct     = bundle.getString("ACT_TYPE", "");
        }
    }

    /**
     * mTitleFrag is set only by a setup method, so this must run after switchViewType has built a
     * title.
     */
    public void setTitleListener(SimpleFuncListener next)
    {
        mTitleFrag.setNextImageButtonListener(next);
    }

	/**
	 * An unknown type still updates mActiveType and hides the keyboard, but no fragment is
	 * changed.
	 */
	public void switchViewType(int type)
	{
        mActiveType = type;

        ComFunc.hideKeyboard(this);
        switch (mActiveType)
        {
            case TYPE_BONUS_DETAIL:
                setupBonusDetailView();
                break;

            case TYPE_BONUS_RECV:
                setupBonusRecv();
                break;

            case TYPE_BONUS_QC:
                setupBonusQC();
            break;

            case TYPE_BONUS_GIFT:
                setupBonusGiftView();
            break;

            case TYPE_BONUS_CUSTLIST:
                setupBonusCustListView();
            break;

            case TYPE_BONUS_TOCASH_DETAIL:
                setupBonusToCashDetail();
            break;

            case TYPE_BONUS_TOCASH_APPLY:
                setupBonusToCashApply();
            break;

            case TYPE_BONUS_TOCASH_NEWACCOUNT:
                setupBonusToCashNewAccount(true);
            break;

            case TYPE_BONUS_TOCASH_CHANGEACCONUT:
                setupBonusToCashNewAccount(false);
            break;

            default:
                break;
        }
    }

    /**
     * Back from this view closes the activity with RESULT_CANCELED, because this is the root of
     * all in-screen back routes.
     */
    private void setupBonusDetailView()
    {
        mTitleFrag = FragTitle.newInstance("商铺积分");

        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Res(ActSalesBonus.this, RESULT_CANCELED, null);
            }
        });

        if(fromSource.isEmpty())
        {
            mTitleFrag.setRight(true, null, R.drawable.nav_more);
        }

        ComFunc.setupFragment(this, R.id.act_bonus_flay_title, mTitleFrag);
        ComFunc.setupFragment(this, R.id.act_bonus_flay_frag, new FragSalesBounsDetails());
    }

    /**
     * The title's right button shows the text label instead of an icon. Its action is not set
     * here.
     */
    private void setupBonusGiftView()
    {
        mTitleFrag = FragTitle.newInstance("赠送积分");

        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // Discards the typed gift text and chosen customers before returning, so a later
                // gift view starts empty.
                mGiftEditStr = "";
                mCustomList.clear();
                switchViewType(TYPE_BONUS_DETAIL);
            }
        });

        mTitleFrag.setRight(true, "赠送", null);
        ComFunc.setupFragment(this, R.id.act_bonus_flay_title, mTitleFrag);
        ComFunc.setupFragment(this, R.id.act_bonus_flay_frag, new FragSalesBounsGift());
    }

    /**
     * Back goes to the gift view without clearing mCustomList or mGiftEditStr, so choices made
     * there are kept.
     */
    private void setupBonusCustListView()
    {
        mTitleFrag = FragTitle.newInstance("我的客户");
        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                switchViewType(TYPE_BONUS_GIFT);
            }
        });
        mTitleFrag.setRight(true, "确定", null);

        ComFunc.setupFragment(this, R.id.act_bonus_flay_title, mTitleFrag);
        ComFunc.setupFragment(this, R.id.act_bonus_flay_frag, new FragSalesBonusCustList());
    }

    private void setupBonusQC()
    {
        mTitleFrag = FragTitle.newInstance("收款");

        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                switchViewType(TYPE_BONUS_DETAIL);
            }
        });

        ComFunc.setupFragment(this, R.id.act_bonus_flay_title, mTitleFrag);
        ComFunc.setupFragment(this, R.id.act_bonus_flay_frag, new FragSalesBounsRecvQrCode());
    }

    /**
     * When launched with BONUS_TYPE 1 and ACT_TYPE "Shop", back leaves the activity. Without
     * "Shop", back shows the detail view.
     */
    private void setupBonusRecv()
    {
        mTitleFrag = FragTitle.newInstance("收款");

        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                if(mBackAct.equals("Shop"))
                {
                    ComActFun.backAct4Res(ActSalesBonus.this, RESULT_CANCELED, null);
                }
                else
                {
                    switchViewType(TYPE_BONUS_DETAIL);
                }
            }
        });

        ComFunc.setupFragment(this, R.id.act_bonus_flay_title, mTitleFrag);
        ComFunc.setupFragment(this, R.id.act_bonus_flay_frag, new FragSalesBounsReceivables());
    }

    /** 积分提现*/
    private void setupBonusToCashDetail()
    {
        mTitleFrag = FragTitle.newInstance("积分提现");
        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                switchViewType(TYPE_BONUS_DETAIL);
            }
        });

        mTitleFrag.setRight(true, null, R.drawable.nav_add);
        // The add icon opens the apply view. That view reuses this title instead of creating a new
        // one.
        mTitleFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                switchViewType(TYPE_BONUS_TOCASH_APPLY);
            }
        });

        ComFunc.setupFragment(this, R.id.act_bonus_flay_title, mTitleFrag);
        ComFunc.setupFragment(this, R.id.act_bonus_flay_frag, new FragSalesBonusToCash());
    }

    /**
     * Only renames and rewires the existing mTitleFrag and replaces the content fragment. The
     * title container is not set again, so a title must already exist, normally the one from the
     * to-cash detail view.
     */
    private void setupBonusToCashApply()
    {
        mTitleFrag.setTitleText("申请提现");
        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                switchViewType(TYPE_BONUS_TOCASH_DETAIL);
            }
        });

        mTitleFrag.setRight(true, "更改账号", null);
        // This replaces the add-button action set by the to-cash detail view, because the same
        // title object is reused.
        mTitleFrag.setNextImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                switchViewType(TYPE_BONUS_TOCASH_CHANGEACCONUT);
            }
        });

        ComFunc.setupFragment(this, R.id.act_bonus_flay_frag, new FragSalesBonusToCashApply());
    }

    /**
     * isNew true (type 7) passes "IsNew" to the account fragment and backs out to the detail view.
     * isNew false (type 8) passes "NotNew" and backs out to the apply view.
     */
    private void setupBonusToCashNewAccount(Boolean isNew)
    {
        mTitleFrag.setTitleText("绑定提现账号");
        mTitleFrag.setLeft(true, null, R.drawable.nav_back);
        mTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                switchViewType(isNew ? TYPE_BONUS_DETAIL : TYPE_BONUS_TOCASH_APPLY);
            }
        });

        // Passing null text and null image presumably removes the right button's visible content.
        // Its old listener is not cleared here.
        mTitleFrag.setRight(true, null, null);
        ComFunc.setupFragment(this, R.id.act_bonus_flay_frag, FragSalesBonusToCashAccount.newInstance(isNew ? "IsNew" : "NotNew"));
    }

	/**
	 * super.onBackPressed is never called, so system back ends the activity only through
	 * backAct4Res in the detail view, or in the receive view when mBackAct is "Shop". An unknown
	 * type ignores the key.
	 */
	@Override
	public void onBackPressed()
	{
        switch (mActiveType)
        {
            case TYPE_BONUS_DETAIL:
                ComActFun.backAct4Res(this, RESULT_CANCELED, null);
                break;
            case TYPE_BONUS_RECV:
                // Mirrors the receive title's back button. ACT_TYPE "Shop" closes the activity,
                // and anything else returns to the detail view.
                if(mBackAct.equals("Shop"))
                {
                    ComActFun.backAct4Res(this, RESULT_CANCELED, null);
                }
                else
                {
                    switchViewType(TYPE_BONUS_DETAIL);
                }
            break;
            case TYPE_BONUS_QC:
                switchViewType(TYPE_BONUS_DETAIL);
            break;

            case TYPE_BONUS_GIFT:
                // The same reset as the gift title's back button. Keep the two in step so that
                // system back and title back leave the same state.
                mGiftEditStr = "";
                mCustomList.clear();
                switchViewType(TYPE_BONUS_DETAIL);
            break;

            case TYPE_BONUS_CUSTLIST:
                switchViewType(TYPE_BONUS_GIFT);
            break;

            case TYPE_BONUS_TOCASH_DETAIL:
                switchViewType(TYPE_BONUS_DETAIL);
                break;

            case TYPE_BONUS_TOCASH_APPLY:
                switchViewType(TYPE_BONUS_TOCASH_DETAIL);
                break;

            // Matches setupBonusToCashNewAccount(true), whose back button also goes to the detail
            // view.
            case TYPE_BONUS_TOCASH_NEWACCOUNT:
                switchViewType(TYPE_BONUS_DETAIL);
                break;

            // Matches setupBonusToCashNewAccount(false), which returns to the apply view with the
            // title that view set up.
            case TYPE_BONUS_TOCASH_CHANGEACCONUT:
                switchViewType(TYPE_BONUS_TOCASH_APPLY);
                break;

            default:
                break;
        }
	}
}
