/*
 * Drives the salesman's product centre through Robolectric screens against the Portal rule, and
 * checks both the request lines each screen sends and the texts it shows. Most tests start from
 * myShopProducts, which stages the shop and product replies and walks from the home grid to the
 * shop and then to its product list. Later steps stage their replies just before the click that
 * fetches them. The helpers next, edit and editAfterClick chain screens by taking the intent the
 * previous screen started and launching it, so each step depends on the click before it having
 * started the expected screen.
 */
package com.belmevik.userapp.productcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belmevik.comlib.GlobalData;
import com.belmevik.general.ActGeneralEditText;
import com.belmevik.general.ActGeneralQrCodePay;
import com.belmevik.salesman.ActSalesMyShop;
import com.belmevik.testing.App;
import com.belmevik.testing.Portal;
import com.belmevik.userapp.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18: the product centre of a salesman's shop, reached from the salesman's home grid (我的店铺). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class ProductCenterJobTest {
    /**
     * One rule instance serves every helper and test: it holds the staged replies and the log of
     * sent requests that the assertions read.
     */
    @Rule public Portal portal = new Portal();

    /**
     * User record in the key=value|key=value form that App.mainScreen takes; UnitID 55 reappears
     * as BUID=55 in the shop list request and UserID 7 as AUID=7 in the all-products and search
     * requests.
     */
    static final String SALESMAN = "UserID=7|RealName=李四|Roles=ywy|UnitID=55|UISet=jl";

    /** Home grid 我的店铺, then the shop's row 产品中心: the shop's own products. */
    private Activity myShopProducts() throws Exception {
        // Staged before App.mainScreen because the shop screen shows the name and intro as it
        // opens; the two product rows feed the list that opens last.
        portal.item("oalapp_GetBuInfo", "Name=好车店|Info=专业保养");
        portal.items("oalapp_GetProductList",
                "ProductID=11|Title=机油|Model=5W30|UnitName=桶|YHPrice=99|Detail=全合成",
                "ProductID=12|Title=轮胎|Model=R16|UnitName=条|YHPrice=399|Detail=耐磨");
        Activity main = App.mainScreen(portal, SALESMAN);
        App.clickItem(main, "我的店铺");
        Activity shop = next(main);
        assertTrue(shop instanceof ActSalesMyShop);
        // Checks the shop screen first, so a failure here points at the shop and not at the
        // product list.
        assertTrue(App.texts(shop).containsAll(Arrays.asList("好车店", "好车店介绍", "专业保养")));
        App.clickItem(shop, "产品中心");
        return next(shop);
    }

    /**
     * ListView children exist only for rows that are laid out, so row is the index of a visible
     * row; row 0 here is the first staged product, ID 11.
     */
    private static View rowPart(Activity list, int row, int id) {
        return ((ListView) list.findViewById(R.id.frag_productcenter_list_listView)).getChildAt(row).findViewById(id);
    }

    /**
     * Looks the text up in the window of the most recent dialog, so it must follow the click that
     * opened that dialog.
     */
    private static void clickInDialog(String text) throws Exception {
        App.click(App.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** Edits one field through ActGeneralEditText and hands its result back to the screen. */
    private static void edit(Activity screen, String row, String value) throws Exception {
        App.clickItem(screen, row);
        editAfterClick(screen, value);
    }

    /**
     * Split out from edit so fields opened by a view click rather than a list row, such as the
     * intro, reuse the same editor steps.
     */
    private static void editAfterClick(Activity screen, String value) throws Exception {
        Activity editor = next(screen);
        assertTrue(editor instanceof ActGeneralEditText);
        ((EditText) editor.findViewById(R.id.act_edit_text_edit_body)).setText(value);
        App.clickText(editor, "保存");
        // Feeds the editor's intent back to the calling screen as a result; without this step the
        // typed value never reaches the form.
        App.returnResult(screen, editor.getIntent(), editor);
    }

    /** Opens the next screen the app started (the main screen's permission requests passed over), or null. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = App.nextIntent(from);
        // A null intent yields null rather than a crash, so callers checking instanceof get an
        // assertion failure instead.
        return intent == null ? null : App.start(intent);
    }

    @Test
    public void myShopListsItsProductsAndOpensTheirDetails() throws Exception {
        Activity list = myShopProducts();
        assertTrue(list instanceof ActProductCenterList);
        // BUID=55 is the salesman's UnitID, so the shop's list is fetched by the user's unit.
        assertEquals("ProductCenter/API oalapp_GetProductList BUID=55", portal.request("oalapp_GetProductList"));
        // Each row joins title, model and unit with spaces and shows the price after a "¥ "
        // prefix.
        assertTrue(App.texts(list).containsAll(Arrays.asList("机油 5W30 桶", "¥ 99", "轮胎 R16 条", "¥ 399")));

        // Staged before the row click because the details screen asks for both the product and its
        // pictures as it opens.
        portal.item("oalapp_GetProductInfo", "Title=机油|YHPrice=99|SCPrice=120|Detail=全合成|BUName=好车店|Model=5W30|UnitName=桶|BUID=55");
        portal.items("oalapp_GetProductImageList", "ImageURL=" + portal.server.url() + "a.jpg", "ImageURL=" + portal.server.url() + "b.jpg");
        App.click(rowPart(list, 0, R.id.listlay_product_center_item_mainshow_LLay));
        Activity details = next(list);
        assertTrue(details instanceof ActProductCenterDetails);
        assertTrue(App.texts(details).containsAll(Arrays.asList("产品详情", "机油", "¥ 99", "¥ 120", "全合成", "好车店")));
        // ProductID=11 belongs to the first staged row, so the click on row 0 mapped to the right
        // product.
        assertEquals("ProductCenter/API oalapp_GetProductInfo ProductID=11", portal.request("oalapp_GetProductInfo"));
        // The picture list is asked for with the key ProID, not ProductID.
        assertEquals("ProductCenter/API oalapp_GetProductImageList ProID=11", portal.request("oalapp_GetProductImageList"));
        // one page dot per picture
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.frag_product_center_detail_LLay_viewGroup)).getChildCount());
    }

    @Test
    public void deletingAProductAsksThenTakesItOff() throws Exception {
        Activity list = myShopProducts();
        App.click(rowPart(list, 0, R.id.listlay_product_center_delete_TV));
        // Answering 否 must send nothing, which the null request record below proves.
        clickInDialog("否");
        assertNull(portal.request("oalapp_RemoveProduct"));

        App.click(rowPart(list, 0, R.id.listlay_product_center_delete_TV));
        clickInDialog("是");
        // The row's ProductID goes out only after 是.
        assertEquals("ProductCenter/API oalapp_RemoveProduct ProductID=11", portal.request("oalapp_RemoveProduct"));
        assertEquals("成功下架", ShadowToast.getTextOfLatestToast());
        // Only the removed row leaves the list; the other product stays.
        assertTrue(!App.texts(list).contains("机油 5W30 桶") && App.texts(list).contains("轮胎 R16 条"));
    }

    @Test
    public void aNewProductNeedsAPictureAndEveryFieldThenIsPublished() throws Exception {
        Activity list = myShopProducts();
        // The title bar's right button opens the details screen in create mode, shown by 添加产品 and
        // the picture counter at 0/3.
        App.click(list.findViewById(R.id.frag_title_ribtn));
        Activity details = next(list);
        assertTrue(App.texts(details).containsAll(Arrays.asList("添加产品", "发布", "添加图片0/3")));

        // Publishing with no picture is refused first, before any field is checked.
        App.clickText(details, "发布");
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请上传产品图片"));
        ShadowDialog.getLatestDialog().dismiss();

        // a picture from the gallery
        View addPage = App.withText(details.getWindow().getDecorView(), "点击添加图片");
        // The clickable add target is the first child of the parent of the 点击添加图片 label, so a
        // change to that layout breaks this lookup.
        App.click(((ViewGroup) addPage.getParent()).getChildAt(0));
        App.clickItem(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "选择相册");
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Takes the same pick off the plain started-activity queue as well, so it is not mistaken
        // for the next screen later.
        shadowOf(details).getNextStartedActivity();
        Uri photo = Uri.parse("content://gallery/photo/1");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 80x60 JPEG encoded in memory gives the content resolver real image bytes to decode.
        Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The supplier builds a fresh stream on each call, so the screen can open the Uri more
        // than once.
        shadowOf(details.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        // Waits for the picture to load before checking that the counter moved to 1/3.
        Portal.settle();
        assertTrue(App.texts(details).contains("添加图片1/3"));

        App.clickText(details, "发布");
        // With a picture present, the empty name is the next rule that stops publishing.
        assertTrue(App.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请填写产品名称"));
        ShadowDialog.getLatestDialog().dismiss();
        // A refused publish sends nothing.
        assertNull(portal.request("oalapp_NewProduct"));

        // Parallel arrays: each title names the form row to open, and the value at the same index
        // is typed into the editor.
        String[] titles = {"产品名称", "产品型号", "购买单位", "现价", "原价"};
        String[] values = {"刹车片", "陶瓷", "套", "260", "300"};
        for (int i = 0; i < titles.length; i++) {
            edit(details, titles[i], values[i]);
        }
        App.click(details.findViewById(R.id.frag_product_center_creat_tv_intro));
        editAfterClick(details, "静音耐用");
        // ID 88 is staged before publishing because both the notice URL and the picture upload
        // below carry it.
        portal.item("oalapp_NewProduct", "ProductID=88");
        App.clickText(details, "发布");
        // BUName carries the user's RealName from SALESMAN, not the shop name staged earlier.
        portal.assertSent("oalapp_NewProduct", "BUID=55", "BUName=李四", "Type=1", "Title=刹车片", "Model=陶瓷", "UnitName=套",
                "YHPrice=260", "SCPrice=300", "Detail=静音耐用");
        // the customers hear of the new product (its switch is on at first)
        portal.assertSent("oalapp_SendNotice", "AUID=7", "Title=刹车片", "Content=静音耐用", "Type=4", "URL=dfcmapp://productid=88");
        // then the picture is uploaded and joined to the product, and the list comes back
        Portal.await(() -> portal.request("oalapp_AddProductImage") != null);
        // The picture is joined to the new product by the ID 88 from the publish reply.
        portal.assertSent("oalapp_AddProductImage", "ProID=88", "TypeName=picture");
        // The list is started and the details screen finishes only after the upload.
        Activity back = next(details);
        assertTrue(back instanceof ActProductCenterList);
        assertTrue(details.isFinishing());
    }

    @Test
    public void editingAProductLoadsItThenSavesTheChange() throws Exception {
        Activity list = myShopProducts();
        // Edit mode reloads the product, and the picture rows carry a PictID as well as their URL.
        portal.item("oalapp_GetProductInfo", "Title=机油|Model=5W30|UnitName=桶|YHPrice=99|SCPrice=120|Detail=全合成");
        portal.items("oalapp_GetProductImageList", "PictID=1|ImageURL=" + portal.server.url() + "a.jpg",
                "PictID=2|ImageURL=" + portal.server.url() + "b.jpg");
        // Row 0's update button opens the same details screen in edit mode, filled in, with the
        // counter at 2/3 for the two server pictures.
        App.click(rowPart(list, 0, R.id.listlay_product_center_item_update_TV));
        Activity details = next(list);
        assertTrue(App.texts(details).containsAll(Arrays.asList("修改产品", "保存", "机油", "5W30", "120", "全合成", "添加图片2/3")));
        assertEquals("ProductCenter/API oalapp_GetProductInfo ProductID=11", portal.request("oalapp_GetProductInfo"));
        assertEquals("ProductCenter/API oalapp_GetProductImageList ProID=11", portal.request("oalapp_GetProductImageList"));

        edit(details, "现价", "88");
        App.click(details.findViewById(R.id.frag_product_center_creat_tv_intro));
        editAfterClick(details, "半合成");
        // The notice switch starts on; turning it off here means no SendNotice is expected.
        App.click(details.findViewById(R.id.frag_product_center_creat_ibtn_message)); // no notice this time
        App.clickText(details, "保存");
        // Unchanged fields are sent as loaded; only YHPrice and Detail differ from the staged
        // product.
        portal.assertSent("oalapp_ModifyProduct", "ProductID=11", "Title=机油", "Model=5W30", "UnitName=桶", "YHPrice=88", "SCPrice=120",
                "Detail=半合成");
        assertNull(portal.request("oalapp_SendNotice"));
        // the pictures are on the server already, so the screen goes back to the list
        assertEquals("修改产品成功", ShadowToast.getTextOfLatestToast());
        Activity back = next(details);
        assertTrue(back instanceof ActProductCenterList);
        assertTrue(details.isFinishing());
    }

    @Test
    public void homeProductCentrePagesAllProductsAndLeadsToTheirShop() throws Exception {
        // Twenty rows, as many as PageItems, with IDs 100 to 119 and prices 10 to 29; after this
        // full page the list offers 查看更多.
        String[] page = new String[20];
        for (int i = 0; i < 20; i++) page[i] = "ProductID=" + (100 + i) + "|Title=商品" + i + "|Model=M|UnitName=件|YHPrice=" + (10 + i);
        portal.items("oalapp_GetAllProductList", page);
        Activity main = App.mainScreen(portal, SALESMAN);
        App.clickItem(main, "产品中心");
        Activity list = next(main);
        assertTrue(list instanceof ActProductCenterList);
        // The all-products list is fetched by user ID, starting at page 1 with 20 items a page.
        portal.assertSent("oalapp_GetAllProductList", "AUID=7", "PageIndex=1", "PageItems=20");
        assertTrue(App.texts(list).containsAll(Arrays.asList("商品0 M 件", "商品19 M 件", "查看更多")));

        // The second page holds one row, fewer than PageItems, after which the footer reads
        // 没有更多内容.
        portal.items("oalapp_GetAllProductList", "ProductID=200|Title=末件|Model=M|UnitName=件|YHPrice=5");
        App.clickText(list, "查看更多");
        assertTrue(portal.requests().contains("ProductCenter/API oalapp_GetAllProductList AUID=7 PageIndex=2 PageItems=20"));
        // Page 2 is appended: page 1's first row is still shown next to the new one.
        assertTrue(App.texts(list).containsAll(Arrays.asList("商品0 M 件", "末件 M 件", "没有更多内容")));

        // BUID=66 differs from the user's own 55, so the shop request below proves the product's
        // BUID is the one used.
        portal.item("oalapp_GetProductInfo", "Title=商品0|YHPrice=10|SCPrice=12|BUName=好车店|BUID=66");
        App.click(rowPart(list, 0, R.id.listlay_product_center_item_mainshow_LLay));
        Activity details = next(list);
        assertEquals("ProductCenter/API oalapp_GetProductInfo ProductID=100", portal.request("oalapp_GetProductInfo"));
        // 进店看看: the products of the shop that sells it
        portal.items("oalapp_GetProductList", "ProductID=61|Title=雨刷|Model=A|UnitName=对|YHPrice=45",
                "ProductID=62|Title=香薰|Model=B|UnitName=个|YHPrice=30");
        App.click(details.findViewById(R.id.frag_product_center_detail_goshop_RLay));
        assertEquals("ProductCenter/API oalapp_GetProductList BUID=66", portal.request("oalapp_GetProductList"));
        assertTrue(App.texts(details).containsAll(Arrays.asList("产品中心", "雨刷 A 对", "香薰 B 个")));

        // back on the list, it reloads from the first page, not page 2 once more
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(list);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(list);
        Portal.settle();
        // Two page-1 requests, from the first open and from the resume; a reload that repeated
        // page 2 would not match this filter.
        assertEquals(2, portal.requests().stream().filter(line -> line.endsWith("oalapp_GetAllProductList AUID=7 PageIndex=1 PageItems=20")).count());
    }

    @Test
    public void searchKeepsItsHistoryUntilCleared() throws Exception {
        portal.items("oalapp_GetAllProductList", "ProductID=100|Title=机油|Model=M|UnitName=桶|YHPrice=10");
        Activity main = App.mainScreen(portal, SALESMAN);
        App.clickItem(main, "产品中心");
        Activity list = next(main);
        App.click(list.findViewById(R.id.frag_search_edit));
        Activity search = next(list);
        assertTrue(search instanceof ActProduCenterSearch);

        portal.items("oalapp_FindProduct", "ProductID=11|Title=机油|Model=5W30|UnitName=桶|YHPrice=99",
                "ProductID=13|Title=机油滤芯|Model=F1|UnitName=个|YHPrice=25");
        ((EditText) search.findViewById(R.id.act_product_searh_edit)).setText("机油");
        App.click(search.findViewById(R.id.act_product_searh_tv_search));
        // The search sends the user ID and the typed word under the key String.
        assertEquals("ProductCenter/API oalapp_FindProduct AUID=7 String=机油", portal.request("oalapp_FindProduct"));
        assertTrue(App.texts(search).containsAll(Arrays.asList("机油 5W30 桶", "机油滤芯 F1 个")));

        // back from the results shows the history; a row of it searches again
        App.click(search.findViewById(R.id.act_product_searh_img_back));
        assertTrue(App.texts(search).containsAll(Arrays.asList("历史记录", "机油")));
        // a word that ends a stored one (油 after 机油) is kept as its own
        ((EditText) search.findViewById(R.id.act_product_searh_edit)).setText("油");
        App.click(search.findViewById(R.id.act_product_searh_tv_search));
        App.click(search.findViewById(R.id.act_product_searh_img_back));
        assertTrue(App.texts(search.findViewById(R.id.act_product_searh_listview)).containsAll(Arrays.asList("历史记录", "机油", "油")));
        // A new instance still lists 机油, so the history outlives the screen.
        Activity again = App.start(new Intent(search, ActProduCenterSearch.class));
        assertTrue(App.texts(again).contains("机油"));
        App.clickItem(again, "机油");
        // A history row repeats the search, so the same FindProduct line is now logged twice.
        assertEquals(2, portal.requests().stream().filter(line -> line.endsWith("oalapp_FindProduct AUID=7 String=机油")).count());

        // 清除: the history leaves the screen and the store
        Activity fresh = App.start(new Intent(search, ActProduCenterSearch.class));
        // The clear control empties the shown history at once.
        App.click(fresh.findViewById(R.id.act_product_searh_tv));
        assertTrue(!App.texts(fresh).contains("机油"));
        // Yet another instance shows no 历史记录 header, so the stored history is gone too.
        assertTrue(!App.texts(App.start(new Intent(search, ActProduCenterSearch.class))).contains("历史记录"));
    }

    @Test
    public void collectingMoneyShowsTheQrCodeOfThePrice() throws Exception {
        // the extras that ActProductCenterList's collect-money listener builds for a row (the
        // row's collect-money button is hidden by AdpProductCenterList on every bind)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActProduCollectMoney.class)
                .putExtra("ProductID", "11").putExtra("Detail", "全合成").putExtra("Content", "机油 5W30 桶")
                .putExtra("Thumb", "").putExtra("YHPrice", "99");
        // No main screen is opened in this test, so the unit ID is put into GlobalData directly
        // before the screen starts.
        GlobalData.setUserData("UnitID", "55");
        Activity collect = App.start(intent);
        assertTrue(App.texts(collect).containsAll(Arrays.asList("收款", "机油 5W30 桶", "99", "全合成")));
        App.click(collect.findViewById(R.id.act_produ_collect_money_tv_saoma));
        Activity qr = next(collect);
        assertTrue(qr instanceof ActGeneralQrCodePay);
        // The price of 99 becomes the amount of points to pay on the QR screen.
        assertTrue(App.texts(qr).containsAll(Arrays.asList("使用积分", "需支付99积分")));
        // A non-null drawable shows the QR image was set.
        assertTrue(((ImageView) qr.findViewById(R.id.act_general_qr_coder_play_img_qc)).getDrawable() != null);
    }

    @Test
    public void aRepairShopsProductsComeFromThreeChainedRequests() throws Exception {
        // Three chained lists are staged: products, the details of product 2, and the options of
        // detail 21; each later request uses an ID from the reply before it.
        portal.item("oalapp_GetBuInfo", "Name=快修厂");
        portal.items("oalapp_ProductListByBU3",
                "ProductID=1|ProductName=精致洗车|IsCombo=0|IsOver=0|ProductDesc=外观清洗|B2BPrice=30|SCPrice=40",
                "ProductID=2|ProductName=保养套餐|IsCombo=1|IsOver=1|B2BPrice=300");
        portal.items("oalapp_ProductDetailList3", "ID=21|ProductID=2|Name=机油|IsConfig=1|IsMust=1",
                "ID=22|ProductID=2|Name=工时费|IsConfig=0|IsMust=1|B2BPrice=50|SCPrice=60");
        portal.items("oalapp_ProductDetailSelectList3", "ID=31|ProductID=2|ProductItemID=21|Name=美孚1号|B2BPrice=200|SCPrice=260");
        // This user's roles lead 产品中心 to ActMaintenanProduct instead of ActProductCenterList.
        Activity main = App.mainScreen(portal, "UserID=8|RealName=王五|Roles=wxc|UnitID=56|UISet=j");
        App.clickItem(main, "我的店铺");
        Activity shop = next(main);
        App.clickItem(shop, "产品中心");
        Activity products = next(shop);
        assertTrue(products instanceof com.belmevik.salesman.ActMaintenanProduct);
        assertEquals("Product/API oalapp_ProductListByBU3 BUID=56", portal.request("oalapp_ProductListByBU3"));
        // Product 2 is the row with IsCombo=1, and it is the one whose details are fetched.
        assertEquals("Product/API oalapp_ProductDetailList3 ProductID=2", portal.request("oalapp_ProductDetailList3"));
        // The options are asked for by the detail's ID, 21, under the key ProductDetailID.
        assertEquals("Product/API oalapp_ProductDetailSelectList3 ProductDetailID=21", portal.request("oalapp_ProductDetailSelectList3"));
        // rows after all three: each product, its required details and the options of its required parts
        assertTrue(App.texts(products).toString(), App.texts(products).containsAll(Arrays.asList("精致洗车[已上架]", "外观清洗[更多详情]",
                "￥ 30", "保养套餐[下架]", "美孚1号", "￥ 200", "工时费", "￥ 50")));

        // Climbs from the label to the row that is a direct ListView child, so the toggle of that
        // row and not another one is clicked.
        View row = App.withText(products.getWindow().getDecorView(), "精致洗车[已上架]");
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        App.click(row.findViewById(R.id.listlay_maintenan_product_item_togbtn));
        // Product 1 was staged with IsOver=0 and shown as 已上架; the toggle sends SaleOverState=1
        // and the label turns to 下架.
        portal.assertSent("oalapp_ProductSaleStateChage3", "ProductID=1", "SaleOverState=1");
        assertEquals("下架成功", ShadowToast.getTextOfLatestToast());
        assertTrue(App.texts(products).contains("精致洗车[下架]"));
    }
}
