/*
 * Response whose data is a list of product group items, plus the shared response fields.
 */
package com.cymevio.sbpc.dataclass;

import java.util.ArrayList;

public class ProdunctGroupBean extends AllBackData{
	
	public ArrayList<ProdunctGroupItem> data;
}
