/*
 * Update-check response whose data is an UpdateInfo, plus the shared response fields.
 */
package com.cymevio.sbpc.dataclass;

import com.cymevio.sbpc.utils.update.UpdateInfo;

public class UpdateCallBack extends AllBackData{
	public UpdateInfo data;
}
