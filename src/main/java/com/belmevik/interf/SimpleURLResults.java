/*
 * Reports the outcome of one URL request: the result string, a network error, or another abnormal
 * error.
 */
package com.belmevik.interf;

public interface SimpleURLResults {

    /**
     * 单URL访问结果接口。
     */
    public void obtainURLResults(String urlResult);

    /**
     * URL执行网络错误方法。
     */
    public void obtainURLNetworkErrorResults();

    /**
     * URL执行异常错误方法。
     */
    public void obtainURLAbnormalResults();

}
