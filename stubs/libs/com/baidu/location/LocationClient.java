// Stand-in for the Baidu location SDK's LocationClient: from start until stop it takes fixes from the
// system LocationManager (network provider, which the coarse-location permission covers; GPS or
// passive where there is none), every scan span at most, and hands them as BDLocation objects to
// the registered listeners on the main thread. Coordinates pass through unconverted, labelled with
// the option's coordinate type; addresses come from the system Geocoder when the option asks.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final int TYPE_GPS = 61;
    private static final int TYPE_NETWORK = 161;

    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener systemListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation bdLocation = toBDLocation(location);
            for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(bdLocation);
            }
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    // While running, the new option's scan span takes effect at once.
    public void setLocOption(LocationClientOption option) {
        this.option = option;
        if (started) {
            requestUpdates();
        }
    }

    public void start() {
        started = true;
        requestUpdates();
    }

    public void stop() {
        started = false;
        locationManager.removeUpdates(systemListener);
    }

    private void requestUpdates() {
        String provider = LocationManager.NETWORK_PROVIDER;
        if (!locationManager.getAllProviders().contains(provider)) {
            List<String> enabled = locationManager.getProviders(true);
            provider = enabled.contains(LocationManager.GPS_PROVIDER)
                    ? LocationManager.GPS_PROVIDER : LocationManager.PASSIVE_PROVIDER;
        }
        locationManager.requestLocationUpdates(provider, option.scanSpan, 0f, systemListener,
                Looper.getMainLooper());
    }

    @SuppressWarnings("deprecation")
    private BDLocation toBDLocation(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.latitude = location.getLatitude();
        bdLocation.longitude = location.getLongitude();
        bdLocation.radius = location.getAccuracy();
        bdLocation.coorType = option.coorType;
        bdLocation.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? TYPE_GPS : TYPE_NETWORK;
        if (option.isNeedAddress) {
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(),
                        location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    bdLocation.addrStr = address.getAddressLine(0);
                    bdLocation.country = address.getCountryName();
                    bdLocation.province = address.getAdminArea();
                    bdLocation.city = address.getLocality();
                    bdLocation.district = address.getSubLocality();
                    bdLocation.street = address.getThoroughfare();
                }
            } catch (IOException e) {
                // No geocoding service: the fix goes out without an address.
            }
        }
        return bdLocation;
    }
}
