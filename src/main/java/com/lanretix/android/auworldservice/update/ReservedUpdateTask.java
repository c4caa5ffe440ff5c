/*
 * Applies reserved update files stored on the device to the outer database, on a background
 * thread. runUpdate calls doUpdateWithReserved, which walks every DataType and reads each reserved
 * JSON through readReservedFile and createReservedData. Each file's version is checked against the
 * database version and its start date against the current time, and accepted data is gathered into
 * one AllUpdataData that updateAllData writes in a single call. Files that were applied, or that
 * are no newer than the database, are queued in a list and deleted only on the success or
 * nothing-to-do paths. The internal ResultStatus is mapped to a ReservedResult for the listener,
 * and the overridden hooks turn a cancellation into Canceled and a null result into Faild.
 */
package com.lanretix.android.auworldservice.update;

import app.logging.FileUtils;
import app.logging.Logger;

import android.content.Context;

import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.AllUpdataData;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.AreaUpdateData;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.CarrierInfoUpdateData;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.CountryRegionInfoUpdateData;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.CountrySearchInfoUpdateData;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.DataType;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManager.UpdateData;
import com.lanretix.android.auworldservice.db.outer.AuWorldServiceOuterDBManagerHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReservedUpdateTask extends UpdateTask {
    /**
     * Outcome handed to the listener; setStatus returns this so it can be chained after
     * construction.
     */
    public static class ReservedResult extends UpdateResult {
        public enum ReservedUpdateStatus {
            Unnecessary, // ローカルのデータの方が新しく、更新の必要が無い
            Success,
            Faild,
            Canceled,
        }

        private ReservedUpdateStatus status;

        protected ReservedResult(final ReservedUpdateStatus status) {
            super();
            this.status = status;
        }

        public ReservedUpdateStatus getStatus() {
            return status;
        }

        public ReservedResult setStatus(final ReservedUpdateStatus status) {
            this.status = status;
            return this;
        }
    }


    public ReservedUpdateTask(Context context) {
        super(context);
    }

    /**
     * Static, so it can be used without a task. It returns the version inside the reserved file
     * for dataType, or -1 when the file is missing or createReservedData gives null.
     */
    public static int getReservedDataVersion(final Context context, final DataType dataType) {
        Logger.info("getReservedDataVersion dataType:" + dataType);
        int result = -1;
        final String reservedPath = getReservedJsonPath(context, dataType);
        if (FileUtils.fileExists(reservedPath)) {
            UpdateData data = createReservedData(dataType, reservedPath);
            if (data != null) {
                result = data.getVersion();
            } else {
                Logger.info("getReservedDataVersion failed create updateData:" + reservedPath);
            }
        } else {
            Logger.info("getReservedDataVersion file do not exist:" + reservedPath);
        }
        Logger.info("getReservedDataVersion ret:" + result);
        return result;
    }

    /**
     * 予約更新をおこなう.
     * 
     * @return status success : 更新に成功、faild : ファイルの読み込み失敗やDBの更新失敗など、unnesessary : 更新対象の予約データが無い
     */
    private ResultStatus doUpdateWithReserved() {
        // One shared container for every data type, so all accepted types reach the database in
        // one updateAllData call or not at all.
        final AllUpdataData allUpdate = new AllUpdataData();
        final Date currentDate = new Date();
        final ArrayList<String> deleteFiles = new ArrayList<String>();
        boolean isSuccess = false;
        boolean hasError = false;


        // A Faild from any type sets hasError, which outranks every Success below; Unnecessary
        // leaves both flags alone. Example: CarrierInfo gives Success and AreaInfo gives Faild, so
        // the result is Faild, nothing is written and no file is deleted.
        for (DataType type : DataType.values()) {
            ResultStatus itemResult = readReservedFile(type, allUpdate, deleteFiles, currentDate);
            switch (itemResult) {
                case Faild:
                    hasError = true;
                    break;

                case Success:
                    isSuccess = true;
                    break;

                default:
                    break;
            }
        }

        // Each branch below assigns result, so this starting value is never what gets returned.
        ResultStatus result = ResultStatus.Faild;

        // On error the queued delete list is dropped, so even reserved files already found to be
        // outdated stay on disk until a later run.
        if (hasError) {
            result = ResultStatus.Faild;
        } else  if (isSuccess) {
            // Files are deleted only after the database accepts the batch, so a failed write
            // leaves every reserved file in place for the next attempt.
            if (AuWorldServiceOuterDBManagerHelper.updateAllData(allUpdate).getResult()) {
                Logger.info("[doUpdateWithReservedData] updated success");
                result = ResultStatus.Success;

                // 正常に更新されたファイルの削除
                deleteReservedFiles(deleteFiles);
            } else {
                result = ResultStatus.Faild;
            }

        } else {
            // 更新対象の予約データが無い
            result = ResultStatus.Unnecessary;

            // 古い予約ファイルを削除
            deleteReservedFiles(deleteFiles);
        }

        return result;
    }

    /**
     * Returns Unnecessary when the file is absent, when its version is not above the database's
     * (the file is then queued for deletion) or when its start date has not come (the file is
     * kept). It returns Faild when parsing gives null or allUpdate rejects the data, and Success
     * when the data was added and the file queued.
     */
    private ResultStatus readReservedFile(DataType dataType, AllUpdataData allUpdate, List<String> deleteFiles, Date currentDate) {
        final String reservePath = getReservedJsonPath(context, dataType);
        ResultStatus result = ResultStatus.Unnecessary;
        if (FileUtils.fileExists(reservePath)) {
            // 予約読み込み
            UpdateData newUpdateData = createReservedData(dataType, reservePath);
            if (newUpdateData == null) {
                Logger.verbose("[doReadReservedFile] read file failed:" + reservePath);
                result = ResultStatus.Faild;
            } else {
                // 予約データの中身が有効なデータか
                int newVersion = newUpdateData.getVersion();
                int currentVersion = AuWorldServiceOuterDBManagerHelper.getDataVersion(dataType);
                Logger.info("[doReadReservedFile] newVersion:" + newVersion + ", currentVersion:" + currentVersion);
                // Equal versions count as old. Example: database version 5 and file version 5
                // queue the file for deletion and return Unnecessary.
                if (currentVersion >= newVersion) {
                    Logger.verbose("[doReadReservedFile] reserved file verion is old:" + newUpdateData + ", current:" + currentVersion);
                    // ローカルの方が新しいので、予約ファイルを削除対象にする
                    deleteFiles.add(reservePath);
                } else {
                    // currentDate is created once by the caller, so every type is judged against
                    // the same moment. A file not yet due is neither added nor queued for
                    // deletion.
                    if (newUpdateData.isAfterStartDate(currentDate)) {
                        boolean accepted = allUpdate.setData(dataType, newUpdateData);
                        if (accepted) {
                            deleteFiles.add(reservePath);
                            result = ResultStatus.Success;
                        } else {
                            result = ResultStatus.Faild;
                        }
                    } else {
                        Logger.info("[doReadReservedFile] reserved data is not expire:" + newUpdateData);
                    }
                }
            }
        } else {
            Logger.info("[doUpdateWithReservedData] reserve file not exit:" + reservePath);
        }

        Logger.info("[doUpdateWithReservedData] dataType:" + dataType + ",result:" + result);
        return result;
    }

    /**
     * Picks the parser by data type and gives null for any unlisted type; callers treat null as a
     * read failure.
     */
    private static UpdateData createReservedData(DataType dataType, final String reservePath) {
        UpdateData newUpdateData = null;
        switch (dataType) {
            case CarrierInfo:
                newUpdateData = CarrierInfoUpdateData.createFromFile(reservePath);
                break;

            case CountryRegionInfo:
                newUpdateData = CountryRegionInfoUpdateData.createFromFile(reservePath);
                break;

            case CountrySearchInfo:
                newUpdateData = CountrySearchInfoUpdateData.createFromFile(reservePath);
                break;

            case AreaInfo:
                newUpdateData = AreaUpdateData.createFromFile(reservePath);
                break;

            default:
                break;
        }
        return newUpdateData;
    }

    /**
     * The incoming result is ignored; any cancellation is reported as Canceled. The no-argument
     * onCancelled path passes null, and that cast of null succeeds.
     */
    @Override
    protected UpdateResult handleCancelled(UpdateResult result) {
        return createCanceledResult((ReservedResult)result);
    }

    @Override
    protected UpdateResult handleFinished(UpdateResult result) {
        // A null result from the background step is reported as Faild.
        return ensureResult((ReservedResult)result);
    }

    /**
     * startTask passes an empty Void array, so the cast holds on that path.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return runUpdate((Void[]) params);
    }

    protected ReservedResult runUpdate(Void... params) {
        // Starts as Faild, so only a Faild from doUpdateWithReserved leaves it unchanged; the
        // other statuses map one-to-one.
        ReservedResult result = new ReservedResult(ReservedResult.ReservedUpdateStatus.Faild);

        final ResultStatus resultStatus = this.doUpdateWithReserved();
        if (resultStatus != ResultStatus.Faild) {
            if (resultStatus == ResultStatus.Success) {
                result.setStatus(ReservedResult.ReservedUpdateStatus.Success);
            } else if (resultStatus == ResultStatus.Canceled) {
                result.setStatus(ReservedResult.ReservedUpdateStatus.Canceled);
            } else {
                result.setStatus(ReservedResult.ReservedUpdateStatus.Unnecessary);
            }
        }
        return result;
    }

    /**
     * The argument is not used; a fresh Canceled result is always built.
     */
    protected ReservedResult createCanceledResult(final ReservedResult result) {
        return new ReservedResult(ReservedResult.ReservedUpdateStatus.Canceled);
    }

    protected ReservedResult ensureResult(final ReservedResult result) {
        return result != null ? result : new ReservedResult(ReservedResult.ReservedUpdateStatus.Faild);
    }
}
