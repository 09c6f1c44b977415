package com.belmevik.interf;

import java.util.List;
import java.util.Map;

/**
 * 异步访问数据完毕接口。
 */
public interface AccessDataAsycInterface {

    /**
     * URL为空时异步预留参数。
     */
    public void AsycReserve();

    /**
     * URL出现异常时回调接口。
     */
    public void AsycExceptional();

    /**
     * 成功时并返回的结果为Map。
     */
    public void AsycResultMap(Boolean isObtain, int byteNum, Map<String, Object> resultMap);

    /**
     * 成功时并返回的结果为List。
     */
    public void AsycResultList(Boolean isObtain, int byteNum, List<Map<String, Object>> resultList);

}
