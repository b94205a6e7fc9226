/*
 * Resolves and writes files under one base directory chosen at construction: the external storage
 * root when SDCardListener reports a card, otherwise an "ad/" folder inside the app's internal
 * files directory. Every path method prefixes that base. writeToSDCard combines them to create the
 * directory, return an existing file as is, or copy a stream into a new file.
 */
package com.quamelio.my_library.util;

import android.content.Context;
import android.os.Environment;

import com.quamelio.my_library.cfg.LibConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 定义FileUtil类
 *
 */
public class FileUtil {
    private String SDCARDPATH;

    public String getSDCARDPATH() {
        return SDCARDPATH;
    }

    /**
     * 构造函数
     */
    public FileUtil(Context context) {
        // Both bases end in '/', so callers pass relative names without a leading slash, e.g.
        // "a.zip" becomes the base followed by "a.zip".
        if (SDCardListener.isSDCardAvailable()) {

            SDCARDPATH = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/";
            Logger.v("广告路径", LibConstants.ZIP_PATH);
        } else {
            SDCARDPATH = context.getFilesDir() + "/ad/";
            Logger.v("广告路径", LibConstants.ZIP_PATH);
        }
    }

    /**
     * @param fileName 在指定路径创建文件
     * @return 文件
     */
    public File creatSDFile(String fileName) {

        // Only builds the File object; nothing is created on disk until something writes to it.
        return new File(SDCARDPATH + fileName);
    }

    /**
     * 在指定路径创建目录
     *
     * @param dirName
     */
    public void createSDDir(String dirName) {
        File dir = new File(SDCARDPATH + dirName);
        // mkdirs also creates missing parents, such as the internal "ad/" base directory.
        dir.mkdirs();
    }

    /**
     * 判断文件是否存在
     *
     * @param fileName
     * @return boolean
     */
    public boolean isFileExist(String fileName) {
        File file = new File(SDCARDPATH + fileName);
        return file.exists();
    }

    /**
     * 将一个输入流写入SDCard
     */
    public File writeToSDCard(String path, String fileName, InputStream input) {
        File file = null;
        OutputStream output = null;
        try {
            createSDDir(path);
            file = creatSDFile(path + "/" + fileName);
            // An existing file is returned without reading input. The stream is never closed here
            // in any case, so the caller keeps ownership of it.
            if (file.exists()) {
                return file;
            }

            output = new FileOutputStream(file);
            byte buffer[] = new byte[1024];
            int len;
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }

            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed copy leaves no partial file behind and returns null.
            file.delete();
            file = null;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            Logger.i("写入流", "");
        }
        return file;
    }
}
