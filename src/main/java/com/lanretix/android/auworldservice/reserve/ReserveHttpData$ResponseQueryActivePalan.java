package com.lanretix.android.auworldservice.reserve;

import json.Exported;
import json.SerializedKey;

import java.util.Date;
import java.util.List;

public class ReserveHttpData$ResponseQueryActivePalan extends ReserveHttpData$ResponseBase {
	// 利用中パッケージ情報確認(Query Active Plan)レスポンスパラメータ
	@SerializedKey("MSISDN")
	@Exported
	public String mMSISDN;
	@SerializedKey("IMSI")
	@Exported
	public String mIMSI;
	@SerializedKey("SubscriberGroupID")
	@Exported
	public String mSubscriberGroupID;
	@SerializedKey("ServerTimestamp")
	@Exported
	public Long mServerTimeStamp;
	@SerializedKey("SubscriptionList")
	@Exported
	public List<ReserveHttpData$ResponseSubscription> mSubscriptionList;

	// helper
	public Date getServerTimeStampDate() {
		return (mServerTimeStamp != null) ? new Date(mServerTimeStamp) : null;
	}
}
