package com.lanretix.android.auworldservice.reserve;

import app.logging.CipherUtils;
import app.logging.DateFormatUtil;
import app.logging.JsonModel;

import json.Exported;
import json.SerializedKey;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ReserveHttpData$RequestBodyBase extends JsonModel {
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
