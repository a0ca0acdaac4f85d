// Stand-in for Baidu location's LocationClientOption (com.baidu.location): what a location lookup
// returns.
package com.baidu.location;

public class LocationClientOption {
    private boolean isNeedAddress;

    /** Whether the address (city) is looked up. */
    public boolean isIsNeedAddress() {
        return isNeedAddress;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    /** The address always comes from the platform's current Geocoder. */
    public void setNeedNewVersionRgc(boolean needNewVersionRgc) {
    }
}
