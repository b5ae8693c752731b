package com.baidu.location;

/**
 * Part of the Baidu location stand-in: the device's reading. There is no GPS or network locator,
 * so the position comes from the system property {@code dida.location}, written as
 * {@code "lat,lng[,city[,address]]"} (the address may itself contain commas). Read on every call,
 * so a test may change it between requests.
 */
public final class DeviceLocation {

    public static final String PROPERTY = "dida.location";

    public final double latitude;
    public final double longitude;
    /** Null when the setting names no city. */
    public final String city;
    /** Null when the setting names no address. */
    public final String address;

    private DeviceLocation(double latitude, double longitude, String city, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.address = address;
    }

    /** The current reading, or null when the setting is missing or malformed. */
    public static DeviceLocation read() {
        String value = System.getProperty(PROPERTY);
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.split(",", 4);
        if (parts.length < 2) {
            return null;
        }
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            if (lat < -90 || lat > 90 || lng < -180 || lng > 180) {
                return null;
            }
            String city = parts.length > 2 ? emptyToNull(parts[2].trim()) : null;
            String address = parts.length > 3 ? emptyToNull(parts[3].trim()) : null;
            return new DeviceLocation(lat, lng, city, address);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A fresh BDLocation for this reading (GPS type), or the "no location" fix when null. */
    public static BDLocation toBDLocation(DeviceLocation reading) {
        BDLocation location = new BDLocation();
        location.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US)
                .format(new java.util.Date()));
        if (reading == null) {
            location.setLocType(BDLocation.TypeCriteriaException);
            location.setLatitude(Double.MIN_VALUE);
            location.setLongitude(Double.MIN_VALUE);
            return location;
        }
        location.setLocType(BDLocation.TypeGpsLocation);
        location.setLatitude(reading.latitude);
        location.setLongitude(reading.longitude);
        location.setRadius(10f);
        location.setCity(reading.city);
        location.setAddrStr(reading.address);
        return location;
    }

    private static String emptyToNull(String s) {
        return s.isEmpty() ? null : s;
    }
}
