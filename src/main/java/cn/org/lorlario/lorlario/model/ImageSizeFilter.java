package cn.org.lorlario.lorlario.model;

import com.zhihu.matisse.filter.Filter;

/**
 * Image picker filter: the smallest width and height in pixels and the largest file size in bytes.
 */
public class ImageSizeFilter extends Filter {
    public final int minWidth;
    public final int minHeight;
    public final int maxSize;

    public ImageSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSizeInBytes;
    }
}
