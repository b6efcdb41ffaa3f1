/*
 * Login response whose data is the user record, plus the shared response fields.
 */
package com.cymevio.sbpc.dataclass;

public class LoginData extends AllBackData{
		
		public UserClass data;

}
