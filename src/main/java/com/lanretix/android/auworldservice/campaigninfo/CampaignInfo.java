/*
 * Gson-mapped model of the campaign JSON: a version number and a list of campaign entries, each
 * with an id, an image URL and a link URL. Deserialization fills the fields. Callers then read the
 * version or look up one entry by id through getCampaignInfoContent, which scans the deserialized
 * list.
 */
package com.lanretix.android.auworldservice.campaigninfo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import app.logging.DateFormatUtil;
import app.logging.JsonModel;


import java.util.List;

/**
 * キャンペーン情報Json
 */
public class CampaignInfo extends JsonModel {
	/**
	 * Stays in mVersion when the JSON has no "version" key, so getVersion returns -1 for such
	 * input.
	 */
	public static final int INVALID_VERSION = -1; 
	/* 
	 * バージョン。
	 * バージョン番号が2以上の場合に有効
	 */
	@Expose
	@SerializedName("version")
	private int mVersion = INVALID_VERSION;
	@Expose
	@SerializedName("campaigns")
	private List<CampaignInfo.Content> mCampaignInfoContents = null;
	
	/**
	 * キャンペーンIDからキャンペーンInfoを取得
	 * @param campaignId キャンペーンID
	 * @return キャンペーン情報
	 */
	public Content getCampaignInfoContent(long campaignId) {
		// Linear scan where the first entry whose id equals campaignId wins. Null entries are
		// skipped, and null is returned when the list is absent or nothing matches. For ids 5, 7,
		// 7 a lookup of 7 returns the second element.
		CampaignInfo.Content ret = null;
		List<CampaignInfo.Content> list = getCampaignInfoContents();
		if (list != null) {
			for (CampaignInfo.Content content: list){
				if (content != null) {
					if (content.getCampaignId() == campaignId){
						ret = content;
						break;
					}
				}
			}
		}
		return ret;
	}
	/**
	 * キャンペーン情報取得
	 * @return キャンペーン情報
	 */
	public List<CampaignInfo.Content> getCampaignInfoContents() {
		return mCampaignInfoContents;
	}
	/**
	 * バージョン取得
	 * @return バージョン情報
	 */
	public int getVersion(){
		return mVersion;
	}
	
	/**
	 * CampaignInfoの内容を表す文字列を返す
	 * @return CampaignInfoの内容を表す文字列
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		{// Header
			builder.append(getClass().getSimpleName()).append("@").append(hashCode());
		}
		{// Atachment
			builder.append("[");
			{// ver
				builder.append("mVersion:").append(mVersion);
			}
			{// キャンペーン情報
				builder.append(", Contents:");
				// The entry list is rendered through DateFormatUtil.join with a comma separator.
				builder.append(DateFormatUtil.join(mCampaignInfoContents, ","));
			}
			builder.append("]");
		}
		return builder.toString();
	}
	
	/**
	 * キャンペーン情報Json（キャンペーン） 
	 *
	 */
	public static class Content extends JsonModel {
		/**
		 * Default id kept when a JSON entry has no "id", so a lookup for -1 would match such
		 * entries.
		 */
		public static final long INVALID_CONTENT_ID = -1;
		@Expose
		@SerializedName("id")
		private long mCampaignId = INVALID_CONTENT_ID;
		@Expose
		@SerializedName("image_url")
		private String mImageUrl;
		@Expose
		@SerializedName("link_url")
		private String mLinkUrl;
		
		/**
		 * キャンペーンID取得
		 * @return キャンペーンID
		 */
		public long getCampaignId(){
			return mCampaignId;
		}

		/**
		 * イメージURL取得
		 * @return イメージURL
		 */
		public String getImageUrl(){
			return mImageUrl;
		}
		/**
		 * リンクURL取得
		 * @return リンクURL
		 */
		public String getLinkUrl(){
			return mLinkUrl;
		}
		
		/**
		 * 引数のキャンペーンと同一のキャンペーンデータか取得
		 * @param content 比較対象のキャンペーンデータ
		 * @return 同一か否か。
		 * 同一の場合はTrue、同一でない、比較対象が不正等の理由の場合はFalseが返る。
		 */
		public boolean isEquealContent(Content content){
			// Only ids are compared: two entries with id 3 but different URLs count as the same
			// campaign, and a null argument gives false.
			return (content != null && 
					this.getCampaignId() == content.getCampaignId());
		}
		
		/**
		 * キャンペーン情報Json（キャンペーン）の内容を表す文字列を返す
		 * @return キャンペーン情報Json（キャンペーン）の内容を表す文字列
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			{// Header
				builder.append(getClass().getSimpleName()).append("@").append(hashCode());
			}
			{// Atachment
				builder.append("[");
				{// id
					builder.append("mCampaignId:").append(mCampaignId);
				}
				{// イメージURL
					builder.append(", mImageUrl:").append(mImageUrl);
				}
				{// link URL
					builder.append(", mLinkUrl:").append(mLinkUrl);
				}
				builder.append("]");
			}
			return builder.toString();
		}
	}
}
