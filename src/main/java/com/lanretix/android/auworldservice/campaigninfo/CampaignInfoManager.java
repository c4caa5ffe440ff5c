/*
 * Keeps one process-wide instance that owns the app's "campaigns" folder. It loads campaign.json
 * from that folder at construction, serves the parsed CampaignInfo and its entries, and decodes
 * campaign images stored beneath it. updateData replaces the folder contents with new JSON and
 * image bytes and reloads only on success. resetData wipes the folder and reloads, so campaignInfo
 * then reflects whatever remains on disk. Image reads resolve under an "au" subfolder, and both
 * reads and writes are checked to stay inside the campaigns folder.
 */
package com.lanretix.android.auworldservice.campaigninfo;

import app.logging.FileUtils;
import app.logging.PathUtils;
import app.logging.JsonModel;
import app.logging.Logger;

import app.auid.AuidStore.ContractInfo.ReserveKind;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class CampaignInfoManager {
	/**
	 * Created lazily by getInstance; the context passed on that first call is the one kept for the
	 * lifetime of the instance.
	 */
	private static CampaignInfoManager instance = null;
	private Context context = null;
	private CampaignInfo campaignInfo = null;
	
	private CampaignInfoManager(Context context){
		this.context = context;
		loadCampaignInfo();		
	}
	
	/**
	 * Deletes the whole campaigns folder (recursive flag true). A failure is only logged, so
	 * callers carry on regardless.
	 */
	private void deleteAllData(Context context){
		String directory = getFolderPath(context);
		
		if (!FileUtils.deleteFile(directory, true)){
			Logger.info("deleteAllData removeDirectory failded." +
				  	" directory:" +directory);
		}
	}
	private static String getFilePath(Context context, String file) {
		String folder = getFolderPath(context);
		
		return PathUtils.join(folder, file);
	}
	private static String getFolderPath(Context context) {
		String ret = FileUtils.getAppSubDirectory(context, "campaigns");
		Logger.info("folder path:" + ret);
		return ret;
	}
	/**
	 * Both paths are canonicalised, which resolves ".." segments, and a separator is appended to
	 * the base. So "/x/campaigns2/a.png" is not taken as inside "/x/campaigns", and
	 * "/x/campaigns/au/../../etc" resolves outside and yields false. A null file path, or an
	 * IOException while resolving, gives false.
	 */
	private static boolean isInsideFolder(String folderPath, String filePath) {
		if (filePath == null) {
			return false;
		}
		try {
			String base = new File(folderPath == null ? "" : folderPath).getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	// 番号種別によらず常に"au"フォルダを使用する
	private String getNumberTypeFolderName(ReserveKind numberType) {
		return "au";
	}	
	/**
	 * Synchronized so concurrent first calls cannot build two instances; later calls ignore their
	 * context argument.
	 */
	public static synchronized CampaignInfoManager getInstance(Context context){
		if(instance == null) {
			instance = new CampaignInfoManager(context);
		}
		return instance;
	}
	
	/**
	 * Versions below 2 are rejected: 1 and the -1 default give false, while 2 and above give true.
	 */
	public static boolean isSupportedVersion(long version) {
		boolean ret = false;
		if (version >= 2) {
			ret = true;
		}
		return ret;
	} 
	private void loadCampaignInfo() {
		String campaignFilePath = getFilePath(this.context, "campaign.json");
		// May leave campaignInfo null; the getters below check for that and return null or
		// INVALID_VERSION instead of failing.
		campaignInfo = JsonModel.createFromFile(campaignFilePath, CampaignInfo.class);
		Logger.info("mCampaignInfo:"+ campaignInfo);
	}
	public CampaignInfo getCampaignInfo() {
		return campaignInfo;
	}
	
	/**
	 * 指定したキャンペーン情報取得
	 * @param campaignId
	 * @return CampaignInfo.Content
	 */
	public CampaignInfo.Content getCampaignInfoContent(long campaignId) {
		CampaignInfo.Content ret = null;
		CampaignInfo ci= getCampaignInfo();
		if (ci != null) {
			ret = ci.getCampaignInfoContent(campaignId);
		}
		return ret;
	}
	
	/**
	 * バージョン取得
	 * @return バージョン情報
	 */
	public int getVersion(){
		int ret = CampaignInfo.INVALID_VERSION;
		CampaignInfo ci= getCampaignInfo();
		if (ci != null) {
			ret = ci.getVersion();
		}
		return ret;
	}
	

	public Bitmap getImage(ReserveKind numberType,String imageUrl) {
		Bitmap ret = null;
		String folderPath = getFolderPath(this.context);
		
		// An empty or null URL skips the disk entirely and returns null.
		if (!TextUtils.isEmpty(imageUrl)) {
			// The URL is used as a relative path: "img/b.png" becomes <campaigns
			// folder>/au/img/b.png.
			String fullPath= PathUtils.join(folderPath, getImagePath(numberType, imageUrl));
			Logger.info( "getImage"
					+ " numberType:" + numberType
					+ ", imageUrl:" + imageUrl
					+ ", imageFilePath:" + fullPath);
						
			// Decoding happens only for a resolved path that lies inside the folder and exists.
			// BitmapFactory.decodeFile can still return null for bytes it cannot decode.
			if (isInsideFolder(folderPath, fullPath) && FileUtils.fileExists(fullPath)) {
				
				ret = BitmapFactory.decodeFile(fullPath);
			}
		}
		return ret;
	}
	public String getImagePath(ReserveKind numberType,String imageUrl) {
		String ret = imageUrl;
		String numberTypeFolderName = getNumberTypeFolderName(numberType);
		if (numberTypeFolderName != null) {
			ret = PathUtils.join(numberTypeFolderName, imageUrl);
		}
		return ret;
	}

	
	/**
	 * データをリセットする。
	 */
	public void resetData(){
		deleteAllData((this.context));
		loadCampaignInfo();
	}
	/**
	 * データを更新する。
	 * @param jsonData Json形式のデータ
	 * @param imageDataMap 画像データマップ（キーにファイル名、値に画像データのByte配列）
	 * @return 成否。成功時はtrue、それ以外はfalse
	 */
	public boolean updateData(String jsonData, Map imageDataMap) {
		boolean ret = false;
		boolean isSuccess = false;
		// Parsing first means malformed JSON returns false before anything on disk is touched.
		CampaignInfo campaignInfoNew = JsonModel.createFromJsonString(jsonData, CampaignInfo.class);
		if (campaignInfoNew == null) {
			// jsonが不正
			return ret;
		}
		
		// From here the old data is gone. A later failure leaves the folder partly written, while
		// campaignInfo still holds the previously loaded object because the reload below is
		// skipped.
		deleteAllData((context));		
		
		String campaignFilePath = getFilePath(context, "campaign.json");
		FileUtils.createDirectories(FileUtils.getParentDirectory(campaignFilePath));
    	
		isSuccess = (FileUtils.writeText(campaignFilePath, jsonData) != null);
		ret = isSuccess;

		if (isSuccess) {
			// 画像データを保存する
			if (imageDataMap != null) {
				String folderPath = getFolderPath(context);
				
				Set imgSet = imageDataMap.keySet();
	            Iterator it = imgSet.iterator();
	            while (it.hasNext()) {
	            	String imageFileName = (String)it.next();
	            	byte[] imgByteArray = (byte[])imageDataMap.get(imageFileName);
	            	String imageFilePath = PathUtils.join(folderPath, imageFileName);
	            	// Entries with a null name or null bytes are skipped without changing
	            	// isSuccess, so they do not fail the update.
	            	if ((imgByteArray != null) && (imageFileName != null) && (imageFilePath != null)) {
	            		Logger.info("updateData" + " imageFile:" + imageFileName
	    						+ ", imageFilePath:" + imageFilePath
	    						+ ", imageDataLength:" + imgByteArray.length);
	            		
	    				// A key such as "../x.png" resolves outside the folder, which marks the
	    				// update failed and stops the loop. Files written before it stay on disk.
	    				if (!isInsideFolder(folderPath, imageFilePath)) {
	    					Logger.info("updateData invalid imageFile:" + imageFileName);
	    					isSuccess = false;
	    				} else {
	    					isSuccess = FileUtils.createDirectories(FileUtils.getParentDirectory(imageFilePath));
	    					if (isSuccess) {
	    						isSuccess = (FileUtils.writeBytes(imageFilePath, imgByteArray) != null);
	    					}
	    				}
	            	}
	            	if (!isSuccess) {
	    				ret = false;
	    				break;
	    			}
	            }
			}
		}
		if (ret) {
			//データのロード。ロードに失敗したとしてもここでは考慮しない（戻り値として返さない）
			loadCampaignInfo();
		}
		
		return ret;
	}
}
