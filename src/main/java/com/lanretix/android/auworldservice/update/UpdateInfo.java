package com.lanretix.android.auworldservice.update;

import app.logging.JsonModel;

import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager;

import v1.a_2;
import v1.c_2;

/**
 * Root of the update information: app, database, link and campaign sections. Sections have no
 * default value and may be null, so callers must check the getters.
 */
public class UpdateInfo extends JsonModel
{
    public static class UpdateInfoEachDBInfo extends JsonModel
    {
        /**
         * -1 is the value a version keeps until one is assigned. The per-type getters in
         * UpdateInfoDBInfo also return it for a missing section.
         */
        public static final int INVALID_VERSION = -1;
        @a_2
        @c_2("current_version")
        private int mCurrentVersion = INVALID_VERSION;
        
        @a_2
        @c_2("reserved_version")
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
            return getClass().getSimpleName() + "@" + hashCode() + 
                    "[" + "mCurrentVersion:" + this.mCurrentVersion + ", mReservedVersion:" + this.mReservedVersion + "]";
        }
    }

    public static class UpdateInfoDBInfo extends JsonModel
    {
        @a_2
        @c_2("carrier_info")
        private UpdateInfoEachDBInfo mCarrirInfo;
        
        @a_2
        @c_2("country_region_info")
        private UpdateInfoEachDBInfo mCountryRegionInfo;
        
        @a_2
        @c_2("country_search_info")
        private UpdateInfoEachDBInfo mCountrySearchInfo;
        
        @a_2
        @c_2("area_info")
        private UpdateInfoEachDBInfo mAreaInfo;

        public UpdateInfoEachDBInfo getAreaInfo()
        {
            return mAreaInfo;
        }

        public UpdateInfoEachDBInfo getCarrirInfo()
        {
            return mCarrirInfo;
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
         * Maps a DataType to its section. Unlisted types and missing sections give null. dataType
         * must not be null, because switching on null throws NullPointerException.
         */
        public UpdateInfoEachDBInfo getEachDBInfo(AuWorldServiceOuterDBManager.DataType dataType)
        {
            UpdateInfoEachDBInfo info = null;
            switch (dataType)
            {
                case CarrierInfo:
                    info = getCarrirInfo();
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
         * Returns -1 both for a missing section and for a section whose version was never set.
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
         * Same fallback to -1 as getCurrentVersion.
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
                    "[" + "mCarrirInfo:" + mCarrirInfo + ", mCountryRegionInfo:" + mCountryRegionInfo + ", mCountrySearchInfo:" + mCountrySearchInfo + ", mAreaInfo:" + mAreaInfo
                    + "]";
        }
    }
    
    /**
     * Versions are kept as strings. UpdateCheckTask compares both against the installed version
     * name to choose between NeedUpdateApp and AvailableUpdateApp.
     */
    public static class UpdateInfoAppInfo extends JsonModel
    {
        @a_2
        @c_2("last_app_version")
        private String mLastAppVersion;

        @a_2
        @c_2("last_available_version")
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
    
    public static class UpdateInfoLinkInfo extends JsonModel
    {
        /**
         * Same -1 default as the database sections, declared separately here.
         */
        public static final int INVALID_VERSION = -1;
        @a_2
        @c_2("current_version")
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
    
    public static class UpdateInfoCampaignInfo extends JsonModel
    {
        /**
         * Same -1 default as the database sections, declared separately here.
         */
        public static final int INVALID_VERSION = -1;
        @a_2
        @c_2("current_version")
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
    
    
    @a_2
    @c_2("app_info")
    private UpdateInfoAppInfo mAppInfo;
    
    @a_2
    @c_2("database_info")
    private UpdateInfoDBInfo mDBInfo;
    
    @a_2
    @c_2("link_info")
    private UpdateInfoLinkInfo mLinkInfo;
    
    @a_2
    @c_2("campaign_info")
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
        return getClass().getSimpleName() + "@" + hashCode() + 
                "[" + "mAppInfo:" + mAppInfo + ", mDBInfo:" + mDBInfo + ", mLinkInfo:" + mLinkInfo + ", mCampaignInfo:" +mCampaignInfo + "]";
    }
}
