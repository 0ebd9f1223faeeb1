/*
 * Builds accident claim records from a JSON response, sorting each party into "mine" or "yours" by
 * the caller's phone number. jsonToModel walks the data array, copies the accident fields,
 * collects the media_info entries into allFile, then scans dsr_info for each party's details and
 * sgxt for each party's liability. A party whose lxdh equals the given phone number fills the wode
 * fields; every other party fills the your fields.
 */
package cn.org.lorlario.lorlario.model;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 快速处理实体类
 */

public class QuickCheckModel extends QDWObject {

    /**
     * Read with optInt from "type", so a missing key gives 0.
     */
    public int Type;                        //事故类型：简单事故，复杂事故，人伤事故
    /**
     * Filled only from media_info, one QuickFile per entry, in source order.
     */
    public List<QuickFile> allFile;         //事故文件介绍
    public String shijian;                  //事故发生时间
    public String shigurendingshubiaohao;   //事故认定书标号

    public int status;                      //快赔的状态
    public String id;                       //快赔事故的id，通过这个可以查询受理的详细信息

    public String wodeChePai;               //我的车牌号
    public String wodeBaoxianGongsi;        //我的保险公司
    public String wodeBaoxianPingZheng;     //我的保险保单号
    public String wodeJiaShiZheng;          //我的驾驶证号
    public String wodeDianhua;              //我的联系方式
    public String wodexingming;             //我的姓名
    public String baoxianbaoan1;            //我的保险报案号
    /**
     * Read from the hpzl key of the party matching the phone number.
     */
    public String wodeZhonglei;

    public String yourChePai;               //对方车牌号
    public String yourBaoxianGongsi;        //对方保险公司
    public String yourBaoxianPingZheng;     //对方保险保单号
    public String yourJiaShiZheng;          //对方驾驶证号
    public String yourDianhua;              //对方联系方式
    public String yourxingming;             //对方姓名
    public String baoxianbaoan2;            //对方保险报案号
    /**
     * Read from the hpzl key of a party not matching the phone number.
     */
    public String yourZhonglei;

    public String shigudidian;              //事故段点
    public String shiguleixing;             //事故类型
    public String shiguqingkuang;           //事故情况
    public String shigumiaoshu;             //事故描述
    public String tianqiqingkuang;          //天气情况
    public String jiaojing_shenhe_jieguo;   //警察审核状态
    public String baoxian_shenhe_jieguo;    //保险公司审核情况

    /**
     * Set from the sgzr key of the sgxt entry whose lxdh matches the phone number; yourshiguzeren
     * gets the value of any other entry.
     */
    public String wodeshiguzeren;           //我方事故责任方
    public String yourshiguzeren;           //您的事故责任方

    public String redingshuURL;             //认定书图片的URL
    /**
     * Read with optInt from detail_step, so 0 when absent.
     */
    public int detailStep;                  //详情的处理步骤

    /**
     * allFile starts as an empty list so jsonToModel can add files directly, and a record without
     * media_info still has a usable list.
     */
    public QuickCheckModel() {
        allFile = new ArrayList<QuickFile>();
    }

    /**
     * Returns null only when json is null or has no data array; otherwise a list with one model
     * per data entry, possibly empty. phoneNumber decides which party is "mine".
     */
    public static List<QuickCheckModel> jsonToModel(JSONObject json, String phoneNumber) {
        List<QuickCheckModel> modelList = null;
        if (json == null || json.optJSONArray("data") == null)
            return modelList;

        modelList = new ArrayList<QuickCheckModel>();
        JSONArray dataArray = json.optJSONArray("data");
        JSONArray peoArray;
        JSONArray driverArray;

        if (dataArray != null) {
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject thisJson = dataArray.optJSONObject(i);
                QuickCheckModel model = new QuickCheckModel();

                // Absent text keys become "" through optString and absent numeric keys 0 through
                // optInt, so these fields are never null after parsing.
                model.Type = thisJson.optInt("type");
                model.shigudidian = thisJson.optString("sgdd");
                model.shiguleixing = thisJson.optString("sglx");
                model.shiguqingkuang = thisJson.optString("ssqk");
                model.shigumiaoshu = thisJson.optString("sgms");
                model.tianqiqingkuang = thisJson.optString("tqqk");
                model.jiaojing_shenhe_jieguo = thisJson.optString("jjsh_result");
                model.baoxian_shenhe_jieguo = thisJson.optString("bxsh_result");
                model.shigurendingshubiaohao = thisJson.optString("sgrdsbh");
                model.status = thisJson.optInt("status");
                model.id = thisJson.optString("id");
                model.shijian = thisJson.optString("time");
                model.redingshuURL = thisJson.optString("sgrdsurl");
                model.detailStep = thisJson.optInt("detail_step");

                JSONArray array = thisJson.optJSONArray("media_info");
                if (array != null && array.length() > 0) {
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject fobj = array.optJSONObject(j);

                        QuickFile file = new QuickFile();
                        file.fileName = fobj.optString("fileName");
                        file.fileStatus = fobj.optInt("fileStatus");
                        file.fileStype = fobj.optInt("fileType");
                        file.fileURL = fobj.optString("fileUrl");

                        model.allFile.add(file);
                    }
                }

                // Each dsr_info entry overwrites one side in full: with three parties, the two
                // that do not match the phone number are written in turn, so the your fields end
                // up holding the last of them. If phoneNumber is null no entry matches and only
                // the your fields are set; if it is empty, an entry without lxdh matches because
                // optString gives "" for a missing key.
                driverArray = thisJson.optJSONArray("dsr_info");
                if (driverArray != null) {
                    for (int k = 0; k < driverArray.length(); k++) {
                        JSONObject dobj = driverArray.optJSONObject(k);
                        if (dobj != null) {
                            String pN = dobj.optString("lxdh");
                            if (pN.equals(phoneNumber)) {
                                model.wodeChePai = dobj.optString("hphm");
                                model.wodeZhonglei = dobj.optString("hpzl");
                                model.wodeJiaShiZheng = dobj.optString("jszh");
                                model.wodeBaoxianGongsi = dobj.optString("bxgs");
                                model.wodeBaoxianPingZheng = dobj.optString("bxpzh");
                                model.wodeDianhua = dobj.optString("lxdh");
                                model.wodexingming = dobj.optString("xm");
                                model.baoxianbaoan1 = dobj.optString("bxbah");

                            } else {
                                model.yourChePai = dobj.optString("hphm");
                                model.yourZhonglei = dobj.optString("hpzl");
                                model.yourJiaShiZheng = dobj.optString("jszh");
                                model.yourBaoxianGongsi = dobj.optString("bxgs");
                                model.yourBaoxianPingZheng = dobj.optString("bxpzh");
                                model.yourDianhua = dobj.optString("lxdh");
                                model.yourxingming = dobj.optString("xm");
                                model.baoxianbaoan2 = dobj.optString("bxbah");
                            }
                        }
                    }
                }

                // Liability is matched the same way, by lxdh against phoneNumber, so it lands on
                // the same side as that party's dsr_info details when both carry the same number;
                // later non-matching entries overwrite earlier ones.
                peoArray = thisJson.optJSONArray("sgxt");
                if (peoArray != null) {
                    for (int j = 0; j < peoArray.length(); j++) {
                        JSONObject dobj = peoArray.optJSONObject(j);
                        if (dobj != null) {
                            String pN = dobj.optString("lxdh");
                            if (pN.equals(phoneNumber)) {
                                model.wodeshiguzeren = dobj.optString("sgzr");
                            } else {
                                model.yourshiguzeren = dobj.optString("sgzr");
                            }
                        }
                    }
                }

                // A model is added even when media_info, dsr_info and sgxt are all absent, leaving
                // allFile empty and the party fields null.
                modelList.add(model);
            }
        }

        return modelList;
    }
}
