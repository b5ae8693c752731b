package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.location.DeviceLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Baidu Map SDK geocoder. There is no place database; answers come only from what
 * is given:
 * <ul>
 * <li>Reverse geocode returns the point asked about. When it is within 50 m of the device's
 * reading (system property {@code dida.location}, see {@link DeviceLocation}) that names an
 * address, the address is the reading's; otherwise the address is the point's own coordinates
 * ("lat,lng"). The city is the reading's when the point is within 50 km of it, else empty.</li>
 * <li>Forward geocode finds an address this process already knows: one a reverse geocode gave, the
 * device reading's address, or a "lat,lng" text. Anything else is RESULT_NOT_FOUND.</li>
 * </ul>
 * Answers reach the listener on the main thread.
 */
public class GeoCoder {

    private static final double SAME_PLACE_METRES = 50;
    private static final double SAME_CITY_METRES = 50000;

    /** Addresses this process has given out, with their points (shared by all geocoders). */
    private static final Map<String, LatLng> knownAddresses = new LinkedHashMap<String, LatLng>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener listener;
    private volatile boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || destroyed) {
            return false;
        }
        final LatLng point = option.getLocation();
        final ReverseGeoCodeResult result;
        if (point == null) {
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null, null);
        } else {
            DeviceLocation reading = DeviceLocation.read();
            // Only the city of this detail is ever filled in, so province, district, street and
            // street number stay empty strings, whereas the real geocoder fills them from its
            // online service.
            ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
            String address = null;
            if (reading != null) {
                double d = LatLng.distance(point, new LatLng(reading.latitude, reading.longitude));
                if (d <= SAME_PLACE_METRES && reading.address != null) {
                    address = reading.address;
                }
                if (d <= SAME_CITY_METRES && reading.city != null) {
                    detail.city = reading.city;
                }
            }
            if (address == null) {
                address = format(point);
            } else {
                remember(address, point);
            }
            result = new ReverseGeoCodeResult(SearchResult.ERRORNO.NO_ERROR, point, address, detail);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l != null && !destroyed) {
                    l.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public boolean geocode(GeoCodeOption option) {
        if (option == null || destroyed) {
            return false;
        }
        // The city in the option is never read here, so it does not narrow the lookup as it does
        // in the real geocoder.
        String address = option.getAddress() == null ? "" : option.getAddress().trim();
        LatLng point = lookUp(address);
        final GeoCodeResult result = point == null
                ? new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null, null)
                : new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, point, address);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetGeoCoderResultListener l = listener;
                if (l != null && !destroyed) {
                    l.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static LatLng lookUp(String address) {
        if (address.isEmpty()) {
            return null;
        }
        synchronized (knownAddresses) {
            LatLng known = knownAddresses.get(address);
            if (known != null) {
                return known;
            }
        }
        DeviceLocation reading = DeviceLocation.read();
        if (reading != null && address.equals(reading.address)) {
            return new LatLng(reading.latitude, reading.longitude);
        }
        String[] parts = address.split(",");
        if (parts.length == 2) {
            try {
                double lat = Double.parseDouble(parts[0].trim());
                double lng = Double.parseDouble(parts[1].trim());
                if (lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180) {
                    return new LatLng(lat, lng);
                }
            } catch (NumberFormatException ignored) {
                // not coordinates
            }
        }
        return null;
    }

    private static void remember(String address, LatLng point) {
        synchronized (knownAddresses) {
            knownAddresses.put(address, point);
        }
    }

    private static String format(LatLng point) {
        return String.format(Locale.US, "%.6f,%.6f", point.latitude, point.longitude);
    }
}
