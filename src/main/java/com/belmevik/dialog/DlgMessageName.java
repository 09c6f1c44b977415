/*
 * Shows the given strings in a grid, one cell per string, with no buttons of its own. The array is
 * stored at construction time. During onCreate, each string becomes a one-entry map that
 * SimpleAdapter binds to the text view of a cell. Because setGridview reads the array's length,
 * the array must be non-null.
 */
package com.belmevik.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.belmevik.userapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

////////////////////////////////////////////////////////////////////////////////////////////////
public class DlgMessageName extends Dialog {
	////////////////////////////////////////////////////////////////////////////////////////////

	public DlgMessageName(Context context, String[] data) {
		super(context, R.style.dialog_check);
		mContext = context;
		mData = data;
	}


	////////////////////////////////////////////////////////////////////////////////////////////
	Context mContext;
	/**
	 * The array must not be null: setGridview reads its length.
	 */
	String[] mData;
	
	////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		////////////////////////////////////////////////////////////////////////////////////////
		setContentView(R.layout.dialog_message_center_recv_name);
		////////////////////////////////////////////////////////////////////////////////////////
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		////////////////////////////////////////////////////////////////////////////////////////
		setGridview();
	}

    ////////////////////////////////////////////////////////////////////////////////////////////
	private void setGridview(){
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        // An empty array skips the loop, so the adapter gets an empty list and the grid shows
        // nothing.
        if(mData.length>0){
        	for(String str:mData){
                Map<String, Object> map = new HashMap<>();
                // The "value" key must match the key given to the SimpleAdapter below, or the cell
                // text stays blank.
                map.put("value", str);
                list.add(map);
        	}
        }
        //////////////////////////////////////////////////////////////////////////////////////
        GridView gridView = (GridView)findViewById(R.id.dialog_message_center_recv_name_gridview);
        // SimpleAdapter copies each map's "value" entry into the text view of one cell, in array
        // order.
        SimpleAdapter adapter = new SimpleAdapter(mContext, list,
                R.layout.gridview_dialog_message_item, new String[]{"value"},
                new int[]{R.id.gridview_dialog_message_item_tv});
        gridView.setAdapter(adapter);
	}
	////////////////////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////////////////////
}
////////////////////////////////////////////////////////////////////////////////////////////////
