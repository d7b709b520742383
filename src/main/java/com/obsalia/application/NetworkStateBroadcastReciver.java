/*
 * Rebroadcasts connectivity changes: on each broadcast it receives, it asks TNetworkState whether
 * a network is available and sends that boolean as the "networkState" extra under
 * CHECKNETWORKACTION.
 */
package com.obsalia.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStateBroadcastReciver extends BroadcastReceiver{
	public static final String CHECKNETWORKACTION = "com.buddy.action.broadcast.checknet";  
	@Override
	public void onReceive(Context context, Intent intent) {
		 boolean networkStateBoolean = TNetworkState.isNetworkAvailable(context);
		 Intent it=new Intent();
		 it.setAction(NetworkStateBroadcastReciver.CHECKNETWORKACTION);
		 it.putExtra("networkState", networkStateBoolean);
		 context.sendBroadcast(it);
	}

}
