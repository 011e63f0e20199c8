/*
 * Extracts a zip archive into a folder, and lists the entries of a zip archive. UnZipFolder reads
 * entries one at a time from a ZipInputStream. It makes folders for directory entries and copies
 * the bytes of the other entries into files. It skips any entry whose canonical path falls outside
 * the output folder. GetFileList walks the same entry stream but only builds File objects from
 * entry names, without touching the disk.
 */
package com.talrilio.edu.utils;

import android.util.Log;

import com.socks.library.KLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    public static final String TAG = ZipUtils.class.getSimpleName();

    public static void UnZipFolder(String zipFile, String outputPath)
            throws Exception {

        File fZip = new File(zipFile);
        // A missing archive fails with an Exception before any stream is opened.
        if (!fZip.exists()) {
            throw new Exception(fZip.getPath() + "所指文件不存在");
        }

        // entries must stay inside the output folder
        String basePath = new File(outputPath).getCanonicalPath() + File.separator;

        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFile));
        ZipEntry zipEntry;
        String szName = "";

        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                // drop the trailing separator of the folder name
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(outputPath + File.separator + szName);
                // The separator added to basePath makes this an exact folder test. With output
                // /data/out, a path of /data/out2/a would pass a bare prefix check but fails
                // against /data/out/. Entries that fail are skipped without any error.
                if (!folder.getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                folder.mkdirs();
            } else {
                KLog.e(TAG,outputPath + File.separator + szName);
                File file = new File(outputPath + File.separator + szName);
                if (!file.getCanonicalPath().startsWith(basePath)) {
                    continue;
                }
                if (!file.exists()){
                    Log.e(TAG, "Create the file:" + outputPath + File.separator + szName);
                    // Parent folders are created here because an archive may hold a file entry
                    // with no separate entries for its folders.
                    file.getParentFile().mkdirs();
                    file.createNewFile();
                }
                // get the output stream of the file
                FileOutputStream out = new FileOutputStream(file);
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // this loop copies exactly one file. An existing file is truncated and
                // overwritten.
                int len;
                byte[] buffer = new byte[1024];
                // read (len) bytes into buffer
                while ((len = inZip.read(buffer)) != -1) {
                    // write (len) bytes from "buffer" at the position 0
                    out.write(buffer, 0, len);
                    out.flush();
                }
                out.close();
            }
        }
        inZip.close();
    }


    /**
     * 获取zip文件列表
     */
    public static List<File> GetFileList(String zipFileString,boolean bContainFolder,boolean bContainFile)
            throws Exception
    {
        // Each File is built only from the entry's relative name, so it is resolved against the
        // working directory and is never checked on disk. The two flags pick folders, files, both
        // or neither.
        List<File> fileList=new ArrayList<File>();
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        ZipEntry zipEntry;
        String szName = "";

        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();

            if (zipEntry.isDirectory()) {
                //获取文件夹名（去掉末尾分隔符）
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(szName);
                if (bContainFolder) {
                    fileList.add(folder);
                }

            } else {
                File file = new File(szName);
                if (bContainFile) {
                    fileList.add(file);
                }
            }
        }

        inZip.close();
        return fileList;
    }
}
