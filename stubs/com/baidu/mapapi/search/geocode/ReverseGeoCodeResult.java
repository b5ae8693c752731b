package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stand-in for the Baidu Map SDK reverse geocode answer: the point asked about, its address and
 * the address parts.
 */
public class ReverseGeoCodeResult extends SearchResult {

    /** Parts of an address; fields not known are empty strings. */
    public static class AddressComponent {
        public String province = "";
        public String city = "";
        public String district = "";
        public String street = "";
        public String streetNumber = "";
    }

    private LatLng location;
    private String address;
    private AddressComponent addressDetail = new AddressComponent();

    public ReverseGeoCodeResult() {
    }

    ReverseGeoCodeResult(ERRORNO error, LatLng location, String address, AddressComponent detail) {
        super(error);
        this.location = location;
        this.address = address;
        if (detail != null) {
            this.addressDetail = detail;
        }
    }

    public LatLng getLocation() {
        return location;
    }

    public String getAddress() {
        return address;
    }

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }
}
