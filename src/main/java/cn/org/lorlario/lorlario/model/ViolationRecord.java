/*
 * Holds one penalty row, with most fields behind getters and setters and the plate and engine
 * fields public. parseList turns each object in "data" into a record and returns an empty list
 * when there is no array.
 */
package cn.org.lorlario.lorlario.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A self-service penalty record (自主处罚) of a vehicle, one row of the 1013/1065 "data" list.
 */
public class ViolationRecord {

    /**
     * These private fields are filled through their setters, which parseList calls for each row.
     */
    private String jdsbh;
    private String jjdh;
    private String wfsj;
    private String wfdz;
    private String wfxw;
    private String wfjfs;
    private String cjjg;
    private String fkje;
    private String clsj;
    /**
     * The plate and engine fields are public and parseList assigns them directly, with no
     * accessors.
     */
    public String hphm;
    public String hpzl;
    public String fdjh;

    public String getJdsbh() {
        return jdsbh;
    }

    public void setJdsbh(String jdsbh) {
        this.jdsbh = jdsbh;
    }

    public String getJjdh() {
        return jjdh;
    }

    public void setJjdh(String jjdh) {
        this.jjdh = jjdh;
    }

    public String getWfsj() {
        return wfsj;
    }

    public void setWfsj(String wfsj) {
        this.wfsj = wfsj;
    }

    public String getWfdz() {
        return wfdz;
    }

    public void setWfdz(String wfdz) {
        this.wfdz = wfdz;
    }

    public String getWfxw() {
        return wfxw;
    }

    public void setWfxw(String wfxw) {
        this.wfxw = wfxw;
    }

    public String getWfjfs() {
        return wfjfs;
    }

    public void setWfjfs(String wfjfs) {
        this.wfjfs = wfjfs;
    }

    public String getCjjg() {
        return cjjg;
    }

    public void setCjjg(String cjjg) {
        this.cjjg = cjjg;
    }

    public String getFkje() {
        return fkje;
    }

    public void setFkje(String fkje) {
        this.fkje = fkje;
    }

    public String getClsj() {
        return clsj;
    }

    public void setClsj(String clsj) {
        this.clsj = clsj;
    }

    /**
     * Reads the "data" rows; the office name is cjjgmc, or cjjg when that is empty. Never null.
     */
    public static List<ViolationRecord> parseList(JSONObject json) {
        List<ViolationRecord> list = new ArrayList<ViolationRecord>();
        JSONArray array = json == null ? null : json.optJSONArray("data");
        if (array == null) {
            // Returns the empty list, not null, when the reply or its "data" array is missing.
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Skips rows that are not JSON objects, so the list can be shorter than the array.
            if (obj == null) {
                continue;
            }
            ViolationRecord vr = new ViolationRecord();
            // optString returns "" for a missing key. For example, {"cjjgmc":"","cjjg":"X"} stores
            // "X", {"cjjgmc":"A"} stores "A", and a row with neither key stores "".
            String cjjg = obj.optString("cjjgmc");
            vr.setCjjg(cjjg.equals("") ? obj.optString("cjjg") : cjjg);
            vr.setJdsbh(obj.optString("jdsbh"));
            vr.setJjdh(obj.optString("jjdh"));
            vr.setWfsj(obj.optString("wfsj"));
            vr.setWfdz(obj.optString("wfdz"));
            vr.setWfxw(obj.optString("wfxw"));
            vr.setWfjfs(obj.optString("wfjfs"));
            // The fine amount stays a string; it is not parsed as a number here.
            vr.setFkje(obj.optString("fkje"));
            vr.setClsj(obj.optString("clsj"));
            vr.hphm = obj.optString("hphm");
            vr.hpzl = obj.optString("hpzl");
            vr.fdjh = obj.optString("fdjh");
            list.add(vr);
        }
        return list;
    }
}
