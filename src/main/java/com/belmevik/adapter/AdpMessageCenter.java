/*
 * Binds a list of string-keyed row maps into two row layouts. getItemViewType picks the layout
 * from the row's "Type": "0" gives the layout-three row for messages and notices, and any other
 * value gives the layout-one row, whose type-specific part ContentTitleStr fills. In both layouts
 * "IsSent" decides which side is shown: the current user's own logo on the right, or the other
 * party's icon and name on the left, which ShowIconAndName fills. Icons download asynchronously
 * through HttpDownLoadPic. markLoad gives an ImageView a fresh token in a weak map, and the
 * callbacks in ShowIconAndName and ContentTitleStr draw their bitmap only if that token is still
 * the view's latest.
 */
package com.belmevik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belmevik.comlib.BxComUtil;
import com.belmevik.comlib.ComFunc;
import com.belmevik.comlib.GlobalData;
import com.belmevik.comlib.NewStyleBmp;
import com.belmevik.dialog.DlgMessageName;
import com.belmevik.http.HttpDownLoadPic;
import com.belmevik.interf.OnDownLoadFin;
import com.belmevik.userapp.R;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AdpMessageCenter extends BaseAdapter {
    private static final int item_type_one=0;
    private static final int item_type_tow=1;
    private static final int item_type_three=2;
    /**
     * Reported by getViewTypeCount so the list keeps one recycling pool per type; getItemViewType
     * returns only 0 or 2, and both are below this count.
     */
    private static final int TotleNum=3;
    Context mContext;
    /**
     * Each map is one row; the keys read are Type, SendTime, IsSent, IsMessage, Title, Content,
     * RecvName, BULogo, BUName, AULogo and AUName, all turned into strings through ComFunc.Obj2Str
     * before use.
     */
    List<Map<String,Object>> mData;
    /**
     * Holds the token of the latest load request per ImageView. Example: a view bound for position
     * 5 gets token A, is recycled for position 20 and gets token B. When position 5's download
     * finishes, the lookup returns B, not A, so the old bitmap is dropped. Weak keys let discarded
     * views be collected without removing them here.
     */
    private final Map<ImageView,Object> mPendingLoads=new WeakHashMap<ImageView,Object>();
    public AdpMessageCenter(Context context,List<Map<String,Object>> data){
       this.mContext=context;
        this.mData=data;
    }

    @Override
    public int getCount() {
       // A null list and an empty list both give zero rows.
       return mData!=null&&!mData.isEmpty()?mData.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mData!=null&&!mData.isEmpty()?mData.get(position):0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "0" selects layout three; every other Type string, including "1"
        // to "8", selects layout one.
        return ComFunc.Obj2Str(mData.get(position).get("Type")).equals("0")?item_type_three:item_type_one;
    }

    @Override
    public int getViewTypeCount() {
        return TotleNum;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
       // The list passes back only a convertView created for the same view type, so each case's
       // tag cast finds the holder its own branch stored.
       switch (getItemViewType(position)){
           case item_type_one:
               final HolderOne holderOne;
               // On a first bind the layout is inflated, and its children are cached in a holder
               // kept as the view's tag, so later rebinds skip findViewById.
               if(convertView==null){
                   holderOne=new HolderOne();
                   convertView= LayoutInflater.from(mContext).inflate(R.layout.listlay_message_center_item_layout_one,parent,false);
                   holderOne.timeTvOne= (TextView) convertView.findViewById(R.id.news_center_item_layout_one_time_tv);
                   holderOne.personIconLeftImgOne= (ImageView) convertView.findViewById(R.id.news_center_item_layout_one_personIcon_left_IV);
                   holderOne.personNameTvOne= (TextView) convertView.findViewById(R.id.news_center_item_layout_one_personName_TV);
                   holderOne.typeNameTvOne= (TextView) convertView.findViewById(R.id.news_center_item_layout_one_typeName_TV);
                   holderOne.typeIconImgOne= (ImageView) convertView.findViewById(R.id.news_center_item_layout_one_typeIcon_IV);
                   holderOne.typeContentTitleTvOne= (TextView) convertView.findViewById(R.id.news_center_item_layout_one_typeContentTitle_TV);
                   holderOne.typeContentValueTvOne= (TextView) convertView.findViewById(R.id.news_center_item_layout_one_typeContentValue_TV);
                   holderOne.personIconRightImgOne= (ImageView) convertView.findViewById(R.id.news_center_item_layout_one_personIcon_right_IV);
                   holderOne.leftSpaceViewOne=convertView.findViewById(R.id.news_center_item_layout_one_left_space_view);
                   holderOne.rightSpaceViewOne=convertView.findViewById(R.id.news_center_item_layout_one_right_space_view);
                   convertView.setTag(holderOne);
               }else {
                   holderOne= (HolderOne) convertView.getTag();
               }

               holderOne.timeTvOne.setText(ComFunc.Obj2Str(mData.get(position).get("SendTime")));//日期
               // Every branch sets the visibility of both icons, the name and both spacers,
               // because a recycled view keeps whatever the previous row left.
               if(ComFunc.Obj2Str(mData.get(position).get("IsSent")).equals("1")){//自己发送的则不显示对方头像和名称
                    holderOne.personIconLeftImgOne.setVisibility(View.GONE);
                    holderOne.personIconRightImgOne.setVisibility(View.VISIBLE);
                    holderOne.personNameTvOne.setVisibility(View.GONE);
                    holderOne.rightSpaceViewOne.setVisibility(View.GONE);
                    holderOne.leftSpaceViewOne.setVisibility(View.VISIBLE);
                   // Loads the image named by the "Logo" entry of GlobalData's user data into the
                   // right-hand icon, passing it through NewStyleBmp.cretaBmp with argument 1 like
                   // the other avatars here.
                   HttpDownLoadPic.downLoadLogo(mContext, ComFunc.Obj2Str(GlobalData.getUserData("Logo")), "Logo", new OnDownLoadFin() {
                       @Override
                       public void run(Bitmap resBmp) {
                           holderOne.personIconRightImgOne.setImageBitmap(NewStyleBmp.cretaBmp(resBmp, 1));
                       }
                   });
               }else{
                   holderOne.personIconLeftImgOne.setVisibility(View.VISIBLE);
                   holderOne.personIconRightImgOne.setVisibility(View.GONE);
                   holderOne.personNameTvOne.setVisibility(View.VISIBLE);
                   holderOne.rightSpaceViewOne.setVisibility(View.VISIBLE);
                   holderOne.leftSpaceViewOne.setVisibility(View.GONE);
                   // For rows from another party, IsMessage picks which logo and name keys
                   // ShowIconAndName reads.
                   ShowIconAndName(holderOne.personIconLeftImgOne,holderOne.personNameTvOne,ComFunc.Obj2Str(mData.get(position).get("IsMessage")),position);
               }
               // Type is never "0" here, since "0" routes to layout three, so ContentTitleStr sees
               // the layout-one values it handles.
               ContentTitleStr(ComFunc.Obj2Str(mData.get(position).get("Type")),holderOne.typeIconImgOne,holderOne.typeContentValueTvOne, holderOne.typeNameTvOne,position);
               holderOne.typeContentTitleTvOne.setText(ComFunc.Obj2Str(mData.get(position).get("Title")));//标题
               break;
           case item_type_three://消息和公告
               final HolderThree holderThree;
               if (convertView==null){
                   holderThree=new HolderThree();
                   convertView= LayoutInflater.from(mContext).inflate(R.layout.listlay_message_center_item_layout_three,parent,false);
                   holderThree.timeTvThree= (TextView) convertView.findViewById(R.id.news_center_item_layout_three_time_tv);
                   holderThree.personIconLeftImgThree= (ImageView) convertView.findViewById(R.id.news_center_item_layout_three_personIcon_left_IV);
                   holderThree.personNameTvThree= (TextView) convertView.findViewById(R.id.news_center_item_layout_three_personName_TV);
                   holderThree.typeContentTitleTvThree= (TextView) convertView.findViewById(R.id.news_center_item_layout_three_typeContentTitle_TV);
                   holderThree.personIconRightImgThree= (ImageView) convertView.findViewById(R.id.news_center_item_layout_three_personIcon_right_IV);
                   holderThree.leftSpaceViewThree=convertView.findViewById(R.id.news_center_item_layout_three_left_space_view);
                   holderThree.rightSpaceViewThree=convertView.findViewById(R.id.news_center_item_layout_three_right_space_view);
                   holderThree.mIsMsgIV= (ImageView) convertView.findViewById(R.id.news_center_item_layout_three_ismsg_IV);//消息类型
                   holderThree.mSendPersonNameTV= (TextView) convertView.findViewById(R.id.news_center_item_layout_three_sendPersoName_TV);//收信人信息
                   holderThree.mTypeNameTV= (TextView) convertView.findViewById(R.id.news_center_item_layout_three_typeName_TV);//消息或者公告
                    convertView.setTag(holderThree);
               }else {
                   holderThree= (HolderThree) convertView.getTag();
               }

               holderThree.timeTvThree.setText(ComFunc.Obj2Str(mData.get(position).get("SendTime")));//日期
               if(ComFunc.Obj2Str(mData.get(position).get("IsSent")).equals("1")){//自己发送的则不显示对方头像和名称
                   holderThree.personIconLeftImgThree.setVisibility(View.GONE);
                   holderThree.personIconRightImgThree.setVisibility(View.VISIBLE);
                   holderThree.personNameTvThree.setVisibility(View.GONE);
                   holderThree.leftSpaceViewThree.setVisibility(View.VISIBLE);
                   holderThree.rightSpaceViewThree.setVisibility(View.GONE);
                   HttpDownLoadPic.downLoadLogo(mContext, ComFunc.Obj2Str(GlobalData.getUserData("Logo")), "Logo", new OnDownLoadFin() {
                       @Override
                       public void run(Bitmap resBmp) {
                           holderThree.personIconRightImgThree.setImageBitmap(NewStyleBmp.cretaBmp(resBmp, 1));
                       }
                   });
                   // The recipient line is shown only on the user's own sent rows and is hidden in
                   // the other branch.
                   holderThree.mSendPersonNameTV.setVisibility(View.VISIBLE);
               }else{
                   holderThree.personIconLeftImgThree.setVisibility(View.VISIBLE);
                   holderThree.personIconRightImgThree.setVisibility(View.GONE);
                   holderThree.personNameTvThree.setVisibility(View.VISIBLE);
                   holderThree.leftSpaceViewThree.setVisibility(View.GONE);
                   holderThree.rightSpaceViewThree.setVisibility(View.VISIBLE);
                   ShowIconAndName(holderThree.personIconLeftImgThree,holderThree.personNameTvThree,ComFunc.Obj2Str(mData.get(position).get("IsMessage")),position);
                   holderThree.mSendPersonNameTV.setVisibility(View.GONE);
               }

               /*消息和公告进行判断显示消息类型*/
               switch (ComFunc.Obj2Str(mData.get(position).get("IsMessage"))){
                    // IsMessage "0" shows the notice icon and a fixed "sent to all" line; "1"
                    // shows the message icon and appends RecvName. Any other value leaves the icon
                    // and both texts from the previously bound row.
                    case "0"://公告
                        holderThree.mIsMsgIV.setImageResource(R.drawable.messacenter_notice_icon);
                        holderThree.mTypeNameTV.setText("公告");
                        holderThree.mSendPersonNameTV.setText("已发送至所有客户");
                        break;
                   case "1"://消息
                       holderThree.mIsMsgIV.setImageResource(R.drawable.messagecenter_news_icon);
                       holderThree.mTypeNameTV.setText("消息");
                       holderThree.mSendPersonNameTV.setText("已发送至"+ComFunc.Obj2Str(mData.get(position).get("RecvName")));
                       break;
               }
               /*内容*/
               holderThree.typeContentTitleTvThree.setText(ComFunc.Obj2Str(mData.get(position).get("Content")));

               // A new listener replaces the old one on each bind, so a click reads RecvName of
               // the row currently shown, not of the row the view first held.
               holderThree.mSendPersonNameTV.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       String strData=ComFunc.Obj2Str(mData.get(position).get("RecvName"));
                       String [] data;
                       // Example: "A;B" opens the dialog with two entries, "A" with one, and an
                       // empty RecvName with a single placeholder entry.
                       if(strData.length()>0){
                           if(strData.contains(";")){
                               data=strData.split(";");
                           }else{
                               data=new String[]{strData};
                           }
                       }else{
                           data=new String[]{"暂无数据"};
                       }

                       DlgMessageName n=new DlgMessageName(mContext,data);
                       n.show();
                   }
               });
               break;
       }
        return convertView;
    }


    /**
     * Fills the left icon and name from the BU keys when isMessage is "0" and from the AU keys
     * when it is "1". The token is taken before the switch, so any older download for this view is
     * cancelled even when isMessage matches neither case and no new load starts. In that case the
     * name text keeps its old value.
     */
    private void ShowIconAndName(final ImageView imageView, final TextView textView, String isMessage, final int position){
        final Object token=markLoad(imageView);
        switch (isMessage){
            case "0":
                HttpDownLoadPic.downLoadLogo(mContext, ComFunc.Obj2Str(mData.get(position).get("BULogo")), "Logo", new OnDownLoadFin() {
                    @Override
                    public void run(Bitmap resBmp) {
                        // Draws only if no later bind has re-marked this view; a recycled view
                        // therefore never shows another row's avatar from this load.
                        if(mPendingLoads.get(imageView)==token) imageView.setImageBitmap(NewStyleBmp.cretaBmp(resBmp, 1));
                    }
                });
                textView.setText(ComFunc.Obj2Str(mData.get(position).get("BUName")));
                break;
            case "1":
                HttpDownLoadPic.downLoadLogo(mContext, ComFunc.Obj2Str(mData.get(position).get("AULogo")), "Logo", new OnDownLoadFin() {
                    @Override
                    public void run(Bitmap resBmp) {
                        if(mPendingLoads.get(imageView)==token) imageView.setImageBitmap(NewStyleBmp.cretaBmp(resBmp, 1));
                    }
                });
                textView.setText(ComFunc.Obj2Str(mData.get(position).get("AUName")));
                break;
        }
    }

    /**
     * Fills the type name, icon and value text for layout one, using Type values "1" to "8". Any
     * other Type leaves the name, icon and value text as they were, with the value line visible.
     */
    private void ContentTitleStr(String type, final ImageView typeIcon, TextView typeValue, TextView typeName, final int position){
        // Marked before the switch, so switching a recycled icon from a "4" row to any other type
        // stops the pending "4" download from drawing over it.
        final Object token=markLoad(typeIcon);
        // Types "4" and "6" hide the value line, so it is made visible again first for recycled
        // views.
        typeValue.setVisibility(View.VISIBLE);
        switch (type){
            case "1":
                typeName.setText("名片推荐");
                typeValue.setText(ComFunc.Obj2Str(mData.get(position).get("Content")));
                typeIcon.setImageResource(R.drawable.img_rectangle_default);
                break;
            case "2":
                typeName.setText("商户详情");
                typeValue.setText(ComFunc.Obj2Str(mData.get(position).get("Content")));
                typeIcon.setImageResource(R.drawable.img_rectangle_default);
                break;
            case "3":
                typeName.setText("车辆详情");
                typeValue.setText(ComFunc.Obj2Str(mData.get(position).get("Content")));
                typeIcon.setImageResource(R.drawable.img_rectangle_default);
                break;
            case "4":
                typeName.setText("商品信息");
                typeValue.setVisibility(View.GONE);
                typeIcon.setImageResource(R.drawable.img_rectangle_default);
                // The placeholder drawn just above stays until the download finishes. For this
                // type the Content entry is passed to the download as the image source, not shown
                // as text.
                HttpDownLoadPic.downLoadLogo(mContext, ComFunc.Obj2Str(mData.get(position).get("Content")), "Logo", new OnDownLoadFin() {
                    @Override
                    public void run(Bitmap resBmp) {
                        if(mPendingLoads.get(typeIcon)==token) typeIcon.setImageBitmap(NewStyleBmp.cretaBmp(resBmp, 1));
                    }
                });
                break;
            case "5":
                typeName.setText("待支付保险");
                String BXCompany=ComFunc.Obj2Str(mData.get(position).get("Title"));
                typeValue.setText(ComFunc.Obj2Str(mData.get(position).get("Content")));
                // Title holds the name that BxComUtil.getBxComPic maps to a picture, which Glide
                // then loads into the icon.
                Glide.with(mContext).load(BxComUtil.getBxComPic(BXCompany)).into(typeIcon);
                break;
            case "6":
                typeName.setText("出险信息");
                typeValue.setVisibility(View.GONE);
                typeIcon.setImageResource(R.drawable.news_center_caseinfo);
                break;
            case "7":
                typeName.setText("积分");
                typeValue.setText(ComFunc.Obj2Str(mData.get(position).get("Content")));
                typeIcon.setImageResource(R.drawable.news_center_bonus);
                break;
            case "8":
                typeName.setText("优惠券");
                // Content is shown after a deadline label, for example "Content" of "2030-01-31"
                // shows that date after the label.
                typeValue.setText("截止日期："+ComFunc.Obj2Str(mData.get(position).get("Content")));
                typeIcon.setImageResource(R.drawable.news_center_ticket);
                break;
        }
    }

    /**
     * Each new Object is distinct, so the identity check in the callbacks tells every request
     * apart; put replaces the view's previous token.
     */
    private Object markLoad(ImageView imageView){
        Object token=new Object();
        mPendingLoads.put(imageView,token);
        return token;
    }

    class HolderOne{
       TextView timeTvOne;//时间
       ImageView personIconLeftImgOne;//个人或者公司图标
        TextView  personNameTvOne;//个人或者公司名称
        ImageView typeIconImgOne;//类型图标
        TextView typeNameTvOne;//类型名称
        TextView typeContentValueTvOne;//类型内容
        TextView typeContentTitleTvOne;//标题
        /**
         * Shown in place of the left icon when IsSent is "1".
         */
        ImageView personIconRightImgOne;
        /**
         * Each spacer is visible opposite to the icon on its side, shifting the row toward the
         * shown avatar.
         */
        View leftSpaceViewOne;
        View rightSpaceViewOne;
    }
    class HolderThree{
       TextView timeTvThree;//消息时间
       ImageView personIconLeftImgThree;//个人或者公司图标
       TextView personNameTvThree;//个人或者公司名称
       ImageView personIconRightImgThree;
       TextView typeContentTitleTvThree;//消息内容
       View leftSpaceViewThree;
       View rightSpaceViewThree;
       ImageView mIsMsgIV;//消息是消息还是公告
       TextView mSendPersonNameTV;//收信人名称
       TextView mTypeNameTV;//消息为消息或公告
    }
}
