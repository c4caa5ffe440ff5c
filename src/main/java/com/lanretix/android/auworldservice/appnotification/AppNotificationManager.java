/*
 * Stores the downloaded notification data on disk together with a per-id shown history, and hands
 * the parsed feed to callers. One process-wide instance holds the context from the first
 * getInstance call and the AppNotificationInfo loaded from notification.json in the app's
 * notifications subdirectory. update replaces that folder with a new JSON string and its image
 * files, reloading info only when every write succeeds; clear empties the folder and reloads. The
 * shown history is a JSON array of ints stored through ResetHelper. It is read fresh on every
 * query, appended to by addShownId and trimmed after each successful update.
 */
package com.lanretix.android.auworldservice.appnotification;

import app.reset.ResetHelper;

import app.logging.FileUtils;
import app.logging.PathUtils;
import app.logging.JsonModel;
import app.logging.Logger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppNotificationManager {

    private static AppNotificationManager instance = null;

    private Context context = null;

    private AppNotificationInfo info = null;

    private AppNotificationManager(Context context) {
        this.context = context;

        loadInfo();
    }

    /**
     * Removes the whole notifications folder through FileUtils.deleteFile, always for the stored
     * context; a failure is only logged.
     */
    private void deleteAllData(Context context) {
        String dirPath = getFolderPath(this.context);
        if (!FileUtils.deleteFile(dirPath, true)) {
            Logger.info("deleteAllData removeDirectory failded. directory:" + dirPath);
        }
    }

    private static String getFilePath(Context context, String fileName) {
        String dirPath = getFolderPath(context);
        return PathUtils.join(dirPath, fileName);
    }

    /**
     * Both paths are canonicalized, which resolves ".." segments, before the prefix test. The
     * prefix ends with a separator, so neither the folder itself nor a sibling such as
     * notifications2 counts as inside. Example: key "../x.png" joins to notifications/../x.png,
     * which canonicalizes to the parent folder and is rejected. An IOException also rejects the
     * path.
     */
    private static boolean isInFolder(String folderPath, String filePath) {
        if (folderPath == null || filePath == null) {
            return false;
        }
        try {
            String base = new File(folderPath).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    private static String getFolderPath(Context context) {
        String folderPath = FileUtils.getAppSubDirectory(context, "notifications");

        Logger.info("folder path:" + folderPath);

        return folderPath;
    }

    /**
     * Later calls return the first instance even when given a different context.
     */
    public static synchronized AppNotificationManager getInstance(Context context) {
        if (instance == null) {
            instance = new AppNotificationManager(context);
        }

        return instance;
    }

    private static List getShownIds(Context context) {
        ResetHelper helper = new ResetHelper(context);

        String json = helper.readShownIds();

        return fromJson(json);
    }

    /**
     * Rewrites the history to hold only ids that were shown and still appear in the loaded feed;
     * with no loaded info or no stored history, an empty list is saved. Example: stored [1, 4] and
     * feed ids 1, 2, 3 save [1].
     */
    private void filterShownIds() {
        List ids = getShownIds(context);

        List<Integer> newIds = new ArrayList<Integer>();

        AppNotificationInfo info = getInfo();
        if (info != null) {
            if (ids != null) {
                List<AppNotificationInfo.Content> list = info.getAppNotificationContents();
                if (list != null) {
                    for (AppNotificationInfo.Content content : list) {
                        if (content == null) {
                            continue;
                        }
                        Integer id = content.getAppNotificationId();
                        if (ids.contains(id)) {
                            newIds.add(id);
                        }
                    }
                }
            }
        }

        saveShownIds(context, newIds);
    }

    private void loadInfo() {
        String filePath = getFilePath(context, "notification.json");
        info = JsonModel.createFromFile(filePath, AppNotificationInfo.class);

        Logger.info("mAppNotificationInfo:" + info);
    }

    /**
     * Always returns true; a null list writes null through ResetHelper.
     */
    private static boolean saveShownIds(Context context, List list) {
        String json = null;
        if (list != null) {
            json = toJson(list);
        }

        ResetHelper helper = new ResetHelper(context);
        helper.writeShownIds(json);

        return true;
    }

    private static String toJson(List list) {
        String json = null;
        if (list != null) {
            Gson gson = new Gson();
            try {
                json = gson.toJson(list);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return json;
    }

    /**
     * Null input gives null, and malformed JSON is printed and also gives null, so callers treat
     * both as no history.
     */
    private static List fromJson(String json) {
        List list = null;
        if (json != null) {
            Gson gson = new Gson();
            Type valueType = new TypeToken<List<Integer>>() {
            }.getType();

            try {
                list = gson.fromJson(json, valueType);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * Appends without checking for an existing entry, so repeated calls leave duplicates; isShown
     * only tests containment, so duplicates do not change its result.
     */
    public boolean addShownId(int appNotificationId) {
        List ids = getShownIds(context);

        ArrayList<Integer> newIds = new ArrayList<Integer>();
        if (ids != null) {
            newIds.addAll(ids);
        }
        newIds.add(appNotificationId);

        return saveShownIds(context, newIds);
    }

    public AppNotificationInfo getInfo() {
        return info;
    }

    public AppNotificationInfo.Content getContent(int appNotificationId) {
        AppNotificationInfo.Content content = null;

        AppNotificationInfo info = getInfo();
        if (info != null) {
            content = info.getAppNotificationInfoContent(appNotificationId);
        }

        return content;
    }

    public int getVersion() {
        int version = AppNotificationInfo.INVALID_VERSION;

        AppNotificationInfo info = getInfo();
        if (info != null) {
            version = info.getVersion();
        }

        return version;
    }

    /**
     * imageUrl is treated as a path relative to the folder. Anything resolving outside the folder
     * or missing on disk yields null, as does a file BitmapFactory cannot decode.
     */
    public Bitmap getImage(String imageUrl) {
        String folderPath = getFolderPath(context);
        String imageFilePath = PathUtils.join(folderPath, imageUrl);

        Logger.info("getImage imageUrl:" + imageUrl + ", imageFilePath:" + imageFilePath);

        Bitmap bitmap = null;
        if (isInFolder(folderPath, imageFilePath) && FileUtils.fileExists(imageFilePath)) {
            bitmap = BitmapFactory.decodeFile(imageFilePath);
        }

        return bitmap;
    }

    public boolean isShown(int appNotificationId) {
        boolean isShown = false;

        ResetHelper helper = new ResetHelper(context);
        String json = helper.readShownIds();

        List list = fromJson(json);
        if (list != null) {
            // The TypeToken makes Gson build Integer elements, so the autoboxed int matches by
            // equals.
            isShown = list.contains(appNotificationId);
        }

        return isShown;
    }

    /**
     * Files are deleted before loadInfo runs, so the reload reads from an emptied folder.
     */
    public void clear() {
        deleteAllData(context);

        ResetHelper helper = new ResetHelper(context);
        helper.clearShownIds();

        loadInfo();
    }

    /**
     * The string is parsed before anything is deleted, so invalid JSON returns false and leaves
     * existing data intact. After that the folder is cleared, the JSON is written, and then each
     * image is written under its key as a relative path; the first failed write stops the loop. On
     * failure info is not reloaded and keeps its previous value, while the disk holds the
     * partially written new data.
     */
    public boolean update(String jsonString, Map imageDataMap) {
        AppNotificationInfo info = JsonModel.createFromJsonString(jsonString, AppNotificationInfo.class);
        if (info == null) {
            return false;
        }

        deleteAllData(context);

        String infoFilePath = getFilePath(context, "notification.json");
        FileUtils.createDirectories(FileUtils.getParentDirectory(infoFilePath));
        boolean success = FileUtils.writeText(infoFilePath, jsonString) != null;

        if (success && imageDataMap != null) {
            String folderPath = getFolderPath(context);
            Set<String> keys = imageDataMap.keySet();
            for (String key : keys) {
                // Each value is cast to byte[], and each key is joined to the folder as a relative
                // path.
                byte[] imageData = (byte[]) imageDataMap.get(key);
                String filePath = PathUtils.join(folderPath, key);

                if (imageData == null || key == null || filePath == null) {
                    continue;
                }

                if (!isInFolder(folderPath, filePath)) {
                    Logger.info("updateData skipped imageFile outside folder:" + key);
                    continue;
                }

                Logger.info("updateData imageFile:" + key + ", imageFilePath:" + filePath + ", imageDataLength:" + imageData.length);

                boolean written = FileUtils.createDirectories(FileUtils.getParentDirectory(filePath));
                if (written) {
                    written = (FileUtils.writeBytes(filePath, imageData) != null);
                }

                if (!written) {
                    success = false;
                    break;
                }
            }
        }

        if (success) {
            // loadInfo has to run first because filterShownIds reads the new info through getInfo.
            loadInfo();

            // 表示済みIDのうち、現在の通知に存在しないものを除く
            filterShownIds();
        }

        return success;
    }

}
