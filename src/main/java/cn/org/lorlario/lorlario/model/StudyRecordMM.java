/*
 * Parses an op 1074 reply into a list of study records, each holding the time and result strings
 * of one "data" row.
 */
package cn.org.lorlario.lorlario.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One A/B licence study record (op type 1074); studyResult "0" means failed.
 */
public class StudyRecordMM {
    public String studyTime;
    public String studyResult;

    /**
     * Returns null when the reply has no "data" array.
     */
    public static List<StudyRecordMM> jsonToModel(JSONObject json) {
        JSONArray array = json == null ? null : json.optJSONArray("data");
        if (array == null) {
            // Returns null rather than an empty list, so callers can tell a missing array from an
            // empty one.
            return null;
        }
        List<StudyRecordMM> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Entries that are not objects are skipped, so the list can be shorter than the array.
            if (obj == null) continue;
            StudyRecordMM record = new StudyRecordMM();
            record.studyTime = obj.optString("studyTime");
            // optString yields an empty string for a missing key, so fields are never null.
            record.studyResult = obj.optString("studyResult");
            records.add(record);
        }
        return records;
    }
}
