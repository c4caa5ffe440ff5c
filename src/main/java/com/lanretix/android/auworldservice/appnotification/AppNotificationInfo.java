/*
 * Models a downloaded notification feed that Gson deserializes: a version number plus a list of
 * Content entries. Each entry has display texts, an image and link URL, an optional start/end time
 * window and an optional TargetArea. Callers select entries by combining up to three filters: the
 * time window in isValidWithDate, the network area from NetworkAreaDetector in
 * TargetArea.isTargetArea, and the shown history kept by AppNotificationManager. Start and end
 * strings stay raw and are parsed again on every access. sortContentListByStartDate orders a copy
 * of a content list and leaves the stored one untouched.
 */
package com.lanretix.android.auworldservice.appnotification;

import app.logging.DateFormatUtil;
import app.logging.JsonModel;
import app.logging.Logger;

import app.network.NetworkAreaDetector;
import app.network.NetworkAreaDetector.NetworkArea;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppNotificationInfo extends JsonModel {

    /**
     * Kept when the JSON has no "version" key; AppNotificationManager also returns it when no info
     * is loaded.
     */
    public static final int INVALID_VERSION = -1;


    @SerializedName("version")
    @Expose
    private int mVersion = INVALID_VERSION;

    @SerializedName("notifications")
    @Expose
    private List<Content> mAppNotificationContents = null;

    /**
     * Returns a new sorted list, or null for a null input; the argument itself is not reordered.
     * Entries sort ascending by start date, with null entries and entries without a start date
     * first, then by ascending id on ties. Example: A(start t2, id 5), B(no start, id 7), C(start
     * t1, id 3), D(start t1, id 1) with t1 before t2 sorts to B, D, C, A.
     */
    public static List<Content> sortContentListByStartDate(List<Content> list) {
        List<Content> retList = null;
        if (list != null) {
            retList = new ArrayList<Content>(list);
            Collections.sort(retList, new Comparator<Content>() {
                private int compareContents(Content c1, Content c2) {
                    int result = 0;

                    Date sd1 = null;
                    // A null content gets id -1 and no start date, so it sorts among the undated
                    // entries, ahead of any of them with a larger id.
                    int id1 = Content.INVALID_CONTENT_ID;
                    if (c1 != null) {
                        sd1 = c1.getStartDate();
                        id1 = c1.getAppNotificationId();
                    }

                    Date sd2 = null;
                    int id2 = Content.INVALID_CONTENT_ID;
                    if (c2 != null) {
                        sd2 = c2.getStartDate();
                        id2 = c2.getAppNotificationId();
                    }

                    // Reference equality holds only when both are null, because getStartDate
                    // parses a new Date on each call; equal instants fall through to compareTo
                    // instead.
                    if (sd1 == sd2) {
                        // 比較対象共にnull
                        result = 0;
                    } else if (sd1 == null) {
                        // c1のstart_dateが無いものを古いものとする
                        result = -1;
                    } else if (sd2 == null) {
                        // c2のstart_dateが無いものを古いものとする
                        result = 1;
                    } else {
                        // 両方Dateが存在している場合の比較
                        result = sd1.compareTo(sd2);
                    }

                    // The id tie break keeps the order fixed for entries that share a start time
                    // or both lack one.
                    if (result == 0) {
                        if (id2 > id1) {
                            result = -1;
                        } else if (id2 < id1) {
                            result = 1;
                        }
                    }

                    return result;
                }

                @Override
                public int compare(Content o1, Content o2) {
                    return compareContents(o1, o2);
                }
            });
        }

        return retList;
    }

    public List<Content> getAppNotificationContents() {
        return mAppNotificationContents;
    }

    /**
     * Scans in list order and returns the first non-null entry with the given id, or null when the
     * list is missing or has no match; with duplicate ids, later entries are never returned.
     */
    public Content getAppNotificationInfoContent(int appNotificationId) {
        Content content = null;

        List<Content> contentList = getAppNotificationContents();
        if (contentList != null) {
            for (Content c : contentList) {
                if (c == null) {
                    continue;
                }

                if (c.getAppNotificationId() == appNotificationId) {
                    content = c;
                    break;
                }
            }
        }

        return content;
    }

    public int getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + hashCode() + "[" + "mVersion:" + mVersion
                + ", Contents:" + DateFormatUtil.join(mAppNotificationContents, ",") + "]";
    }

    public List<Content> getAppNotificationContents(Context context, Date currentDate) {
        return getAppNotificationContents(context, currentDate, false, false);
    }

    /**
     * Returns a new list in feed order, empty rather than null when there are no contents. An
     * entry passes only if it is inside its time window, and, when checkArea is set, matches the
     * current network area, and, when isFirstShow is set, is not yet in the manager's shown-id
     * history. currentDate must be non-null whenever an entry has a start or end date, since
     * isValidWithDate calls compareTo on it.
     */
    public List<Content> getAppNotificationContents(Context context, Date currentDate, boolean checkArea, boolean isFirstShow) {
        List<Content> retList = new ArrayList<Content>();

        List<Content> list = getAppNotificationContents();
        if (list != null) {
            // The singleton is fetched even when isFirstShow is false; the first call anywhere
            // creates it with this context and loads the stored notification file.
            AppNotificationManager manager = AppNotificationManager.getInstance(context);

            for (Content content : list) {
                if (content == null) {
                    continue;
                }

                int appNotificationId = content.getAppNotificationId();
                boolean isValidDate = content.isValidWithDate(currentDate);
                boolean isValidArea = true;
                if (checkArea) {
                    isValidArea = content.isValidArea();
                }
                boolean isNotShown = true;
                if (isFirstShow) {
                    isNotShown = !manager.isShown(appNotificationId);
                }

                Logger.info("getAppNotificationInfoContents" +
                        " id:" + appNotificationId +
                        ", isValidDate:" + isValidDate +
                        ", isValidArea:" + isValidArea +
                        ", isNotShown:" + isNotShown);

                boolean isValid = isValidDate && isValidArea && isNotShown;
                if (isValid) {
                    retList.add(content);
                }
            }
        }

        return retList;
    }

    public static class Content extends JsonModel {

        public static final int INVALID_CONTENT_ID = -1;
        /**
         * Both date strings are read with this pattern in the Asia/Tokyo zone, whatever the device
         * zone is.
         */
        private static final String DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

        @SerializedName("id")
        @Expose
        private int mAppNotificationId = INVALID_CONTENT_ID;

        @SerializedName("title")
        @Expose
        private String mTitle;

        @SerializedName("image_url")
        @Expose
        private String mImageUrl;

        @SerializedName("message")
        @Expose
        private String mMessage;

        @SerializedName("link_url")
        @Expose
        private String mLinkUrl;

        @SerializedName("start_date")
        @Expose
        private String mStartDateString;

        @SerializedName("end_date")
        @Expose
        private String mEndDateString;

        @SerializedName("target_area")
        @Expose
        private TargetArea mTargetArea;

        public int getAppNotificationId() {
            return mAppNotificationId;
        }

        /**
         * Null when the string is null or empty; otherwise whatever DateFormatUtil.parseDate gives
         * for this pattern and zone.
         */
        public Date getEndDate() {
            Date date = null;

            if (!TextUtils.isEmpty(mEndDateString)) {
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
                date = DateFormatUtil.parseDate(mEndDateString, DATE_FORMAT, timeZone);
            }

            return date;
        }

        public String getEndDateString() {
            return mEndDateString;
        }

        public String getImageUrl() {
            return mImageUrl;
        }

        public String getLinkUrl() {
            return mLinkUrl;
        }

        public String getMessage() {
            return mMessage;
        }

        public Date getStartDate() {
            Date date = null;

            if (!TextUtils.isEmpty(mStartDateString)) {
                TimeZone timeZone = TimeZone.getTimeZone("Asia/Tokyo");
                date = DateFormatUtil.parseDate(mStartDateString, DATE_FORMAT, timeZone);
            }

            return date;
        }

        public String getStartDateString() {
            return mStartDateString;
        }

        public TargetArea getTargetArea() {
            return mTargetArea;
        }

        public String getTitle() {
            return mTitle;
        }

        /**
         * Identity rests on the id alone, so two entries with different texts but the same id
         * count as equal.
         */
        public boolean isEquealContent(Content otherContent) {
            if (otherContent == null) {
                return false;
            }

            return getAppNotificationId() == otherContent.getAppNotificationId();
        }

        /**
         * An entry without target_area is shown in every area; otherwise TargetArea makes the
         * decision.
         */
        public boolean isValidArea() {
            Logger.info("isValidWithArea id:" + getAppNotificationId());

            boolean isValid = true;

            TargetArea targetArea = getTargetArea();
            if (targetArea != null) {
                isValid = targetArea.isTargetArea();
            }

            Logger.info("isValidWithArea id:" + getAppNotificationId() + ", isValid:" + isValid);

            return isValid;
        }

        /**
         * The window is half-open: valid from the start instant inclusive up to but excluding the
         * end instant, and a missing bound leaves that side open. Example: with the end at noon, a
         * currentDate of exactly noon fails isBeforeEnd, while a start at noon passes
         * isAfterStart.
         */
        public boolean isValidWithDate(Date currentDate) {
            Logger.info("isValidWithDate start id:" + getAppNotificationId() + ", date:" + currentDate);

            boolean isAfterStart = true;

            Date date = getStartDate();
            if (date != null) {
                if (currentDate.compareTo(date) < 0) {
                    isAfterStart = false;
                }
            }

            boolean isBeforeEnd = true;

            date = getEndDate();
            if (date != null) {
                if (currentDate.compareTo(date) >= 0) {
                    isBeforeEnd = false;
                }
            }

            Logger.info("isValidWithDate id:" + getAppNotificationId() +
                    ", isAfterStart:" + isAfterStart +
                    ", isBeforeEnd:" + isBeforeEnd);

            return isAfterStart && isBeforeEnd;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "@" + hashCode() + "[" + "mAppNotificationId:" + mAppNotificationId +
                    ", mTitle:" + mTitle +
                    ", mImageUrl:" + mImageUrl +
                    ", mMessage:" + mMessage +
                    ", mLinkUrl:" + mLinkUrl +
                    ", mStartDateString:" + mStartDateString +
                    ", mEndDateString:" + mEndDateString +
                    ", mTargetArea:" + mTargetArea + "]";
        }

        public static class TargetArea extends JsonModel {

            public static final int INVALID_INT_VALUE = -1;

            /**
             * Stays 0 when the JSON omits "type", and fromValue maps 0 to Unlimited.
             */
            @SerializedName("type")
            @Expose
            private int mTypeInt;

            @SerializedName("mccmnc")
            @Expose
            private List<Integer> mMccMnc;

            public List<Integer> getMccMnc() {
                return mMccMnc;
            }

            public AreaType getType() {
                return AreaType.fromValue(mTypeInt);
            }

            /**
             * Returns false when the type number resolves to no constant (fromValue gives null),
             * for Unknown, which falls to default, and for MCCMNC without a code list.
             */
            public boolean isTargetArea() {
                Logger.info("isTargetArea start");

                boolean isValid = false;

                NetworkArea state = NetworkAreaDetector.getNetworkArea();
                Logger.info("isTargetArea state:" + state);

                AreaType areaType = getType();

                Logger.info("isTargetArea type:" + areaType);

                if (areaType != null) {
                    switch (areaType) {
                        case Unlimited:
                            isValid = true;
                            break;
                        case InJapan:
                            // OverSea is the exact complement of InJapan, so every network area
                            // other than Japan counts as overseas.
                            isValid = (state == NetworkArea.NETWORK_AREA_JAPAN);
                            break;
                        case OverSea:
                            isValid = (state != NetworkArea.NETWORK_AREA_JAPAN);
                            break;
                        case MCCMNC:
                            List<Integer> targetMccMncs = getMccMnc();
                            String currentMccMnc = state.getOperatorCode();
                            if (targetMccMncs != null) {
                                Logger.info("isTargetArea targetMccMncs:" + DateFormatUtil.join(targetMccMncs, ","));
                                Logger.info("isTargetArea currentMccMnc:" + currentMccMnc);

                                try {
                                    // The operator code is parsed to an int so it can match the
                                    // Integer list. Leading zeros drop, so "012345" matches 12345.
                                    // A null or non-numeric code throws, the exception is caught,
                                    // and isValid stays false.
                                    isValid = targetMccMncs.contains(Integer.parseInt(currentMccMnc));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            break;
                        default:
                            break;
                    }
                }

                Logger.info("isTargetArea ret:" + isValid);

                return isValid;
            }

            @Override
            public String toString() {
                return getClass().getSimpleName() + "@" + hashCode() + "[" + "mTypeInt:" + mTypeInt +
                        ", mMccMnc:[" + DateFormatUtil.join(mMccMnc, ",") + "]" + "]";
            }

            public enum AreaType {
                Unknown(-1),
                Unlimited(0),
                InJapan(1),
                OverSea(2),
                MCCMNC(3);

                private int value;

                AreaType(int v) {
                    value = v;
                }

                /**
                 * Linear search over the constants; a number with no constant gives null, not
                 * Unknown, so callers must handle null.
                 */
                static AreaType fromValue(int value) {
                    for (AreaType type : AreaType.values()) {
                        if (value == type.getValue()) {
                            return type;
                        }
                    }

                    return null;
                }

                public int getValue() {
                    return value;
                }
            }
        }
    }

}
