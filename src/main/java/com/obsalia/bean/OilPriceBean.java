/*
 * Fixes serialVersionUID at 1 so the serialized form keeps a stable version.
 */
package com.obsalia.bean;

import java.io.Serializable;

/**
 * OilListBean 的油价列表元素（随 OilListBean 一起序列化）。没有地方读写它的内容。
 */
public class OilPriceBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
