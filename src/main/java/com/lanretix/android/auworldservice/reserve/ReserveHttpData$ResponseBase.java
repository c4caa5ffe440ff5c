package com.lanretix.android.auworldservice.reserve;

import app.logging.JsonModel;

import json.Exported;
import json.SerializedKey;

// レスポンス共通要素
public class ReserveHttpData$ResponseBase extends JsonModel {
	public static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

	public static final int RESULT_SUCCESS = 1000;
	public static final int RESULT_ERROR_SUBSCRIPTION_DOESNOT_EXIST = 2021;

	@SerializedKey("Result")
	@Exported
	public int mResult;

	@SerializedKey("Description")
	@Exported
	public String mDescription;

	@SerializedKey("TransactionID")
	@Exported
	public String mTransactionId;
}
