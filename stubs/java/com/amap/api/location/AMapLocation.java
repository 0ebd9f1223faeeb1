// Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location): a plain bean, also read
// back by Gson. A fix comes from the setting lorlario.location (system property) or LORLARIO_LOCATION
// (environment), "lat,lng,province,city,district,address"; without one the fix has error code 13.
package com.amap.api.location;

/**
 * Holds one location fix in read-only fields. fromSetting fills it by parsing a comma-separated
 * setting and falls back to a fresh fix with error code 13 when the value is missing or malformed.
 * Unlike the SDK class, it does not extend android.location.Location and has no setters.
 */
public class AMapLocation {
    private long time;
    private double latitude;
    private double longitude;
    private double altitude;
    private float speed;
    private float bearing;
    private int errorCode;
    private String errorInfo = "";
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String road = "";

    public AMapLocation() {
    }

    static AMapLocation fromSetting() {
        String value = System.getProperty("lorlario.location", System.getenv("LORLARIO_LOCATION"));
        String[] parts = value == null ? new String[0] : value.split(",", 6);
        AMapLocation location = new AMapLocation();
        location.time = System.currentTimeMillis();
        try {
            location.latitude = Double.parseDouble(parts[0].trim());
            location.longitude = Double.parseDouble(parts[1].trim());
            location.province = part(parts, 2);
            location.city = part(parts, 3);
            location.district = part(parts, 4);
            location.street = part(parts, 5);
            location.errorInfo = "success";
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            location = new AMapLocation();
            location.time = System.currentTimeMillis();
            location.errorCode = 13;
            location.errorInfo = "no location fix: lorlario.location is not set";
        }
        return location;
    }

    private static String part(String[] parts, int index) {
        return parts.length > index ? parts[index].trim() : "";
    }

    public long getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getSpeed() {
        return speed;
    }

    public float getBearing() {
        return bearing;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getRoad() {
        return road;
    }
}
