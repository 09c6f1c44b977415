/*
 * Lists the phone's contacts with an SMS invite button for each number. Once READ_CONTACTS is
 * granted, loadContacts reads names and numbers from the contacts provider, strips separators and
 * the +86 prefix, and tags each row with a letter from firstLetter. It then sorts by letter and
 * then name, and rebuilds mDataList with a header row before each letter group. The adapter holds
 * mDataList itself, so refilling it in place and calling notifyDataSetChanged updates the list.
 * invite posts the number and the share URL to the server, then marks the row as invited.
 */
package com.belmevik.userapp;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ListView;

import com.belmevik.adapter.AdpPhoneList;
import com.belmevik.base.BaseActivity;
import com.belmevik.comlib.ComActFun;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NetUtils;
import com.belmevik.comlib.PermissionUtil;
import com.belmevik.comlib.ToastUtil;
import com.belmevik.comlib.httpUtil.HttpGeneralItemRequest;
import com.belmevik.fragment.FragTitle;
import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.SimpleFuncListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机通讯录邀请：列出通讯录联系人（按拼音首字母分组），点“邀请”给该号码发送带分享链接
 * （extra "URL"）的邀请短信。
 */
public class ActPhoneList extends BaseActivity {
    /**
     * Matched only in onRequestPermissionsResult.
     */
    private static final int REQ_CONTACTS_PERMISSION = 1;
    /**
     * GB2312 level-1 hanzi are ordered by pinyin; each bound is the first code of a letter
     * (no words start with I, U or V). Codes from 0xD7FA on are level-2 hanzi.
     */
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    /**
     * Must have exactly one ascending bound per character of LETTERS (23 each), because index i
     * maps to LETTERS.charAt(i).
     */
    private static final int[] GB_BOUNDS = {0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1};

    /**
     * Share link from the "URL" extra; empty when that extra is absent.
     */
    String mUrl = "";
    /**
     * The same list object the adapter reads; loads clear and refill it rather than replace it.
     */
    List<Map<String, Object>> mDataList = new ArrayList<>();
    AdpPhoneList mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_phone_list);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mUrl = ComFunc.Obj2Str(bundle.getString("URL"));
        }
        setFragTitle();
        mAdapter = new AdpPhoneList(this, mDataList, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter sets each invite button's id to its row position.
                invite(mDataList.get(v.getId()));
            }
        });
        ((ListView) findViewById(R.id.act_phone_list_listview)).setAdapter(mAdapter);
        // Without the permission, the list stays empty until the grant arrives.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQ_CONTACTS_PERMISSION);
        }
    }

    private void setFragTitle() {
        FragTitle tempFrag = FragTitle.newInstance("手机通讯录");
        tempFrag.setLeft(true, null, R.drawable.nav_back);
        tempFrag.setBackImageButtonListener(new SimpleFuncListener() {
            @Override
            public void run() {
                ComActFun.backAct4Flag(ActPhoneList.this);
            }
        });
        ComFunc.setupFragment(this, R.id.act_phone_list_flay_title, tempFrag);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_CONTACTS_PERMISSION) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                loadContacts();
            } else {
                // A denial leaves the list empty, and the permission is not asked for again on
                // this screen.
                ToastUtil.showToast(this, "未获得读取通讯录权限");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Contact rows carry name, number and pinyin (the group letter). Before each group a header
     * row with only pinyin is inserted; the adapter tells them apart by the empty number.
     */
    private void loadContacts() {
        List<Map<String, Object>> contacts = new ArrayList<>();
        // Phone.CONTENT_URI returns one row per phone number, so a contact with two numbers
        // appears twice.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = ComFunc.Obj2Str(cursor.getString(0));
                // Example: "+86 139-1234-5678" becomes "13912345678".
                String number = ComFunc.Obj2Str(cursor.getString(1)).replace(" ", "").replace("-", "").replace("+86", "");
                // Rows with no number left are skipped; a contact without a name shows its number
                // instead.
                if (number.isEmpty()) {
                    continue;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("name", name.isEmpty() ? number : name);
                map.put("number", number);
                // The letter comes from the raw name, so a nameless contact is grouped under "#"
                // even though its number is shown.
                map.put("pinyin", firstLetter(name));
                contacts.add(map);
            }
            cursor.close();
        }
        // Sorts by group letter with "#" last, then by name with String.compareTo, which compares
        // UTF-16 code units, not pinyin.
        Collections.sort(contacts, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> l, Map<String, Object> r) {
                int res = sortKey(l).compareTo(sortKey(r));
                return res != 0 ? res : ComFunc.Obj2Str(l.get("name")).compareTo(ComFunc.Obj2Str(r.get("name")));
            }
        });
        mDataList.clear();
        String letter = "";
        for (Map<String, Object> map : contacts) {
            // Because contacts is already sorted, each letter forms one run and gets exactly one
            // header.
            if (!letter.equals(map.get("pinyin"))) {
                letter = ComFunc.Obj2Str(map.get("pinyin"));
                Map<String, Object> index = new HashMap<>();
                index.put("pinyin", letter);
                mDataList.add(index);
            }
            mDataList.add(map);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * "#" sorts after Z.
     */
    private static String sortKey(Map<String, Object> map) {
        String letter = ComFunc.Obj2Str(map.get("pinyin"));
        // '[' comes right after 'Z' in ASCII, so the "#" group sorts after every letter.
        return letter.equals("#") ? "[" : letter;
    }

    /**
     * 拼音首字母：英文取首字母，常用汉字按 GB2312 编码区间，其他为 "#"
     */
    private static String firstLetter(String name) {
        if (name.isEmpty()) {
            return "#";
        }
        // Only the first character decides; toUpperCase folds 'a'..'z' into the capital range
        // checked next.
        char c = Character.toUpperCase(name.charAt(0));
        if (c >= 'A' && c <= 'Z') {
            return String.valueOf(c);
        }
        try {
            byte[] bytes = String.valueOf(c).getBytes("GB2312");
            // Only a two-byte encoding is looked up; any other result falls through to "#".
            if (bytes.length == 2) {
                // Joins the two bytes, each taken as unsigned, into one 16-bit code with the first
                // byte high.
                int code = ((bytes[0] & 0xff) << 8) | (bytes[1] & 0xff);
                // Scans bounds from the top down and takes the first bound not above the code.
                // Codes at or past 0xD7FA skip the loop, and codes below the first bound match
                // none; both cases end in "#".
                for (int i = GB_BOUNDS.length - 1; i >= 0 && code < 0xD7FA; i--) {
                    if (code >= GB_BOUNDS[i]) {
                        return String.valueOf(LETTERS.charAt(i));
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "#";
    }

    /**
     * Same SMS invite as the share screen; a sent row is marked "send" so its button shows
     * "已邀请".
     */
    private void invite(final Map<String, Object> contact) {
        // Checking first means no request is queued while offline.
        if (!NetUtils.isConnected(this)) {
            ToastUtil.showToast(this, mNoNetwork);
            return;
        }
        Map<String, String> postMap = new HashMap<>();
        postMap.put("UserID", GlobalData.getUserData("UserID"));
        postMap.put("Phone", ComFunc.Obj2Str(contact.get("number")));
        postMap.put("Url", mUrl + " ");
        putItemAsyncTask(new HttpGeneralItemRequest("oaluser_ShareUserSms", "CarUser/API", postMap, new HttpItemAsyncCallBack() {
            @Override
            public void onPreCallBack() {
            }

            @Override
            public void onSuccess(Map<String, Object> mData) {
                // This changes the same map held in mDataList, so notifyDataSetChanged redraws
                // that row; loadContacts builds fresh maps, so the mark lasts only until the next
                // load.
                contact.put("send", "1");
                mAdapter.notifyDataSetChanged();
                ToastUtil.showToast(ActPhoneList.this, "邀请短信已发送");
            }

            @Override
            public void onFailed(String ErrorInfo) {
                // On failure the row stays unmarked, so the user can tap invite again.
                ToastUtil.showToast(ActPhoneList.this, ErrorInfo);
            }
        }));
    }
}
