/*
 * Shows a title bar with a center title, an optional underline, and left and right image/text
 * controls that run back and next callbacks. The setters store their values in fields and only
 * touch views that already exist. onCreateView finds the views, and onActivityCreated applies the
 * stored title, side settings and underline and wires the click listeners. This lets configuration
 * come before or after the view is built. A non-empty title passed to newInstance travels in the
 * fragment arguments and takes precedence over text from setTitleText when the view is set up.
 */
package com.belmevik.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belmevik.interf.SimpleFuncListener;
import com.belmevik.userapp.R;

public class FragTitle extends Fragment {
    static final String ARG_PARAM1 = "title name";
    String mParam1, mTitleWord = "", mLeftWord = "", mRightWord = "";
    Integer mLeftImage, mRightImage;
    /**
     * By default the left side is shown and the right side is hidden.
     */
    boolean mLeftEnable = true, mRightEnable = false;
    SimpleFuncListener mOnBackImageButtonListener = null, mOnNextImageButtonListener = null;
    TextView mTitleTextView, mLeftTextView, mRightTextView;
    ImageButton mLeftImgButton, mRightImgButton;
    /**
     * Defaults to false, so the underline stays hidden unless setupUnderLine(true) is called.
     */
    boolean mShowUnderline;
    View underlineTitleView;


    /**
     * The title goes into the arguments Bundle, which onCreate reads back into mParam1.
     */
    public static FragTitle newInstance(String param1) {
        FragTitle fragment = new FragTitle();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    public FragTitle() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_title, container, false);
        mTitleTextView = (TextView) view.findViewById(R.id.frag_title_word);
        mLeftTextView = (TextView) view.findViewById(R.id.frag_title_left_word);
        mRightTextView = (TextView) view.findViewById(R.id.frag_title_right_word);
        mLeftImgButton = (ImageButton) view.findViewById(R.id.frag_title_libtn);
        mRightImgButton = (ImageButton) view.findViewById(R.id.frag_title_ribtn);
        
        // The underline is only located here; its visibility is set in onActivityCreated through
        // setupUnderLine.
        underlineTitleView = view.findViewById(R.id.frag_title_underline);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (mTitleTextView != null) {
            // A null or empty argument falls back to mTitleWord, which is "" unless setTitleText
            // was called earlier.
            if (mParam1 == null || mParam1.isEmpty()) {
                mTitleTextView.setText(mTitleWord);
            }
            else {
                mTitleTextView.setText(mParam1);
            }
        }
        // The image and the text on each side trigger the same callback. The field is read at
        // click time, so a listener set later still takes effect.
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

        // Replays the side and underline settings recorded before the views existed.
        setLeft(mLeftEnable, mLeftWord, mLeftImage);
        setRight(mRightEnable, mRightWord, mRightImage);
        setupUnderLine(mShowUnderline);

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Stores the flag so it can be replayed, and hides the underline with GONE so it takes no
     * space.
     */
    public void setupUnderLine(boolean showUnderline) {
        mShowUnderline = showUnderline;
        if (underlineTitleView != null) {
            underlineTitleView.setVisibility(mShowUnderline ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Values are stored first so onActivityCreated can replay them. Unlike the switch title, a
     * null image clears the button with resource 0 instead of keeping the previous image. A null
     * word hides only the text view.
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
                else {
                    mLeftImgButton.setImageResource(0);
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
     * Same rules as setLeft, applied to the right side.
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
                else {
                    mRightImgButton.setImageResource(0);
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

    /**
     * Once the view exists this updates the title immediately. Before that, the word is only
     * stored, and a non-empty newInstance title will replace it in onActivityCreated.
     */
    public void setTitleText(String word) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(word);
        }
        mTitleWord = word;
    }

    public void setBackImageButtonListener(SimpleFuncListener simpleFuncListener) {
        mOnBackImageButtonListener = simpleFuncListener;
    }
    public void setNextImageButtonListener(SimpleFuncListener simpleFuncListener) {
        mOnNextImageButtonListener = simpleFuncListener;
    }

    /**
     * Returns null until onCreateView has run.
     */
    public View getLeftImage() {
        return mLeftImgButton;
    }
    public View getRightImage() {
        return mRightImgButton;
    }

}
