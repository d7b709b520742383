/*
 * Callback that receives a service response as one string.
 */
package com.obsalia.utils;

/**
 * Https协议调用的返回数据接口处理
 * 
 */
public interface IProcessServiceReturn {
    public void process(String aJsonText);
}
