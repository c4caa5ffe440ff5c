/*
 * Base AsyncTask for update jobs. Static helpers build download URLs under the getBaseUrl root and
 * local paths under the app's location/update_reserve directory. Instance helpers download through
 * CaptivePortalClient while following redirects, map PortalResult to ResultStatus, parse JSON into
 * the UpdateData class for a DataType, and write or delete reserved files. Subclasses supply
 * doInBackground and the handleFinished and handleCancelled hooks; onPostExecute and onCancelled
 * route the result through those hooks to notifyResult, which logs any error and calls the
 * listener. A listener set after the result has been delivered is not called.
 */
package com.lanretix.android.auworldservice.update;

import app.logging.DateFormatUtil;
import app.logging.FileUtils;
import app.logging.Logger;
import app.logging.PathUtils;

import app.reset.ResetHelper;
import http.CaptivePortalClient;
import response.PortalResult;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.AreaUpdateData;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.CarrierInfoUpdateData;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.CountryRegionInfoUpdateData;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.CountrySearchInfoUpdateData;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.DataType;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.UpdateData;

import java.net.HttpURLConnection;
import java.util.List;

public abstract class UpdateTask extends AsyncTask {
    /**
     * Internal outcome of one step. Unnecessary is also used for an HTTP 304 reply and for
     * reserved data that is not due or is outdated.
     */
    protected enum ResultStatus {
        Unnecessary, // ローカルのデータの方が新しく、更新の必要が無い
        Success,
        Faild,
        Canceled,
    }

    /**
     * Pairs the mapped status with the raw response; the response is null when the download gave
     * no result.
     */
    protected static class TaskResult {
        private ResultStatus status;
        private PortalResult response;

        protected TaskResult(final ResultStatus status) {
            this.status = status;
        }

        protected TaskResult(final ResultStatus status, final PortalResult response) {
            this.status = status;
            this.response = response;
        }



        public PortalResult getResponse() {
            return response;
        }

        public byte[] getBody() {
            return response != null ? response.getBody() : null;
        }

        /**
         * Decodes the body with the charset reported by the response; returns null when there is
         * no response or no body.
         */
        public String getBodyString() {
            String result = null;
            final byte[] body = getBody();
            if (body != null) {
                result = DateFormatUtil.decode(body, response.getCharset());
            }
            return result;
        }

        public ResultStatus getStatus() {
            return status;
        }
    }

    /**
     * Receives the UpdateResult after handleFinished or handleCancelled has processed it, so it
     * may be a Canceled or Faild result rather than the raw one.
     */
    public interface ResultListener {
        public void onResult(final UpdateTask task, final Object result);
    }

    /**
     * Despite the name, this removes the whole reserve directory recursively when it exists. It
     * returns true when there is nothing to delete, otherwise deleteFile's result.
     */
    protected static boolean checkReserveDir(final Context context) {
        boolean result = true;
        final String path = getReserveDirPath(context);
        if (FileUtils.fileExists(path)) {
            result = FileUtils.deleteFile(path, true);
        }
        return result;
    }

    protected static String getInfoAndroidPath(final Context context) {
        final String baseUrl = getBaseUrl(context);
        final String path = PathUtils.join(baseUrl, "info/android/");
        return PathUtils.join(path, "info_android.json");
    }

    protected static String getInfoAndroidFilePath(final Context context, final String filename) {
        final String path = PathUtils.join(getBaseUrl(context), "info/android/");
        return PathUtils.join(path, filename);
    }

    /**
     * The reader in ReservedUpdateTask and writeReservedJson both take file names from here, so
     * they always agree. Returns null for a data type with no case.
     */
    protected static String getReservedJsonPath(final Context context, final DataType dataType) {
        String result = null;
        String filename = null;
        switch (dataType) {
            case CountrySearchInfo:
                filename = "db_reserved_country_search.json";
                break;

            case CountryRegionInfo:
                filename = "db_reserved_country_region.json";
                break;

            case CarrierInfo:
                filename = "db_reserved_carrier.json";
                break;

            case AreaInfo:
                filename = "db_reserved_area.json";
                break;

            default:
                break;
        }

        if (filename != null) {
            result = getReservedFilePath(context, filename);
        }
        return result;
    }

    protected static String getReservedFilePath(final Context context, final String filename) {
        final String reserveDir = getReserveDirPath(context);
        return PathUtils.join(reserveDir, filename);
    }

    /**
     * The reserve directory sits in the app's "location" subdirectory; checkReserveDir deletes it
     * together with every reserved JSON in it.
     */
    protected static String getReserveDirPath(final Context context) {
        final String locationDir = FileUtils.getAppSubDirectory(context, "location");
        return PathUtils.join(locationDir, "update_reserve");
    }

    /**
     * Server-side URL of the reserved data for a type: base, then db_reserved/, then the per-type
     * folder, then the file name.
     */
    protected static String getReservedDataPath(final Context context, final DataType dataType) {

        String reserveDir = null;
        String filename = null;
        switch (dataType) {
            case CountrySearchInfo:
                reserveDir = "db_reserved_country_search/";
                filename = "db_reserved_country_search.json";
                break;

            case CountryRegionInfo:
                reserveDir = "db_reserved_country_region/";
                filename = "db_reserved_country_region.json";
                break;

            case CarrierInfo:
                reserveDir = "db_reserved_carrier/";
                filename = "db_reserved_carrier.json";
                break;

            case AreaInfo:
                reserveDir = "db_reserved_area";
                filename = "db_reserved_area.json";
                break;

            default:
                break;
        }

        final String baseUrl = getBaseUrl(context);
        final String path = PathUtils.join(baseUrl, "db_reserved/");
        final String reserveUrl = PathUtils.join(path, reserveDir);
        return PathUtils.join(reserveUrl, filename);
    }

    protected static String getCampaignJsonPath(final Context context) {
        final String baseUrl = getBaseUrl(context);
        final String path = PathUtils.join(baseUrl, "campaign/android/");
        return PathUtils.join(path, "campaign_android.json");
    }

    protected static String getCampaignFilePath(final Context context, final String filename) {
        final String path = PathUtils.join(getBaseUrl(context), "campaign/android/");
        return PathUtils.join(path, filename);
    }

    /**
     * Server-side URL of the current data for a type, built like getReservedDataPath but under
     * db_current/.
     */
    protected static String getCurrentDataPath(final Context context, final DataType dataType) {

        String currentDir = null;
        String filename = null;
        switch (dataType) {
            case CountrySearchInfo:
                currentDir = "db_current_country_search/";
                filename = "db_current_country_search.json";
                break;

            case CountryRegionInfo:
                currentDir = "db_current_country_region/";
                filename = "db_current_country_region.json";
                break;

            case CarrierInfo:
                currentDir = "db_current_carrier/";
                filename = "db_current_carrier.json";
                break;

            case AreaInfo:
                currentDir = "db_current_area";
                filename = "db_current_area.json";
                break;

            default:
                break;
        }

        final String path = PathUtils.join(getBaseUrl(context), "db_current/");
        final String currentUrl = PathUtils.join(path, currentDir);
        return PathUtils.join(currentUrl, filename);
    }

    protected static String getUpdateJsonPath(Context context) {
        final String path = PathUtils.join(getBaseUrl(context), "update/android/");
        return PathUtils.join(path, "update_android.json");
    }

    protected static String getLinkJsonPath(Context context) {
        final String path = PathUtils.join(getBaseUrl(context), "link/android/");
        return PathUtils.join(path, "link_android.json");
    }

    protected static String getBaseUrl(Context context) {
        // The system property auworldservice.update.url names another update host; when it is
        // empty the code's own host is used.
        final String url = System.getProperty("auworldservice.update.url");
        return TextUtils.isEmpty(url) ? "https://update.example/app/" : url;
    }

    /**
     * A ResetHelper created for each task by the constructor.
     */
    protected ResetHelper store = null;
    protected Context context;

    protected ResultListener listener = null;
    /**
     * データの取得・更新の準備をする.
     * 
     * @param context
     * @param reserved 更新データを予約しておく場合は true を指定
     * @return 成功した場合は true/失敗した場合は false
     */
    public static boolean prepareReserveData(final Context context, final boolean reserved)
    {
        // Data and cache are reset on every call; the reserve directory is cleared only when
        // reserved is true, so a call with false always returns true.
        final ResetHelper store = new ResetHelper(context);
        store.resetData();
        store.resetCache();
        boolean result = true;
        if (reserved) {
            result = checkReserveDir(context);
        }
        return result;
    }

    public UpdateTask(Context context) {
        this.context = context;
        store = new ResetHelper(context);
    }

    public void setListener(final ResultListener listener) {
        this.listener = listener;
    }

    /**
     * THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of waiting
     * on the serial default executor.
     */
    public void startTask() {
        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Passing true interrupts the running background thread; AsyncTask then delivers the result to
     * onCancelled instead of onPostExecute.
     */
    public boolean cancelTask() {
        return super.cancel(true);
    }

    /**
     * ダウンロードしたデータを期待するクラスに変換する.
     * 
     * @param dataType
     * @param fileData
     * @return
     */
    protected UpdateData createUpdateData(final DataType dataType, final String fileData) {
        // getUpdateDataClass gives null for an unlisted type, and that null is passed straight to
        // createFromJsonString.
        final Class<? extends UpdateData> objClass = getUpdateDataClass(dataType);
        return UpdateData.createFromJsonString(fileData, objClass);
    }

    /**
     * 更新データをファイルに書き出す.
     * 
     * @param dataType
     * @param fileData
     * @return
     */
    protected boolean writeReservedJson(final DataType dataType, final String fileData) {
        // Returns false when the data type has no reserved path, the data is null, the directory
        // cannot be created or the write fails. A non-null return from writeText counts as
        // written.
        boolean result = false;
        final String filePath = getReservedJsonPath(context, dataType);
        if ((filePath != null) && (fileData != null)) {
            final String folderPath = FileUtils.getParentDirectory(filePath);

            // The directory is created before each write because checkReserveDir may have removed
            // it along with its files.
            final boolean folderCreated = FileUtils.createDirectories(folderPath);
            if (!folderCreated) {
                Logger.info("createReserveJsonFile creatFoledr:" + folderPath + ", ret:" + folderCreated);
            }
            if (folderCreated) {
                result = FileUtils.writeText(filePath, fileData) != null;
                if (!result) {
                    Logger.info("createReserveJsonFile failed writing json. file:" + filePath);
                }
            }
        }
        return result;
    }

    /**
     * 予約データファイルの削除.
     * 
     * @param files ファイルパスの一覧
     */
    protected void deleteReservedFiles(final List<String> files)
    {
        // Deletes non-recursively and ignores deleteFile's result, so each path is logged as
        // deleted whether or not the delete worked.
        if (files != null) {
            for (String path : files) {
                FileUtils.deleteFile(path, false);
                Logger.info("[doUpdateWithReservedData] delete file:" + path);
            }
        }


    }

    /**
     * A null download result yields Faild with a null response. SUCCESS maps to Success and
     * CANCELLED to Canceled. Any other status is Faild unless the HTTP code is 304, which maps to
     * Unnecessary because the server reports the data unchanged.
     */
    protected TaskResult executeDownload(final String url, List params) {
        ResultStatus resultStatus = ResultStatus.Faild;
        PortalResult result = doDownloadFile(url, params);
        if (result != null) {
            PortalResult.ResponseStatus status = result.getStatus();
            switch (status) {
                case SUCCESS:
                    resultStatus = ResultStatus.Success;
                    break;

                case CANCELLED:
                    resultStatus = ResultStatus.Canceled;
                    break;

                default:
                    if (result.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        resultStatus = ResultStatus.Unnecessary;
                    }
                    break;

            }
        }
        return new TaskResult(resultStatus, result);
    }

    protected Class<? extends UpdateData> getUpdateDataClass(final DataType dataType) {
        // テーブル単位のデータクラス
        Class<? extends UpdateData> objClass = null;
        switch (dataType) {
            case CountrySearchInfo:
                objClass = CountrySearchInfoUpdateData.class;
                break;

            case CountryRegionInfo:
                objClass = CountryRegionInfoUpdateData.class;
                break;

            case CarrierInfo:
                objClass = CarrierInfoUpdateData.class;
                break;

            case AreaInfo:
                objClass = AreaUpdateData.class;
                break;

            default:
                break;
        }
        return objClass;
    }

    /**
     * AsyncTask calls this with doInBackground's return value once the task was cancelled.
     */
    @Override
    protected void onCancelled(Object result) {
        this.notifyCancelled((UpdateResult)result);
    }

    /**
     * Runs on the main thread with the background result, which is then passed through
     * handleFinished.
     */
    @Override
    protected void onPostExecute(Object result) {
        this.notifyPostExecute((UpdateResult)result);
    }

    /**
     * Logs the error code, target and reason when present, then forwards the result, even a null
     * one, to the listener if one is set.
     */
    protected void notifyResult(final UpdateResult result) {
        Logger.info("notifyResult result:" + result);
        if (result != null) {
            UpdateResult.UpdateError error = result.getError();
            if (error != null) {
                Logger.info("notifyResult error.errorCode:" + error.getErrorCode());
                Logger.info("notifyResult error.target:" + error.getTarget());
                Logger.info("notifyResult error.reason:" + error.getReason());
            }
        }
        if (listener != null) {
            listener.onResult(this, result);
        }
    }

    protected void notifyCancelled(final UpdateResult result) {
        // The no-argument base hook: the one-argument one would call onCancelled() and report
        // twice.
        super.onCancelled();
        notifyResult(handleCancelled(result));
    }

    /**
     * The result passed to the listener is the one handleFinished returns, not the raw background
     * value.
     */
    protected void notifyPostExecute(final UpdateResult result) {
        super.onPostExecute(result);
        notifyResult(handleFinished(result));
    }

    /**
     * Passes null, so subclass hooks must accept a null result; ReservedUpdateTask turns it into a
     * Canceled result.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        notifyResult(handleCancelled(null));
    }

    protected abstract UpdateResult handleFinished(UpdateResult result);

    protected abstract UpdateResult handleCancelled(UpdateResult result);

    /**
     * On a REDIRECT with a non-empty URL the method calls itself on that URL with null params, so
     * parameters go only with the first request. An empty redirect URL returns the REDIRECT
     * result, which executeDownload maps to Faild unless the code is 304.
     */
    private PortalResult doDownloadFile(final String url, List params) {
        Logger.info("doDownLoadFileInternal url:" + url + ", params:" + params);

        CaptivePortalClient client = new CaptivePortalClient();
        client.setParams(params);
        PortalResult result = client.execute(url);
        Logger.info("doDownLoadFileInternal result:" + result);
        if (result != null && (result.getStatus() == PortalResult.ResponseStatus.REDIRECT)) {
            String redirectUrl = result.getRedirectUrl();
            if (!TextUtils.isEmpty(redirectUrl)) {
                result = doDownloadFile(redirectUrl, null);
            }
        }

        Logger.info("doDownLoadFileInternal end:" + result);

        return result;

    }
}
