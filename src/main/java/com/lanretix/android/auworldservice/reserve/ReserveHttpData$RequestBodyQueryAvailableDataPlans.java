package com.lanretix.android.auworldservice.reserve;

import json.Exported;
import json.SerializedKey;

public class ReserveHttpData$RequestBodyQueryAvailableDataPlans extends ReserveHttpData$RequestBodyBase {
	// パッケージ情報確認(Query Available Data Plans)リクエストパラメータ
	@SerializedKey("EntranceCountry")
	@Exported
	public String mEntranceCountry;
	@SerializedKey("ExitCountry")
	@Exported
	public String mExitCountry;
	@SerializedKey("EffectiveStartTime")
	@Exported
	public String mEffectiveStartTime;
	@SerializedKey("BrandAttrib")
	@Exported
	public String mBrandAttrib;
}
