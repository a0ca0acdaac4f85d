// Stand-in for Baidu location's BDLocation (com.baidu.location): a located position's address.
package com.baidu.location;

public class BDLocation {
    private final String city;

    BDLocation(String city) {
        this.city = city;
    }

    /** The city's name, or null when none was found. */
    public String getCity() {
        return city;
    }
}
