/*
 * Builds a title bar with a row of selectable center tabs between optional left and right
 * image/text controls. The setters for tab texts, active index, side settings and listeners only
 * store values in fields. onCreateView then reads them to build one TextView per string and apply
 * the side settings, so tab texts must be set before the view is created. Tapping a tab restyles
 * the row through setCenterActive and reports that tab's string, while taps on either side's image
 * or text run the back or next callback. The context saved in onAttach is needed to create the
 * tabs and look up colors.
 */
package com.belmevik.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.interf.SimpleMessageListener;
import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.List;

public class FragSwitchTitle extends Fragment {
    Context mContext = null;
    List<String> mStrList = new ArrayList<>();
    List<TextView> mTVList = new ArrayList<>();
    /**
     * mListSize is the tab count captured when setCenterTextList runs; mActNum is the selected tab
     * index, 0 unless set.
     */
    int mListSize = 0, mActNum = 0;
    /**
     * Both sides start disabled, so their views are hidden until setLeft or setRight enables them.
     */
    boolean mLeftEnable = false, mRightEnable = false;

    String mLeftWord = "", mRightWord = "";
    Integer mLeftImage, mRightImage;
    ImageButton mLeftImgButton, mRightImgButton;
    TextView mLeftTextView, mRightTextView;
    
    
    SimpleFuncListener mOnBackImageButtonListener = null, mOnNextImageButtonListener = null;
    SimpleMessageListener mOnCenterItemClick = null;




    public static FragSwitchTitle newInstance() {
        FragSwitchTitle fragment = new FragSwitchTitle();
        return fragment;
    }

    /**
     * A null list keeps the current one. The size is cached here, so later changes to the caller's
     * list do not change how many tabs setupCenter builds.
     */
    public void setCenterTextList(List<String> strList) {
        if (strList != null) {
            mStrList = strList;
        }
        mListSize = mStrList.size();
    }
    /**
     * Only records the index. setupCenter applies it when the view is built; after that,
     * setCenterActive is what restyles the tabs.
     */
    public void setActvieNum(int num) {
        mActNum = num;
    }



    public FragSwitchTitle() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Tabs are built before the sides, and setupSide finishes by replaying the stored left and
        // right settings.
        View view = inflater.inflate(R.layout.frag_switch_title, container, false);
        setupCenter(view);
        setupSide(view);
        return view;
    }

    private void setupSide(View view) {
        mLeftTextView = (TextView) view.findViewById(R.id.frag_switch_title_tv_left);
        mRightTextView = (TextView) view.findViewById(R.id.frag_switch_title_tv_right);
        mLeftImgButton = (ImageButton) view.findViewById(R.id.frag_switch_title_ibtn_left);
        mRightImgButton = (ImageButton) view.findViewById(R.id.frag_switch_title_ibtn_right);
        // The image and the text on each side trigger the same callback. The field is read at
        // click time, so a listener set after the view exists still takes effect.
        if (mLeftImgButton != null) {
            mLeftImgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnBackImageButtonListener != null) {
                        mOnBackImageButtonListener.run();
                    }
                }
            });
        }
        if (mLeftTextView != null) {
            mLeftTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnBackImageButtonListener != null) {
                        mOnBackImageButtonListener.run();
                    }
                }
            });
        }


        if (mRightImgButton != null) {
            mRightImgButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnNextImageButtonListener != null) {
                        mOnNextImageButtonListener.run();
                    }
                }
            });
        }
        if (mRightTextView != null) {
            mRightTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnNextImageButtonListener != null) {
                        mOnNextImageButtonListener.run();
                    }
                }
            });
        }

        // Before the views existed, setLeft and setRight could only record values; this applies
        // them.
        setLeft(mLeftEnable, mLeftWord, mLeftImage);
        setRight(mRightEnable, mRightWord, mRightImage);

    }

    private void setupCenter(View view) {
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.frag_switch_title_center_llay);
        // Each tab gets weight 1, so any spare width in the row is split equally among the tabs.
        LinearLayout.LayoutParams lineParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lineParam.weight = 1;
        // Clearing keeps list positions aligned with the tags of the newly created views when the
        // view is rebuilt.
        mTVList.clear();
        for(int i = 0; i < mListSize; ++i) {
            TextView tempTV = new TextView(mContext);
            // Two spaces on each side pad the label inside its tab.
            tempTV.setText("  " + mStrList.get(i) + "  ");
            tempTV.setTextColor(Color.WHITE);
            tempTV.setGravity(Gravity.CENTER);
            // The tag stores the tab's index, which mInnerTvListener reads back to find the tapped
            // string.
            tempTV.setTag(i);
            tempTV.setOnClickListener(mInnerTvListener);
            mTVList.add(tempTV);
            linearLayout.addView(tempTV, lineParam);
        }
        // isInit is true so the styling runs even though mActNum already equals this index.
        setCenterActive(mActNum, true);
    }




    /**
     * Tapping the tab that is already selected leaves the styling untouched, because
     * setCenterActive returns early, but the center callback still receives the string.
     */
    View.OnClickListener mInnerTvListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int pos = (int) v.getTag();
            setCenterActive(pos, false);
            if (mOnCenterItemClick != null) {
                mOnCenterItemClick.onMessageRecv(mStrList.get(pos));
            }
        }
    };




    /**
     * Indexes outside 0 to mListSize-1 are ignored. The method relies on mTVList holding mListSize
     * views, which setupCenter builds. With isInit false, reselecting the current index does
     * nothing.
     */
    public void setCenterActive(int num, boolean isInit) {
        if (num < 0 || num >= mListSize) {
            return;
        }
        if (!isInit && mActNum == num) {
            return;
        }
        mActNum = num;
        for(int i = 0; i < mListSize; ++i) {
            TextView tempView = mTVList.get(i);
            tempView.setTextColor(i == mActNum ? Color.WHITE : mContext.getResources().getColor(R.color.color_active));

            // The end tabs use shape drawables for their active look, and tabs in the middle use a
            // plain background color. For three tabs with num=1: tabs 0 and 2 get background
            // resource 0, tab 1 gets color 0 and the other middle tabs get white.
            if (i == 0) {
                tempView.setBackgroundResource(i == mActNum ? R.drawable.shape_frag_switch_title_left_active : 0);
            }
            else if (i == mListSize - 1) {
                tempView.setBackgroundResource(i == mActNum ? R.drawable.shape_frag_switch_title_right_active : 0);
            }
            else {
                tempView.setBackgroundColor(i == mActNum ? 0 : Color.WHITE);
            }
            // The active tab's text ends up in color_active and every other tab's text ends up
            // white.
            tempView.setTextColor(i == mActNum ? mContext.getResources().getColor(R.color.color_active) : Color.WHITE);
        }
    }




    /**
     * Values are stored first so that setupSide can replay them. If leftImage is null, the button
     * keeps whatever image it had. If leftWord is null, the text view is hidden while the button
     * stays visible.
     */
    public void setLeft(boolean leftEnable, String leftWord, Integer leftImage) {
        mLeftEnable = leftEnable;
        mLeftWord = leftWord;
        mLeftImage = leftImage;

        if (mLeftImgButton != null && mLeftTextView != null) {
            if (mLeftEnable) {
                mLeftImgButton.setVisibility(View.VISIBLE);
                if (mLeftImage != null) {
                    mLeftImgButton.setImageResource(mLeftImage);
                }
                if (mLeftWord != null) {
                    mLeftTextView.setVisibility(View.VISIBLE);
                    mLeftTextView.setText(mLeftWord);
                }
                else {
                    mLeftTextView.setVisibility(View.GONE);
                }
            }
            else {
                mLeftImgButton.setVisibility(View.GONE);
                mLeftTextView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Mirrors setLeft for the right side, with the same null handling.
     */
    public void setRight(boolean rightEnable, String rightWord, Integer rightImage) {
        mRightEnable = rightEnable;
        mRightWord = rightWord;
        mRightImage = rightImage;

        if (mRightImgButton != null && mRightTextView != null) {
            if (mRightEnable) {
                mRightImgButton.setVisibility(View.VISIBLE);
                if (mRightImage != null) {
                    mRightImgButton.setImageResource(mRightImage);
                }
                if (mRightWord != null) {
                    mRightTextView.setVisibility(View.VISIBLE);
                    mRightTextView.setText(mRightWord);
                }
                else {
                    mRightTextView.setVisibility(View.GONE);
                }
            }
            else {
                mRightImgButton.setVisibility(View.GONE);
                mRightTextView.setVisibility(View.GONE);
            }
        }
    }

    public void setBackImageButtonListener(SimpleFuncListener simpleFuncListener) {
        mOnBackImageButtonListener = simpleFuncListener;
    }
    public void setNextImageButtonListener(SimpleFuncListener simpleFuncListener) {
        mOnNextImageButtonListener = simpleFuncListener;
    }
    public void setCenterItemClick(SimpleMessageListener simpleMessageListener) {
        mOnCenterItemClick = simpleMessageListener;
    }


    /**
     * Runs before onCreateView, so mContext is set by the time the tabs are created and colors are
     * resolved.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }


}
