/*
 * Downloads update files in the background and holds them in memory, then writes them into local
 * storage only after every download has finished. downloadInBackground first calls
 * downloadRelatedFiles. It fetches per-DataType current and reserved JSON, link info, campaign
 * info with its images, and the app notification file with its images into instance maps and
 * strings. If that returns Success and no cancel is seen, updateCurrentData applies the data in a
 * fixed order. Each step yields a ResultStatus, and later steps run only while the status is
 * Success or Unnecessary. Steps that end in Faild record their UpdateError in the shared failure
 * field, which becomes the result's error, and the update key and Last-Modified value reach the
 * store only when the run ends in Success or Unnecessary.
 */
package com.lanretix.android.auworldservice.update;

import app.auid.AuidStore;
import app.logging.DateFormatUtil;
import app.logging.JsonModel;
import app.logging.Logger;
import response.PortalResult;

import android.content.Context;
import android.text.TextUtils;

import com.lanretix.android.auworldservice.appnotification.AppNotificationInfo;
import com.lanretix.android.auworldservice.appnotification.AppNotificationManager;
import com.lanretix.android.auworldservice.campaigninfo.CampaignInfo;
import com.lanretix.android.auworldservice.campaigninfo.CampaignInfoManager;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.AllUpdataData;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.DataType;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.UpdateData;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;
import com.lanretix.android.auworldservice.update.UpdateResult.UpdateError;
import com.lanretix.android.auworldservice.update.UpdateResult.UpdateError.UpdateReason;
import com.lanretix.android.auworldservice.update.UpdateResult.UpdateError.UpdateTarget;
import com.lanretix.android.auworldservice.util.LinkInfoUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An instance carries the UpdateInfo to act on and collects each downloaded body in its fields, so
 * the apply phase reads only what the download phase of the same instance stored.
 */
public class UpdateDownloadTask
        extends UpdateTask {

    /**
     * Result handed back from the background run: a ResultCode plus, when the code is Faild, the
     * error that downloadInBackground copies from the failure field through the inherited
     * setError.
     */
    public static class UpdateDownloadResult extends UpdateResult {

        /**
         * Outcome of a whole run; downloadInBackground maps the final ResultStatus onto these four
         * values one to one.
         */
        public static enum ResultCode {

            /**
             * Nothing newer than the stored data was found; the update key and Last-Modified are
             * still saved in this case.
             */
            Unnecessary,
            Success,
            /**
             * Initial code of every result built in downloadInBackground and nullToFailed; it
             * stays in place when a step ends in Faild.
             */
            Faild,
            /**
             * Set when cancellation was seen during the run, and by cancelResult.
             */
            Canceled
        }

        private ResultCode resultCode;

        protected UpdateDownloadResult(ResultCode code) {
            this.resultCode = code;
        }

        public ResultCode getResultCode() {
            return resultCode;
        }

        /**
         * Returns the same instance so the call can be chained.
         */
        public UpdateDownloadResult setResultCode(ResultCode code) {
            this.resultCode = code;
            return this;
        }
    }

    //ダウンロードしたアップデート情報
    private UpdateInfo updateInfo = null;
    //ダウンロードで発生したエラー情報
    private UpdateError failure = null;
    //アップデートキー
    private String updateKey;
    //Last-Modified情報
    private String lastModified;
    //キャンペーン情報管理クラス
    private CampaignInfoManager campaignManager = null;
    //通知管理クラス
    private AppNotificationManager notificationManager = null;

    //アップデートコンストラクタ
    public UpdateDownloadTask(Context context, UpdateInfo updateInfo, String updateKey) {

        // The manager singletons are looked up once here; their getVersion values decide in
        // isNeedUpdateCampaign and isNeedUpdateNotification whether a download is needed, and
        // their update methods receive the collected data at the end.
        super(context);

        this.updateInfo = updateInfo;
        this.updateKey = updateKey;

        this.campaignManager = CampaignInfoManager.getInstance(context);
        this.notificationManager = AppNotificationManager.getInstance(context);
    }

    //ダウンロードタスクの本体
    protected UpdateDownloadResult downloadInBackground(Void... params) {

        // Starting from Faild means the failure branch below only has to attach the error; the
        // Canceled and the other branches overwrite the code.
        UpdateDownloadResult result = new UpdateDownloadResult(UpdateDownloadResult.ResultCode.Faild);

        // Downloads only fill the instance fields; nothing local is changed at this point.
        ResultStatus status = downloadRelatedFiles();

        //キャンセルを確認
        if (isCancelled()) {

            // A cancel seen after the downloads finished still discards them: updateCurrentData is
            // skipped and the early return below skips saving the update key and Last-Modified.
            status = ResultStatus.Canceled;
        }

        // Only Success moves on to applying. An Unnecessary download result skips
        // updateCurrentData and goes straight to the Unnecessary branch, so only the key and
        // Last-Modified are written. For example, unchanged versions everywhere give Unnecessary
        // from the downloads and the result code Unnecessary.
        if (status == ResultStatus.Success) {

            status = updateCurrentData();
        }

        if (status == ResultStatus.Faild) {

            // failure holds the error of the step that ended in Faild; the update key and
            // Last-Modified are not saved, so a later run still sends the older Last-Modified.
            result.setError(failure);

        } else if (status == ResultStatus.Canceled) {

            result.setResultCode(UpdateDownloadResult.ResultCode.Canceled);
            return result;

        } else {

            if (status == ResultStatus.Success) {

                result.setResultCode(UpdateDownloadResult.ResultCode.Success);

            } else {

                result.setResultCode(UpdateDownloadResult.ResultCode.Unnecessary);
            }

            // A null key leaves the stored one unchanged; otherwise the key is saved only after a
            // run that did not fail or get cancelled.
            if (updateKey != null) {

                store.setUpdateKey(updateKey);
            }

            // lastModified is captured from the notification response in
            // doDownloadNotificationInfo, and the stored value is what the next run sends as
            // If-Modified-Since.
            if (lastModified != null) {

                store.setLastModified(lastModified);
            }
        }

        return result;
    }

    @Override
    protected Object doInBackground(Object[] params) {

        // Overrides the superclass hook and forwards to the typed method; the parameters are cast
        // to Void[] and carry no data.
        return downloadInBackground((Void[]) params);
    }

    //処理に必要なファイルをダウンロードする
    private ResultStatus downloadRelatedFiles() {

        // With no UpdateInfo only the notification file is checked, so the status starts as
        // Unnecessary.
        ResultStatus status = ResultStatus.Unnecessary;

        if (updateInfo != null) {

            //アップデートファイルのダウンロード
            status = doDownloadUpdateFiles();
        }

        //前のステータスが成功もしくは更新不要の場合のみ処理する
        if (isSuccessOrUnnecessary(status)) {

            //お知らせ情報の更新があれば更新
            ResultStatus notificationResult = doDownloadNotificationInfo();

            // Merges the two statuses: an Unnecessary notification result keeps the earlier
            // status, anything else replaces it. For example, Success then Unnecessary gives
            // Success, Unnecessary then Success gives Success, and Success then Faild gives Faild.
            if (notificationResult != ResultStatus.Unnecessary) {

                status = notificationResult;
            }
        }

        return status;
    }

    //アップデート情報に係るファイルのダウンロード
    private ResultStatus doDownloadUpdateFiles() {

        // Runs four stages in order: current data for each DataType, reserved data for each
        // DataType, link info and campaign info. A stage that downloads something sets Success, an
        // Unnecessary stage leaves the status as it is, and the first Faild or Canceled returns at
        // once, so later stages are not fetched.
        Logger.debug("doDownloadUpdateInfoRelatedFiles start");

        ResultStatus status = ResultStatus.Unnecessary;

        //アップデート対象ファイルのダウンロード
        for (DataType type : DataType.values()) {

            //キャンセルを確認
            if (isCancelled()) {

                status = ResultStatus.Canceled;
                break;
            }

            // downloadUpdateDb decides whether this type needs fetching and records failure itself
            // when the file is bad.
            TaskResult ret = downloadUpdateDb(type, updateInfo);

            ResultStatus downloadStatus = ResultStatus.Faild;
            if (ret != null) {

                downloadStatus = ret.getStatus();
            }

            // Only successful bodies are kept; a type that needed no update has no entry in
            // locationJsons, which updateCurrentLocationData reads as nothing to apply.
            if (downloadStatus == ResultStatus.Success) {

                Logger.debug("doDownloadUpdateInfoRelatedFiles success download update location. type:" + type);
                status = ResultStatus.Success;
                String contents = ret.getBodyString();

                locationJsons.put(type, contents);

            } else if (downloadStatus != ResultStatus.Unnecessary) {

                // Faild or Canceled ends the loop so the remaining types are not requested; for
                // Faild, failure was already set inside downloadUpdateDb.
                status = downloadStatus;
                break;
            }
        }

        //キャンセルを確認
        if (isCancelled()) {

            // Checked again after the loop because a cancel during the last download would
            // otherwise not be seen until the next stage.
            status = ResultStatus.Canceled;
        }

        // isSuccessOrUnnecessary lets a run where no type needed updating continue to the reserved
        // files.
        if (!isSuccessOrUnnecessary(status)) {

            Logger.debug("doDownloadUpdateInfoRelatedFiles result:" + status);
            return status;
        }

        //予定のアップデート対象ファイルのダウンロード
        for (DataType type : DataType.values()) {

            //キャンセルを確認
            if (isCancelled()) {

                status = ResultStatus.Canceled;
                break;
            }

            // A reserved file is needed when its version is above the current version announced in
            // UpdateInfo, not above the local database version.
            TaskResult ret = downloadReservedUpdateDb(type, updateInfo);

            ResultStatus downloadStatus = ResultStatus.Faild;
            if (ret != null) {

                downloadStatus = ret.getStatus();
            }

            if (downloadStatus == ResultStatus.Success) {

                Logger.debug("doDownloadUpdateInfoRelatedFiles success download reserve location. type:" + type);
                status = ResultStatus.Success;
                String contents = ret.getBodyString();

                // Kept apart from locationJsons because saveReservedLocationData writes these
                // through writeReservedJson instead of updating the database.
                reservedLocationJsons.put(type, contents);

            } else if (downloadStatus != ResultStatus.Unnecessary) {

                status = downloadStatus;
                break;
            }
        }

        //キャンセルを確認
        if (isCancelled()) {

            status = ResultStatus.Canceled;
        }

        if (!isSuccessOrUnnecessary(status)) {

            Logger.debug("doDownloadUpdateInfoRelatedFiles result:" + status);
            return status;
        }

        //リンク情報のダウンロード
        {
            // A single item rather than a loop, so a Faild or Canceled result here has no break
            // and is caught by the status check that follows.
            TaskResult ret = downloadLinkInfo(updateInfo);

            ResultStatus downloadStatus = ResultStatus.Faild;
            if (ret != null) {

                downloadStatus = ret.getStatus();
            }

            if (downloadStatus == ResultStatus.Success) {

                Logger.debug("doDownloadUpdateInfoRelatedFiles success download update link");
                status = ResultStatus.Success;
                // Kept as the raw body; updateCurrentLinkData passes it unchanged to
                // LinkInfoUtil.saveLinkInfo.
                linkInfoJson = ret.getBodyString();

            } else if (downloadStatus != ResultStatus.Unnecessary) {

                status = downloadStatus;
            }
        }

        //キャンセルを確認
        if (isCancelled()) {

            status = ResultStatus.Canceled;
        }

        if (!isSuccessOrUnnecessary(status)) {

            Logger.debug("doDownloadUpdateInfoRelatedFiles result:" + status);
            return status;
        }

        //キャンペーン情報のダウンロード

        //ダウンロードした画像のデータ一覧（このマップの内容で画像が再ダウンロードされるのを防ぐ）
        Map<String, byte[]> targetImageMap = new HashMap<String, byte[]>();

        {
            // targetImageMap is local so the images reach campaignImages only when the whole
            // campaign stage succeeds; images from a failed stage are dropped with the map.
            TaskResult ret = downloadCampaignInfo(updateInfo, targetImageMap);

            ResultStatus downloadStatus = ResultStatus.Faild;
            if (ret != null) {

                downloadStatus = ret.getStatus();
            }

            if (downloadStatus == ResultStatus.Success) {

                Logger.debug("doDownloadUpdateInfoRelatedFiles success download update campaign");
                status = ResultStatus.Success;
                campaignInfoJson = ret.getBodyString();

                // Keys are image paths from CampaignInfoManager.getImagePath, and
                // updateCurrentCampaignData hands this map to campaignManager.updateData together
                // with the JSON.
                campaignImages.putAll(targetImageMap);

            } else if (downloadStatus != ResultStatus.Unnecessary) {

                status = downloadStatus;
            }
        }

        // Reaching here means the three earlier stages were Success or Unnecessary, so the
        // campaign result changes the final status only when it is not Unnecessary.
        Logger.debug("doDownloadUpdateInfoRelatedFiles result:" + status);

        return status;
    }

    //キャンペーン情報のダウンロード
    private TaskResult downloadCampaignInfo(UpdateInfo updateInfo, Map<String, byte[]> imageMap) {

        Logger.debug("doDownloadCampaignInfoFiles start");

        // Version announced by the update info; without a campaign block the INVALID_VERSION
        // constant is used, and isNeedUpdateCampaign compares it with the stored version like any
        // other number.
        UpdateInfo.UpdateInfoCampaignInfo campaignInfo = updateInfo.getCampaignInfo();

        int currentVersion = UpdateInfo.UpdateInfoCampaignInfo.INVALID_VERSION;

        if (campaignInfo != null) {

            currentVersion = campaignInfo.getCurrentVersion();
        }

        // Strict comparison: a stored 3 with an announced 5 downloads, while a stored 5 with an
        // announced 5 is Unnecessary.
        if (!isNeedUpdateCampaign(currentVersion)) {

            Logger.debug("doDownloadCampaignInfoFiles end. update unnecessary.");

            return new TaskResult(ResultStatus.Unnecessary);
        }

        String urlPath = getCampaignJsonPath(context);

        UpdateError error = null;

        // No extra headers are sent for the campaign file, so it is fetched in full whenever the
        // version check asks for it.
        TaskResult responseData = executeDownload(urlPath, null);

        PortalResult response = responseData.getResponse();
        ResultStatus downloadStatus = responseData.getStatus();
        String jsonString = responseData.getBodyString();

        //キャンセルを確認
        if (isCancelled()) {

            // A cancel overrides even a successful fetch, so the parsing and image downloads below
            // are skipped.
            downloadStatus = ResultStatus.Canceled;
        }

        if (downloadStatus != ResultStatus.Success) {

            Logger.debug("doDownloadCampaignInfoFiles result:" + downloadStatus);

            // Only Faild records an error; Canceled returns without touching failure.
            if (downloadStatus == ResultStatus.Faild) {

                failure = new UpdateError(UpdateTarget.Campaign, UpdateReason.FailedGetFile);
            }

            return new TaskResult(downloadStatus);
        }

        ResultStatus status = ResultStatus.Faild;

        Logger.debug("doDownloadCampaignInfoFiles updataInfoJson:" + jsonString);

        // A null model means no CampaignInfo could be built from the body, which is reported as
        // FailedParseJson.
        CampaignInfo campaign = JsonModel.createFromJsonString(jsonString, CampaignInfo.class);
        Logger.debug("doDownloadCampaignInfoFiles updateInfo:" + updateInfo);

        if (campaign == null) {

            Logger.debug("doDownloadCampaignInfoFiles create faied CampaignInfo json:" + jsonString);

            error = new UpdateError(UpdateTarget.Campaign, UpdateReason.FailedParseJson);

        } else {

            int updateFileVersion = campaign.getVersion();

            Logger.debug("doDownloadCampaignInfoFiles updateFileVerison:" + currentVersion + ", updateLinkFileVersion:" + updateFileVersion);

            // The file must carry exactly the announced version: with 5 announced, a file saying 5
            // goes on to the images, while 4 or 6 is InvalidVersion.
            if (updateFileVersion != currentVersion) {

                Logger.debug("doDownloadCampaignInfoFiles version invalid");
                error = new UpdateError(UpdateTarget.Campaign, UpdateReason.InvalidVersion);

            } else {

                ResultStatus imageStatus = ResultStatus.Success;

                // Each content is fetched once per ReserveKind, because getImagePath takes the
                // number kind as well as the URL, so images are kept per kind.
                for (CampaignInfo.Content content : campaign.getCampaignInfoContents()) {

                    if (content == null) {

                        continue;
                    }

                    //番号種別ごとに画像をダウンロード
                    for (AuidStore.ContractInfo.ReserveKind numberType : AuidStore.ContractInfo.ReserveKind.values()) {

                        // Computed here as well as inside downloadCampaignImage so the bytes are
                        // stored under the same key that the duplicate check there looks up.
                        String imagePath = CampaignInfoManager.getInstance(context).getImagePath(numberType, content.getImageUrl());

                        TaskResult ret = downloadCampaignImage(content, numberType, imageMap);

                        ResultStatus resultStatus = ret.getStatus();
                        byte[] image = ret.getBody();

                        if (resultStatus == ResultStatus.Success) {

                            imageMap.put(imagePath, image);

                        } else if (resultStatus != ResultStatus.Unnecessary) {

                            // The break leaves only the loop over number kinds; later contents are
                            // still tried, and imageStatus and error keep the most recent
                            // non-success values.
                            error = new UpdateError(UpdateTarget.Campaign, UpdateReason.Ohter);
                            imageStatus = resultStatus;
                            break;
                        }
                    }
                }

                status = imageStatus;
            }
        }

        // failure is only set for Faild; a Canceled image result is returned without an error.
        if (status == ResultStatus.Faild) {

            failure = error;
        }

        Logger.debug("doDownloadCampaignInfoFiles result:" + status);

        // The response is included because the caller reads campaignInfoJson through getBodyString
        // on this result.
        return new TaskResult(status, response);
    }

    //キャンペーン画像のダウンロード
    private TaskResult downloadCampaignImage(CampaignInfo.Content content, AuidStore.ContractInfo.ReserveKind numberType, Map<String, byte[]> imageMap) {

        // Returns Unnecessary rather than Faild for a null content, an empty URL or an image
        // already in imageMap, so these cases never stop the caller's loop.
        CampaignInfoManager manager = CampaignInfoManager.getInstance(context);

        Logger.debug("doDownloadCampaignImageFile start content:" + content);

        ResultStatus status = ResultStatus.Unnecessary;

        if (content == null) {

            Logger.debug("doDownloadCampaignImageFile end result:" + status);
            return new TaskResult(status);
        }

        Logger.debug("doDownloadCampaignImageFile id:" + content.getCampaignId());

        String imageUrl = content.getImageUrl();
        Logger.debug("doDownloadCampaignImageFile content.imageUrl:" + imageUrl);

        if (TextUtils.isEmpty(imageUrl)) {

            Logger.debug("doDownloadCampaignImageFile end result:" + status);
            return new TaskResult(status);
        }

        Logger.debug("doDownloadCampaignImageFile numberType:" + numberType);

        String imagePath = manager.getImagePath(numberType, imageUrl);
        Logger.debug("doDownloadCampaignImageFile imageUrl:" + imagePath);

        //ダウンロード済みの画像は再ダウンロードしない
        if (containsImage(imagePath, imageMap)) {

            // imageMap is the caller's map for this run, so a path already fetched earlier in the
            // run is not requested again.
            Logger.debug("doDownloadCampaignImageFile image already downloaded. path:" + imagePath);
            Logger.debug("doDownloadCampaignImageFile end result:" + status);
            return new TaskResult(status);
        }

        // imagePath serves both as the map key and as the input from which getCampaignFilePath
        // builds the requested address.
        String imageFullPath = getCampaignFilePath(context, imagePath);
        Logger.debug("doDownloadCampaignImageFile imageFullPath:" + imageFullPath);

        TaskResult responseData = executeDownload(imageFullPath, null);

        ResultStatus downloadStatus = responseData.getStatus();
        byte[] image = responseData.getBody();

        //画像データが取得できなかった場合は失敗とみなす
        if (downloadStatus == ResultStatus.Success && image == null) {

            // A Success with no body would otherwise store a null image, so it is turned into
            // Faild.
            downloadStatus = ResultStatus.Faild;
        }

        Logger.debug("doDownloadCampaignImageFile end result:" + downloadStatus);

        // The bytes are not put into the map here; the caller does that under its own imagePath
        // after checking the status.
        return new TaskResult(downloadStatus, responseData.getResponse());
    }

    //キャンペーン情報の更新確認
    private boolean isNeedUpdateCampaign(int updateFileVersion) {

        // Same strict rule as the other checks: the campaign manager's stored version must be
        // lower than the announced one.
        int currentVersion = campaignManager.getVersion();

        Logger.debug("isNeedUpdateCampaignInfo currentVersion:" + currentVersion + ", fileVersion:" + updateFileVersion);

        return currentVersion < updateFileVersion;
    }

    //アプリお知らせのダウンロード
    private ResultStatus doDownloadNotificationInfo() {

        Logger.debug("doDownloadNotificationInfoFiles start");

        //キャンセルを確認
        if (isCancelled()) {

            // Checked before any request so a cancel seen here sends nothing.
            ResultStatus result = ResultStatus.Canceled;
            Logger.debug("doDownloadNotificationInfoFiles result:" + result);

            return result;
        }

        String lastUpdateTime = store.getLastModified();

        // When the stored value matches the placeholder as judged by DateFormatUtil.isEqual, the
        // header below is omitted and the file is requested without a condition.
        if (DateFormatUtil.isEqual("DummyLastUpdateTime", lastUpdateTime, false)) {

            //ダミー情報の場合は最終更新時刻無効の意味でnullにする
            lastUpdateTime = null;
        }

        ResultStatus status = ResultStatus.Unnecessary;

        UpdateError error = null;

        String urlPath = getInfoAndroidPath(context);

        //ヘッダー情報を作成
        List<Map.Entry<String, String>> headers = new ArrayList<Map.Entry<String, String>>();

        if (lastUpdateTime != null) {

            // The saved Last-Modified goes out as If-Modified-Since so the server can answer
            // conditionally; downloadInBackground saves this value at the end of a run that
            // neither failed nor was cancelled.
            headers.add(new AbstractMap.SimpleEntry<String, String>("If-Modified-Since", lastUpdateTime));
        }

        //お知らせ情報ファイルをダウンロード
        TaskResult responseData = executeDownload(urlPath, headers);

        ResultStatus downloadStatus = responseData.getStatus();
        String notificationJson = responseData.getBodyString();

        //キャンセルを確認
        if (isCancelled()) {

            downloadStatus = ResultStatus.Canceled;
        }

        if (downloadStatus != ResultStatus.Success)
        {
            Logger.debug("doDownloadNotificationInfoFiles result:" + downloadStatus);

            if (downloadStatus == ResultStatus.Faild) {

                failure = new UpdateError(UpdateTarget.Notification, UpdateReason.FailedGetFile);
            }

            return downloadStatus;
        }

        Logger.debug("doDownloadNotificationInfoFiles updataInfoJson:" + notificationJson);

        AppNotificationInfo notificationInfo = JsonModel.createFromJsonString(notificationJson, AppNotificationInfo.class);
        Logger.debug("doDownloadNotificationInfoFiles updateInfo:" + notificationInfo);

        //Last-Modifiedヘッダー情報を取得する
        PortalResult portal = responseData.getResponse();

        // Last-Modified is taken from the first header value even if the body later fails to
        // parse, but it reaches the store only if the whole run ends in Success or Unnecessary.
        if (portal != null) {

            Map<String, List<String>> httpHeaders = portal.getHeaders();

            if (httpHeaders != null) {

                List<String> values = httpHeaders.get("Last-Modified");

                if (values != null && values.size() > 0) {

                    lastModified = values.get(0);
                }
            }
        }

        if (notificationInfo == null) {

            status = ResultStatus.Faild;
            error = new UpdateError(UpdateTarget.Notification, UpdateReason.FailedParseJson);

        } else {

            // Images are downloaded only when the file's version is above the stored notification
            // version. For example, stored 2 with file 3 downloads them, while stored 3 with file
            // 3 gives Unnecessary and the JSON is not kept.
            if (isNeedUpdateNotification(notificationInfo.getVersion())) {

                //お知らせに含まれる全画像のダウンロード
                this.notificationInfoJson = notificationJson;

                // Starts as Success so a file whose contents have no images, or only skipped ones,
                // still counts as an update.
                status = ResultStatus.Success;

                for (AppNotificationInfo.Content content : notificationInfo.getAppNotificationContents()) {

                    if (content == null) {

                        continue;
                    }

                    //画像のダウンロード
                    String imageUrl = content.getImageUrl();

                    // Images are keyed by their raw URL in notificationImages, the same key
                    // downloadNotificationImage checks to skip duplicates.
                    TaskResult ret = downloadNotificationImage(content);

                    ResultStatus resultStatus = ret.getStatus();
                    byte[] image = ret.getBody();

                    if (resultStatus == ResultStatus.Success) {

                        //ダウンロード成功したら、その画像データをマップにセットする
                        notificationImages.put(imageUrl, image);

                    } else if (resultStatus == ResultStatus.Unnecessary) {

                        //不要の場合何もしない
                        continue;

                    } else {

                        // Unlike the campaign loop, this break ends the whole content loop. The
                        // JSON already kept in notificationInfoJson is not applied, because
                        // updateCurrentData runs only after a Success download.
                        status = resultStatus;
                        error = new UpdateError(UpdateTarget.Notification, UpdateReason.Ohter);
                        break;
                    }
                }

            } else {

                status = ResultStatus.Unnecessary;
            }
        }

        if (status == ResultStatus.Faild) {

            failure = error;
        }

        Logger.debug("doDownloadNotificationInfoFiles result:" + status);

        return status;
    }

    //お知らせ画像のダウンロード
    private TaskResult downloadNotificationImage(AppNotificationInfo.Content content) {

        // Follows the same rules as downloadCampaignImage, but is keyed by the image URL alone and
        // checks the notificationImages field directly.
        Logger.debug("doDownloadNotificationImageFile start content:" + content);

        ResultStatus status = ResultStatus.Unnecessary;

        if (content == null) {

            Logger.debug("doDownloadNotificationImageFile end result:" + status);
            return new TaskResult(status);
        }

        Logger.debug("doDownloadNotificationImageFile id:" + content.getAppNotificationId());

        String imageUrl = content.getImageUrl();
        Logger.debug("doDownloadNotificationImageFile content.imageUrl:" + imageUrl);

        if (TextUtils.isEmpty(imageUrl)) {

            Logger.debug("doDownloadNotificationImageFile end result:" + status);
            return new TaskResult(status);
        }

        //ダウンロード済みの画像は再ダウンロードしない
        if (containsImage(imageUrl, notificationImages)) {

            Logger.debug("doDownloadNotificationImageFile image already downloaded. path:" + imageUrl);
            Logger.debug("doDownloadNotificationImageFile end result:" + status);
            return new TaskResult(status);
        }

        // getInfoAndroidFilePath builds the requested address from the image URL given in the
        // notification JSON.
        String imageFullPath = getInfoAndroidFilePath(context, imageUrl);
        Logger.debug("doDownloadNotificationImageFile imageFullPath:" + imageFullPath);

        TaskResult responseData = executeDownload(imageFullPath, null);

        ResultStatus downloadStatus = responseData.getStatus();
        byte[] image = responseData.getBody();

        //画像データが取得できなかった場合は失敗とみなす
        if (downloadStatus == ResultStatus.Success && image == null) {

            // Same rule as for campaign images: a Success with no body counts as Faild.
            downloadStatus = ResultStatus.Faild;
        }

        Logger.debug("doDownloadNotificationImageFile end result:" + downloadStatus);

        return new TaskResult(downloadStatus, responseData.getResponse());
    }

    //お知らせ情報の更新確認
    private boolean isNeedUpdateNotification(int updateFileVersion) {

        // Compared with the notification manager's stored version using strict less-than; equal
        // versions need no update.
        int currentVersion = notificationManager.getVersion();

        Logger.debug("isNeedUpdateAppNotification currentVersion:" + currentVersion + ", fileVersion:" + updateFileVersion);

        return currentVersion < updateFileVersion;
    }

    //更新が必要な位置情報のダウンロード
    private TaskResult downloadUpdateDb(DataType type, UpdateInfo updateInfo) {

        // Starts as Faild, but each path overwrites it: Unnecessary when no update is needed,
        // otherwise the outcome of the download and checks below.
        ResultStatus status = ResultStatus.Faild;

        //アップデート情報のDBバージョン
        int currentVersion = UpdateInfo.UpdateInfoEachDBInfo.INVALID_VERSION;

        // Without a DB block in the update info, the INVALID_VERSION constant is used as the
        // announced version.
        UpdateInfo.UpdateInfoDBInfo info = updateInfo.getDBInfo();

        if (info != null) {

            currentVersion = info.getCurrentVersion(type);
        }


        // Needed only when the local database version for this type is below the announced one:
        // local 10 with announced 12 downloads, local 12 does not.
        if (isNeedUpdateLocation(type, currentVersion)) {

            String urlPath = getCurrentDataPath(context, type);

            TaskResult responseData = executeDownload(urlPath, null);

            status = responseData.getStatus();

            // Default error for a failed fetch or a null body; the parse and version branches
            // replace it. false is used for current data here, and true is used for reserved data
            // in downloadReservedUpdateDb.
            UpdateError error = new UpdateError(type, false, UpdateReason.FailedGetFile);

            if (status == ResultStatus.Success) {

                String jsonString = responseData.getBodyString();

                if (jsonString != null){

                    // The body is parsed here only to check its version; updateCurrentLocationData
                    // parses the same JSON string again when applying it.
                    UpdateData updateData = createUpdateData(type, jsonString);

                    if (updateData != null) {

                        int updateFileVersion = updateData.getVersion();

                        Logger.debug("doDownloadUpdateDBFile updateFileVerison:" + currentVersion + ", updateDBFileVersion:" + updateFileVersion);

                        // The file must carry exactly the announced version: with 12 announced, a
                        // file saying 12 succeeds, while 11 or 13 is InvalidVersion.
                        if (updateFileVersion != currentVersion) {

                            status = ResultStatus.Faild;
                            Logger.debug("doDownloadUpdateDBFile version invalid");
                            error = new UpdateError(type, false, UpdateReason.InvalidVersion);

                        } else {

                            status = ResultStatus.Success;
                        }

                    } else {

                        status = ResultStatus.Faild;
                        Logger.debug("doDownloadUpdateDBFile create faied LinkInfoData json:" + jsonString);
                        error = new UpdateError(type, false, UpdateReason.FailedParseJson);
                    }

                } else {

                    status = ResultStatus.Faild;
                }
            }

            if (status == ResultStatus.Faild) {

                failure = error;
            }

            // Returned with the response so the caller can read the body through getBodyString.
            return new TaskResult(status, responseData.getResponse());

        } else {

            status = ResultStatus.Unnecessary;
        }

        return new TaskResult(status);
    }

    //位置情報DBのアップデート確認
    private boolean isNeedUpdateLocation(DataType type, int updateFileVersion) {

        //現在のDBバージョンと更新ファイルのバージョンを比べて
        //更新ファイルのバージョンが大きい場合はtrue,そうでない場合falseを返す

        boolean isNeed = false;

        // The version comes from the local database through AuWorldServiceOuterDBManagerHelper,
        // one value per DataType.
        int currentVersion = AuWorldServiceOuterDBManagerHelper.getDataVersion(type);

        Logger.debug("isNeedUpdateLocationInfo dataType:" + type + ", currentVersion:" + currentVersion + ", fileVersion:" + updateFileVersion);

        if (currentVersion < updateFileVersion) {

            isNeed = true;
        }

        return isNeed;
    }

    //更新が必要な予定位置情報のダウンロード
    private TaskResult downloadReservedUpdateDb(DataType type, UpdateInfo updateInfo) {

        ResultStatus status = ResultStatus.Faild;

        //アップデート情報の予定DBバージョン
        int currentVersion = UpdateInfo.UpdateInfoEachDBInfo.INVALID_VERSION;

        UpdateInfo.UpdateInfoDBInfo info = updateInfo.getDBInfo();

        if (info != null) {

            currentVersion = info.getReservedVersion(type);
        }

        //予定データの更新が必要か確認する
        if (isNeedUpdateReservedLocation(type, currentVersion, updateInfo)) {

            String urlPath = getReservedDataPath(context, type);

            TaskResult responseData = executeDownload(urlPath, null);

            status = responseData.getStatus();

            // true is passed for reserved data, so errors from the two kinds of download differ
            // for the same DataType.
            UpdateError error = new UpdateError(type, true, UpdateReason.FailedGetFile);

            if (status == ResultStatus.Success) {

                String jsonString = responseData.getBodyString();

                if (jsonString != null){

                    UpdateData updateData = createUpdateData(type, jsonString);

                    if (updateData != null) {

                        int updateFileVersion = updateData.getVersion();

                        Logger.debug("doDownloadReservedUpdateDBFile updateFileVerison:" + currentVersion + ", updateDBFileVersion:" + updateFileVersion);

                        // Reserved files are matched against the announced reserved version, so a
                        // reserved version of 13 in the update info needs a file saying 13.
                        if (updateFileVersion != currentVersion) {

                            status = ResultStatus.Faild;
                            Logger.debug("doDownloadReservedUpdateDBFile version invalid");

                            error = new UpdateError(type, true, UpdateReason.InvalidVersion);

                        } else {

                            status = ResultStatus.Success;
                        }

                    } else {

                        status = ResultStatus.Faild;
                        Logger.debug("doDownloadReservedUpdateDBFile create faied LinkInfoData json:" + jsonString);

                        error = new UpdateError(type, true, UpdateReason.FailedParseJson);
                    }

                } else {

                    status = ResultStatus.Faild;
                }
            }

            if (status == ResultStatus.Faild) {

                failure = error;
            }

            return new TaskResult(status, responseData.getResponse());

        } else {

            status = ResultStatus.Unnecessary;
        }

        return new TaskResult(status);
    }

    //予定位置情報のアップデート確認
    private boolean isNeedUpdateReservedLocation(DataType type, int updateFileVersion, UpdateInfo updateInfo) {

        //アップデート情報の現在のDBバージョンと予定ファイルのバージョンを比べて
        //予定ファイルのバージョンが大きい場合はtrue,そうでない場合falseを返す

        boolean isNeed = false;

        // The reference here is the current version announced in UpdateInfo, not the local
        // database. With announced current 12, a reserved 13 downloads and a reserved 12 does not.
        // Without a DB block both sides are INVALID_VERSION, so nothing is fetched.
        int currentVersion = UpdateInfo.UpdateInfoEachDBInfo.INVALID_VERSION;

        UpdateInfo.UpdateInfoDBInfo info = updateInfo.getDBInfo();

        if (info != null) {

            currentVersion = info.getCurrentVersion(type);
        }

        Logger.debug("isNeedUpdateReservedLocationInfo dataType:" + type + ", currentVersion:" + currentVersion + ", fileVersion:" + updateFileVersion);

        if (updateFileVersion > currentVersion) {

            isNeed = true;
        }

        return isNeed;
    }

    //リンク情報のダウンロード
    private TaskResult downloadLinkInfo(UpdateInfo updateInfo) {

        Logger.debug("doDownloadLinkInfoFile start");

        // Same shape as downloadUpdateDb: start as Faild, return Unnecessary when no update is
        // needed, otherwise fetch, parse and compare versions.
        ResultStatus status = ResultStatus.Faild;

        UpdateInfo.UpdateInfoLinkInfo linkInfo = updateInfo.getLinkInfo();

        int currentVersion = UpdateInfo.UpdateInfoLinkInfo.INVALID_VERSION;

        if (linkInfo != null) {

            currentVersion = linkInfo.getCurrentVersion();
        }

        if (isNeedUpdateLink(currentVersion)) {

            String urlPath = getLinkJsonPath(context);

            TaskResult responseData = executeDownload(urlPath, null);

            status = responseData.getStatus();

            UpdateError error = new UpdateError(UpdateTarget.Link, UpdateReason.FailedGetFile);

            if (status == ResultStatus.Success) {

                String jsonString = responseData.getBodyString();

                if (jsonString != null){

                    // Parsed only for its version; the caller stores the unparsed body.
                    LinkInfoUtil.LinkInfoData linkInfoData = JsonModel.createFromJsonString(jsonString, LinkInfoUtil.LinkInfoData.class);

                    if (linkInfoData != null) {

                        int updateFileVersion = linkInfoData.getVersion();

                        Logger.debug("doDownloadLinkInfoFile updateFileVerison:" + currentVersion + ", updateLinkFileVersion:" + updateFileVersion);

                        // Exact match required: with 4 announced, only a file saying 4 succeeds.
                        if (updateFileVersion != currentVersion) {

                            status = ResultStatus.Faild;
                            Logger.debug("doDownloadLinkInfoFile version invalid");
                            error = new UpdateError(UpdateTarget.Link, UpdateReason.InvalidVersion);

                        } else {

                            status = ResultStatus.Success;
                        }

                    } else {

                        status = ResultStatus.Faild;
                        Logger.debug("doDownloadLinkInfoFile create faied LinkInfoData json:" + jsonString);

                        error = new UpdateError(UpdateTarget.Link, UpdateReason.FailedParseJson);
                    }

                } else {

                    status = ResultStatus.Faild;
                }
            }

            if (status == ResultStatus.Faild) {

                failure = error;
            }

            Logger.debug("doDownloadLinkInfoFile end. ret:" + status);

            return new TaskResult(status, responseData.getResponse());

        } else {

            status = ResultStatus.Unnecessary;
        }

        Logger.debug("doDownloadLinkInfoFile end. update unnecessary.");

        return new TaskResult(status);
    }

    //リンク情報の更新確認
    private boolean isNeedUpdateLink(int updateFileVersion) {

        //現在のリンク情報のバージョンと更新できるリンク情報のバージョンを比べて
        //更新できるリンク情報のバージョンが大きい場合はtrue,そうでない場合falseを返す

        boolean isNeed = false;

        // The local link version comes from LinkInfoUtil, which also receives the new JSON in
        // updateCurrentLinkData.
        int currentVersion = LinkInfoUtil.getLinkInfoVersion();

        Logger.debug("isNeedUpdateLinkInfo currentVersion:" + currentVersion + ", fileVersion:" + updateFileVersion);

        if (currentVersion < updateFileVersion) {

            isNeed = true;
        }

        return isNeed;
    }

    //すべてのダウンロードできているお知らせ画像ファイルを一時保存
    private String notificationInfoJson = null;
    /**
     * Keyed by image URL; filled while downloading, checked by downloadNotificationImage to skip
     * repeats, and passed whole to notificationManager.update.
     */
    private Map<String, byte[]> notificationImages = new HashMap<String, byte[]>();

    //すべてのダウンロードできた位置情報データを一時保存
    private Map<DataType, String> locationJsons = new HashMap<DataType, String>();	//更新データを保存
    /**
     * Both maps hold only the DataTypes whose file downloaded and passed the version check; a
     * missing type means no change for it.
     */
    private Map<DataType, String> reservedLocationJsons = new HashMap<DataType, String>();	//予定データを保存

    //すべてのダウンロードできたリンク情報データを一時保存
    private String linkInfoJson = null;

    //すべてのダウンロードできたキャンペーン情報データを一時保存
    private String campaignInfoJson = null;
    /**
     * Filled from the local map in doDownloadUpdateFiles only after the campaign stage succeeded.
     */
    private Map<String, byte[]> campaignImages = new HashMap<String, byte[]>();

    //ダウンロードしたお知らせ情報と画像で現在のデータを更新
    private ResultStatus updateCurrentNotificationData() {

        // notificationInfoJson is non-null only when a newer notification version was downloaded,
        // so null means there is nothing to apply.
        Logger.debug("doUpdateCurrentNotificationData start");

        ResultStatus status = ResultStatus.Unnecessary;

        UpdateError error = null;

        if (notificationInfoJson != null) {

            // A false return is all that is known about the failure, so it is reported with
            // UpdateReason.Ohter.
            if (notificationManager.update(notificationInfoJson, notificationImages)) {

                status = ResultStatus.Success;

            } else {

                status = ResultStatus.Faild;
                error = new UpdateError(UpdateTarget.Notification, UpdateReason.Ohter);
            }
        }

        if (status == ResultStatus.Faild) {

            failure = error;
        }

        Logger.debug("doUpdateCurrentNotificationData end:"  + status);

        return status;
    }

    /**
     * A null map counts as containing nothing, so the image is downloaded.
     */
    private boolean containsImage(String key, Map<String, byte[]> map) {

        if (map != null) {

            return map.containsKey(key);
        }

        return false;
    }

    //ダウンロードしたキャンペーン情報と画像で現在のデータを更新
    private ResultStatus updateCurrentCampaignData() {

        Logger.debug("doUpdateCurrentCampaignData start");

        ResultStatus status = ResultStatus.Unnecessary;

        UpdateError error = null;

        if (campaignInfoJson != null) {

            // campaignManager.updateData gets the JSON and every image collected in this run; a
            // false return is reported with UpdateReason.Ohter.
            if (campaignManager.updateData(campaignInfoJson, campaignImages)) {

                status = ResultStatus.Success;

            } else {

                status = ResultStatus.Faild;
                error = new UpdateError(UpdateTarget.Campaign, UpdateReason.Ohter);
            }
        }

        if (status == ResultStatus.Faild) {

            failure = error;
        }

        Logger.debug("doUpdateCurrentCampaignData end:"  + status);

        return status;
    }

    //ダウンロードしたリンク情報を保存
    private ResultStatus updateCurrentLinkData() {

        Logger.debug("doUpdateCurrentLinkData start");

        ResultStatus status = ResultStatus.Unnecessary;

        //情報保存
        if (linkInfoJson != null) {

            // No outcome of saveLinkInfo is checked here, so storing link info counts as Success
            // once a body was downloaded.
            LinkInfoUtil.saveLinkInfo(context, linkInfoJson);
            status = ResultStatus.Success;
        }

        Logger.debug("doUpdateCurrentLinkData end:"  + status);

        return status;
    }

    //予定位置情報を保存する
    private ResultStatus saveReservedLocationData() {

        Logger.debug("doSaveReservedLocationData start");

        // checkReserveDir runs before the loop, whether or not any reserved file is then written.
        ResultStatus status = ResultStatus.Unnecessary;

        //予定ファイルの保存先を確認する
        checkReserveDir(context);

        UpdateError error = null;

        for (DataType dataType: DataType.values()) {

            Logger.debug("doSaveReservedLocationData dataType:" + dataType);

            String json = reservedLocationJsons.get(dataType);
            Logger.debug("doSaveReservedLocationData json:" + json);

            if (json == null) {

                Logger.debug("doSaveReservedLocationData dataType:" + dataType + " is not nessesary save data");
                continue;
            }

            // Types are written in DataType order and the first write failure stops the loop, so
            // earlier types may already be written when Faild is returned.
            if (!writeReservedJson(dataType, json)) {

                status = ResultStatus.Faild;
                error = new UpdateError(dataType, true, UpdateReason.Ohter);

                break;

            } else {

                // Any written type makes the result Success; with no reserved JSON at all the
                // status stays Unnecessary.
                status = ResultStatus.Success;
            }
        }

        if (status == ResultStatus.Faild) {

            failure = error;
        }

        Logger.debug("doSaveReservedLocationData end:" + status);

        return status;
    }

    //ダウンロードした位置情報データでDBを更新
    private ResultStatus updateCurrentLocationData() {

        Logger.debug("doUpdateCurrentLocationData start");

        // All types are gathered into one AllUpdataData and handed to updateAllData in a single
        // call, so the databases are not updated if any JSON fails to build or set.
        AllUpdataData alldata = new AllUpdataData();

        ResultStatus status = ResultStatus.Faild;

        UpdateError error = null;

        // These two flags separate three outcomes: a bad JSON (Faild), no downloaded data
        // (Unnecessary), or data to apply.
        boolean reasonError = false;
        boolean availableData = false;

        for (DataType dataType: DataType.values()) {

            Logger.debug("doUpdateCurrentLocationData dataType:" + dataType);

            String json = locationJsons.get(dataType);
            Logger.debug("doUpdateCurrentLocationData json:" + json);

            if (json == null) {

                Logger.debug("doUpdateCurrentLocationData dataType:" + dataType + " is not necessary updating");
                continue;
            }

            //JsonからUpdateDataクラスを作成

            UpdateData updateData = createUpdateData(dataType, json);

            boolean isSettedUpdate = false;

            if (updateData != null) {

                isSettedUpdate = alldata.setData(dataType, updateData);
                availableData = true;
            }

            // A null UpdateData and a false from setData are both reported as FailedParseJson for
            // this type.
            if (! isSettedUpdate) {

                reasonError = true;
            }

            if (reasonError) {

                error = new UpdateError(dataType, false, UpdateReason.FailedParseJson);
                break;
            }
        }

        if (!reasonError) {

            if (!availableData) {

                //提供する有効のデータはもともとない場合、更新する必要がないとみなして

                status = ResultStatus.Unnecessary;

            } else {

                //各データベースの更新
                AuWorldServiceOuterDBManager.UpdateResult result = AuWorldServiceOuterDBManagerHelper.updateAllData(alldata);

                // The error type is read before checking the result and is used only when
                // updateAllData reports failure.
                DataType errorType = result.getErrorDataType();

                if (result.getResult()) {

                    Logger.debug("doUpdateCurrentLocationData update success!");

                    status = ResultStatus.Success;

                } else {

                    Logger.debug("doUpdateCurrentLocationData update failed.");

                    status = ResultStatus.Faild;

                    error = new UpdateError(errorType, false, UpdateReason.Ohter);
                }
            }
        }

        if (status == ResultStatus.Faild) {

            failure = error;
        }

        Logger.debug("doUpdateCurrentLocationData end:" + status);

        return status;
    }

    //ステータスが成功もしくは更新不要かを判断
    private boolean isSuccessOrUnnecessary(ResultStatus status) {

        // Null counts as neither, so a null status stops the following steps in the same way a
        // failure does.
        if (status != null) {

            switch (status) {

                case Unnecessary:
                case Success:

                    return true;

                default:
                    break;
            }
        }

        return false;
    }

    private ResultStatus updateCurrentData() {

        Logger.debug("doUpdateCurrentData start");

        // Without UpdateInfo only the notification step can change the status.
        ResultStatus status = ResultStatus.Unnecessary;

        if (updateInfo != null) {

            //位置情報を更新
            status = updateCurrentLocationData();

            // The database is updated first, and reserved files, link info and campaign data
            // follow only while nothing has failed, so a database failure leaves all of them
            // untouched.
            if (isSuccessOrUnnecessary(status)) {

                //予定位置情報を保存
                ResultStatus saveStatus = saveReservedLocationData();
                // A save failure replaces the status, but a successful save does not turn
                // Unnecessary into Success: Unnecessary location data plus a saved reserved file
                // still gives Unnecessary unless a later step returns Success.
                if (!isSuccessOrUnnecessary(saveStatus)) {

                    status = saveStatus;
                }
            }

            if (isSuccessOrUnnecessary(status)) {

                //リンク情報を更新
                ResultStatus linkStatus = updateCurrentLinkData();
                // Same merge rule as in downloadRelatedFiles: Unnecessary keeps the current
                // status, anything else replaces it.
                if (linkStatus != ResultStatus.Unnecessary) {

                    status = linkStatus;
                }
            }

            if (isSuccessOrUnnecessary(status)) {

                //キャンペーン情報を更新
                ResultStatus campaignStatus = updateCurrentCampaignData();
                if (campaignStatus != ResultStatus.Unnecessary) {

                    status = campaignStatus;
                }
            }

        }

        // Notification data is applied last, also when updateInfo is null, but not after an
        // earlier failure.
        if (isSuccessOrUnnecessary(status)) {

            //通知を更新
            ResultStatus notificationStatus = updateCurrentNotificationData();
            if (notificationStatus != ResultStatus.Unnecessary) {

                status = notificationStatus;
            }
        }

        Logger.debug("doUpdateCurrentData result:" + status);

        return status;
    }

    //結果がnullの場合は失敗とみなす
    protected UpdateDownloadResult nullToFailed(UpdateDownloadResult result) {

        // Treats a missing result as failure; the new result carries no error.
        if (result == null) {

            result =  new UpdateDownloadResult(UpdateDownloadResult.ResultCode.Faild);
        }

        return result;
    }

    protected UpdateDownloadResult cancelResult(UpdateDownloadResult result) {

        // Builds a fresh Canceled result each time, whatever the argument holds.
        return new UpdateDownloadResult(UpdateDownloadResult.ResultCode.Canceled);
    }

    @Override
    protected UpdateResult handleFinished(UpdateResult result) {

        // The cast expects the finished result to come from downloadInBackground; a null passes
        // the cast and becomes Faild.
        return nullToFailed((UpdateDownloadResult) result);
    }

    @Override
    protected UpdateResult handleCancelled(UpdateResult result) {

        // The cancelled outcome is always reported through a new Canceled result from
        // cancelResult.
        return cancelResult((UpdateDownloadResult) result);
    }
}
