// A stand-in of the Baidu LBS location SDK, written from the app's calls.
// There is no positioning here: the place is the system property "location.city"
// (e.g. -Dlocation.city=上海); without it every result is "no location".
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/** Reports one location to the listeners, later on the main thread, as the SDK does. */
	public void start() {
		// Without the address option a result carries no province.
		final BDLocation location = new BDLocation(option.isNeedAddress ? System.getProperty("location.city") : null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}
}
