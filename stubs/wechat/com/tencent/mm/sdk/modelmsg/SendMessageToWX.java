// Stand-in for the WeChat SDK: the request to share a message to a chat or to Moments.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;  // 聊天
        public static final int WXSceneTimeline = 1; // 朋友圈
        public WXMediaMessage message;
        public int scene;
    }
}
