package com.lanretix.android.auworldservice.reserve;

import json.Exported;
import json.SerializedKey;

public class ReserveHttpData$RequestBodyDeactivate extends ReserveHttpData$RequestBodyBase {
	// 契約情報廃止リクエストパラメータ
	@SerializedKey("SubscriptionID")
	@Exported
	public String mSubscriptionId;
}
