/*
 * Builds the JSON body shared by server requests. The no-argument constructor fills common fields
 * from the version, device, user and location helpers. The string constructor parses a given body
 * and then copies across only the common fields that body lacks.
 */
package cn.org.lorlario.lorlario.manager;

import android.text.TextUtils;

import cn.org.lorlario.lorlario.GZJJApp;
import cn.org.lorlario.lorlario.utils.CommonUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestParams extends JSONObject {

    /**
     * The first exception stops the filling and is swallowed, so the object keeps only the fields
     * put before the failing one.
     */
    public RequestParams() {
        try {
            this.put("ctype", 1);
            this.put("cver", VersionManager.getInstance().getCurrentVersion());
            this.put("device_name", CommonUtils.getDeviceModel());
            this.put("devicetoken", CommonUtils.getDeviceId());
            this.put("appsign", CommonUtils.getSignatureMd5(GZJJApp.getAppContext()));

            // A null or empty logontoken or yhbh is sent as "" so the key is still present.
            // Putting a null would leave the key out.
            this.put("logontoken", TextUtils.isEmpty(UserManager.getInstance().getUser().logontoken) ? "":UserManager.getInstance().getUser().logontoken);
            this.put("yhbh", TextUtils.isEmpty(UserManager.getInstance().getUser().yhbh) ? "":UserManager.getInstance().getUser().yhbh);
            this.put("longitude", LocationMGR.getInstance().getLocationInfo(LocationMGR.MAPENUM.LONTITUDE));
            this.put("latitude", LocationMGR.getInstance().getLocationInfo(LocationMGR.MAPENUM.LATITUDE));
        } catch (Exception e) {

        }
    }

    /**
     * The fields of json, plus each common field that json does not have. Invalid JSON throws.
     */
    public RequestParams(String json) throws JSONException {
        super(json);
        JSONObject common = new RequestParams();
        Iterator<String> keys = common.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Keys already in the parsed body win. For example, {"yhbh":"a"} keeps "a" and gains
            // ctype, cver and the other common fields.
            if (!has(key)) {
                put(key, common.get(key));
            }
        }
    }
}
