/*
 * Holds app-wide static state: the logged-in user, two message texts, and a lookup that turns
 * order status codes into display labels.
 */
package com.cymevio.sbpc.config;

import com.cymevio.sbpc.dataclass.UserClass;

public class Config {
	
	/**
	 * Shared static, null until something assigns it.
	 */
	public static UserClass userinfo;


	public static String NoOrderMsg="当前无订单信息";
	public static String LoadFailMsg="数据加载失败，请检查网络";
	
	
    /**
     * Maps "0" to "4" to labels and any other code to ""; a null status throws
     * NullPointerException.
     */
    public static String getOrderStatus(String status){
    	String statusName="";
    	if (status.equals("0")) {
    		statusName="待装货";
		}else if (status.equals("1")) {
			statusName="运输中";
		}else if (status.equals("2")) {
			statusName="已交货";
		}else if (status.equals("3")) {
			statusName="目的港运输中";
		}else if (status.equals("4")) {
			statusName="已交港";
		}
    	
    	return statusName;
    }
}
