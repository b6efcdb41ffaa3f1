/*
 * Paging request values: 20 items per page by default, starting at page index 0.
 */
package com.cymevio.sbpc.dataclass;

public class Page {

	   public int pageSize=20;// 每页条数

	   public int pageIndex=0;// 第几页
}
