// Stand-in for the AMap search SDK's PoiSearch, which asks the map provider's search server. searchPOIAsyn()
// asks the replacement server's place search (GET <lorlario.server>/poi?json={keywords, city}, see stubserver)
// on a worker thread and answers on the main thread: its places and 1000, or no result and 1804 (no network)
// when the server can't be reached.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public class PoiSearch {
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String queryString;
        private final String city;

        /**
         * The category is dropped in this stub, while the SDK uses it to limit the search to that
         * type of place.
         */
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

        /**
         * Paging is ignored here: the server's whole list comes back as one result, whereas the
         * SDK asks only for the set page of the set size.
         */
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

    /**
     * The bound is ignored here, so places are neither limited to the circle around the centre nor
     * sorted by distance as the SDK does.
     */
    public void setBound(SearchBound bound) {
    }

    public void searchPOIAsyn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult found = null;
                try {
                    found = new PoiResult(query, search());
                } catch (Exception e) {
                    // no answer from the search server: 1804
                }
                final PoiResult result = found;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(result, result == null ? 1804 : 1000);
                        }
                    }
                });
            }
        }).start();
    }

    private List<PoiItem> search() throws Exception {
        String server = System.getProperty("lorlario.server", System.getenv("LORLARIO_SERVER"));
        String json = new JSONObject().put("keywords", query.getQueryString()).put("city", query.getCity()).toString();
        URL url = new URL((server == null ? "http://127.0.0.1:18080" : server) + "/poi?json=" + URLEncoder.encode(json, "UTF-8"));
        List<PoiItem> items = new ArrayList<>();
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            JSONArray places = new JSONArray(s.useDelimiter("\\A").next());
            for (int i = 0; i < places.length(); i++) {
                JSONObject p = places.getJSONObject(i);
                PoiItem item = new PoiItem(p.optString("id"), new LatLonPoint(p.optDouble("lat"), p.optDouble("lng")),
                        p.optString("title"), p.optString("snippet"));
                item.setProvinceName(p.optString("province"));
                item.setCityName(p.optString("city"));
                item.setAdName(p.optString("district"));
                items.add(item);
            }
        }
        return items;
    }
}
