// A stand-in of xUtils 2's BitmapGlobalConfig, written from the app's calls (a field type only).
package com.lidroid.xutils.bitmap;

public class BitmapGlobalConfig {
}
