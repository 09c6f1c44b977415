/*
 * Shows a list of strings in a dialog; tapping an item closes the dialog and then passes that
 * item's position to the caller's click listener. setItems must come before the dialog is shown,
 * because onCreate builds the list adapter from the stored array and listener. setDialogWidth
 * changes the list view's width only once the view exists, that is, after onCreate has run.
 */
package com.belmevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belmevik.userapp.R;

////////////////////////////////////////////////////////////////////////////////////////////////
public class DlgCheckList extends Dialog {
	////////////////////////////////////////////////////////////////////////////////////////////

	public DlgCheckList(Context context) {
		super(context, R.style.dialog_check);
		// The context is kept so setupListView can build its ArrayAdapter with it.
		mContext = context;
	}

	////////////////////////////////////////////////////////////////////////////////////////////

	Context 						mContext;

	ListView 						mListView;
	String[]						mStrList = null;
	Integer 						mWidth = null;
	android.content.DialogInterface.OnClickListener	mTouchListener = null;
	
	////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		////////////////////////////////////////////////////////////////////////////////////////
		setContentView(R.layout.dialog_check_list);
		// Touching outside does not close the dialog, so it closes only through an item tap or the
		// back key.
		setCanceledOnTouchOutside(false);
		////////////////////////////////////////////////////////////////////////////////////////
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		////////////////////////////////////////////////////////////////////////////////////////
		setupListView();
	}

	////////////////////////////////////////////////////////////////////////////////////////////
	private void setupListView(){
		mListView = findViewById(R.id.dialog_check_list_listview);
		if (mListView != null) {
			// The array stored by setItems is wrapped directly, so setItems must have supplied a
			// non-null array before the dialog is created.
			ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_expandable_list_item_1, mStrList);
			mListView.setAdapter(adapter);

			// Without a listener, no click handler is attached and tapping an item does nothing,
			// not even closing the dialog.
			if(mTouchListener!=null){
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The dialog is dismissed before the callback, and the tapped row's
						// position goes to the listener as its second argument: the third row
						// arrives as 2.
						dismiss();
						mTouchListener.onClick(DlgCheckList.this, position);
					}
				});
			}
		}
	}
	////////////////////////////////////////////////////////////////////////////////////////////
	public DlgCheckList setItems(String[] strList, android.content.DialogInterface.OnClickListener touchListener){
		mStrList = strList;
		mTouchListener = touchListener;
		return this;
	}
	public DlgCheckList setDialogWidth(int width){
		mWidth = width;
		// Before onCreate, mListView is still null, so an earlier call only stores the width in
		// mWidth.
		if(mListView!=null){
			// The cast assumes the list view's parent in the layout is a RelativeLayout; any other
			// parent gives a ClassCastException.
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams)mListView.getLayoutParams(); //取列表控件当前的布局参数
			linearParams.width = width;// 控件的宽设成传入的宽度
    		mListView.setLayoutParams(linearParams);
		}
		return this;
	}

	////////////////////////////////////////////////////////////////////////////////////////////	
}
////////////////////////////////////////////////////////////////////////////////////////////////
