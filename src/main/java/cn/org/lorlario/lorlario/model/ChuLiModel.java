/*
 * Holds, as strings, one handled accident record between two parties: fields numbered 1 and 2 for
 * each side, plus shared accident and review details. jsonToModel builds instances from the "data"
 * array of a response object, one model per element.
 */
package cn.org.lorlario.lorlario.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理
 */
public class ChuLiModel implements Serializable{
    /**
     * 双方当事人
     */
    public String mingzi1;
    public String mingzi2;
    /**
     * 车牌
     */
    public String chepai1;
    public String chepai2;
    /**
     * 号牌
     */
    public String haopai1;
    public String haopai2;
    /**
     * 驾驶证
     */
    public String jiashizheng1;
    public String jiashizheng2;
    /**
     * 联系电话
     */
    public String lianxidianhua1;
    public String lianxidianhua2;
    /**
     * 保险公司
     */
    public String gongsi1;
    public String gongsi2;
    /**
     * 保险凭证号
     */
    public String pingzheng1;
    public String pingzheng2;
    /**
     *事故时间
     */
    public String shiguriqi;
    /**
     *事故地点
     */
    public String shigudidian;
    /**
     *事故描述
     */
    public String shigumiaoshu ;

    /**
     * 双方责任
     */
    public String shuangfangzeren;
    /**
     * 天气情况
     */
    public String tianqi;
    /**
     * 交警审核人
     */
    public String jiaojingshenheren;
    /**
     * 交警审核时间
     */
    public String jiaojingshenheshijian;
    /**
     * 管理部门
     */
    public String jiaojingshenheyijian;
    /**
     * 保险审核时间
     */
    public String baoxianshenheshijian;
    /**
     * 保险审核人
     */
    public String baoxianshenheren;
    /**
     * Returns null for a null object, and an empty list when "data" is missing or empty; otherwise
     * it returns one model per array element, in order. optString gives an empty string for absent
     * keys, so a missing key leaves its field empty rather than null.
     */
    public static ArrayList<ChuLiModel> jsonToModel(JSONObject jsonObject){
        if (jsonObject == null){
            return null;
        }
        ArrayList<ChuLiModel> chuLiModelArrayList = new ArrayList<>();
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray == null || jsonArray.length() <= 0){
            return chuLiModelArrayList;
        }
        for (int i=0;i<jsonArray.length();i++){
            JSONObject data = jsonArray.optJSONObject(i);
            ChuLiModel chuLiModel = new ChuLiModel();

            // Keys ending in 1 fill the first party's fields and keys ending in 2 fill the
            // second's. Each key goes to a fixed field; for example, "hphm1" goes to chepai1 and
            // "hpzl1" goes to haopai1.
            chuLiModel.chepai1 = data.optString("hphm1");
            chuLiModel.haopai1 = data.optString("hpzl1");
            chuLiModel.mingzi1 = data.optString("dsr1");
            chuLiModel.jiashizheng1 = data.optString("jszh1");
            chuLiModel.lianxidianhua1 = data.optString("lxdh1");
            chuLiModel.gongsi1 = data.optString("bxgs1");
            chuLiModel.pingzheng1 = data.optString("bxpzh1");

            chuLiModel.chepai2 = data.optString("hphm2");
            chuLiModel.haopai2 = data.optString("hpzl2");
            chuLiModel.mingzi2 = data.optString("dsr2");
            chuLiModel.jiashizheng2 = data.optString("jszh2");
            chuLiModel.lianxidianhua2 = data.optString("lxdh2");
            chuLiModel.gongsi2 = data.optString("bxgs2");
            chuLiModel.pingzheng2 = data.optString("bxpzh2");

            // The shared fields read keys with no party suffix, and field names do not follow the
            // keys: shigumiaoshu comes from "sglx", jiaojingshenheyijian from "jjglbm",
            // baoxianshenheshijian from "jjshyj" and baoxianshenheren from "jjshyj1".
            chuLiModel.shiguriqi = data.optString("sgsj");
            chuLiModel.shigudidian = data.optString("sgdd");
            chuLiModel.shigumiaoshu = data.optString("sglx");
            chuLiModel.shuangfangzeren = data.optString("sfzr");
            chuLiModel.tianqi = data.optString("tqqk");
            chuLiModel.jiaojingshenheren = data.optString("jjshr");
            chuLiModel.jiaojingshenheshijian = data.optString("jjshsj");
            chuLiModel.jiaojingshenheyijian = data.optString("jjglbm");
            chuLiModel.baoxianshenheshijian = data.optString("jjshyj");
            chuLiModel.baoxianshenheren = data.optString("jjshyj1");

            chuLiModelArrayList.add(chuLiModel);
        }
        return chuLiModelArrayList;
    }
}
