/*
 * Gives access to the external SQLite database opened through AuWorldServiceOuterDBOpenHelper. It
 * offers thin delete, insert, query and update pass-throughs keyed by a table-info object, plus a
 * bulk refresh of the master tables. The bulk path takes an AllUpdataData holding at most one
 * UpdateData per DataType and walks the DataType constants in declaration order inside one
 * transaction. For each supplied set it deletes every row, inserts the parsed rows and stamps the
 * new version in the version table, and UpdateResult reports success or the failing type.
 * UpdateData sets are parsed from JSON by Gson through typed subclasses, and static helpers
 * express the same delete, insert and version steps as ContentProviderOperation objects addressed
 * by content URI.
 */
package com.lanretix.android.auworldservice.db.outer;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import app.logging.AuUtils;
import app.logging.DateFormatUtil;
import app.logging.Logger;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.JsonParseException;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.lanretix.android.auworldservice.db.outer.table.AreaTableInfo;
import com.lanretix.android.auworldservice.db.outer.table.CarrierInformationTableInfo;
import com.lanretix.android.auworldservice.db.outer.table.CountryRegionTableInfo;
import com.lanretix.android.auworldservice.db.outer.table.CountrySearchInformationTableInfo;
import com.lanretix.android.auworldservice.db.outer.table.IAccessTableInfo;
import com.lanretix.android.auworldservice.db.outer.table.VersionTableInfo;


import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//** 外部DBにアクセスするクラス **//
public class AuWorldServiceOuterDBManager {

    // 外部DBアクセスオブジェクト
    private AuWorldServiceOuterDBOpenHelper mHelper = null;
    // コンストラクタ
    public AuWorldServiceOuterDBManager(Context context) {
        mHelper = AuWorldServiceOuterDBOpenHelper.getInstance(context.getApplicationContext());
    }
    
    /**
     * 指定した外部テーブルのデータを削除（delete）する。 
     * 戻り値はテーブルから削除した行の数
     */
    public int delete(IAccessTableInfo tableInfo, String whereClause, String[] whereArgs) {
        // A null whereClause deletes every row of the table, as SQLiteDatabase.delete does.
        return mHelper.getWritableDatabase()
                .delete(tableInfo.getTableName(), whereClause, whereArgs);
    }

    /**
     * 指定した外部テーブルに新しい行（レコード）を挿入（insert）する。
     * 戻り値は新しく挿入した行（レコード）のid
     */
    public long insert(IAccessTableInfo tableInfo, ContentValues values) {
        // Uses insert rather than insertOrThrow, so a rejected row is reported as -1 instead of an
        // exception.
        return mHelper.getWritableDatabase().insert(tableInfo.getTableName(), null, values);
    }

    /**
     * 指定した外部テーブルに合致するデータを取得（query）する。 
     * 戻り値は取得したデータにアクセスするインスタンス
     */
    public Cursor query(IAccessTableInfo tableInfo, String[] columns, String selection, String[] selectionArgs, String sortOrder) {
        // The caller owns the returned Cursor and has to close it; no group-by or having clause is
        // applied.
        return mHelper.getReadableDatabase()
                .query(tableInfo.getTableName(), columns, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * 指定した外部テーブルを更新（update）する。 
     * 戻り値は更新した行のレコード数
     */
    public int update(IAccessTableInfo tableInfo, ContentValues values, String whereClause, String[] whereArgs) {
        return mHelper.getWritableDatabase()
                .update(tableInfo.getTableName(), values, whereClause, whereArgs);
    }
    
    // 更新するデータ一覧クラス
    public static class AllUpdataData{
    	private AreaUpdateData mAreaRawData;
    	private UpdateData<CarrierInformationTableInfo.RawData> mCarrierInfoRawData;
    	private UpdateData<CountryRegionTableInfo.RawData> mCountryRegionRawData;
    	private UpdateData<CountrySearchInformationTableInfo.RawData> mCountrySearchInfoRawData;
    	/**
    	 * Returns the set stored for the type, or null when none was set; updateAllData treats
    	 * null as nothing to update.
    	 */
    	public UpdateData<?> getData(DataType dataType){
    		UpdateData<?>ret = null;
    		switch (dataType){
    		case AreaInfo:
    			ret = mAreaRawData;
    			break;
       		case CarrierInfo:
       			ret = mCarrierInfoRawData;
        		break;
    		case CountryRegionInfo:
    			ret = mCountryRegionRawData;
    			break;
    		case CountrySearchInfo:
    			ret = mCountrySearchInfoRawData;
    			break;
			default:
				break;
    		}
    		return ret;
    	}
    	/**
    	 * Accepts null (clearing the slot) or only the matching subclass, e.g. CarrierInfo takes
    	 * CarrierInfoUpdateData. Any other UpdateData returns false and leaves the slot as it was.
    	 */
    	public boolean setData(DataType dataType, UpdateData<?> data){
    		boolean ret = false;
    		switch (dataType){
    		case AreaInfo:  			
    			if (data == null ||
    				(data instanceof AreaUpdateData) ){
    				
    				mAreaRawData = (AreaUpdateData)data;
    				ret = true;
    			} 
    			break;
       		case CarrierInfo:
       			if (data == null ||
        			(data instanceof CarrierInfoUpdateData) ){
        				
    				mCarrierInfoRawData = (CarrierInfoUpdateData)data;
    				ret = true;
    			} 
        		break;
    		case CountryRegionInfo:
    			if (data == null ||
    				(data instanceof CountryRegionInfoUpdateData) ){
    				
    				mCountryRegionRawData = (CountryRegionInfoUpdateData)data;
    				ret = true;
    			} 
    			break;
    		case CountrySearchInfo:
    			if (data == null ||
    				(data instanceof CountrySearchInfoUpdateData) ){
    				
    				mCountrySearchInfoRawData = (CountrySearchInfoUpdateData)data;
    				ret = true;
    			} 
    			break;
			default:
				break;
    		}
    		return ret;
    	}
    }
    
    // 更新結果クラス
    public static class UpdateResult{
    	private boolean mResult;
    	/**
    	 * Null on success. On failure it holds the type whose refresh failed or threw, or null
    	 * when the failure happened outside the per-type loop.
    	 */
    	private DataType mErrorDataType;
   	
    	public UpdateResult(boolean result, DataType errorDataType){
    		this.mResult = result;
    		this.mErrorDataType = errorDataType;
    	}
    	
    	public boolean getResult(){
    		return mResult;
    	}
    	public DataType getErrorDataType(){
    		return mErrorDataType;
    	}
    }

    /**
     * 全データの更新を行う。
     */
    public UpdateResult updateAllData(AllUpdataData data) {
    	Logger.info( "[updateAllData] start");
    	boolean ret = false;
    	DataType errDataType = null; 
    	// 例外発生時にエラーとして返す処理中のデータ種別
    	DataType processingDataType = null;
    	SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            // One transaction covers all types, so a failure in any of them also rolls back the
            // tables already refreshed in this call.
            db.beginTransaction();
            
            boolean isSuccess = true;
            UpdateData updateData;
            // The order follows the enum: AreaInfo, CarrierInfo, CountryRegionInfo,
            // CountrySearchInfo. A failure in CarrierInfo stops the loop before the later two are
            // touched.
            for (DataType dataType : DataType.values()){
            	processingDataType = dataType;
            	updateData = data.getData(dataType);
            	if (updateData == null){
            		// アップデート情報なし
            		continue;
            	}
            	isSuccess = refreshTableData(db, dataType, data.getData(dataType));
            	if (!isSuccess){
                	errDataType = dataType;
            		break;
            	}
            }
            // Cleared so that an SQLException raised after the loop is not blamed on the last type
            // processed.
            processingDataType = null;
            // With every slot null the loop only continues, isSuccess stays true and an empty
            // transaction is committed as a success.
            if (isSuccess) {
            	db.setTransactionSuccessful();
            	ret = true;
            }
        } catch (SQLException e) {
            errDataType = processingDataType;
            e.printStackTrace();
            ret = false;
        } finally {
            // Without a prior setTransactionSuccessful this rolls every change in the call back.
            db.endTransaction();
        }
    	Logger.info( "[updateAllData] end errprDataType:" + errDataType);
    	Logger.info( "[updateAllData] end ret:" + ret);
    	return new UpdateResult(ret, errDataType);
    }
    
    /**
     * 共通部分のテーブル更新。
     * @param db
     * @param dataType
     * @param data
     * @return
     */
    private boolean refreshTableData(SQLiteDatabase db, DataType dataType, UpdateData<?> data) {
    	Logger.info( "[refreshTableData] start dataType:" + dataType + ", data:" + data);
        boolean ret = false;
        // Any null argument returns false without touching the database.
        if (data != null && db != null && dataType != null) {
        	IAccessTableInfo tableInfo = dataType.getTableInfo();
        	// テーブルの全データ削除
            String tableName = tableInfo.getTableName();
			// All rows go before inserting, so the table ends up holding exactly the supplied
			// contents.
			db.delete(tableName, null, null);
            ret = true;
            ContentValues values;
            // データの追加
        	for (IAccessTableInfo.IRawData rawData : data.getContents()) {
        		// Null entries in the content list are skipped rather than inserted.
        		if (rawData == null) {
        			// null データ
        			continue;
        		}
        		values = rawData.createInsertContentValues();
        		
            	// insertOrThrow raises SQLException when SQLite rejects the row. That exception
            	// propagates to the catch in updateAllData, which then rolls back.
            	long insertedRowId = db.insertOrThrow(tableName, null, values);
            	if (insertedRowId < 0) {
            		// insert失敗
            		Logger.info( "[refreshTableData] data insert failed. values:" + values);
            		ret = false;
            		break;
            	}
            }
        	if (ret) {
        		Logger.info( "[refreshTableData] data insert all success");
        		String[] whereArgs = new String[]{tableName};
        		values = new ContentValues();
               	values.put("version", data.getVersion());
               	
            	// Writes the data's version to the version-table row whose table_name equals this
            	// table. Zero matching rows still leaves ret true, since only a negative count is
            	// treated as failure.
            	int updatedRowCount = db.update(new VersionTableInfo().getTableName(),
            			values,
		    		    "table_name=?",
		    		    whereArgs);
           	
               	if (updatedRowCount < 0) {
               		// 更新できなかった
               		Logger.info( "[refreshTableData] version update failed. values:" + values);
               		ret = false;
               	}
        	}
        }
        Logger.info( "[refreshTableData] end ret" + ret);
    	return ret;
    }
    
    /**
     * Declaration order fixes the refresh order in updateAllData; each constant holds its own
     * table-info instance, whose name getTableName returns.
     */
    public enum DataType{
    	AreaInfo(new AreaTableInfo()),
    	CarrierInfo(new CarrierInformationTableInfo()),
    	CountryRegionInfo(new CountryRegionTableInfo()),
    	CountrySearchInfo(new CountrySearchInformationTableInfo());
    	private IAccessTableInfo mTableInfo;
    	
    	private DataType(IAccessTableInfo tableInfo){
    		this.mTableInfo = tableInfo;
    	}
    	public IAccessTableInfo getTableInfo(){
    		return this.mTableInfo;
    	}
    	public String getTableName(){
    		String ret = null;
    		if (this.mTableInfo != null){
    			ret = this.mTableInfo.getTableName();
    		}
    		return ret;
    	}
    }
    /**
     * Builds a delete-all operation followed by one insert per datum, all against the table's
     * content URI. This is the same table rewrite that refreshTableData performs directly,
     * expressed as ContentProviderOperation objects.
     */
    private static ArrayList<ContentProviderOperation> createRefreshOperation(IAccessTableInfo tableInfo, List<? extends IAccessTableInfo.IRawData> datas){
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

        // 表の更新（全データ削除＆データの追加）
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(tableInfo.getContentUri());
        operations.add(builder.build());

        ArrayList<ContentProviderOperation> inseartOperations = createInseartOperation(tableInfo, datas);
        if (inseartOperations != null){
        	operations.addAll(inseartOperations);
        }
        return operations;
    }
    private static ArrayList<ContentProviderOperation> createInseartOperation(IAccessTableInfo tableInfo, List<? extends IAccessTableInfo.IRawData> datas){
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        // One insert operation per datum, in list order, each built from the datum's insert
        // ContentValues.
        for(IAccessTableInfo.IRawData rawData : datas){
            ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(tableInfo.getContentUri());
            builder.withValues(rawData.createInsertContentValues());
            operations.add(builder.build());
        }
        return operations;
    }
    /**
     * Builds an update of the version column on the version-table row whose table_name is the
     * type's table name. This is the same version stamp refreshTableData applies directly.
     */
    private static ContentProviderOperation createupdateVersiontOperation(DataType dataType, int version) {
    	ContentProviderOperation ret = null;
    	//バージョン更新用データ作成
    	IAccessTableInfo tableInfo = dataType.getTableInfo();
     	
    	ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(new VersionTableInfo().getContentUri());
    	ContentValues values = new ContentValues();
       	values.put("version", version);
    	builder.withValues(values);
       	
    	String[] whereArgs = new String[]{tableInfo.getTableName()};
    	builder.withSelection("table_name=?", whereArgs);
     	ret = builder.build();
		return ret;
    }
     //----------------------------------
    //--- Inner Class 外部DBのデータ配列を格納する共通クラス ---
    //----------------------------------
    public static class UpdateData<T extends IAccessTableInfo.IRawData> {
		/**
		 * 開始日時のフォーマット
		 */
    	private static final String FORMAT_STARTDATE = "yyyy/MM/dd HH:mm:ss Z";
		@Expose
        @SerializedName("version")
		private int mVersion;
    	@Expose
        @SerializedName("start_date")
    	private String mStartDate;
 		@Expose
        @SerializedName("content")
		private List<T> mContents;
		//---------------------------
		//--- ファクトリメソッド ---
		//---------------------------
		public static <E extends UpdateData> E createFromFile(String path, Class<E> classOfT) {
			JsonReader jr = null;
			E ret = null;
			try {
				jr = new JsonReader(new FileReader(new File(path)));
				ret = createGsonBuilder().create().fromJson(jr, classOfT);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (JsonParseException ex) {
				ex.printStackTrace();
			} finally {
				AuUtils.closeQuietly(jr);
			}
			return ret;
		}
	        
		/**
		 * Same parsing as createFromFile but for an in-memory string, returning null on a parse
		 * error.
		 */
		public static <E extends UpdateData> E createFromJsonString(String jsonString, Class<E> classOfT) {
			E ret = null;
			try {
				ret = createGsonBuilder().create().fromJson(jsonString, classOfT);
			} catch (JsonParseException ex) {
				ex.printStackTrace();
			}
			return ret;
		}
	
		private static GsonBuilder createGsonBuilder() {
			GsonBuilder builder = new GsonBuilder();
			builder.excludeFieldsWithoutExposeAnnotation();
			return builder;
		}
	
		//----------------
		//--- getter 類 ---
		//----------------
		/** バージョン取得 */
		public int getVersion(){
			return mVersion;
		}
		public Date getStartDate(){
			return DateFormatUtil.parseDate(mStartDate, FORMAT_STARTDATE);
		}
		public String getStartDateString(){
			return mStartDate;
		}
		/** 取得コンテンツリスト取得 */
		public List<T> getContents(){
			return mContents;
		}

		/** 比較日の方が更新開始日、またはそれ以降であるか */
		public boolean isAfterStartDate(Date compareDate) {
			boolean ret = false;
			Date startDate = getStartDate();
			Logger.info("isAfterStartDate"
					+" this:" + this 
					+", startDate:"+startDate
					+", compareDate:"+compareDate);
			if (startDate == null){
				ret = true;
			} else {
				if(compareDate != null &&
					compareDate.compareTo(startDate) >= 0){
					ret = true;
				}
			}
			return ret;
		}

		/**
		 * インスタンスの内容を表す文字列を返す
		 * @return インスタンスの内容を表す文字列
		 */
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			{// Header
				builder.append(getClass().getSimpleName()).append("@").append(hashCode());
			}
			{// Atachment
				builder.append("[");
				builder.append("version:").append(this.mVersion);
				builder.append(", startDate:").append(this.mStartDate);
				builder.append("]");
			}
			return builder.toString();
		}
	}
    // エリア用更新データクラス
    public static class AreaUpdateData extends UpdateData<AreaTableInfo.RawData>{
		/**
		 * Binding the type parameter in this subclass lets Gson build the content elements as
		 * AreaTableInfo.RawData; the other three subclasses do the same for their tables.
		 */
		public static AreaUpdateData createFromFile(String path) {
			return createFromFile(path, AreaUpdateData.class);
		}
    }
    // キャリア情報マスタ更新データクラス
    public static class CarrierInfoUpdateData extends UpdateData<CarrierInformationTableInfo.RawData>{
		public static CarrierInfoUpdateData createFromFile(String path) {
			return createFromFile(path, CarrierInfoUpdateData.class);
		}
    }
    // 国地域マスタ更新データクラス
    public static class CountryRegionInfoUpdateData extends UpdateData<CountryRegionTableInfo.RawData>{
		public static CountryRegionInfoUpdateData createFromFile(String path) {
			return createFromFile(path, CountryRegionInfoUpdateData.class);
		}
    }
    // 国検索情報マスタ更新データクラス
    public static class CountrySearchInfoUpdateData extends UpdateData<CountrySearchInformationTableInfo.RawData>{
		public static CountrySearchInfoUpdateData createFromFile(String path) {
			return createFromFile(path, CountrySearchInfoUpdateData.class);
		}
    }
}
