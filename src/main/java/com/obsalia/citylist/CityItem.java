/*
 * Immutable pair: getDisplayInfo returns the first constructor argument and getItemForIndex the
 * second, which CityAdapter cuts to its first letter for section headers.
 */
package com.obsalia.citylist;

/**
 * 搜索列表里的一个省份：nickName 是中文名，fullName 是拼音（用于排序、首字母和拼音搜索）。
 */
public class CityItem implements ContactItemInterface {
    private String nickName;
    private String fullName;

    public CityItem(String nickName, String fullName) {
        this.nickName = nickName;
        this.fullName = fullName;
    }

    @Override
    public String getItemForIndex() {
        return fullName;
    }

    @Override
    public String getDisplayInfo() {
        return nickName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFullName() {
        return fullName;
    }
}
