/*
 * Reads the device-wide count of received bytes from TrafficStats.
 */
package com.obsalia.utils;

import android.net.TrafficStats;

public class Getspeed {

	/** 开机以来接收的总字节数；两次之差即为这段时间收到的字节 */
	public static int getTotalReceivedBytes() {
		return (int) TrafficStats.getTotalRxBytes();
	}
}
