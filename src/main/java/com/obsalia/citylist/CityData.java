/*
 * Turns a fixed table of name and pinyin pairs into CityItem objects. getSampleContactList builds
 * a fresh ArrayList on every call, so callers may sort or trim it without affecting later calls.
 */
package com.obsalia.citylist;

import java.util.ArrayList;
import java.util.List;

/**
 * 可搜索的省份（与 ChooseCityActivity 能识别的省名一致），按拼音排序。
 */
public class CityData {

    /**
     * Each row is the display name followed by the index string, listed in index order. 山西 and 陕西
     * share the same index string.
     */
    private static final String[][] PROVINCES = {
            { "安徽", "anhui" }, { "北京", "beijing" }, { "重庆", "chongqing" },
            { "福建", "fujian" }, { "甘肃", "gansu" }, { "广东", "guangdong" },
            { "广西", "guangxi" }, { "贵州", "guizhou" }, { "海南", "hainan" },
            { "河北", "hebei" }, { "黑龙江", "heilongjiang" }, { "河南", "henan" },
            { "湖北", "hubei" }, { "湖南", "hunan" }, { "江苏", "jiangsu" },
            { "江西", "jiangxi" }, { "吉林", "jilin" }, { "辽宁", "liaoning" },
            { "内蒙", "neimeng" }, { "宁夏", "ningxia" }, { "青海", "qinghai" },
            { "山东", "shandong" }, { "上海", "shanghai" }, { "山西", "shanxi" },
            { "陕西", "shanxi" }, { "四川", "sichuan" }, { "天津", "tianjin" },
            { "新疆", "xinjiang" }, { "西藏", "xizang" }, { "云南", "yunnan" },
            { "浙江", "zhejiang" } };

    public static List<ContactItemInterface> getSampleContactList() {
        List<ContactItemInterface> list = new ArrayList<ContactItemInterface>();
        for (String[] province : PROVINCES) {
            list.add(new CityItem(province[0], province[1]));
        }
        return list;
    }
}
