/*
 * Tracks the device position through the AMap location client and reports it to the server. The
 * first getInstance call builds the singleton, and its constructor starts continuous locating. The
 * listener stores each error-free fix in lastLocation, and every getter reads from that field.
 * Until the first fix arrives the getters return empty strings, and sendPosition then sends
 * nothing. Once a fix exists, sendPosition queues an op 1096 request with the address parts, the
 * coordinates and the GPRMC-style string from getGpsString.
 */
package cn.org.lorlario.lorlario.manager;

import android.text.TextUtils;

import cn.org.lorlario.lorlario.GZJJApp;
import cn.org.lorlario.lorlario.callback.ResponseCallback;
import cn.org.lorlario.lorlario.http.HttpRequestTask;
import cn.org.lorlario.lorlario.utils.GZJJLog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.Calendar;

import org.json.JSONObject;

public class LocationMGR extends Thread {

	public static enum MAPENUM {
		COUNTRY, PROVINCE, CITY, RODE, STREET, LONTITUDE, LATITUDE, ALTITUDE, BEARING, DISTRICT;
	}

	private AMapLocationClientOption clientOption = new AMapLocationClientOption();

	/**
	 * Last fix with error code 0. Failed fixes never overwrite it, so it can be older than the
	 * latest callback.
	 */
	private AMapLocation lastLocation;

	private static LocationMGR instance;

	private LocationMGR() {
		initLocation();
	}

	public static LocationMGR getInstance() {
		if (instance == null) {
			synchronized (LocationMGR.class) {
				if (instance == null) {
					instance = new LocationMGR();
					instance.start();
				}
			}
		}

		return instance;
	}

	private AMapLocationClient locationClient;

	/**
	 * Fields are joined with "|", and numbers are joined without zero padding. For example, 9 h 5
	 * min 7 s 42 ms gives the time "957.42". Latitude and longitude are written as signed
	 * decimals, and the N/S and E/W letters come from their signs.
	 */
	public String getGpsString() {
		if (lastLocation == null)
			return "";
		Calendar temp = Calendar.getInstance();
		temp.setTimeInMillis(lastLocation.getTime());
		String time = "" + temp.get(Calendar.HOUR_OF_DAY)
				+ temp.get(Calendar.MINUTE) + temp.get(Calendar.SECOND) + "."
				+ temp.get(Calendar.MILLISECOND);
		// Calendar months start at 0, hence the +1. Day, month and year are also joined without
		// padding or separators.
		String date = "" + temp.get(Calendar.DAY_OF_MONTH)
				+ (temp.get(Calendar.MONTH) + 1) + temp.get(Calendar.YEAR);
		String str = "" + "$GPRMC|" + time + "|" + "A" + "|"
				+ lastLocation.getLatitude() + "|"
				+ (lastLocation.getLatitude() < 0 ? "S" : "N") + "|"
				+ lastLocation.getLongitude() + "|"
				+ (lastLocation.getLongitude() < 0 ? "W" : "E") + "|"
				+ lastLocation.getSpeed() + "|" + lastLocation.getBearing()
				+ "|" + date + "|" + "000" + "|" + "E" + "|" + "A" + "|" + "0";
		return str;
	}

	/**
	 * The null check on locationClient means repeated calls from getLocationInfo neither create a
	 * second client nor restart locating.
	 */
	private void initLocation() {
		if (locationClient == null) {
			locationClient = new AMapLocationClient(GZJJApp.getAppContext()
					.getApplicationContext());

			locationClient.setLocationOption(clientOption = buildOption());

			locationClient.setLocationListener(new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation location) {

					if (location != null) {
						try {
							// Only error code 0 replaces the stored fix. Other codes are logged
							// with their error info, and the previous fix is kept.
							if (location.getErrorCode() == 0) {
								lastLocation = location;
							} else {
								GZJJLog.log(GZJJLog.LOGINFO.E, "AmapError",
										"location Error, ErrCode:"
												+ location.getErrorCode()
												+ ", errInfo:"
												+ location.getErrorInfo());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

			locationClient.setLocationOption(clientOption);

			locationClient.startLocation();
		}
	}

	/**
	 * Continuous high-accuracy mode with a 2000 ms interval and a 30000 ms HTTP timeout. Address
	 * lookup is on and mock locations are allowed.
	 */
	private AMapLocationClientOption buildOption() {
		AMapLocationClientOption option = new AMapLocationClientOption();

		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setGpsFirst(false);
		option.setHttpTimeOut(30 * 1000);
		option.setInterval(1000 * 2);
		option.setNeedAddress(true);
		option.setOnceLocation(false);
		option.setOnceLocationLatest(false);
		// setLocationProtocol is static, so the HTTP protocol is set for the class as a whole, not
		// just for this option object.
		AMapLocationClientOption
				.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		option.setSensorEnable(false);
		option.setWifiScan(true);
		option.setMockEnable(true);

		return option;
	}

	/**
	 * Returns an empty string for a null index or when there is no fix yet. Text fields also fall
	 * back to empty. Numeric fields are returned as the string form of a double, such as "106.7".
	 */
	public String getLocationInfo(MAPENUM index) {
		if (index == null || lastLocation == null) {
			initLocation();
			return "";
		}
		if (index == MAPENUM.COUNTRY)
			return !TextUtils.isEmpty(lastLocation.getCountry()) ? lastLocation
					.getCountry() : "";
		if (index == MAPENUM.PROVINCE)
			return !TextUtils.isEmpty(lastLocation.getProvince()) ? lastLocation
					.getProvince() : "";
		if (index == MAPENUM.CITY)
			return !TextUtils.isEmpty(lastLocation.getCity()) ? lastLocation
					.getCity() : "";
		if (index == MAPENUM.RODE)
			return !TextUtils.isEmpty(lastLocation.getRoad()) ? lastLocation
					.getRoad() : "";
		if (index == MAPENUM.STREET)
			return !TextUtils.isEmpty(lastLocation.getStreet()) ? lastLocation
					.getStreet() : "";
		if (index == MAPENUM.LONTITUDE)
			return "" + lastLocation.getLongitude();
		if (index == MAPENUM.LATITUDE)
			return "" + lastLocation.getLatitude();
		if (index == MAPENUM.ALTITUDE)
			return "" + lastLocation.getAltitude();
		if (index == MAPENUM.BEARING)
			return "" + lastLocation.getBearing();
		if (index == MAPENUM.DISTRICT)
			return !TextUtils.isEmpty(lastLocation.getDistrict()) ? lastLocation
					.getDistrict() : "";
		return "";
	}

	/**
	 * Parts are joined with no separator, and missing parts drop out as empty strings.
	 */
	public String getFullAddress() {
		return getLocationInfo(MAPENUM.COUNTRY)
				+ getLocationInfo(MAPENUM.PROVINCE)
				+ getLocationInfo(MAPENUM.CITY)
				+ getLocationInfo(MAPENUM.DISTRICT)
				+ getLocationInfo(MAPENUM.STREET);
	}

	public void sendPosition(final String optag) {
		// isEmpty must come first: with no fix the value is "", and Double.valueOf would throw on
		// it. A coordinate of exactly 0 is also treated as no fix.
		if (TextUtils.isEmpty(getLocationInfo(MAPENUM.LONTITUDE))
				|| Double.valueOf(getLocationInfo(MAPENUM.LONTITUDE)) == 0)
			return;
		if (TextUtils.isEmpty(getLocationInfo(MAPENUM.LATITUDE))
				|| Double.valueOf(getLocationInfo(MAPENUM.LATITUDE)) == 0)
			return;
		// The request body is built when it is queued below, so it carries the fix current at that
		// moment.
		final HttpRequestTask wifi = new HttpRequestTask();
		wifi.setListener(new ResponseCallback() {

			@Override
			public JSONObject createRequest() {
				try {
					RequestParams params = new RequestParams();
					params.put("op_type", 1096);
					params.put("task_id", "send_position");
					params.put("country",
							getLocationInfo(MAPENUM.COUNTRY));
					params.put("province",
							getLocationInfo(MAPENUM.PROVINCE));
					params.put("city",
							getLocationInfo(MAPENUM.CITY));
					params.put("district",
							getLocationInfo(MAPENUM.DISTRICT));
					params.put("street",
							getLocationInfo(MAPENUM.STREET));
					params.put("optag", optag);
					params.put("longitude",
							getLocationInfo(MAPENUM.LONTITUDE));
					params.put("latitude",
							getLocationInfo(MAPENUM.LATITUDE));
					params.put("gps_str", getGpsString());

					return params;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public void onResponse(JSONObject result) {
				// The reply is only logged together with optag; nothing is stored or retried.
				GZJJLog.log(GZJJLog.LOGINFO.E, "zj", "判断wifi打卡开始执行---------->result---------->"
						+ result
						+ "<><><><>" + optag);
			}

			@Override
			public int getOpType() {
				return 1096;
			}

			@Override
			public String getTag() {
				return "send_wifi_play_card";
			}
		});
		wifi.queuePostWithType(1096,
				wifi.getListener().createRequest().toString(), "upload_location");
	}
}
