package com.lanretix.android.auworldservice.reserve;

import json.Exported;
import json.SerializedKey;

public class ReserveHttpData$ResponseBodyActivate extends ReserveHttpData$ResponseBase {
	// 契約情報登録(Activate)レスポンスパラメータ
	@SerializedKey("SubscriptionID")
	@Exported
	public String mSubscriptionId;
}
