/*
 * Background check of the update-info JSON. fetchUpdateInfoFile downloads the file, sending
 * If-Modified-Since when a last update time is stored, and parses it into UpdateInfo. It keeps the
 * parsed info, the Last-Modified header and any error in instance fields. executeUpdateCheck then
 * maps the download status, cancellation and a comparison of the installed app version against the
 * file's versions to an UpdateCheckResult carrying those fields. handleFinished and
 * handleCancelled turn whatever the task produced into that result type.
 */
package com.lanretix.android.auworldservice.update;

import app.logging.AuUtils;
import app.logging.DateFormatUtil;
import app.logging.JsonModel;
import app.logging.Logger;

import response.PortalResult;

import android.content.Context;

import com.lanretix.android.auworldservice.update.UpdateResult.UpdateError;
import com.lanretix.android.auworldservice.update.UpdateResult.UpdateError.UpdateReason;
import com.lanretix.android.auworldservice.update.UpdateResult.UpdateError.UpdateTarget;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UpdateCheckTask extends UpdateTask
{
    /**
     * Outcome of one check. NeedUpdateApp and AvailableUpdateApp still carry the update info and
     * Last-Modified value of the successful download.
     */
    public static class UpdateCheckResult extends UpdateResult
    {
        public enum ResultStatus
        {
            Success,
            NeedUpdateApp,
            AvailableUpdateApp,
            Faild,
            Canceled
        }
        
        private ResultStatus status;
        
        private UpdateInfo updateInfo = null;
        private String lastModified = null;
        
        protected UpdateCheckResult(ResultStatus status)
        {
            super();
            
            this.status = status;
        }

        public ResultStatus getStatus()
        {
            return status;
        }
        
        public String getLastModified()
        {
            return lastModified;
        }

        public UpdateInfo getUpdateInfo()
        {
            return updateInfo;
        }

        /**
         * Setters return this so calls can be chained.
         */
        public UpdateCheckResult setStatus(ResultStatus status)
        {
            this.status = status;
            return this;
        }
        
        public UpdateCheckResult setLastModified(String lastModified)
        {
            this.lastModified = lastModified;
            return this;
        }

        public UpdateCheckResult setUpdateInfo(UpdateInfo updateInfo)
        {
            this.updateInfo = updateInfo;
            return this;
        }
    }

    /**
     * Written by fetchUpdateInfoFile and read afterwards by executeUpdateCheck within the same
     * task, so the fetch must run first.
     */
    private UpdateInfo updateInfo = null;
    private String lastModified = null;
    private UpdateError updateError = null;
    
    public UpdateCheckTask(Context context)
    {
        super(context);
    }

    /**
     * ResultStatus here is the download result's type, not UpdateCheckResult.ResultStatus; its
     * Unnecessary and Canceled values pass through without recording an error.
     */
    private ResultStatus fetchUpdateInfoFile()
    {
        Logger.info("doDownLoadUpdateInfoFile start");

        ResultStatus status = ResultStatus.Faild;
        UpdateError error = null;
        
        String lastupdate = this.store.getLastUpdateTime();
        Logger.info("doDownLoadUpdateInfoFile lastupdate:" + lastupdate);
        
        // A stored value equal to this marker counts as no previous update, so no conditional
        // header is sent and the full file is requested.
        if(lastupdate != null && DateFormatUtil.isEqual(lastupdate, "DummyLastUpdateTime", false))
        {
            lastupdate = null;
        }

        String url = UpdateTask.getUpdateJsonPath(this.context);
        List<Map.Entry<String, String>> headers = new ArrayList<>();
        if (lastupdate != null)
        {
            headers.add(new AbstractMap.SimpleEntry<>("If-Modified-Since", lastupdate));
        }

        UpdateTask.TaskResult result = executeDownload(url, headers);
        // A null download result leaves the status at Faild, which records FailedGetFile below.
        if (result != null)
        {
            status = result.getStatus();
        }

        if (status == ResultStatus.Success)
        {
            String json = result.getBodyString();
            Logger.info("doDownLoadUpdateInfoFile json:" + json);
            UpdateInfo updateInfo = JsonModel.createFromJsonString(json, UpdateInfo.class);
            Logger.info("doDownLoadUpdateInfoFile updateInfo:" + updateInfo);

            PortalResult response = result.getResponse();
            if (response != null)
            {
                Map<String, List<String>> responseHeaders = response.getHeaders();
                if (responseHeaders != null)
                {
                    // Only the first Last-Modified value is kept; without one the field keeps its
                    // previous value.
                    List<String> lastModifiedValues = responseHeaders.get("Last-Modified");
                    if (lastModifiedValues != null && lastModifiedValues.size() > 0)
                    {
                        this.lastModified = lastModifiedValues.get(0);
                    }
                }
            }

            if (updateInfo != null)
            {
                this.updateInfo = updateInfo;
            }
            else
            {
                // A body that does not parse turns a successful download into a failure with
                // FailedParseJson.
                status = ResultStatus.Faild;
                error = new UpdateError(UpdateTarget.UpdateInfo, UpdateReason.FailedParseJson);
            }
        }
        else if (status == ResultStatus.Faild)
        {
            error = new UpdateError(UpdateTarget.UpdateInfo, UpdateReason.FailedGetFile);
        }

        // When this run produced no error, any existing one is kept.
        if(error != null)
        {
            this.updateError = error;
        }
        
        Logger.info("doDownLoadUpdateInfoFile end:" + status);

        return status;
    }

    protected UpdateCheckResult executeUpdateCheck(Void... aVoid)
    {
        UpdateCheckResult result = new UpdateCheckResult(UpdateCheckResult.ResultStatus.Faild);
        
        ResultStatus fetchStatus = fetchUpdateInfoFile();
        
        // Cancellation is checked after the fetch and overrides whatever status the fetch
        // returned.
        if (isCancelled())
        {
            // キャンセルされた
            result.setStatus(UpdateCheckResult.ResultStatus.Canceled);
        }
        else if(fetchStatus == ResultStatus.Unnecessary)
        {
            // Unnecessary is reported as Success, but without update info or Last-Modified.
            result.setStatus(UpdateCheckResult.ResultStatus.Success);
        }
        else if(fetchStatus == ResultStatus.Canceled)
        {
            result.setStatus(UpdateCheckResult.ResultStatus.Canceled);
        }
        else if (fetchStatus == ResultStatus.Success)
        {
            if (this.updateInfo != null)
            {
                result.setStatus(UpdateCheckResult.ResultStatus.Success);
                result.setUpdateInfo(this.updateInfo);
                result.setLastModified(this.lastModified);

                UpdateInfo.UpdateInfoAppInfo appInfo = this.updateInfo.getAppInfo();
                if (appInfo != null)
                {
                    String appVersion = AuUtils.getVersionName(this.context);
                    // The last available version is tested first, so an app below it gets
                    // NeedUpdateApp even when it is also below the last app version. Only
                    // otherwise does a lower version than the last app version give
                    // AvailableUpdateApp; an app at or above both stays Success.
                    if (DateFormatUtil.compareVersion(appInfo.getLastAvailableVersion(), appVersion) > 0)
                    {
                        // アプリバージョンアップが必要
                        result.setStatus(UpdateCheckResult.ResultStatus.NeedUpdateApp);
                    }
                    else if (DateFormatUtil.compareVersion(appInfo.getLastAppVersion(), appVersion) > 0)
                    {
                        result.setStatus(UpdateCheckResult.ResultStatus.AvailableUpdateApp);
                    }
                }
            }
            else
            {
                // A successful fetch with no stored info leaves the status at Faild, with reason
                // Ohter.
                this.updateError = new UpdateError(UpdateTarget.UpdateInfo, UpdateReason.Ohter);
            }
        }
        else
        {
            // Keeps the more specific error recorded by the fetch, such as FailedParseJson, and
            // falls back to FailedGetFile.
            if(this.updateError == null)
            {
                this.updateError = new UpdateError(UpdateTarget.UpdateInfo, UpdateReason.FailedGetFile);
            }
        }

        result.setError(this.updateError);
        
        return result;
    }

    @Override
    protected Object doInBackground(Object... objects)
    {
        return executeUpdateCheck((Void[]) objects);
    }
    
    @Override
    protected UpdateCheckResult handleCancelled(UpdateResult result)
    {
        // The passed result is ignored; a cancelled check reports Canceled with no error or update
        // info.
        return new UpdateCheckResult(UpdateCheckResult.ResultStatus.Canceled);
    }

    @Override
    protected UpdateCheckResult handleFinished(UpdateResult result)
    {
        UpdateCheckResult checkResult = null;
        
        // A missing result becomes Faild with no error attached; any other result is cast to
        // UpdateCheckResult.
        if(result == null)
        {
            checkResult = new UpdateCheckResult(UpdateCheckResult.ResultStatus.Faild);
        }
        else
        {
            checkResult = (UpdateCheckResult) result;
        }
        
        return checkResult;
    }
}
