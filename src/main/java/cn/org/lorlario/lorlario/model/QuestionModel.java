/*
 * Parses a JSON "data" array into QuestionModel entries and returns them ordered by the stxh
 * number. Each entry carries the question text, answer, media file and type fields, plus a list of
 * six labelled options. The option list is built during parsing and stored through setAnswers, and
 * getAnswers hands back that same list.
 */
package cn.org.lorlario.lorlario.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionModel {
	public String question;// 问题题目
	public String answer;
	public String fileUrl;
	public String fileType;
	public String note;
	public String questionType;
	public int sortIndex;// 题号
	public String  tip;
	
	
	/**
	 * Starts as an empty list, so getAnswers returns null only if setAnswers was given null.
	 */
	private List<String> answers = new ArrayList<>();

	public List<String> getAnswers() {
		return answers;
	}

	public void setAnswers(List<String> answers) {
		this.answers = answers;
	}

	/**
	 * 解析题目列表，按题号排序
	 */
	public static List<QuestionModel> jsonToModel(JSONObject j) {
		// Null input yields an empty list rather than null, unlike most parsers in this package.
		if (j == null) {
			return new ArrayList<>();
		}
		List<QuestionModel> questionModels = new ArrayList<QuestionModel>();
		JSONArray arr = j.optJSONArray("data");
		if (arr != null && arr.length() > 0) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = arr.optJSONObject(i);
				// Array elements that are not objects are skipped instead of producing a model.
				if(o!=null){
					QuestionModel questionModel = new QuestionModel();
					 questionModel.question = o.optString("stnr");
					 List<String> item = new ArrayList<>(); 
					questionModel.question = o.optString("stnr");
					questionModel.fileUrl=o.optString("fileurl");
					questionModel.fileType=o.optString("filetype");
					 questionModel.answer=o.optString("stda");
					 
					 questionModel.questionType=o.optString("stlx");
					 questionModel.tip= o.optString("btjs");
					 
					 // Every question gets exactly six entries, A to F in order. An empty option
					 // becomes "" rather than being dropped, so index 2 always holds option C.
					 // Example: xzdaa "Red" and xzdab empty give "A：Red" then "", with the label
					 // using a full-width colon.
					 item.add( TextUtils.isEmpty(o.optString("xzdaa"))?"":"A："+o.optString("xzdaa"));
					 item.add( TextUtils.isEmpty(o.optString("xzdab"))?"":"B："+o.optString("xzdab"));
					 item.add( TextUtils.isEmpty(o.optString("xzdac"))?"":"C："+o.optString("xzdac"));
					 item.add( TextUtils.isEmpty(o.optString("xzdad"))?"":"D："+o.optString("xzdad"));
					 item.add( TextUtils.isEmpty(o.optString("xzdae"))?"":"E："+o.optString("xzdae"));
					 item.add( TextUtils.isEmpty(o.optString("xzdaf"))?"":"F："+o.optString("xzdaf"));
					 
					questionModel.setAnswers(item);
					// stxh defaults to 0, so questions without it sort ahead of numbered ones.
					questionModel.sortIndex = o.optInt("stxh",0);
					questionModels.add(questionModel);
				}				
			}
		}
		
		// Sorts ascending by sortIndex; Collections.sort is stable, so questions with equal
		// numbers keep their order from the JSON array.
		Collections.sort(questionModels, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				QuestionModel l = (QuestionModel) lhs;
				QuestionModel r = (QuestionModel) rhs;
				return compareModels(l, r);
			}

			public int compareModels(QuestionModel lhs, QuestionModel rhs) {
				if (lhs.sortIndex < rhs.sortIndex) {
					return -1;
				}

				if (lhs.sortIndex > rhs.sortIndex) {
					return 1;
				}
				return 0;
			}
		});
		
		
		return questionModels;
	}

}
