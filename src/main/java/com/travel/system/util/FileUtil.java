/*
 * Keeps a disk cache of downloaded images as JPEG files in a "travel" folder under the app's cache
 * directory. Each file is named by MD5.hashKeyForDisk of its URL plus ".jpg". The constructor
 * computes and creates the folder, so getFilePath and hasExist work right away. submitLoadRequest
 * hands a URL to a fixed thread pool sized to the processor count; the worker downloads, decodes,
 * recompresses and stores the image there. Two static helpers report external storage state and
 * root.
 */
package com.travel.system.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileUtil {
    private Context context;

    public FileUtil(Context context) {
        this.context = context;
        // Field initializers, including the thread pool, run before this body. mPath stays null
        // until init returns.
        init();
    }

    //自定义线程池
    private ExecutorService mExecutorService = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors());
    //缓存文件夹路径
    private String mPath;


    /**
     * 判断是否存在缓存
     */
    public boolean hasExist(String path) {
        File cacheFile = new File(path);
        if (cacheFile.exists()) {
            return true;
        }
        return false;
    }

    /**
     * 获取本地图片地址
     */
    public String getFilePath(String url) {
        // The same URL always maps to the same path, so this serves both as the write target and
        // as the lookup key.
        return mPath + File.separator + url2FileName(url);
    }

    /**
     * @param url 网络地址
     */
    public void submitLoadRequest(final String url) {
        // Returns at once and the Future is dropped. Failures show only as stack traces printed
        // inside downloadImage.
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                downloadImage(url);
            }
        });
    }

    /**
     * 初始化,判断缓存文件夹是否存在,不存在则创建
     */
    private void init() {
        mPath = getDiskCachePath(context, "travel");
        File fileDir = new File(mPath);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
    }

    /**
     * 获取缓存文件路径
     */
    private String getDiskCachePath(Context context, String uniqueName) {
        final String cachePath;
        // The external cache is used when storage is mounted or built in; otherwise the internal
        // cache is used.
        if ("mounted".equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath + File.separator + uniqueName;
    }

    /**
     * 进过对图片md5运算得到图片在本地二进制文件名称
     */
    private String url2FileName(String url) {
        // The .jpg suffix matches the JPEG format that downloadImage writes.
        return MD5.hashKeyForDisk(url) + ".jpg";
    }

    /**
     * 从网络加载,保存图片
     */
    private Bitmap downloadImage(String url) {
        Bitmap bitmap = null;
        HttpURLConnection urlConnection = null;
        FileOutputStream fos = null;
        try {
            URL imageurl = new URL(url);
            urlConnection = (HttpURLConnection) imageurl.openConnection();
            // Decodes straight from the network stream. If the data cannot be decoded, bitmap is
            // null and nothing is cached.
            bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());
            //读取的图片存入本地二进制文件
            if (bitmap != null) {
                // 先写入临时文件,写完再改名,缓存中只有完整的图片
                File part = new File(getFilePath(url) + ".part");
                try {
                    fos = new FileOutputStream(part);
                    // Quality comes from the decoded bitmap's in-memory size, not the download
                    // size. The stream is closed before the rename so every byte is on disk.
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, getQuality(bitmap.getByteCount()), fos)) {
                        fos.close();
                        // If the rename fails, only the .part file remains and hasExist still
                        // reports the image as uncached.
                        part.renameTo(new File(getFilePath(url)));
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // Covers the paths where compress returned false or writing threw.
                    CloseUtils.closeQuietly(fos);
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * 压缩质量根据图片大小决定
     *
     * @param bytes 图片大小
     * @return 压缩质量
     */
    private int getQuality(int bytes) {
        // Worked cases: 1.5 MB gives 50, 500 KB gives 60, and 2.5 MB gives 30. Exactly 1 MB
        // (1048576 bytes) and anything above 3 MB match no branch and keep the default 30.
        int quality = 30;
        if (bytes > 1024 * 1024 * 2 && bytes <= 1024 * 1024 * 3) {
            quality = 30;
        } else if (bytes > 1024 * 1024 && bytes <= 1024 * 1024 * 2) {
            quality = 50;
        } else if (bytes < 1024 * 1024) {
            quality = 60;
        }
        return quality;
    }

    /**
     * 判断SD是否加载成功
     */
    public static boolean isSDCardMounted() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * 获取内置SD卡路径
     */
    public static String getSDCardRoot() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
