package com.lanretix.android.auworldservice.reserve;

import app.logging.JsonModel;

import json.Exported;
import json.SerializedKey;

import java.io.Serializable;

public class ReserveHttpData$ResponseSubscription extends JsonModel implements Serializable {
	public static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
	@SerializedKey("SubscriptionID")
	@Exported
	public String mSubscriptionId;
	@SerializedKey("SubscriptionStatus")
	@Exported
	public int mSubscriptionStatusInt;
	@SerializedKey("PackageCode")
	@Exported
	public String mPackageCode;
	@SerializedKey("PackageName")
	@Exported
	public String mPackageName;
	@SerializedKey("PackageModel")
	@Exported
	public int mPackageModel;
	@SerializedKey("EffectiveStartTime")
	@Exported
	public String mEffectiveStartTimeString;
	@SerializedKey("EffectiveEndTime")
	@Exported
	public String mEffectiveEndTimeString;
	@SerializedKey("SubscriptionTime")
	@Exported
	public String mSubscriptionTimeString;
	@SerializedKey("PackagePrice")
	@Exported
	public String mPackagePriceString;
	@SerializedKey("ExitCountry")
	@Exported
	public String mExitCountry;
	@SerializedKey("EntranceCountry")
	@Exported
	public String mEntranceCountry;
	@SerializedKey("EffectiveStartTimeLocal")
	@Exported
	public String mEffectiveStartTimeLocalString;
	@SerializedKey("EffectiveEndTimeLocal")
	@Exported
	public String mEffectiveEndTimeLocalString;
	@SerializedKey("UsageId")
	@Exported
	public long mUsageId;
	@SerializedKey("UsedTraffic")
	@Exported
	public long mUsedTraffic;
	@SerializedKey("UsageStartTime")
	@Exported
	public String mUsageStartTimeString;
	@SerializedKey("UsageEndTime")
	@Exported
	public String mUsageEndTimeString;

	// helper
	public static enum SubscriptionStatus {
		New(1), Using(2), Exprired(3);
		private int code;

		SubscriptionStatus(int c) {
			code = c;
		}

		static SubscriptionStatus fromCode(int c) {
			SubscriptionStatus dest = null;
			for (SubscriptionStatus ss : values()) {
				if (ss.code == c) {
					dest = ss;
					break;
				}
			}
			return dest;
		}
	}

	public SubscriptionStatus getSubscriptionStatus() {
		return SubscriptionStatus.fromCode(mSubscriptionStatusInt);
	}
}
