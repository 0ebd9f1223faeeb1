/*
 * Parses a JSON response's "data" array into one ABAnswerMM per element, copying four string
 * fields and gathering every non-empty option whose key is a single letter from a to z into
 * allDaan. A null input returns null, while a missing or empty array returns an empty list.
 */
package cn.org.lorlario.lorlario.model;

import android.text.TextUtils;

import cn.org.lorlario.lorlario.utilsDB.QDWObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ABAnswerMM extends QDWObject {
    public String timu;
    public String image;
    public String jieshi;
    public String daan;
    public String youAnswer;
    /**
     * Filled in alphabet order, each entry being the upper-case letter, " : ", then the option
     * text; for example, key "b" with value "x" becomes "B : x".
     */
    public List<String> allDaan = new ArrayList<>();


    public static List<ABAnswerMM> jsonToModel(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }

        JSONArray jsonArray = jsonObject.optJSONArray("data");
        List<ABAnswerMM> answerMMS = new ArrayList<>();

        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jb = jsonArray.optJSONObject(i);
                ABAnswerMM mm = new ABAnswerMM();
                mm.timu = jb.optString("tm");
                mm.daan = jb.optString("da");
                mm.image = jb.optString("sttp");
                mm.jieshi = jb.optString("xxjd");
                // Each lower-case letter is probed as a key; optString gives an empty string for
                // an absent key, so gaps in the lettering add no entry.
                for (int j = 0; j < "abcdefghijklmnopqrstuvwxyz".length(); j++) {
                    if (!TextUtils.isEmpty(jb.optString(String.valueOf("abcdefghijklmnopqrstuvwxyz".charAt(j))))) {
                        mm.allDaan.add(String.valueOf("abcdefghijklmnopqrstuvwxyz".charAt(j)).toUpperCase() + " : " + jb.optString(String.valueOf("abcdefghijklmnopqrstuvwxyz".charAt(j))));
                    }
                }
                answerMMS.add(mm);
            }
        }
        return answerMMS;
    }
}
