/*
 * Keeps decoded bitmaps under string keys within a byte limit. Each put first evicts the
 * least-read entries until the total pixel bytes fall below the limit, and each get counts a read
 * so that bitmaps in use survive longer.
 */
package cn.org.lorlario.lorlario.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BitmapHashMap extends HashMap<String, BitmapEx> {

    private static final long serialVersionUID = 1L;

    private int MapSize;

    public final static int M_1 = 1048576;

    public BitmapHashMap(int mapSize) {
        // Stored in bytes, so new BitmapHashMap(5) gives 5 × 1048576 = 5242880.
        this.MapSize = mapSize * M_1;
    }

    @Override
    public BitmapEx put(String key, BitmapEx value) {
        // Eviction runs before the insert, so the new bitmap's bytes are counted only at the next
        // put.
        clear();
        return super.put(key, value);
    }

    @Override
    public boolean containsKey(Object key) {
        synchronized (this) {
            return super.containsKey(key) && super.get(key) != null;
        }
    }

    @Override
    public BitmapEx get(Object key) {
        synchronized (this) {
            BitmapEx bitmapEx = super.get(key);
            if (bitmapEx != null)
                bitmapEx.refCount++;
            return bitmapEx;
        }
    }

    /**
     * Does not empty the map. It sums rowBytes × height over all bitmaps (an RGB_565 image of
     * 1000×1000 counts 2000 × 1000 = 2000000 bytes) and returns once the sum is below the limit.
     * Otherwise it removes the lowest-refCount entry (the first in iteration order on ties), nulls
     * that entry's bitmap and repeats.
     */
    public void clear() {
        int mapSize = 0;
        for (Map.Entry<String, BitmapEx> entry : this.entrySet()) {
            Bitmap bitmap = entry.getValue().bitmap;
            if (bitmap != null) {
                mapSize += bitmap.getRowBytes() * bitmap.getHeight();
            }
        }
        if (mapSize < MapSize)
            return;
        int minRefCount = Integer.MAX_VALUE;
        String minKey = null;
        for (Map.Entry<String, BitmapEx> entry : this.entrySet()) {
            if (entry.getValue().refCount < minRefCount) {
                minRefCount = entry.getValue().refCount;
                minKey = entry.getKey();
            }
        }
        if (!TextUtils.isEmpty(minKey)) {
            BitmapEx bitmapEx = remove(minKey);
            if (bitmapEx != null)
                bitmapEx.bitmap = null;
        }
        clear();
    }

}
