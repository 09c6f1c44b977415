/*
 * Robolectric tests of the two request classes. Each test configures the Portal rule's answer for
 * a name, builds a request, and collects callback outcomes in results. It then uses Portal.await
 * with a condition on results and asserts on the collected values and on what the rule recorded.
 */
package com.belmevik.comlib.httpUtil;

import com.belmevik.interf.HttpItemAsyncCallBack;
import com.belmevik.interf.HttpItemsAsyncCallBack;
import com.belmevik.testing.Portal;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The data layer every job rests on: the app's own request classes against the portal stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpGeneralRequestTest {
    /**
     * Each test sets its answers and reads the recorded requests through this rule.
     */
    @Rule public Portal portal = new Portal();

    /**
     * JUnit creates a new instance for each test, so the list starts empty every time. A success
     * adds the list or map itself, and a failure adds "failed:" plus the message, which keeps the
     * two cases apart.
     */
    private final List<Object> results = new ArrayList<>();

    /**
     * Every request sends UserID=7, which shows up in the recorded request string.
     */
    private Map<String, String> params() {
        Map<String, String> params = new HashMap<>();
        params.put("UserID", "7");
        return params;
    }

    private HttpItemsAsyncCallBack itemsCallBack() {
        return new HttpItemsAsyncCallBack() {
            public void onPreCallBack() { }
            public void onSuccess(List<Map<String, Object>> list) { results.add(list); }
            public void onFailed(String errorMsg) { results.add("failed:" + errorMsg); }
        };
    }

    @Test
    public void listReachesOnSuccessWithItsCounts() throws Exception {
        // Three rows whose Name values are checked by index below.
        portal.items("oalapp_Test", "ID=1|Name=甲", "ID=2|Name=乙", "ID=3|Name=丙");
        // Only the constructor is called; building the request is enough to send it and reach a
        // callback.
        HttpGeneralItemsRequest request = new HttpGeneralItemsRequest("oalapp_Test", "Module/API", params(), itemsCallBack());
        Portal.await(() -> !results.isEmpty());

        List<?> list = (List<?>) results.get(0);
        assertEquals(3, list.size());
        assertEquals("乙", ((Map<?, ?>) list.get(1)).get("Name"));
        // The request's own count of received rows must equal the three rows sent.
        assertEquals(3, request.getGeneralItemsAsync().getCurrentCount());
        // Checks the recorded path, name and parameters in one string.
        assertEquals("Module/API oalapp_Test UserID=7", portal.request("oalapp_Test"));
    }

    @Test
    public void errorCodeReachesOnFailedWithItsInfo() throws Exception {
        // The same error answer is given to both a list request and a single-item request.
        portal.error("oalapp_Test", 3, "密码错误");
        new HttpGeneralItemsRequest("oalapp_Test", "Module/API", params(), itemsCallBack());
        new HttpGeneralItemRequest("oalapp_Test", "Module/API", params(), new HttpItemAsyncCallBack() {
            public void onPreCallBack() { }
            public void onSuccess(Map<String, Object> map) { results.add(map); }
            public void onFailed(String errorMsg) { results.add("failed:" + errorMsg); }
        });
        // Both entries are the same string, so the assertions do not depend on which callback
        // arrives first.
        Portal.await(() -> results.size() == 2);
        assertEquals("failed:密码错误", results.get(0));
        assertEquals("failed:密码错误", results.get(1));
    }

    @Test
    public void oneItemReachesOnSuccess() throws Exception {
        portal.item("oalapp_One", "ID=5|Name=丁");
        new HttpGeneralItemRequest("oalapp_One", "Module/API", params(), new HttpItemAsyncCallBack() {
            public void onPreCallBack() { }
            public void onSuccess(Map<String, Object> map) { results.add(map); }
            public void onFailed(String errorMsg) { results.add("failed:" + errorMsg); }
        });
        Portal.await(() -> !results.isEmpty());
        // The single-item request delivers a Map, not a List.
        assertTrue(results.get(0) instanceof Map);
        assertEquals("丁", ((Map<?, ?>) results.get(0)).get("Name"));
    }
}
