/*
 * Hosts one bonus screen at a time inside a single activity, filling a title slot and a body slot
 * with fragments chosen by a type code. Intent extras set the starting type and the values that
 * the payment and unit screens use. switchViewType then swaps both fragments and records the type
 * in mActiveType. The title back button and the hardware back key check mActiveType and mBackAct
 * to decide whether to return to the my-bonus screen or leave the activity.
 */
package com.belmevik.customer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.customer.bonus.FragCustBonusPay;
import com.belmevik.customer.bonus.FragCustBonusUnitBonus;
import com.belmevik.customer.bonus.FragCustBonusUserBonus;
import com.belmevik.customer.bonus.FragCustBounsMybonus;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

public class ActCustBonus extends AppCompatActivity {

    public static final int TYPE_MYBONUS = 0;
    public static final int TYPE_GENDETAIL = 1;
    public static final int TYPE_UNITDETAIL = 2;
    public static final int TYPE_BONUSPAY = 3;

    public String mUserBonus = "";
    public String mUnitBonus = "";
    public String mUnitID = "";

    /**
     * Payment details are passed unchanged to FragCustBonusPay; they stay empty when there are no
     * extras, and become null when the extras lack the key.
     */
    private String ActionID = "";
    private String Amount = "";
    private String Content = "";

    /**
     * A non-empty value makes the unit title button call finish, and makes the back key call
     * ComActFun.backAct4Flag regardless of the current type.
     */
    public String mBackAct = "";

    int mActiveType = TYPE_MYBONUS;//1 gen detail , 0 myBonus, 2 unit Bnous, 3 bonus pay

    // TYPE_UNITDETAIL:
//      BUID,Bonus 专用积分id,专用积分数量
//      ACT_BACK
    // TYPE_BONUSPAY:
// busiID, bonus, project
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bonus);

        // Extras must be read before switchViewType, because they pick the starting type and feed
        // the payment fragment.
        recvIntentData();

        switchViewType(mActiveType);

    }

    private void recvIntentData() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            ActionID = b.getString("busiID");
            Amount = b.getString("bonus");
            Content = b.getString("project");
            // getInt returns 0 when BONUS_TYPE is absent, so the screen falls back to
            // TYPE_MYBONUS; an unknown code matches no case and shows no fragments.
            mActiveType = b.getInt("BONUS_TYPE");

            mUnitID = b.getString("BUID", "");
            // A missing Bonus extra yields the string "0", not an empty string.
            mUnitBonus = b.getString("Bonus", "0");
            mBackAct = b.getString("ACT_BACK", "");

        }
    }

    /**
     * Each call replaces the title and body fragments in their containers; mActiveType is updated
     * first, so back handling follows the new type even when no case matches.
     */
    public void switchViewType(int type) {
        mActiveType = type;
        switch (mActiveType) {
            case TYPE_GENDETAIL:
                setupUserBonusView();
                break;
            case TYPE_MYBONUS:
                setupMybounsView();
                break;
            case TYPE_UNITDETAIL:
                setupUnitBonusView();
                break;
            case TYPE_BONUSPAY:
                setBonusPay();
                break;
            default:
                break;
        }
    }

    private void setupMybounsView() {

        FragTitle tempTitleFrag = FragTitle.newInstance("我的积分");
        tempTitleFrag.setLeft(true, null, R.drawable.nav_back);
        tempTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActCustBonus.this);
            }
        });
        ComFunc.setupFragment(this, R.id.act_bonus_flay_title, tempTitleFrag);
        FragCustBounsMybonus tempFrag = new FragCustBounsMybonus();
        ComFunc.setupFragment(this, R.id.act_bonus_flay_frag, tempFrag);


    }

    private void setupUserBonusView() {

        FragTitle tempTitleFrag = FragTitle.newInstance("通用积分");
        tempTitleFrag.setLeft(true, null, R.drawable.nav_back);
        tempTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // Back from this detail screen redraws my-bonus inside this activity rather than
                // leaving it.
                switchViewType(TYPE_MYBONUS);
            }
        });

        ComFunc.setupFragment(this, R.id.act_bonus_flay_title, tempTitleFrag);
        FragCustBonusUserBonus tempFrag = new FragCustBonusUserBonus();
        ComFunc.setupFragment(this, R.id.act_bonus_flay_frag, tempFrag);


    }

    private void setupUnitBonusView() {

        FragTitle tempTitleFrag = FragTitle.newInstance("专用积分");
        tempTitleFrag.setLeft(true, null, R.drawable.nav_back);
        tempTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // When ACT_BACK was supplied the activity closes directly; otherwise the unit
                // screen falls back to my-bonus.
                if (!mBackAct.isEmpty()) {
                    finish();
                } else {
                    switchViewType(TYPE_MYBONUS);
                }

            }
        });
        tempTitleFrag.setRight(false, "转赠", null);

        ComFunc.setupFragment(this, R.id.act_bonus_flay_title, tempTitleFrag);
        FragCustBonusUnitBonus tempFrag = new FragCustBonusUnitBonus();
        ComFunc.setupFragment(this, R.id.act_bonus_flay_frag, tempFrag);


    }

    private void setBonusPay() {

        FragTitle tempTitleFrag = FragTitle.newInstance("支付");
        tempTitleFrag.setLeft(true, null, R.drawable.nav_back);
        tempTitleFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                // The title button always leaves the payment screen by finishing the activity,
                // never by switching type.
                finish();

            }
        });
        ComFunc.setupFragment(this, R.id.act_bonus_flay_title, tempTitleFrag);
        // newInstance receives the busiID, bonus and project extras, in that order.
        FragCustBonusPay tempFrag = FragCustBonusPay.newInstance(ActionID, Amount, Content);
        ComFunc.setupFragment(this, R.id.act_bonus_flay_frag, tempFrag);


    }

    /**
     * Returns true for the back key, so back events are consumed here; other keys go to the
     * default handling. The repeat-count check
     * ignores auto-repeat while back is held. In TYPE_BONUSPAY without ACT_BACK, the hardware back
     * key does nothing and only the title button finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // ACT_BACK takes priority over the current type, so even a detail screen leaves the
            // activity here.
            if (!mBackAct.isEmpty()) {
                ComActFun.backAct4Flag(ActCustBonus.this);
            } else {
                switch (mActiveType) {
                    case TYPE_MYBONUS:
                        ComActFun.backAct4Flag(ActCustBonus.this);
                        break;
                    case TYPE_UNITDETAIL:
                    case TYPE_GENDETAIL:
                        switchViewType(TYPE_MYBONUS);
                        break;
                    default:
                        break;
                }
            }
        }

        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
