/*
 * Loads images into ImageViews from a disk cache on external storage, downloading missing files
 * first. Each loader tags the view with the image's key and decodes an existing file on the shared
 * ThreadPool. It then posts the bitmap to the main thread only if the tag still matches, so a view
 * reused for another image is not overwritten. When no usable file exists, it runs a one-task
 * download through ResponseDispatcher and then calls the same loader again. The thumbnail and
 * recommendation loaders also keep decoded bitmaps in a shared BitmapHashMap by key, while the
 * answer loader uses disk only.
 */
package cn.org.lorlario.lorlario.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

import cn.org.lorlario.lorlario.utils.BitmapEx.ESUFFIX;
import cn.org.lorlario.lorlario.utils.BitmapEx.SHAPE;
import cn.org.lorlario.lorlario.utils.GZJJLog.LOGINFO;

public class ImageLoader {

    public static final String ANSWER_DIR = Environment.getExternalStorageDirectory() + "/lorlario/answer";
    public static final String RECOMMEND_DIR = Environment.getExternalStorageDirectory() + "/lorlario/tuijian";
    /**
     * Limit of 5 × 1048576 bytes, shared by loadImage and loadRecommendImage. Entries are added
     * only inside main-thread posts, after the bitmap has been shown.
     */
    private static BitmapHashMap bitmapCache = new BitmapHashMap(5);

    /**
     * 加载答案界面中的大图
     */
    public static void loadAnswerImage(final ImageView imageView, final String url) {
        if (imageView == null)
            return;
        if (TextUtils.isEmpty(url))
            return;
        // The MD5 of the URL names the cached file, so the same URL always maps to the same file
        // in ANSWER_DIR and to the same tag compared later.
        final String fileName = Md5Utils.md5(url);
        imageView.setTag(fileName);
        final File file = new File(ANSWER_DIR, fileName);
        if (file.exists() && file.length() > 0) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Locking on the view makes overlapping decodes for the same view run one
                    // after another.
                    synchronized (imageView) {
                        final Bitmap bitmap = decodeBitmap(file.getPath());
                        // The tag test inside skips showing the bitmap when the view was re-tagged
                        // for another URL during the decode.
                        if (bitmap != null) {
                            // 验证是否是同一个
                            if (imageView.getTag().equals(fileName)) {
                                // 切换到主线程
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                });
                            }
                        } else {
                            // Decoding gave null, so the file is removed and the load starts over;
                            // with the file gone, the second pass takes the download branch.
                            file.delete();
                            loadAnswerImage(imageView, url);
                        }
                    }
                }
            });
        } else {
            // The task is created with priority 0. Its execute makes the directory if needed,
            // downloads to the hashed name and restarts the load.
            Responser<String> binaryResponseTask = new Responser<String>(0) {
                @Override
                public EResponseType getResponseType() {
                    return EResponseType.HTTP;
                }

                @Override
                public String execute() {
                    // 创建文件夹
                    File DirFile = new File(ANSWER_DIR);
                    if (!DirFile.exists())
                        DirFile.mkdirs();
                    String httpResultStr = HttpUtils.downloadFile(url, ANSWER_DIR, fileName, null);
                    // When the result string contains "0", the loader is called again on the same
                    // thread that runs execute, so the next pass looks for the file on disk.
                    if (httpResultStr.contains("0")) {
                        loadAnswerImage(imageView, url);
                    }
                    return httpResultStr;
                }
            };

            // The callback ignores the result and returns true; execute is called only when
            // selectNext reports true.
            ResponseDispatcher dispatcher = new ResponseDispatcher(new ResponseDispatcher.ResultCallback() {
                @Override
                public boolean onResult(int status, Responser<?> operator, JSONObject result) {
                    return true;
                }
            }, binaryResponseTask);

            if (dispatcher.selectNext()) {
                dispatcher.execute();
            }
        }

    }

    /**
     * 加载缩略图
     */
    public static void loadImage(final ImageView imageView, final String key, final String url, final SHAPE shape, final ESUFFIX suffix) {

        if (imageView == null)
            return;
        if (TextUtils.isEmpty(key))
            return;
        // A hit shows the cached bitmap at once on the calling thread. It also raises the entry's
        // refCount through get, which makes eviction less likely.
        boolean contains = bitmapCache.containsKey(key);
        if (contains) {
            imageView.setTag(key);
            imageView.setImageBitmap(bitmapCache.get(key).bitmap);
            return;
        }
        imageView.setTag(key);
        // Here the file in ANSWER_DIR is named by the key itself, not by a hash of the URL.
        final File file = new File(ANSWER_DIR, key);
        if (file.exists() && file.length() > 0) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decodeBitmap(file.getPath());
                    GZJJLog.log(LOGINFO.D, "zj", "bitmap--->: " + bitmap + "  file.getPath(): " + file.getPath());
                    if (bitmap != null) {
                        // 验证是否是同一个
                        if (imageView.getTag().equals(key)) {
                            // 切换到主线程
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    // The bitmap is cached only when the view still carried this
                                    // key. The entry starts with refCount 0, making it an early
                                    // eviction candidate until it is read.
                                    imageView.setImageBitmap(bitmap);
                                    BitmapEx bitmapEx = new BitmapEx();
                                    bitmapEx.shape = shape;
                                    bitmapEx.bitmap = bitmap;
                                    bitmapEx.refCount = 0;
                                    bitmapCache.put(key, bitmapEx);
                                }
                            });
                        }
                    } else {
                        // A null decode, including one caused by running out of memory, deletes
                        // the file and restarts, which leads to a new download.
                        file.delete();
                        loadImage(imageView, key, url, shape, suffix);
                    }
                }
            });
        } else {
            Responser<String> binaryResponseTask = new Responser<String>(0) {
                @Override
                public EResponseType getResponseType() {
                    return EResponseType.HTTP;
                }

                @Override
                public String execute() {
                    // 创建文件夹
                    File DirFile = new File(ANSWER_DIR);
                    if (!DirFile.exists())
                        DirFile.mkdirs();
                    String httpResultStr = HttpUtils.downloadFile(url, ANSWER_DIR, key, null);
                    GZJJLog.log(LOGINFO.I, "zj", "start------>download_image-->" + httpResultStr);
                    // Unlike loadAnswerImage, the retry is posted to the main thread, so the cache
                    // check, setTag and cache writes run there.
                    if (httpResultStr.contains("0")) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loadImage(imageView, key, url, shape, suffix);
                            }
                        });
                    }
                    return "" + httpResultStr;
                }
            };

            ResponseDispatcher dispatcher = new ResponseDispatcher(new ResponseDispatcher.ResultCallback() {
                @Override
                public boolean onResult(int status, Responser<?> operator, JSONObject result) {
                    return true;
                }
            }, binaryResponseTask);

            if (dispatcher.selectNext()) {
                dispatcher.execute();
            }
        }
    }

    /**
     * 加载推荐题目中的小图
     */
    public static void loadRecommendImage(final ImageView imageView, final String key, final String localFileName, final SHAPE shape, final ESUFFIX suffix) {

        if (imageView == null)
            return;
        if (TextUtils.isEmpty(key))
            return;
        boolean contains = bitmapCache.containsKey(key);
        if (contains) {
            imageView.setTag(key);
            imageView.setImageBitmap(bitmapCache.get(key).bitmap);
            return;
        }
        imageView.setTag(key);
        // The disk file is named by localFileName in RECOMMEND_DIR, while the cache and the tag
        // use key, so the two names can differ.
        final File file = new File(RECOMMEND_DIR, localFileName);
        if (file.exists() && file.length() > 0) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decodeBitmap(file.getPath());
                    GZJJLog.log(LOGINFO.D, "zj", "bitmap--->: " + bitmap + "  file.getPath(): " + file.getPath());
                    if (bitmap != null) {
                        // 验证是否是同一个
                        if (imageView.getTag().equals(key)) {
                            // 切换到主线程
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(bitmap);
                                    BitmapEx bitmapEx = new BitmapEx();
                                    bitmapEx.shape = shape;
                                    bitmapEx.bitmap = bitmap;
                                    bitmapEx.refCount = 0;
                                    bitmapCache.put(key, bitmapEx);
                                }
                            });
                        }
                    } else {
                        file.delete();
                        loadRecommendImage(imageView, key, localFileName, shape, suffix);
                    }
                }
            });
        } else {
            Responser<String> binaryResponseTask = new Responser<String>(0) {
                @Override
                public EResponseType getResponseType() {
                    return EResponseType.HTTP;
                }

                @Override
                public String execute() {
                    // 创建文件夹
                    File DirFile = new File(RECOMMEND_DIR);
                    if (!DirFile.exists())
                        DirFile.mkdirs();
                    // The address is key plus the suffix string: key "abc" gives "abc.jpeg" with
                    // NORMAL and "abc" alone with SUOYUE.
                    String httpResultStr = HttpUtils.downloadFile(key + suffix.getValue(), RECOMMEND_DIR, localFileName, null);
                    if (httpResultStr.contains("0")) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                loadRecommendImage(imageView, key, localFileName, shape, suffix);
                            }
                        });
                    }
                    return "" + httpResultStr;
                }
            };

            ResponseDispatcher dispatcher = new ResponseDispatcher(new ResponseDispatcher.ResultCallback() {
                @Override
                public boolean onResult(int status, Responser<?> operator, JSONObject result) {
                    return true;
                }
            }, binaryResponseTask);

            if (dispatcher.selectNext()) {
                dispatcher.execute();
            }
        }
    }

    /**
     * 清空所有图片缓存
     */
    public static void clearCache() {
        // Goes through BitmapHashMap.clear, which only evicts down to the byte limit; under the
        // limit nothing is removed.
        bitmapCache.clear();
    }

    /**
     * 加载图片
     */
    public static Bitmap decodeBitmap(String bitmapName) {
        // Always asks for RGB_565, which uses two bytes per pixel, half of ARGB_8888.
        return decodeBitmapFile(bitmapName, Bitmap.Config.RGB_565);
    }

    /**
     * Returns a bitmap or null. A file that exists but decodes to null or throws an Exception is
     * deleted. A missing file, or an OutOfMemoryError, leaves the disk unchanged.
     */
    private static Bitmap decodeBitmapFile(String bitmapName, Bitmap.Config config) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = null;
        FileInputStream bitmapIs = null;
        File imageFile = null;

        options = new BitmapFactory.Options();
        // inPurgeable and inInputShareable let older Android versions drop pixel memory and decode
        // again later; Android 5.0 and newer ignore both flags.
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inPreferredConfig = config;
        try {
            imageFile = new File(bitmapName);
            if (imageFile.exists() && imageFile.isFile()) {
                try {
                    bitmapIs = new FileInputStream(imageFile);
                    // The decode reads through the stream's file descriptor. The finally block
                    // closes the stream on every path, including the early returns.
                    bitmap = BitmapFactory.decodeFileDescriptor(bitmapIs.getFD(), null, options);
                    if (bitmap != null)
                        return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // 内存不足时保留缓存文件
                    return null;
                }
            } else {
                return null;
            }
        } finally {
            if (bitmapIs != null) {
                try {
                    bitmapIs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // 删除不能解码的缓存文件
        if (imageFile.exists()) {
            imageFile.delete();
        }
        return null;
    }

}
