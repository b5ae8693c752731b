package com.baidu.mapapi.search.geocode;

/**
 * Stand-in for the Baidu Map SDK forward geocode request: an address, optionally in a city.
 */
public class GeoCodeOption {

    String city;
    String address;

    public GeoCodeOption city(String city) {
        this.city = city;
        return this;
    }

    public GeoCodeOption address(String address) {
        this.address = address;
        return this;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }
}
