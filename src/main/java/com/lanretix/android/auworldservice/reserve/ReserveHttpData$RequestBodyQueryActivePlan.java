package com.lanretix.android.auworldservice.reserve;

import json.Exported;
import json.SerializedKey;

public class ReserveHttpData$RequestBodyQueryActivePlan extends ReserveHttpData$RequestBodyBase {
	// 利用中パッケージ情報確認(Query Active Plan)リクエストパラメータ
	@SerializedKey("SubscriptionID")
	@Exported
	public String mSubscriptionId;
}
