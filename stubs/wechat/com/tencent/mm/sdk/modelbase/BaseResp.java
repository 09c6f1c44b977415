// Stand-in for the WeChat SDK: WeChat's answer to a request; errCode 0 means done, anything else
// failed or was cancelled. getType tells which kind of request it answers.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
