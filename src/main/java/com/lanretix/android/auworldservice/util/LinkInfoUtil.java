/*
 * Keeps a set of link URLs in a static cache parsed from JSON that ResetHelper stores, and falls
 * back to a JSON file bundled as an asset. initLinkInfo, resetLinkInfo and saveLinkInfo all end in
 * loadCachedLinkInfo, which parses the stored JSON and then runs updateFromDefaultLinkInfo. That
 * step saves the bundled data and reloads whenever nothing is stored or the stored version is
 * lower. getLinkUrl and getLinkInfoVersion only read the cache, so until one of the loading
 * methods has run they return null and INVALID_VERSION.
 */
package com.lanretix.android.auworldservice.util;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.logging.FileUtils;
import app.logging.JsonModel;
import app.logging.Logger;

import app.reset.ResetHelper;

import com.lanretix.android.auworldservice.update.UpdateTask;

import java.io.UnsupportedEncodingException;

public abstract class LinkInfoUtil {
    /**
     * Shared by every static method here. It is null before the first load, and it stays null when
     * nothing is stored and the bundled default cannot be applied.
     */
    private static LinkInfoData cachedLinkInfo;

    /**
     * Reads the bundled asset, decodes it as UTF-8 and parses it into LinkInfoData. Returns null
     * when the asset cannot be read or the decoding fails.
     */
    private static LinkInfoData loadDefaultLinkInfo(final Context context) {
        final byte[] bytes = FileUtils.readAsset(context, "linkInfo/default_link_ios.json");
        if (bytes == null) {
            Logger.info("getDefaultLinkInfoData read error bundle file:linkInfo/default_link_ios.json");
        } else {
            try {
                return JsonModel.createFromJsonString(new String(bytes, "UTF-8"), LinkInfoData.class);
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run.
                e.printStackTrace();
            }
        }
        return null;
    }

    public static LinkInfoData getCachedLinkInfo() {
        return LinkInfoUtil.cachedLinkInfo;
    }

    /**
     * LinkInfoData.INVALID_VERSION means nothing is cached.
     */
    public static int getLinkInfoVersion() {
        final LinkInfoData cachedLinkInfo = getCachedLinkInfo();
        if (cachedLinkInfo != null) {
            return cachedLinkInfo.getVersion();
        }
        return LinkInfoData.INVALID_VERSION;
    }

    /**
     * Returns null when nothing is cached, when the cache has no links object, or when the
     * requested type has no URL. The type and the result are logged either way.
     */
    public static String getLinkUrl(final LinkType linkType) {
        final LinkInfoData cachedLinkInfo = getCachedLinkInfo();
        String linkUrl;
        if (cachedLinkInfo != null) {
            linkUrl = cachedLinkInfo.getLinkUrl(linkType);
        } else {
            linkUrl = null;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append("getLinkUrl linkType:");
        sb.append(linkType);
        sb.append(", url:");
        sb.append(linkUrl);
        Logger.info(sb.toString());
        return linkUrl;
    }

    public static void initLinkInfo(final Context context) {
        loadCachedLinkInfo(context);
    }

    /**
     * Replaces the cache with the stored JSON, or with null when nothing is stored. It then defers
     * to updateFromDefaultLinkInfo, so a missing or older store is overwritten by the bundled
     * data. The return value is true on every path.
     */
    private static boolean loadCachedLinkInfo(final Context context) {
        final String savedJson = new ResetHelper(context).getSavedJson();
        if (savedJson != null) {
            LinkInfoUtil.cachedLinkInfo = JsonModel.createFromJsonString(savedJson, LinkInfoData.class);
        } else {
            LinkInfoUtil.cachedLinkInfo = null;
        }
        updateFromDefaultLinkInfo(context);
        return true;
    }

    public static boolean resetLinkInfo(final Context context) {
        // Clearing the store first leaves the cache null after the reload. The bundled default is
        // therefore always saved, which resets the links to the bundled set.
        new ResetHelper(context).clearSaved();
        loadCachedLinkInfo(context);
        return true;
    }

    // Replaces the stored link info when the bundled default is newer.
    public static void updateFromDefaultLinkInfo(final Context context) {
        final LinkInfoData defaultLinkInfo = loadDefaultLinkInfo(context);
        // Example: stored version 3 and bundled version 5 gives 3 < 5, so the default is saved.
        // The reload inside saveLinkInfo then compares 5 with 5 and stops. Equal or higher stored
        // versions keep the stored data.
        if (LinkInfoUtil.cachedLinkInfo == null || LinkInfoUtil.cachedLinkInfo.getVersion() < defaultLinkInfo.getVersion()) {
            saveLinkInfo(context, defaultLinkInfo.createJsonString());
            // This runs only after the nested reload in saveLinkInfo has returned, so the cache
            // already holds the bundled data.
            UpdateTask.prepareReserveData(context, false);
        }
    }

    /**
     * Stores json unchanged and rebuilds the cache from it, which may in turn be replaced by a newer
     * bundled default. Always returns true.
     */
    public static boolean saveLinkInfo(final Context context, final String json) {
        new ResetHelper(context).saveJson(json);
        loadCachedLinkInfo(context);
        return true;
    }

    /**
     * Gson model of the top-level JSON: a "links" object and an integer "version". An absent
     * "version" leaves mVersion at Java's default of 0.
     */
    public static class LinkInfoData extends JsonModel {
        public static final int INVALID_VERSION = -1;
        @SerializedName("links")
        @Expose
        private LinkInfoLinks mLinks;
        @SerializedName("version")
        @Expose
        private int mVersion;

        /**
         * A missing links object yields null for every type instead of failing.
         */
        public String getLinkUrl(final LinkType linkType) {
            final LinkInfoLinks mLinks = this.mLinks;
            String linkUrl;
            if (mLinks != null) {
                linkUrl = mLinks.getLinkUrl(linkType);
            } else {
                linkUrl = null;
            }
            return linkUrl;
        }

        public LinkInfoLinks getLinks() {
            return this.mLinks;
        }

        public int getVersion() {
            return this.mVersion;
        }

        public static class LinkInfoLinks extends JsonModel {
            @SerializedName("au_info_url")
            @Expose
            private String mUrlAuInfo;
            @SerializedName("au_insurance_url")
            @Expose
            private String mUrlAuInsurance;
            @SerializedName("how_to_use_url")
            @Expose
            private String mUrlHowToUse;
            @SerializedName("tabireg_url")
            @Expose
            private String mUrlTabireg;
            @SerializedName("tvphone_url")
            @Expose
            private String mUrlTvPhone;

            /**
             * Maps each LinkType to one of the five URL fields and returns null for a null type.
             * All five enum constants have a case, so the default branch is only reached if
             * LinkType gains a constant.
             */
            public String getLinkUrl(final LinkType linkType) {
                if (linkType != null) {
                    switch (linkType) {
                        case TypeAuInfo: {
                            return this.getUrlAuInfo();
                        }
                        case TypeHowToUse: {
                            return this.getUrlHowToUse();
                        }
                        case TypeAuInsurance: {
                            return this.getUrlAuInsurance();
                        }
                        case TypeTvPhone: {
                            return this.getUrlTvPhone();
                        }
                        case TypeTabireg: {
                            return this.getUrlTabireg();
                        }
                        default:
                            break;
                    }
                }
                return null;
            }

            public String getUrlAuInfo() {
                return this.mUrlAuInfo;
            }

            public String getUrlAuInsurance() {
                return this.mUrlAuInsurance;
            }

            public String getUrlHowToUse() {
                return this.mUrlHowToUse;
            }

            public String getUrlTabireg() {
                return this.mUrlTabireg;
            }

            public String getUrlTvPhone() {
                return this.mUrlTvPhone;
            }
        }
    }

    /**
     * Each constant selects one URL field by name in LinkInfoLinks.getLinkUrl, so reordering these
     * constants does not change the lookup.
     */
    public enum LinkType {
        TypeTabireg,
        TypeTvPhone,
        TypeAuInsurance,
        TypeHowToUse,
        TypeAuInfo
    }
}
