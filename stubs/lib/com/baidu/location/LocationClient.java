// Stand-in for Baidu location's LocationClient (com.baidu.location), a device service: start() takes
// the newest last known position from Android's LocationManager, looks its city up through
// Android's Geocoder, and reports it to the registered listeners on the main thread until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Looks the position up once; nothing is reported when the device knows no position, and a fix
     * whose city the geocoder can't name is reported without a city.
     */
    public void start() {
        started = true;
        Location location = lastKnownLocation();
        if (location == null) return;
        final BDLocation result = new BDLocation(option.isIsNeedAddress() ? cityOf(location) : null);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started) return;
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(result);
        });
    }

    /** Stops locating: a fix not yet reported is dropped. */
    public void stop() {
        started = false;
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) return null;
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            } catch (SecurityException | IllegalArgumentException ignored) {
                // provider not allowed to this app
            }
        }
        return best;
    }

    private String cityOf(Location location) {
        if (!Geocoder.isPresent()) return null;
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) return null;
            Address address = addresses.get(0);
            if (address.getLocality() != null) return address.getLocality();
            return address.getSubAdminArea() != null ? address.getSubAdminArea() : address.getAdminArea();
        } catch (Exception e) {
            return null;
        }
    }
}
