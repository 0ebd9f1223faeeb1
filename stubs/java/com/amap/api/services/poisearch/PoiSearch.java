// Stand-in for the AMap search SDK's PoiSearch. searchPOIAsyn() answers on the main thread: with no
// search service set, no result and code 1804 (no network); otherwise the service's places and 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.List;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    /** The places that answer a query; none is set unless a test or start script sets one. */
    public interface Service {
        List<PoiItem> search(Query query);
    }

    public static Service service;

    public static class Query {
        private final String queryString;
        private final String city;

        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCity() {
            return city;
        }

        public void setPageSize(int size) {
        }

        public void setPageNum(int num) {
        }
    }

    public static class SearchBound {
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
    }

    public void searchPOIAsyn() {
        final Service current = service;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (current == null) {
                    listener.onPoiSearched(null, 1804);
                } else {
                    listener.onPoiSearched(new PoiResult(query, current.search(query)), 1000);
                }
            }
        });
    }
}
