// Stand-in for the Baidu location SDK's BDAbstractLocationListener: receives the fixes a
// LocationClient hands out.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
