package cn.org.lorlario.lorlario.callback;

import android.text.TextUtils;

import cn.org.lorlario.lorlario.model.jdcSyr;
import cn.org.lorlario.lorlario.model.jdcWfxx;
import cn.org.lorlario.lorlario.model.ViolationRecord;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Base for request callbacks. Every hook is a no-op, so subclasses override only what they use.
 */
public class ResponseCallback {

    protected JSONObject response;

    public void setResponse(JSONObject response) {
        this.response = response;
    }

    /**
     * Message priority is smsMsg, then msg, then defaultMessage. With no response, an empty
     * default becomes "未知错误". With a response where all three are empty, the empty default is
     * returned as is.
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
     * Null unless overridden, meaning no request body.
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

    public void onWarning(String taskid, String optype, String message) {
    }

    public void onDone(String taskid, String optype, String message) {
    }

    public void onError(String taskid, String optype, String message) {
    }

    public void onInfo(String taskid, String optype, String message) {
    }

    public void onCancelled(String taskid, String optype, String message) {
    }

    public void onTextResult(String taskid, String optype, String message) {
    }

    public String getTag() {
        return "";
    }

    public void onPayResult(String taskid, String optype, String message, String ddbh, String je, String payTypeDictcode,
                            String payTypeName) {
    }

    public void onItemsUpdated(String taskid, String optype, String message, ArrayList<ViolationRecord> items, String it) {
    }

    public void onItemsRefreshed(String taskid, String optype, String message, ArrayList<ViolationRecord> items, String it) {
    }

    public void onViolationList(String taskid, String message, String data, ArrayList<jdcWfxx> wfxx, String jdc) {
    }

    public void onOwnerList(String taskid, String message, ArrayList<jdcSyr> syr, String it) {
    }

    public void onStatusChanged(String taskid, String optype, String message) {
    }
}
