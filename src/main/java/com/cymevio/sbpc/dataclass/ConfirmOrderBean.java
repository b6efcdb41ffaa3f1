/*
 * Response whose data holds one flag saying whether the confirmation succeeded, alongside the
 * shared response fields.
 */
package com.cymevio.sbpc.dataclass;

public class ConfirmOrderBean extends AllBackData{
	public ConfirmOrder data;
	
	public class ConfirmOrder{

		private boolean isSuccess;

		public boolean isSuccess() {
			return isSuccess;
		}

		public void setSuccess(boolean isSuccess) {
			this.isSuccess = isSuccess;
		}
			
	}
}
