package com.lanretix.android.auworldservice.reserve;

import app.logging.CipherUtils;
import app.logging.DateFormatUtil;
import app.logging.JsonModel;

import json.Exported;
import json.SerializedKey;

import android.util.Base64;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The request and response bodies exchanged with the reservation server.
 */
public class ReserveHttpData {
public static class RequestBodyBase extends JsonModel {
	public static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
	// リクエスト共通パラメータ
	@SerializedKey("TransactionID")
	@Exported
	public String mTransactionId;
	@SerializedKey("MSISDN")
	@Exported
	public String mMSISDN;
	@SerializedKey("IMSI")
	@Exported
	public String mIMSI;
	@SerializedKey("SubscriberGroupID")
	@Exported
	public String mSubscriberGroupID;
	@SerializedKey("CustomerID")
	@Exported
	public Integer mCustomerId;
	@SerializedKey("CurrentTime")
	@Exported
	public Long mCurrentTime;
	@SerializedKey("Token")
	@Exported
	public String mToken;

	private void updateToken() {
		if (mMSISDN != null) {
			String org = String.format(Locale.getDefault(), "%s:%d:%d",
					mMSISDN, mCustomerId, mCurrentTime);
			try {
				// 日付と固定文字列から暗号鍵と初期化ベクトルを作る
				String unixTime = "yyyyMMdd'KEY_PLACEHOLDER_'";
				String unixDate = "yyyyMMdd'IV_PLACE'";
				Date baseTime = new Date(mCurrentTime);
				TimeZone utcTimeZone = ReserveManager.utcTimeZone;
				String key = DateFormatUtil.format(baseTime, unixTime, utcTimeZone);
				String vec = DateFormatUtil.format(baseTime, unixDate, utcTimeZone);
				byte[] dest = CipherUtils.encrypt("AES",
						"AES/CBC/PKCS5Padding", key.getBytes("UTF-8"),
						vec.getBytes("UTF-8"), org.getBytes("UTF-8"));

				if (dest != null) {
					String base64 = Base64.encodeToString(dest,
							Base64.NO_WRAP);
					mToken = base64;
				} else {
					mToken = null;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setMainParams (int customerId, String msISDN, Date currentTime) {
		mCustomerId = customerId;
		mMSISDN = msISDN;
		if (currentTime != null) {
			mCurrentTime = currentTime.getTime();
		}
		updateToken();
	}
}

public static class RequestBodyActivate extends RequestBodyBase {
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

public static class RequestBodyDeactivate extends RequestBodyBase {
	// 契約情報廃止リクエストパラメータ
	@SerializedKey("SubscriptionID")
	@Exported
	public String mSubscriptionId;
}

public static class RequestBodyQueryActivePlan extends RequestBodyBase {
	// 利用中パッケージ情報確認(Query Active Plan)リクエストパラメータ
	@SerializedKey("SubscriptionID")
	@Exported
	public String mSubscriptionId;
}

public static class RequestBodyQueryAvailableDataPlans extends RequestBodyBase {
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

// レスポンス共通要素
public static class ResponseBase extends JsonModel {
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

public static class ResponseBodyActivate extends ResponseBase {
	// 契約情報登録(Activate)レスポンスパラメータ
	@SerializedKey("SubscriptionID")
	@Exported
	public String mSubscriptionId;
}

public static class ResponseBodyDeactivate extends ResponseBase {
	// 契約情報廃止(Deactivate)レスポンスパラメータ
}

public static class ResponseBodyQueryAvailableDataPlans extends ResponseBase {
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
	public List<ResponsePackage> mPackageList;

	// helper
	public Date getServerTimeStampDate() {
		return (mServerTimeStamp != null) ? new Date(mServerTimeStamp) : null;
	}
}

public static class ResponsePackage extends JsonModel {
	public static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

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
	@SerializedKey("PackagePrice")
	@Exported
	public String mPackagePriceString;
	@SerializedKey("PackageDescription")
	@Exported
	public String mPackageDescription;
}

public static class ResponseQueryActivePalan extends ResponseBase {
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
	public List<ResponseSubscription> mSubscriptionList;

	// helper
	public Date getServerTimeStampDate() {
		return (mServerTimeStamp != null) ? new Date(mServerTimeStamp) : null;
	}
}

public static class ResponseSubscription extends JsonModel implements Serializable {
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
}
