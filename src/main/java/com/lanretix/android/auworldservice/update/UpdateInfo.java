/*
 * Gson-annotated model of the update-info JSON. The top level holds app version strings plus
 * version numbers for the database tables, link data and campaign data, each in its own nested
 * object. Int versions default to -1 when the JSON lacks the key. getCurrentVersion and
 * getReservedVersion on the database section pick a table's entry by DataType and fall back to
 * that value when the entry is missing. The toString overrides nest, so logging the top object
 * prints every section.
 */
package com.lanretix.android.auworldservice.update;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import app.logging.JsonModel;

import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager;


public class UpdateInfo extends JsonModel
{
    public static class UpdateInfoEachDBInfo extends JsonModel
    {
        /**
         * Marks a version that the JSON did not supply.
         */
        public static final int INVALID_VERSION = -1;
        @Expose
        @SerializedName("current_version")
        private int mCurrentVersion = INVALID_VERSION;
        
        @Expose
        @SerializedName("reserved_version")
        private int mReservedVersion = INVALID_VERSION;
        
        public int getCurrentVersion()
        {
            return mCurrentVersion;
        }
        
        public int getReservedVersion()
        {
            return mReservedVersion;
        }

        @Override
        public String toString()
        {
            // The hash code is included so separate instances can be told apart in logs.
            return getClass().getSimpleName() + "@" + hashCode() + 
                    "[" + "mCurrentVersion:" + this.mCurrentVersion + ", mReservedVersion:" + this.mReservedVersion + "]";
        }
    }

    /**
     * Holds one UpdateInfoEachDBInfo per table; a section missing from the JSON stays null, which
     * the lookups below handle.
     */
    public static class UpdateInfoDBInfo extends JsonModel
    {
        @Expose
        @SerializedName("carrier_info")
        private UpdateInfoEachDBInfo mCarrierInfo;
        
        @Expose
        @SerializedName("country_region_info")
        private UpdateInfoEachDBInfo mCountryRegionInfo;
        
        @Expose
        @SerializedName("country_search_info")
        private UpdateInfoEachDBInfo mCountrySearchInfo;
        
        @Expose
        @SerializedName("area_info")
        private UpdateInfoEachDBInfo mAreaInfo;

        public UpdateInfoEachDBInfo getAreaInfo()
        {
            return mAreaInfo;
        }

        public UpdateInfoEachDBInfo getCarrierInfo()
        {
            return mCarrierInfo;
        }

        public UpdateInfoEachDBInfo getCountryRegionInfo()
        {
            return mCountryRegionInfo;
        }

        public UpdateInfoEachDBInfo getCountrySearchInfo()
        {
            return mCountrySearchInfo;
        }
        
        /**
         * Maps each DataType to its section; any other type, or a missing section, yields null.
         */
        public UpdateInfoEachDBInfo getEachDBInfo(AuWorldServiceOuterDBManager.DataType dataType)
        {
            UpdateInfoEachDBInfo info = null;
            switch (dataType)
            {
                case CarrierInfo:
                    info = getCarrierInfo();
                    break;
                case CountryRegionInfo:
                    info = getCountryRegionInfo();
                    break;
                case CountrySearchInfo:
                    info = getCountrySearchInfo();
                    break;
                case AreaInfo:
                    info = getAreaInfo();
                    break;
                default:
                    break;
            }
            return info;
        }

        /**
         * Example: with country_search_info holding current_version 3, CountrySearchInfo gives 3;
         * if area_info is absent, AreaInfo gives -1.
         */
        public int getCurrentVersion(AuWorldServiceOuterDBManager.DataType dataType)
        {
            int version = UpdateInfoEachDBInfo.INVALID_VERSION;
            UpdateInfoEachDBInfo info = getEachDBInfo(dataType);
            if(info != null)
            {
                version = info.getCurrentVersion();
            }
            return version;
        }
        
        /**
         * Same lookup for reserved_version, also giving -1 when the section or the key is missing.
         */
        public int getReservedVersion(AuWorldServiceOuterDBManager.DataType dataType)
        {
            int version = UpdateInfoEachDBInfo.INVALID_VERSION;
            UpdateInfoEachDBInfo info = getEachDBInfo(dataType);
            if(info != null)
            {
                version = info.getReservedVersion();
            }
            return version;
        }
        
        @Override
        public String toString()
        {
            return getClass().getSimpleName() + "@" + hashCode() + 
                    "[" + "mCarrierInfo:" + mCarrierInfo + ", mCountryRegionInfo:" + mCountryRegionInfo + ", mCountrySearchInfo:" + mCountrySearchInfo + ", mAreaInfo:" + mAreaInfo
                    + "]";
        }
    }
    
    /**
     * Version names are kept as strings; UpdateCheckTask compares them with the installed version
     * name.
     */
    public static class UpdateInfoAppInfo extends JsonModel
    {
        @Expose
        @SerializedName("last_app_version")
        private String mLastAppVersion;

        @Expose
        @SerializedName("last_available_version")
        private String mLastAvailableVersion;

        public String getLastAppVersion()
        {
            return mLastAppVersion;
        }

        public String getLastAvailableVersion()
        {
            return mLastAvailableVersion;
        }
        
        @Override
        public String toString()
        {
            return getClass().getSimpleName() + "@" + hashCode() + 
                    "[" + "mLastAppVersion:" + this.mLastAppVersion + ", mLastAvailableVersion:" + this.mLastAvailableVersion + "]";
        }
    }
    
    /**
     * Its own INVALID_VERSION constant, with the same -1 value as the one in UpdateInfoEachDBInfo.
     */
    public static class UpdateInfoLinkInfo extends JsonModel
    {
        public static final int INVALID_VERSION = -1;
        @Expose
        @SerializedName("current_version")
        private int mCurrentVersion = INVALID_VERSION;

        public int getCurrentVersion()
        {
            return mCurrentVersion;
        }
        
        @Override
        public String toString()
        {
            return getClass().getSimpleName() + "@" + hashCode() + 
                    "[" + "mCurrentVersion:" + mCurrentVersion + "]";
        }
    }
    
    /**
     * Same shape as UpdateInfoLinkInfo: a single current_version that defaults to -1.
     */
    public static class UpdateInfoCampaignInfo extends JsonModel
    {
        public static final int INVALID_VERSION = -1;
        @Expose
        @SerializedName("current_version")
        private int mCurrentVersion = INVALID_VERSION;

        public int getCurrentVersion()
        {
            return mCurrentVersion;
        }
        
        @Override
        public String toString()
        {
            return getClass().getSimpleName() + "@" + hashCode() + 
                    "[" + "mCurrentVersion:" + mCurrentVersion + "]";
        }
    }
    
    
    /**
     * Each of these four sections is null when its key is absent from the JSON, so callers check
     * before use, as UpdateCheckTask does for app_info.
     */
    @Expose
    @SerializedName("app_info")
    private UpdateInfoAppInfo mAppInfo;
    
    @Expose
    @SerializedName("database_info")
    private UpdateInfoDBInfo mDBInfo;
    
    @Expose
    @SerializedName("link_info")
    private UpdateInfoLinkInfo mLinkInfo;
    
    @Expose
    @SerializedName("campaign_info")
    private UpdateInfoCampaignInfo mCampaignInfo;

    public UpdateInfoAppInfo getAppInfo()
    {
        return mAppInfo;
    }

    public UpdateInfoDBInfo getDBInfo()
    {
        return mDBInfo;
    }

    public UpdateInfoLinkInfo getLinkInfo()
    {
        return mLinkInfo;
    }
    
    public UpdateInfoCampaignInfo getCampaignInfo()
    {
        return mCampaignInfo;
    }
    
    @Override
    public String toString()
    {
        // Logged after parsing by UpdateCheckTask; nested sections print through their own
        // toString, and null ones print as "null".
        return getClass().getSimpleName() + "@" + hashCode() + 
                "[" + "mAppInfo:" + mAppInfo + ", mDBInfo:" + mDBInfo + ", mLinkInfo:" + mLinkInfo + ", mCampaignInfo:" +mCampaignInfo + "]";
    }
}
