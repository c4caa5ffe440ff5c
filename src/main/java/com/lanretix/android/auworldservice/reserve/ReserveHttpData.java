/*
 * Defines the Gson-mapped bodies exchanged with the reservation server, one nested class per
 * request or response. Every request extends RequestBodyBase, whose setMainParams fills the
 * subscriber, customer and time fields and then derives the Token from them. Every response
 * extends ResponseBase, which carries the result code, description and transaction id. The query
 * responses add a server timestamp and a list of packages or subscriptions, with helpers that turn
 * the epoch timestamp into a Date and the numeric subscription status into an enum.
 */
package com.lanretix.android.auworldservice.reserve;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import app.logging.CipherUtils;
import app.logging.DateFormatUtil;
import app.logging.JsonModel;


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
/**
 * Fields shared by all requests; only fields marked with Expose take part when the Gson instance
 * is set to require that annotation.
 */
public static class RequestBodyBase extends JsonModel {
	public static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
	// リクエスト共通パラメータ
	@SerializedName("TransactionID")
	@Expose
	public String mTransactionId;
	@SerializedName("MSISDN")
	@Expose
	public String mMSISDN;
	@SerializedName("IMSI")
	@Expose
	public String mIMSI;
	@SerializedName("SubscriberGroupID")
	@Expose
	public String mSubscriberGroupID;
	@SerializedName("CustomerID")
	@Expose
	public Integer mCustomerId;
	@SerializedName("CurrentTime")
	@Expose
	public Long mCurrentTime;
	@SerializedName("Token")
	@Expose
	public String mToken;

	/**
	 * Rebuilds mToken from mMSISDN, mCustomerId and mCurrentTime, so it has to run after those
	 * fields change. With no MSISDN it does nothing and any earlier token stays. mCurrentTime must
	 * be set whenever mMSISDN is, because it is unboxed into a Date below.
	 */
	private void updateToken() {
		if (mMSISDN != null) {
			// Joins the three values with colons; for example MSISDN "123", customer 5 and time
			// 1000 give "123:5:1000", and a null customer id is written as "null".
			String plainText = String.format(Locale.getDefault(), "%s:%d:%d",
					mMSISDN, mCustomerId, mCurrentTime);
			try {
				// 日付と固定文字列から暗号鍵と初期化ベクトルを作る
				String keyPattern = "yyyyMMdd'KEY_PLACEHOLDER_'";
				String ivPattern = "yyyyMMdd'IV_PLACE'";
				Date baseTime = new Date(mCurrentTime);
				// Both patterns are formatted in UTC, so the key and IV depend only on the UTC
				// calendar day of mCurrentTime and not on the device's time zone.
				TimeZone utcTimeZone = ReserveManager.utcTimeZone;
				String key = DateFormatUtil.format(baseTime, keyPattern, utcTimeZone);
				String iv = DateFormatUtil.format(baseTime, ivPattern, utcTimeZone);
				byte[] encrypted = CipherUtils.encrypt("AES",
						"AES/CBC/PKCS5Padding", key.getBytes("UTF-8"),
						iv.getBytes("UTF-8"), plainText.getBytes("UTF-8"));

				// A null result clears the token rather than leaving one from an earlier call.
				if (encrypted != null) {
					// NO_WRAP keeps the Base64 text on one line, with no line breaks inside the
					// JSON value.
					String base64 = Base64.encodeToString(encrypted,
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
	
	/**
	 * A null currentTime keeps the earlier mCurrentTime. The token is recomputed on every call,
	 * but assigning mMSISDN, mCustomerId or mCurrentTime directly does not refresh it.
	 */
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
	@SerializedName("PackageCode")
	@Expose
	public String mPackageCode;
	@SerializedName("EffectiveStartTime")
	@Expose
	public String mEffectiveStartTime;
	@SerializedName("EffectiveEndTime")
	@Expose
	public String mEffectiveEndTime;
	@SerializedName("PayType")
	@Expose
	public Integer mPayType;
	@SerializedName("SubscriptionMethod")
	@Expose
	public Integer mSubscriptionMethod;
	@SerializedName("ExitCountry")
	@Expose
	public String mExitCountry;
	@SerializedName("EntranceCountry")
	@Expose
	public String mEntranceCountry;
	@SerializedName("SubscriptionCount")
	@Expose
	public Integer mSubscriptionCount;
	@SerializedName("EffectiveStartTimeLocal")
	@Expose
	public String mEffectiveStartTimeLocal;
	@SerializedName("EffectiveEndTimeLocal")
	@Expose
	public String mEffectiveEndTimeLocal;
	@SerializedName("BillingCycle")
	@Expose
	public Integer mBillingCycle;
}

/**
 * Has the same shape as the QueryActivePlan request; both identify the subscription by its
 * SubscriptionID.
 */
public static class RequestBodyDeactivate extends RequestBodyBase {
	// 契約情報廃止リクエストパラメータ
	@SerializedName("SubscriptionID")
	@Expose
	public String mSubscriptionId;
}

public static class RequestBodyQueryActivePlan extends RequestBodyBase {
	// 利用中パッケージ情報確認(Query Active Plan)リクエストパラメータ
	@SerializedName("SubscriptionID")
	@Expose
	public String mSubscriptionId;
}

public static class RequestBodyQueryAvailableDataPlans extends RequestBodyBase {
	// パッケージ情報確認(Query Available Data Plans)リクエストパラメータ
	@SerializedName("EntranceCountry")
	@Expose
	public String mEntranceCountry;
	@SerializedName("ExitCountry")
	@Expose
	public String mExitCountry;
	@SerializedName("EffectiveStartTime")
	@Expose
	public String mEffectiveStartTime;
	@SerializedName("BrandAttrib")
	@Expose
	public String mBrandAttrib;
}

// レスポンス共通要素
public static class ResponseBase extends JsonModel {
	public static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

	/**
	 * RESULT_SUCCESS is the only code that means success; 2021 reports that the subscription named
	 * in the request does not exist.
	 */
	public static final int RESULT_SUCCESS = 1000;
	public static final int RESULT_ERROR_SUBSCRIPTION_DOESNOT_EXIST = 2021;

	/**
	 * This is a primitive int, so a response with no Result field reads as 0, which matches
	 * neither constant.
	 */
	@SerializedName("Result")
	@Expose
	public int mResult;

	@SerializedName("Description")
	@Expose
	public String mDescription;

	@SerializedName("TransactionID")
	@Expose
	public String mTransactionId;
}

public static class ResponseBodyActivate extends ResponseBase {
	// 契約情報登録(Activate)レスポンスパラメータ
	@SerializedName("SubscriptionID")
	@Expose
	public String mSubscriptionId;
}

public static class ResponseBodyDeactivate extends ResponseBase {
	// 契約情報廃止(Deactivate)レスポンスパラメータ
}

public static class ResponseBodyQueryAvailableDataPlans extends ResponseBase {
	// パッケージ情報確認(Query Available Data Plans)レスポンスパラメータ
	@SerializedName("MSISDN")
	@Expose
	public String mMSISDN;
	@SerializedName("IMSI")
	@Expose
	public String mIMSI;
	@SerializedName("SubscriberGroupID")
	@Expose
	public String mSubscriberGroupID;
	@SerializedName("ServerTimestamp")
	@Expose
	public Long mServerTimeStamp;
	@SerializedName("PackageList")
	@Expose
	public List<ResponsePackage> mPackageList;

	// helper
	public Date getServerTimeStampDate() {
		// ServerTimestamp holds epoch milliseconds; when the server omits it, the result is null
		// instead of the epoch start.
		return (mServerTimeStamp != null) ? new Date(mServerTimeStamp) : null;
	}
}

public static class ResponsePackage extends JsonModel {
	public static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

	@SerializedName("PackageCode")
	@Expose
	public String mPackageCode;
	@SerializedName("PackageName")
	@Expose
	public String mPackageName;
	@SerializedName("PackageModel")
	@Expose
	public int mPackageModel;
	@SerializedName("EffectiveStartTime")
	@Expose
	public String mEffectiveStartTimeString;
	@SerializedName("EffectiveEndTime")
	@Expose
	public String mEffectiveEndTimeString;
	@SerializedName("PackagePrice")
	@Expose
	public String mPackagePriceString;
	@SerializedName("PackageDescription")
	@Expose
	public String mPackageDescription;
}

public static class ResponseQueryActivePalan extends ResponseBase {
	// 利用中パッケージ情報確認(Query Active Plan)レスポンスパラメータ
	@SerializedName("MSISDN")
	@Expose
	public String mMSISDN;
	@SerializedName("IMSI")
	@Expose
	public String mIMSI;
	@SerializedName("SubscriberGroupID")
	@Expose
	public String mSubscriberGroupID;
	@SerializedName("ServerTimestamp")
	@Expose
	public Long mServerTimeStamp;
	@SerializedName("SubscriptionList")
	@Expose
	public List<ResponseSubscription> mSubscriptionList;

	// helper
	public Date getServerTimeStampDate() {
		return (mServerTimeStamp != null) ? new Date(mServerTimeStamp) : null;
	}
}

/**
 * Implements Serializable so a subscription can be written with Java serialization, as well as
 * being mapped by Gson like the other bodies.
 */
public static class ResponseSubscription extends JsonModel implements Serializable {
	public static final String DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";
	@SerializedName("SubscriptionID")
	@Expose
	public String mSubscriptionId;
	/**
	 * This is the raw status code; getSubscriptionStatus maps it to the enum.
	 */
	@SerializedName("SubscriptionStatus")
	@Expose
	public int mSubscriptionStatusInt;
	@SerializedName("PackageCode")
	@Expose
	public String mPackageCode;
	@SerializedName("PackageName")
	@Expose
	public String mPackageName;
	@SerializedName("PackageModel")
	@Expose
	public int mPackageModel;
	@SerializedName("EffectiveStartTime")
	@Expose
	public String mEffectiveStartTimeString;
	@SerializedName("EffectiveEndTime")
	@Expose
	public String mEffectiveEndTimeString;
	@SerializedName("SubscriptionTime")
	@Expose
	public String mSubscriptionTimeString;
	@SerializedName("PackagePrice")
	@Expose
	public String mPackagePriceString;
	@SerializedName("ExitCountry")
	@Expose
	public String mExitCountry;
	@SerializedName("EntranceCountry")
	@Expose
	public String mEntranceCountry;
	@SerializedName("EffectiveStartTimeLocal")
	@Expose
	public String mEffectiveStartTimeLocalString;
	@SerializedName("EffectiveEndTimeLocal")
	@Expose
	public String mEffectiveEndTimeLocalString;
	@SerializedName("UsageId")
	@Expose
	public long mUsageId;
	@SerializedName("UsedTraffic")
	@Expose
	public long mUsedTraffic;
	@SerializedName("UsageStartTime")
	@Expose
	public String mUsageStartTimeString;
	@SerializedName("UsageEndTime")
	@Expose
	public String mUsageEndTimeString;

	// helper
	public static enum SubscriptionStatus {
		New(1), Using(2), Exprired(3);
		private int code;

		SubscriptionStatus(int c) {
			code = c;
		}

		/**
		 * Does a linear search over the three constants. For example, 2 gives Using, while 0 or 4
		 * give null. It is package-private, so outside code goes through getSubscriptionStatus.
		 */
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

	/**
	 * Returns null for any status code the enum does not list, so callers must handle null.
	 */
	public SubscriptionStatus getSubscriptionStatus() {
		return SubscriptionStatus.fromCode(mSubscriptionStatusInt);
	}
}
}
