/*
 * Fields common to the response beans that extend it: error flag, message, forced-offline flag,
 * status code.
 */
package com.cymevio.sbpc.dataclass;

public class AllBackData {
		public boolean is_error;
		public String message;
		public boolean forced_offline;
		public int status_code;
}
