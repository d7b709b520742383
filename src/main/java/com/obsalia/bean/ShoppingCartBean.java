package com.obsalia.bean;

/**
 * 购物车条目，AppGlobal 里的 dat 列表用。没有地方读写它的内容。
 */
public class ShoppingCartBean {
}
