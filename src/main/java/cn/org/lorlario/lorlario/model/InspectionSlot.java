package cn.org.lorlario.lorlario.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A free vehicle-inspection slot of a station and day (op type 1026): its time and remaining count.
 */
public class InspectionSlot {
    public String time;
    public String remaining;

    /**
     * Returns null unless result is 0 and the reply has a "data" array.
     */
    public static List<InspectionSlot> parseList(JSONObject json) {
        JSONArray array = json == null || json.optInt("result", -1) != 0 ? null : json.optJSONArray("data");
        if (array == null) {
            return null;
        }
        List<InspectionSlot> slots = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) continue;
            InspectionSlot slot = new InspectionSlot();
            slot.time = obj.optString("time");
            slot.remaining = obj.optString("remaining", "0");
            slots.add(slot);
        }
        return slots;
    }
}
