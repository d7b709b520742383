/*
 * Endpoint constants; the system property ylyk.base_url2 can override BASE_URL2.
 */
package com.obsalia.utils;

/**
 * url接口定义类
 * 
 * 
 */
public class YLYKInfDef {
    public static final String base_url = "https://api.example/";

    public static final String BASE_URL2 = System.getProperty("ylyk.base_url2", "https://203.0.113.10/requesthandler.ashx");
}
