package com.lanretix.android.auworldservice.reserve;

import app.logging.JsonModel;

import json.Exported;
import json.SerializedKey;

public class ReserveHttpData$ResponsePackage extends JsonModel {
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
