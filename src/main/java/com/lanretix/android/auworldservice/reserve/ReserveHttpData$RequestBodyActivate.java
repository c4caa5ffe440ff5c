package com.lanretix.android.auworldservice.reserve;

import json.Exported;
import json.SerializedKey;

public class ReserveHttpData$RequestBodyActivate extends ReserveHttpData$RequestBodyBase {
	// 契約情報登録(Activate)リクエストパラメータ
	@SerializedKey("PackageCode")
	@Exported
	public String mPackageCode;
	@SerializedKey("EffectiveStartTime")
	@Exported
	public String mEffectiveStartTime;
	@SerializedKey("EffectiveEndTime")
	@Exported
	public String mEffectiveEndTime;
	@SerializedKey("PayType")
	@Exported
	public Integer mPayType;
	@SerializedKey("SubscriptionMethod")
	@Exported
	public Integer mSubscriptionMethod;
	@SerializedKey("ExitCountry")
	@Exported
	public String mExitCountry;
	@SerializedKey("EntranceCountry")
	@Exported
	public String mEntranceCountry;
	@SerializedKey("SubscriptionCount")
	@Exported
	public Integer mSubscriptionCount;
	@SerializedKey("EffectiveStartTimeLocal")
	@Exported
	public String mEffectiveStartTimeLocal;
	@SerializedKey("EffectiveEndTimeLocal")
	@Exported
	public String mEffectiveEndTimeLocal;
	@SerializedKey("BillingCycle")
	@Exported
	public Integer mBillingCycle;
}
