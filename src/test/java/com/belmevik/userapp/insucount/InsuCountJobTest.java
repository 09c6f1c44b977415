/*
 * Drives the salesman's policy statistics screen and the insurance discount list through the real
 * activities under Robolectric. Portal answers each API method with canned records of
 * pipe-separated Key=value pairs and keeps every request line for the assertions. The first test
 * goes main screen → More → statistics and changes the date range three ways, checking each time
 * that the range reaches the request. It then opens the records, searches them, opens one record
 * and backs out again. The second test checks where a discount row leads for a user with role cz
 * and for one with role ywy.
 */
package com.belmevik.userapp.insucount;

import android.app.Activity;
import android.widget.EditText;

import com.belmevik.customer.ActCustInsuCheck2;
import com.belmevik.salesman.ActSaleInsuAlreadyExamine;
import com.belmevik.salesman.preinsu.ActPreInsu;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;
import com.belmevik.userapp.homeMore.ActInsuranceDiscount;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.belmevik.testing.Portal.has;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J12: the salesman's policy statistics and their records, and the insurance discounts by role. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h3000dp")
public class InsuCountJobTest {
    /**
     * JUnit builds a new test instance per method, so each test starts with its own Portal and no
     * canned answers or recorded requests from another test.
     */
    @Rule public Portal portal = new Portal();

    @Test
    public void statisticsShowTheTotalsAndTheRecordsOfTheChosenRange() throws Exception {
        // Canned totals: the expected texts below take 12单 from CaseTotal, the 元 amounts from the
        // price fields, and 200元 from ProfitAP 120 plus Profit 80.
        portal.item("oalapp_GetBxStat", "CaseTotal=12|TotalPrice=36000|YHPrice=33000|SSPrice=32000|ProfitAP=120|Profit=80");
        portal.items("oalapp_BxListByUserId3",
                "cl_ID=61|cl_State=2|cl_BXComName=平安保险|cl_BXCarLPN=浙A12345|cl_CreateTime=2024-03-01 10:00|cl_AUID=9",
                "cl_ID=62|cl_State=3|cl_BXComName=人保财险|cl_BXCarLPN=浙B54321|cl_CreateTime=2024-02-01 10:00|cl_AUID=8");
        // The user record given here is read as the logged-in user; its UserID 5 comes back as
        // PUID in every statistics and records request.
        Activity main = App.mainScreen(portal, "UserID=5|RealName=王业务|Roles=ywy");
        App.clickItem(main, "更多");
        Activity more = App.next(main);
        App.clickItem(more, "保单统计");
        Activity count = App.next(more);
        assertTrue(count instanceof ActInsuCount);
        // the managers' income is the sum of both profits
        List<String> texts = App.texts(count);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("12单", "36000元", "33000元", "32000元", "200元", "120元", "80元")));
        // The first load sends StartTime and EndTime empty, so no range is applied until one is
        // chosen.
        assertEquals("CenterInsurance/API oalapp_GetBxStat EndTime= PUID=5 StartTime=", portal.request("oalapp_GetBxStat"));

        // the last week: the totals and the records are asked for the same range
        App.click(count.findViewById(R.id.act_insu_count_all_time_LLay));
        App.clickItem(App.topWindow(), "最近一周");
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String today = day.format(new Date());
        // today is parsed back to midnight before 7 days of milliseconds are taken off, so weekAgo
        // is a whole-day string such as the app would send, whatever the time of day the test
        // runs.
        String weekAgo = day.format(new Date(day.parse(today).getTime() - 7L * 24 * 3600 * 1000));
        List<String> requests = portal.requests();
        // Only the path, the method and the trailing PUID and StartTime are pinned here; the
        // EndTime in the middle is checked by the dialog case below.
        assertTrue(requests.get(requests.size() - 1).startsWith("CenterInsurance/API oalapp_GetBxStat ")
                && requests.get(requests.size() - 1).endsWith(" PUID=5 StartTime=" + weekAgo));
        assertTrue(App.texts(count).contains("最近一周"));

        // a range picked in the title's date dialog
        App.click(count.findViewById(R.id.frag_title_ribtn));
        android.app.Dialog dates = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.DatePicker) dates.findViewById(R.id.dialog_data_picker_start)).updateDate(2024, 0, 15);
        App.click(dates.findViewById(R.id.dialog_data_sel_ok));
        requests = portal.requests();
        assertEquals("CenterInsurance/API oalapp_GetBxStat EndTime=" + today + " PUID=5 StartTime=2024-01-15",
                requests.get(requests.size() - 1));
        // the presets again for the records
        App.click(count.findViewById(R.id.act_insu_count_all_time_LLay));
        App.clickItem(App.topWindow(), "最近一周");

        // The detail button swaps in the records list, whose request carries the range chosen just
        // before (the week preset, not the dialog range), the user and a BXState filter.
        App.click(count.findViewById(R.id.act_insu_count_main_detail_btn));
        String records = portal.request("oalapp_BxListByUserId3");
        assertTrue(records, has(records, "StartTime=" + weekAgo, "EndTime=" + today, "BXState=2,3", "PUID=5"));
        assertTrue(App.texts(count).containsAll(Arrays.asList("保单记录", "平安保险", "人保财险")));
        ((EditText) count.findViewById(R.id.frag_insu_count_search_ET)).setText("浙B");
        App.click(count.findViewById(R.id.frag_insu_count_search_LLay));
        requests = portal.requests();
        assertTrue(has(requests.get(requests.size() - 1), "ExtendValue=浙B"));

        // Clicking a record row by its company text opens the examine screen, which asks for that
        // single record by its cl_ID, 62 here.
        App.clickItem(count, "人保财险");
        Activity examine = App.next(count);
        assertTrue(examine instanceof ActSaleInsuAlreadyExamine);
        assertEquals("CenterInsurance/API oalapp_SingleBx3 BxID=62", portal.request("oalapp_SingleBx3"));

        // back from the records shows the totals again
        count.onBackPressed();
        // settle runs the pending fragment transaction so the body container holds the statistics
        // fragment again before the check; a second back then finishes the activity.
        Portal.settle();
        assertTrue(count.getFragmentManager().findFragmentById(R.id.act_pre_insu_flay_body) instanceof FragInsuCountMain);
        count.onBackPressed();
        assertTrue(count.isFinishing());
    }

    @Test
    public void aDiscountOpensTheEnquiryOfTheUsersSide() throws Exception {
        // Each discount record's Content is a company code, and oalapp_BxComList3 maps those codes
        // to the names shown on screen.
        portal.items("oalapp_GetExtendValueByCode", "Url=|Content=PAIC", "Url=|Content=PICC");
        portal.items("oalapp_BxComList3", "Name=平安保险|Code=PAIC", "Name=人保财险|Code=PICC");
        Activity main = App.mainScreen(portal, "UserID=7|RealName=张三|Roles=cz");
        App.click(main.findViewById(R.id.frag_cust_main_home_insu_rlay));
        Activity discounts = App.next(main);
        assertTrue(discounts instanceof ActInsuranceDiscount);
        android.widget.ListView list = (android.widget.ListView) discounts.findViewById(R.id.act_insurance_discount_lv);
        // One list row per discount record, so 2 rows.
        assertEquals(2, list.getAdapter().getCount());
        App.clickItem(list, 1);
        Activity check = App.next(discounts);
        assertTrue(check instanceof ActCustInsuCheck2);
        // Row 1 carries the second record's code in the bxCode extra to the check screen.
        assertEquals("PICC", check.getIntent().getStringExtra("bxCode"));

        // The same canned answers serve a second main screen, logged in with role ywy, whose home
        // cell opens the same discount list.
        main = App.mainScreen(portal, "UserID=5|RealName=王业务|Roles=ywy");
        App.click(main.findViewById(R.id.frag_sales_main_home_insu_rlay));
        discounts = App.next(main);
        assertTrue(discounts instanceof ActInsuranceDiscount);
        list = (android.widget.ListView) discounts.findViewById(R.id.act_insurance_discount_lv);
        // Row 0 leads to a new enquiry; its company name comes from looking up row 0's code in the
        // company list.
        App.clickItem(list, 0);
        Activity enquiry = App.next(discounts);
        assertTrue(enquiry instanceof ActPreInsu);
        // the discount's company is filled in on the new enquiry
        assertTrue(App.texts(enquiry).toString(), App.texts(enquiry).containsAll(Arrays.asList("新增询价", "保险公司", "平安保险")));
    }
}
