/*
 * Turns an insurance order state number into its label from a fixed five-entry table.
 */
package com.belmevik.comlib;

public class StateData {

    // region 保险订单状态

    private static String[] insuStateList = new String[]{
            "新建","已报价","已支付","已完成","已取消"
    };

    /**
     * 获取保险订单状态文字，超出范围时返回第一项
     */
    public static String getInsuStateStr(Integer stateID){
        // Numbers 0 to 4 map directly, and -1 or 7 both give the label for 0.
        if(stateID >= 0 && stateID < insuStateList.length){
            return insuStateList[stateID];
        }
        else{
            return insuStateList[0];
        }
    }

    // endregion

}
