/*
 * Builds an AlertMM from the object under "alert" in a JSON response: a title, HTML text and a
 * size mode, plus up to three optional buttons (left, middle, right), each copied into its own
 * ButtonInfo. When "alert" is absent, the model is still returned with every field null. Only a
 * null input returns null.
 */
package cn.org.lorlario.lorlario.model;

import android.text.TextUtils;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import org.json.JSONObject;

public class AlertMM extends QDWObject {
    public String title;
    public String html_context;
    public String size_mode;

    /**
     * Each button stays null when its JSON object is missing, so callers must null-check before
     * use.
     */
    public ButtonInfo leftBTN;
    public ButtonInfo middleBTN;
    public ButtonInfo rightBTN;



    public static AlertMM jsonToModel(JSONObject jsonObject) {
        if (jsonObject == null) return null;
        if (TextUtils.isEmpty(jsonObject.toString())) return null;
        AlertMM mm = new AlertMM();
        try {

            JSONObject json = jsonObject.optJSONObject("alert");
            if(json!=null){
                mm.title = json.optString("title");
                mm.html_context = json.optString("html_context");
                mm.size_mode = json.optString("size_mode");

                // The three button blocks are the same except for the JSON key and the target
                // field, so any change to button parsing has to be repeated in all three.
                if(json.optJSONObject("left_btn")!=null){
                    JSONObject jb = json.optJSONObject("left_btn");
                    mm.leftBTN = new ButtonInfo();
                    mm.leftBTN.title = jb.optString("title");
                    mm.leftBTN.action = jb.optString("action");
                    mm.leftBTN.param = jb.optString("param");
                    mm.leftBTN.style = jb.optString("style");
                    // optInt yields 0 when "time_enable" is absent or not numeric.
                    mm.leftBTN.timeEnable = jb.optInt("time_enable");
                }

                if(json.optJSONObject("middle_btn")!=null){
                    JSONObject jb = json.optJSONObject("middle_btn");
                    mm.middleBTN = new ButtonInfo();
                    mm.middleBTN.title = jb.optString("title");
                    mm.middleBTN.action = jb.optString("action");
                    mm.middleBTN.param = jb.optString("param");
                    mm.middleBTN.style = jb.optString("style");
                    mm.middleBTN.timeEnable = jb.optInt("time_enable");
                }

                if(json.optJSONObject("right_btn")!=null){
                    JSONObject jb = json.optJSONObject("right_btn");
                    mm.rightBTN = new ButtonInfo();
                    mm.rightBTN.title = jb.optString("title");
                    mm.rightBTN.action = jb.optString("action");
                    mm.rightBTN.param = jb.optString("param");
                    mm.rightBTN.style = jb.optString("style");
                    mm.rightBTN.timeEnable = jb.optInt("time_enable");
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned even after a caught exception, carrying whatever fields were set before it.
        return mm;
    }


    /**
     * Holds one button's values exactly as jsonToModel reads them from the left, middle or right
     * button object.
     */
    public static class ButtonInfo {
        public String title; //按钮标题
        public String action;//按钮行为
        public String param;//参数
        public String style;//按钮风格
        /**
         * Read from "time_enable"; 0 when absent.
         */
        public int timeEnable;
    }
}
