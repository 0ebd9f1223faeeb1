/*
 * Supplies a fixed two-level list of place names. The constructor parses the embedded JSON once
 * into NamedStringList entries, one for each object in the "dick" array. Each entry keeps the
 * "key" value as its name and the strings under "array"."string" as its items. getProvinceNames
 * returns the top-level names in JSON order, and getCities returns one name's items. Both read
 * only the parsed list, never the JSON.
 */
package cn.org.lorlario.lorlario.manager;

import cn.org.lorlario.lorlario.model.NamedStringList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaManager {
	/**
	 * Holds nine top-level entries. When editing, keep each entry's items under array.string;
	 * otherwise that entry is parsed with an empty item list.
	 */
	private String areaJson = "{"
			+ "\"dick\":["
			+ "{"
			+ "\"key\":\"贵阳市\","
			+ "\"array\":{"
			+ "\"string\":["
			+ "\"南明区\","
			+ "\"云岩区\","
			+ "\"花溪区\","
			+ "\"乌当区\","
			+ "\"白云区\","
			+ "\"小河区\","
			+ "\"开阳县\","
			+ "\"息烽县\","
			+ "\"修文县\","
			+ "\"清镇\","
			+ "\"观山湖区\","
			+ "\"贵安新区\""
			+ "]"
			+ "}"
			+ "},"
			+ "{"
			+ "\"key\":\"六盘水市\","
			+ "\"array\":{"
			+ "\"string\":["
			+ "\"钟山区\","
			+ "\"六枝特区\","
			+ "\"水城县\","
			+ "\"盘县\""
			+ "]"
			+ "}"
			+ "},"
			+ "{"
			+ "\"key\":\"遵义市\","
			+ "\"array\":{"
			+ "\"string\":["
			+ "\"红花岗区\","
			+ "\"汇川区\","
			+ "\"遵义县\","
			+ "\"桐梓县\","
			+ "\"绥阳县\","
			+ "\"正安县\","
			+ "\"道真仡佬族苗族自治县\","
			+ "\"务川仡佬族苗族自治县\","
			+ "\"凤冈县\","
			+ "\"湄潭县\","
			+ "\"余庆县\","
			+ "\"习水县\","
			+ "\"赤水\","
			+ "\"仁怀\""
			+ "]"
			+ "}"
			+ "},"
			+ "{"
			+ "\"key\":\"安顺市\","
			+ "\"array\":{"
			+ "\"string\":["
			+ "\"西秀区\","
			+ "\"平坝县\","
			+ "\"普定县\","
			+ "\"镇宁布依族苗族自治县\","
			+ "\"关岭布依族苗族自治县\","
			+ "\"紫云苗族布依族自治县\""
			+ "]"
			+ "}"
			+ "},"
			+ "{"
			+ "\"key\":\"铜仁市\","
			+ "\"array\":{"
			+ "\"string\":["
			+ "\"铜仁\","
			+ "\"江口县\","
			+ "\"玉屏侗族自治县\","
			+ "\"石阡县\","
			+ "\"思南县\","
			+ "\"印江土家族苗族自治县\","
			+ "\"德江县\","
			+ "\"沿河土家族自治县\","
			+ "\"松桃苗族自治县\","
			+ "\"万山特区\""
			+ "]"
			+ "}"
			+ "},"
			+ "{"
			+ "\"key\":\"黔西南\","
			+ "\"array\":{"
			+ "\"string\":["
			+ "\"兴义\","
			+ "\"兴仁县\","
			+ "\"普安县\","
			+ "\"晴隆县\","
			+ "\"贞丰县\","
			+ "\"望谟县\","
			+ "\"册亨县\","
			+ "\"安龙县\""
			+ "]"
			+ "}"
			+ "},"
			+ "{"
			+ "\"key\":\"毕节市\","
			+ "\"array\":{"
			+ "\"string\":["
			+ "\"毕节\","
			+ "\"大方县\","
			+ "\"黔西县\","
			+ "\"金沙县\","
			+ "\"织金县\","
			+ "\"纳雍县\","
			+ "\"威宁彝族回族苗族自治县\","
			+ "\"赫章县\""
			+ "]"
			+ "}"
			+ "},"
			+ "{"
			+ "\"key\":\"黔东南\","
			+ "\"array\":{"
			+ "\"string\":["
			+ "\"凯里\","
			+ "\"黄平县\","
			+ "\"施秉县\","
			+ "\"三穗县\","
			+ "\"镇远县\","
			+ "\"岑巩县\","
			+ "\"天柱县\","
			+ "\"锦屏县\","
			+ "\"剑河县\","
			+ "\"台江县\","
			+ "\"黎平县\","
			+ "\"榕江县\","
			+ "\"从江县\","
			+ "\"雷山县\","
			+ "\"麻江县\","
			+ "\"丹寨县\""
			+ "]"
			+ "}"
			+ "},"
			+ "{"
			+ "\"key\":\"黔南\","
			+ "\"array\":{"
			+ "\"string\":["
			+ "\"都匀\","
			+ "\"福泉\","
			+ "\"荔波县\","
			+ "\"贵定县\","
			+ "\"瓮安县\","
			+ "\"独山县\","
			+ "\"平塘县\","
			+ "\"罗甸县\","
			+ "\"长顺县\","
			+ "\"龙里县\","
			+ "\"惠水县\","
			+ "\"三都水族自治县\""
			+ "]"
			+ "}"
			+ "}"
			+ "]"
			+ "}";
	
	/**
	 * Filled only by the constructor, in the order of the JSON array.
	 */
	private List<NamedStringList> areas = new ArrayList<NamedStringList>();
	
	private static AreaManager instance;

	public AreaManager(){
		// A parse error is caught and printed. The manager still exists, holding whatever entries
		// were added before the failure, possibly none.
		try{
			JSONObject json = new JSONObject(areaJson);
			JSONArray array = json.optJSONArray("dick");
			if(array != null && array.length() > 0){
				for(int i=0;i<array.length();i++){
					JSONObject object = array.optJSONObject(i);
					NamedStringList list = new NamedStringList();
					list.name = object.optString("key");
					JSONObject subObj = object.optJSONObject("array");
					// An entry with no "array" object, or with an empty "string" array, is still
					// added, with no items.
					if(subObj != null){
						
						JSONArray subA = subObj.optJSONArray("string");
						if(subA != null && subA.length() > 0){
							for(int j=0;j<subA.length();j++){
								list.items.add(subA.optString(j));
							}
						}
					}
					areas.add(list);
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	public static AreaManager getInstance() {
		if (instance == null) {
			synchronized (AreaManager.class) {
				if (instance == null) {
					instance = new AreaManager();
				}
			}
		}
		
		return instance;
	}
	
	/**
	 * Builds a new list on each call, so callers can change it without affecting stored data.
	 */
	public List<String> getProvinceNames(){
		List<String> provinces = new ArrayList<String>();
		if(areas != null && areas.size() > 0){
			for(NamedStringList item:areas){
				provinces.add(item.name);
			}
		}
		
		return provinces;
	}
	
	/**
	 * name must not be null, because equals is called on it. The stored items list itself is
	 * returned, so a caller's changes alter later results. An unknown name gets a new empty list.
	 * Example: "贵阳市" returns its 12 district names in JSON order.
	 */
	public List<String> getCities(String name){
		if(areas !=null && areas.size() > 0){
			for(NamedStringList item:areas){
				if(name.equals(item.name)){
					return item.items;
				}
			}
		}
		
		return new ArrayList<String>();
	}
}
