/*
 * Searches for points of interest as the user types and hands the chosen one back to the caller.
 * onCreate binds the views, builds the shared poiItems list and adapter, then wires the listeners.
 * Each text change starts an asynchronous PoiSearch through searchPoi, and poiListener refills
 * poiItems when the reply matches the latest query. onResume fills location from a stored JSON
 * string, so searches can be narrowed to the user's city and a radius around them. Tapping a row
 * returns that PoiItem with RESULT_OK and closes the screen.
 */
package cn.org.lorlario.lorlario.childUI;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.org.lorlario.lorlario.BaseActivity;
import cn.org.lorlario.lorlario.R;
import cn.org.lorlario.lorlario.adapter.HighlightPoiAdapter;
import cn.org.lorlario.lorlario.utils.PreferenceHelper;
import cn.org.lorlario.lorlario.utils.ProgressCallback;

import com.amap.api.location.AMapLocation;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private ImageView backButton;
    private EditText searchInput;
    private RecyclerView resultList;

    /**
     * Backing list shared with the adapter; after initAdapter it is cleared and refilled in place,
     * never reassigned.
     */
    private List<PoiItem> poiItems;
    private HighlightPoiAdapter adapter;

    private PoiSearch poiSearch;
    /**
     * Most recent query; onPoiSearched compares each reply against it to drop results from earlier
     * keystrokes.
     */
    private PoiSearch.Query query;
    private Gson gson;
    /**
     * Stays null until onResume parses a stored value; while null, searches run without a city or
     * a bound.
     */
    public AMapLocation location;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        initAdapter();
        initListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loaded only once per instance; gson is already set here because onCreate calls
        // initAdapter before the first onResume. If the stored string is empty or fails to parse,
        // location stays null.
        if (location == null) {
            String locationInfo = PreferenceHelper.getString(this, "locationInfo");
            if (!TextUtils.isEmpty(locationInfo)) {
                try {
                    location = gson.fromJson(locationInfo, AMapLocation.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (poiSearch != null) {
            poiSearch = null;
        }
    }

    @Override
    public void initDataHook() {

    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        searchInput = (EditText) findViewById(R.id.et_search);
        resultList = (RecyclerView) findViewById(R.id.recyclerview);
    }

    private void initAdapter() {
        poiItems = new ArrayList<>();
        adapter = new HighlightPoiAdapter(this, poiItems);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(adapter);
        gson = new Gson();
    }

    private View.OnClickListener backClickListener;
    private ProgressCallback itemClickListener;
    private PoiSearch.OnPoiSearchListener poiListener;
    private void initListeners() {
        backClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.iv_back) {
                    finish();
                }
            }
        };
        backButton.setOnClickListener(backClickListener);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text clears the list without a network call; any other text, even a single
                // space, starts a new search that replaces the previous query.
                if (s != null) {
                    if (s.length() == 0) {
                        poiItems.clear();
                        adapter.setItems(poiItems, "");
                    } else {
                        // With a location, typing "cafe" searches in the location's city with a
                        // 10000 bound around its coordinates; without one, city is an empty string
                        // and no bound is set.
                        if (location != null) {
                            searchPoi(s.toString(), location.getCity(), new LatLonPoint(location.getLatitude(), location.getLongitude()));
                        } else {
                            searchPoi(s.toString(), "", null);
                        }
                    }
                }
            }
        });

        itemClickListener = new ProgressCallback() {
            @Override
            public void setProgress(int progress) {
                // progress carries the tapped row position, used as an index into poiItems, so it
                // must match the list the adapter is showing.
                PoiItem poiItem = poiItems.get(progress);
                if (poiItem != null) {
                    Intent intent = new Intent();
                    intent.putExtra("searchInfo", poiItem);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        };
        adapter.setOnItemClickListener(itemClickListener);

        poiListener = new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int rcode) {
                // Only a reply with rcode 1000 whose query equals the current query field updates
                // the list; any other reply, including a late one for older text, is ignored.
                if (rcode == 1000) {
                    if (result != null && result.getQuery() != null) {
                        if (result.getQuery().equals(query)) {
                            if (poiItems != null) {
                                poiItems.clear();
                            }
                            poiItems.addAll(result.getPois());
                            if (adapter != null) {
                                // The trimmed search text is passed along with the items, and the
                                // list jumps back to the top for the new results.
                                adapter.setItems(poiItems, searchInput.getText().toString().trim());
                                resultList.scrollToPosition(0);
                            }
                        }
                    }
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        };
    }

    protected void searchPoi(String keyword, String city, LatLonPoint latlng) {
//        当前页面，显示的页号，0是第一页，从0开始
        query = new PoiSearch.Query(keyword, "", city);
        query.setPageSize(20);
        query.setPageNum(0);
        poiSearch = new PoiSearch(this, query);
        poiSearch.setOnPoiSearchListener(poiListener);
        if (latlng != null) {
            poiSearch.setBound(new PoiSearch.SearchBound(latlng, 10000, true));//设置周边搜索的中心点以及半径

        }
        poiSearch.searchPOIAsyn();
    }
}
