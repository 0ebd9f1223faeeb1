/*
 * Maps each element of a JSON "data" array to a PunishRecord, copying string and integer fields
 * one to one from their JSON keys. jsonToModel is the only entry point, and it keeps the array
 * order.
 */
package cn.org.lorlario.lorlario.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PunishRecord {
    public String punishNumber;
    public int payStep;
    public String resultMsg;
    public String orderNumber;
    public int fee;
    public int lateFee;
    public int payFee;
    public String payDate;
    public String personLiable;
    public String drivingLicense;
    public String orderId;
    public String groupId;
    public String createTime;
    public String payPlatform;
    public int paidFlag;
    public int reconcileFlag;
    public int closeOrderFlag;
    public int continuePayFlag;
    public String repayUrl;
    public String stepDescription;

    public static List<PunishRecord> jsonToModel(JSONObject j) {
        // Null input returns null; a missing or empty "data" array returns an empty list.
        if (j == null) {
            return null;
        }
        List<PunishRecord> punishRecordList = new ArrayList<PunishRecord>();
        JSONArray jarr = j.optJSONArray("data");
        if (jarr != null && jarr.length() > 0) {
            for (int i = 0; i < jarr.length(); i++) {
                JSONObject o = jarr.optJSONObject(i);
                PunishRecord p = new PunishRecord();
                p.punishNumber = o.optString("punish_number");
                // optInt returns 0 for an absent or non-numeric key, so payStep, the fee amounts
                // and the flags cannot tell a missing value from a real zero.
                p.payStep = o.optInt("pay_step");
                p.resultMsg = o.optString("result_msg");
                p.orderNumber = o.optString("order_number");
                p.fee = o.optInt("fee");
                p.lateFee = o.optInt("late_fee");
                p.payFee = o.optInt("pay_fee");
                p.payDate = o.optString("pay_date");
                p.personLiable = o.optString("person_liable");
                p.drivingLicense = o.optString("driving_license");
                p.orderId = o.optString("order_id");
                // The JSON key here is "groupid" without an underscore, unlike the snake_case keys
                // around it.
                p.groupId = o.optString("groupid");
                p.createTime = o.optString("create_time");
                p.payPlatform = o.optString("pay_platform");
                // The four flag fields read short keys instead of the descriptive snake_case keys
                // used above; each is stored as an int and is 0 when absent.
                p.paidFlag = o.optInt("jkbj");
                p.reconcileFlag = o.optInt("sfdz");
                p.closeOrderFlag = o.optInt("sfgbdd");
                p.continuePayFlag = o.optInt("sfjxjk");
                p.repayUrl = o.optString("repayurl");
                p.stepDescription = o.optString("step_description");
                punishRecordList.add(p);
            }
        }
        return punishRecordList;
    }
}
