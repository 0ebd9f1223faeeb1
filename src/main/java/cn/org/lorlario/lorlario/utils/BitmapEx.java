/*
 * Holds one cached bitmap with a read count, which BitmapHashMap uses for eviction, and a shape
 * tag. Two enums map shapes and download suffixes to strings.
 */
package cn.org.lorlario.lorlario.utils;

import android.graphics.Bitmap;

public class BitmapEx {

    /**
     * 缩略图的形状标志
     */
    public enum SHAPE {

        NORMAL("_normal"), ROUND("_round");

        private String value;

        SHAPE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 显示图片后缀
     */
    public enum ESUFFIX {

        /**
         * loadRecommendImage appends this value to the key to form the download address.
         */
        NORMAL(".jpeg"), SUOYUE("");

        private String suffix;

        ESUFFIX(String suffix) {
            this.suffix = suffix;
        }

        public String getValue() {
            return suffix;
        }

    }

    /**
     * Raised by each BitmapHashMap.get; the entry with the lowest count is evicted first.
     */
    public int refCount;
    public SHAPE shape;
    public Bitmap bitmap;

}
