package app.logging;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The app's files: its folders under the app's private storage, bundled assets, and writes that
 * report success by returning the written file (null on failure).
 */
public final class FileUtils {

    private FileUtils() {
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static String getParentDirectory(String path) {
        return new File(path).getParent();
    }

    /**
     * True when the folder exists afterwards.
     */
    public static boolean createDirectories(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static File writeText(String path, String text) {
        return writeBytes(path, text == null ? null : text.getBytes(StandardCharsets.UTF_8));
    }

    public static File writeBytes(String path, byte[] data) {
        if (path == null || data == null) {
            return null;
        }
        File file = new File(path);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return file;
        } catch (IOException e) {
            Logger.verboseWithException("write " + path, e);
            return null;
        }
    }

    /**
     * The named folder under the app's private files, created when missing.
     */
    public static String getAppSubDirectory(Context context, String name) {
        File dir = new File(context.getFilesDir(), name);
        createDirectories(dir.getPath());
        return dir.getPath();
    }

    /**
     * Deletes the file, or the folder with its contents when recursive; true when nothing is left.
     */
    public static boolean deleteFile(String path, boolean recursive) {
        return path != null && delete(new File(path), recursive);
    }

    private static boolean delete(File file, boolean recursive) {
        File[] children = file.listFiles();
        if (recursive && children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Deletes everything the app keeps in its private files and cache.
     */
    public static void deleteFiles(Context context) {
        for (File dir : new File[]{context.getFilesDir(), context.getCacheDir()}) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child, true);
                }
            }
        }
    }

    public static File resolveFile(File dir, String relativePath) {
        return new File(dir, relativePath);
    }

    /**
     * Makes the file's folder; an existing file is deleted unless it is to be kept.
     */
    public static void prepareFile(File file, boolean keepExisting) {
        createDirectories(file.getParent());
        if (!keepExisting && file.exists()) {
            file.delete();
        }
    }

    /**
     * Null when the asset cannot be opened.
     */
    public static InputStream openAssetStream(Context context, String assetPath) {
        try {
            return context.getAssets().open(assetPath);
        } catch (IOException e) {
            Logger.verboseWithException("open asset " + assetPath, e);
            return null;
        }
    }

    public static byte[] readAsset(Context context, String assetPath) {
        InputStream in = openAssetStream(context, assetPath);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            AuUtils.copyStream(in, out);
            return out.toByteArray();
        } catch (IOException e) {
            Logger.verboseWithException("read asset " + assetPath, e);
            return null;
        } finally {
            AuUtils.closeQuietly(in);
        }
    }

    /**
     * Copies the stream into the file; the file, or null when the stream is null or the copy
     * fails. The stream is left open for the caller.
     */
    public static File copyAssetToFile(InputStream in, File file) {
        if (in == null) {
            return null;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            AuUtils.copyStream(in, out);
            return file;
        } catch (IOException e) {
            Logger.verboseWithException("copy to " + file, e);
            return null;
        }
    }
}
