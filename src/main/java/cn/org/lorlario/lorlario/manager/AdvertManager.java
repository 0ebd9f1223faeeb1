/*
 * Keeps start-up adverts in the local database and picks the one to show. The first getInstance
 * call builds the manager, and its constructor queues a server request. A successful reply
 * replaces the stored rows and starts background downloads of image and video resources into
 * advertDir, each under a name hashed from id and resource address. loadAdvert later reads the
 * stored rows and passes an advert to the callback only if its downloaded file is present. An
 * advert can therefore be shown only after both the save and its download have finished.
 */
package cn.org.lorlario.lorlario.manager;

import android.text.TextUtils;

import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.database.SystemDbHelper;
import cn.org.lorlario.lorlario.http.HttpRequestTask;
import cn.org.lorlario.lorlario.model.GuangGaoMM;
import cn.org.lorlario.lorlario.utils.CommonUtils;
import cn.org.lorlario.lorlario.utils.HttpUtils;
import cn.org.lorlario.lorlario.utils.Md5Utils;
import cn.org.lorlario.lorlario.utilsDB.DBManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdvertManager {

    /**
     * Replaced as a whole by each successful reply, then read by saveAdverts.
     */
    private List<GuangGaoMM> adverts = new ArrayList<GuangGaoMM>();

    private static AdvertManager instance;

    /**
     * Computed once when the class loads. Both the downloads and the existence check in loadAdvert
     * build their paths from it.
     */
    public static String advertDir = AppDataManager.getInstance().getSdCardPath() + "/lorlario/ADVERMENT";

    public AdvertManager(){
        requestAdverts();
    }

    public static AdvertManager getInstance() {
        if (instance == null) {
            synchronized (AdvertManager.class) {
                if (instance == null) {
                    instance = new AdvertManager();
                }
            }
        }

        return instance;
    }



    /**
     * Picks the row with the highest guanggao_sort among rows whose start and end bounds contain
     * now. The callback runs synchronously whenever it is non-null. It receives null when no row
     * matches or when that top row's file is missing; lower-ranked rows are not tried instead.
     */
    public void loadAdvert(AdvertCallback callback) {
        if(callback == null)
            return;
        // The kssj/jssj columns are compared numerically with this value, so they must use the
        // same format as parseDate.
        long now = CommonUtils.parseDate(CommonUtils.now());
        List<GuangGaoMM> results = DBManager.getInstance(SystemDbHelper.getInstance()).query("guanggao_kssj <= " + now + " and guanggao_jssj >= " + now, "", GuangGaoMM.class, null, "guanggao_sort desc");
        // The file name is md5 of id followed by zydz, the same name saveAdverts downloads to. If
        // one side changes without the other, no advert is ever found.
        if(results != null && results.size() > 0 && new File(advertDir + "/" + Md5Utils.md5(results.get(0).id + results.get(0).zydz)).exists()){
            callback.onAdvertLoaded(results.get(0));
        } else {
            callback.onAdvertLoaded(null);
        }

    }


    public void requestAdverts() {
        HttpRequestTask task = new HttpRequestTask();
        // 请求json包
        ResponseCallback callback = new ResponseCallback() {

            @Override
            public JSONObject createRequest() {
                try {
                    RequestParams params = new RequestParams();

                    params.put("op_type", 1163);
                    params.put("taskid", "get_all_start_adver");
                    return params;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    int result = response.optInt("result");
                    // Only result 0 replaces the list, and only a non-empty list is saved. An
                    // empty or failed reply leaves the existing database rows in place.
                    if (result == 0) {

                        adverts = GuangGaoMM.jsonToModel(response);
                        if(adverts != null && adverts.size() > 0)
                            saveAdverts();

                    }
                }
            }

            @Override
            public int getOpType() {
                return 1163;
            }

            @Override
            public String getTag() {
                return "che_zheng_manger";
            }
        };
        task.setListener(callback);
        task.queuePostWithType(1163, callback.createRequest().toString(), "get_new_count");
    }

    private void saveAdverts(){
        // All existing rows are deleted first, so the table ends up holding only this reply's
        // adverts.
        DBManager.getInstance(SystemDbHelper.getInstance()).delete(GuangGaoMM.class, "", "");
        for(final GuangGaoMM advert:adverts){
            DBManager.getInstance(SystemDbHelper.getInstance()).insert(GuangGaoMM.class, advert);
            // Every advert has already been inserted whatever its type. Only these four uppercase
            // type codes trigger a download, and the match is case-sensitive.
            if(advert.zylx.equals("JPG") || advert.zylx.equals("PNG") || advert.zylx.equals("MP4") || advert.zylx.equals("GIF")){
                if(TextUtils.isEmpty(advert.zydz))
                    continue;
                // Each download runs on its own thread with no callback. Until its file exists,
                // loadAdvert returns null for that advert.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HttpUtils.downloadFile(advert.zydz, advertDir, Md5Utils.md5(advert.id + advert.zydz), null);
                    }
                }).start();
            }
        }
    }

    public interface AdvertCallback {
        void onAdvertLoaded(GuangGaoMM advert);
    }
}
