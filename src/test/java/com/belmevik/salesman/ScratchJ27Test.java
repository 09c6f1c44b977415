package com.belmevik.salesman;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner.class)
public class ScratchJ27Test {
    @Rule public Portal portal = new Portal();

    static View row(Activity a, String text) {
        View v = App.withText(a.getWindow().getDecorView(), text);
        while (!(v.getParent() instanceof AdapterView)) v = (View) v.getParent();
        return v;
    }

    @Test
    public void walk() throws Exception {
        portal.items("oalapp_FindCustomer3", "UserID=31|RealName=王五|Tel=13800000001|IsActived=1|BXStartTime=2024-03-01 00:00:00|C=2|BURemark=老客户",
                "UserID=32|RealName=赵六|Tel=|IsActived=0|BXStartTime=");
        portal.item("oalapp_CustomerInfoById3", "RealName=王五|Tel=13800000001");
        portal.items("oalapp_CustomerBXInfoById3", "BXCompany=人保|ValidStartTime=2024-03-01 00:00:00|LPN=浙A12345|SSPrice=3000", "BXCompany=平安|ValidStartTime=2023-05-01 00:00:00|LPN=浙A54321|SSPrice=2000");
        portal.items("oalapp_CustomerOrderInfoById3", "Name=洗车|Money=30|CreateTime=2024-04-01", "Name=保养|Money=300|CreateTime=2024-05-01");
        portal.items("oalapp_ListCouponByUser3", "Title=洗车券|OverTime=2024-12-31 00:00:00", "Title=保养券|OverTime=2025-01-31 00:00:00");
        portal.items("oalapp_UserSalesmanListByID3", "RealName=孙七|BXCountMonth=3|BXMoneyMonth=900|Tel=13800000009", "RealName=周八|BXCountMonth=|BXMoneyAll=100");
        Activity main = App.mainScreen(portal, SalesBonusJobTest.SALESMAN);
        App.clickItem(main, "更多");
        Activity more = App.next(main);
        SalesBonusJobTest.clickRow((AdapterView<?>) more.findViewById(R.id.act_more_grid_body), "text", "我的客户");
        Activity custs = App.next(more);
        System.out.println("CUSTS " + custs + " " + App.texts(custs));
        System.out.println(portal.requests());
        App.click(custs.findViewById(R.id.act_my_cust_rlay_sale));
        Activity sales = App.next(custs);
        System.out.println("SALES " + sales + " " + App.texts(sales));
        App.click(row(custs, "王五").findViewById(R.id.listlay_my_customer_item_rlay_item));
        Activity det = App.next(custs);
        System.out.println("DET " + det + " " + App.texts(det));
        App.click(det.findViewById(R.id.frag_title_ribtn));
        App.clickItem(App.topWindow(), "设置备注");
        Activity remark = App.next(det);
        System.out.println("REMARK " + remark + " " + App.texts(remark));
        ((EditText) remark.findViewById(R.id.act_sales_my_cust_remark_edit)).setText("好客户");
        App.clickText(remark, "完成");
        System.out.println(portal.requests());
        System.out.println(remark.isFinishing());
    }
}
