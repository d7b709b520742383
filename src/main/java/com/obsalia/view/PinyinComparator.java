package com.obsalia.view;

import com.obsalia.bean.AllCityBean;

import java.util.Comparator;

/**
 * 城市按拼音首字母排序
 * 
 * 
 */
public class PinyinComparator implements Comparator<AllCityBean> {
	/**
	 * "#" entries sort after all letters, and two "#" entries are equal. Others compare by
	 * String.compareTo, which orders by character code.
	 */
	@Override
	public int compare(AllCityBean o1, AllCityBean o2) {
		// 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
		if (o1.sortLetters.equals("#") && o2.sortLetters.equals("#")) {
			return 0;
		} else if (o2.sortLetters.equals("#")) {
			return -1;
		} else if (o1.sortLetters.equals("#")) {
			return 1;
		} else {
			return o1.sortLetters.compareTo(o2.sortLetters);
		}
	}

}
