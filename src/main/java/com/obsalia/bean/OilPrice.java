package com.obsalia.bean;

/**
 * OilList 的油价列表元素。没有地方读写它的内容。
 */
public class OilPrice {
}
