/*
 * Writes byte arrays, or bitmaps compressed to JPEG, to files, by default under the application's
 * private files directory, which it reaches through the global BaseApplication instance. Every
 * helper ends in getFile, which returns the written File or null.
 */
package com.talrilio.edu.utils;

import android.graphics.Bitmap;

import com.talrilio.frame.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * 把 bytes 写到 dir/name，失败时返回 null
     */
    public static File getFile(byte[] bytes, String dir, String name) {
        if (bytes == null) {
            return null;
        }
        // The parent directories are created first so that a name containing subfolders, such as
        // "img/a.jpg", can be opened for writing under dir.
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        // try-with-resources closes the stream on success and on failure; an existing file of the
        // same name is overwritten.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 写到应用私有文件目录
     */
    public static File getFileFromPrivate(byte[] bytes, String name) {
        return getFile(bytes, BaseApplication.getInstance().getFilesDir().getAbsolutePath(), name);
    }

    public static File getFileFromPrivate(Bitmap bitmap, String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Every bitmap is stored as JPEG at quality 90 out of 100, so any transparency in it is
        // lost.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return getFileFromPrivate(out.toByteArray(), name);
    }
}
