package com.lanretix.android.auworldservice.reserve;

import json.Exported;
import json.SerializedKey;

import java.util.Date;
import java.util.List;

public class ReserveHttpData$ResponseBodyQueryAvailableDataPlans extends ReserveHttpData$ResponseBase {
	// パッケージ情報確認(Query Available Data Plans)レスポンスパラメータ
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
	@SerializedKey("PackageList")
	@Exported
	public List<ReserveHttpData$ResponsePackage> mPackageList;

	// helper
	public Date getServerTimeStampDate() {
		return (mServerTimeStamp != null) ? new Date(mServerTimeStamp) : null;
	}
}
