/*
 * ResponseCallback is the base for one request/response exchange. A subclass builds the request in
 * createRequest, names its op type in getOpType and a tag in getTag, and handles the reply in
 * onResponse or in one of the typed hooks. Every hook is a no-op by default, so a subclass
 * overrides only the ones it needs. setResponse stores a reply that getMessageOrDefault and
 * getResultMessage later read their text from.
 */
package cn.org.lorlario.lorlario.callback;

import android.text.TextUtils;

import cn.org.lorlario.lorlario.model.jdcSyr;
import cn.org.lorlario.lorlario.model.jdcWfxx;
import cn.org.lorlario.lorlario.model.ViolationRecord;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResponseCallback {

    /**
     * The last reply given to setResponse; it stays null until that call, and every message helper
     * reads from it.
     */
    protected JSONObject response;

    public void setResponse(JSONObject response) {
        this.response = response;
    }

    /**
     * Picks smsMsg first, then msg, then defaultMessage, using optString, which gives "" for a
     * missing key. Example: {"smsMsg":"a","msg":"b"} gives "a", and {"msg":"ok"} with default "x"
     * gives "ok". With no stored response, an empty default becomes the fixed fallback text. With
     * a response that has neither key, an empty default is returned as "".
     */
    public String getMessageOrDefault(String defaultMessage) {
        if (response == null || TextUtils.isEmpty(response.toString())) {
            return TextUtils.isEmpty(defaultMessage) ? "未知错误" : defaultMessage;
        }
        String smsMsg = response.optString("smsMsg");
        String msg = response.optString("msg");
        if (TextUtils.isEmpty(smsMsg)) {
            if (!TextUtils.isEmpty(msg)) {
                defaultMessage = msg;
            }
        } else {
            defaultMessage = smsMsg;
        }
        return defaultMessage;
    }

    /**
     * The text to show for a reply: on result 0 the server's own message, or "" when it has none;
     * on any other reply, or none, getMessageOrDefault(failureText).
     */
    public String getResultMessage(JSONObject reply, String failureText) {
        return getMessageOrDefault(reply != null && reply.optInt("result") == 0 ? "" : failureText);
    }

    /**
     * Returns null unless overridden; subclasses build their request JSON here.
     */
    public JSONObject createRequest() {
        return null;
    }

    /**
     * -1 unless overridden; subclasses return the op type of their request, which their response is
     * matched on.
     */
    public int getOpType() {
        return -1;
    }

    public void onResponse(JSONObject response) {
    }

    public void onWarning(String opType, String resultCode, String taskId) {
    }

    public void onDone(String opType, String resultCode, String taskId) {
    }

    public void onError(String opType, String resultCode, String taskId) {
    }

    public void onInfo(String opType, String resultCode, String taskId) {
    }

    public void onCancelled(String opType, String resultCode, String taskId) {
    }

    public void onTextResult(String opType, String resultCode, String taskId) {
    }

    /**
     * Empty by default; the subclasses shown return their owning screen's simple class name.
     */
    public String getTag() {
        return "";
    }

    public void onLicensePoints(String opType, String resultCode, String points, String taskId, String reviewDate,
                                String validUntil, String status) {
    }

    public void onItemsUpdated(String opType, String resultCode, String finish, ArrayList<ViolationRecord> items, String taskId) {
    }

    public void onItemsRefreshed(String opType, String resultCode, String finish, ArrayList<ViolationRecord> items, String taskId) {
    }

    public void onViolationList(String opType, String resultCode, String finish, ArrayList<jdcWfxx> violations, String taskId) {
    }

    public void onOwnerList(String opType, String resultCode, ArrayList<jdcSyr> owners, String taskId) {
    }

    public void onStatusChanged(String opType, String resultCode, String taskId) {
    }
}
