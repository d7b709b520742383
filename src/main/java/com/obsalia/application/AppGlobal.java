/*
 * Holds process-wide state that screens share through the Application object: plain fields that
 * one screen sets and another reads, such as the city, oil, coupon, bank and cart selections, and
 * a few values kept in SharedPreferences. The in-memory fields start empty and are lost when the
 * process ends, while the preference-backed values survive restarts. Read methods for preferences
 * fall back to defaults until setSp supplies a SharedPreferences, but the write methods need setSp
 * to have run first. onCreate starts the JPush client and configures the global ImageLoader before
 * any screen runs, and getRequestQueue builds one Volley queue on demand.
 */
package com.obsalia.application;

import android.app.Application;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.lidroid.xutils.bitmap.BitmapGlobalConfig;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obsalia.bean.CardListBean;
import com.obsalia.bean.HotCityBean;
import com.obsalia.bean.MemberInfo;
import com.obsalia.bean.Oil;
import com.obsalia.bean.OilListBean;
import com.obsalia.bean.ShoppingCartBean;
import com.obsalia.bean.WithDrawalBankBean;
import com.obsalia.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppGlobal extends Application {

    /**
     * Held only in memory, unlike the login name and password, so each new process starts with an
     * empty token until setToken runs.
     */
    private String token = "";
    /**
     * Null until setSp receives a non-null instance; the read methods below return defaults while
     * it is null, but the write methods dereference it directly.
     */
    private SharedPreferences sp;
    /**
     * Created with the application and never replaced, since there is no setter; callers change
     * the instance that getMember returns.
     */
    private MemberInfo member = new MemberInfo();

    private double totalOil;
    private double WalletBalabce;
    private String datetime, bank, bankAcount,BaseJson,LoginedJson;
    private boolean isSettingWalletPassword;
    private String customerId = "";
    private String phone = "";
    private String sign = "";
    private String wxHost = "";
    private String eCardUrl = "";
    private String rulesUrl = "";
    private String manualUrl = "";
    private String aboutUrl = "";
    private String regulationUrl = "";
    private String contactUrl = "";
    private String noticeUrl = "";
    private String fAQUrl = "";
    private String guideUrl = "";
    private String settlementType,Bankid;
    private List<WithDrawalBankBean> bankdatas;
    private List<String> cityLists;
    private String checkname,tixiandebankid;
    private String cityName,cityId;
    private Oil oil;
    private int couponId;
    private String couponAmount;
    private CardListBean cardListBean;
//    购物车
    private List<ShoppingCartBean> dat;
     private int positionss;
    /**
     * A separate list from oilLists: clearOilLists and clearHotcitybeanList never touch this one.
     */
    private List<OilListBean> oilDatas;

    private List<String> cityCode;
    private List<HotCityBean> hotcityBeanlist;
     private double oil_view_count;
    private String Help = "";
    private String GowTo = "";
    private String Settlement = "";
    private String Account = "";
    private String Guidance = "";
    private String About = "";
    private String Security = "";
    private String Contanct = "";
    private String AndriodVersion ="";
    private String Service = "";
    private String TermsofService ="";
    private String PrivacyPolicy ="";
    private String Rules ="";
//  账号

    private String loginCardNo = "";
    private String accountId = "";
//    用户协议
    private String UserAgreement="";
    /**
     * Boxed Booleans, but initialized to false, so their getters return false rather than null
     * unless a caller passes null to a setter.
     */
    private Boolean cHuyouFlag=false;
    private Boolean homeBack=false;
    private int temp=0;

    private Boolean firstViewFlag=false;
//    判断是否是通过优惠券进入的页面
    private Boolean yhqFlag=false;
//    判断是否是新用户
    private String isNew = "";
//  判断实体卡
    private String isPhysical= "";
//     是否选中
    private boolean isChecket=true;
    /**
     * Static, so these can be read without a reference to the application instance.
     */
    public static BitmapGlobalConfig globalConfig;
    public static String downloadDir = "ylyk/";
    private ArrayList<Integer> sIds;
    private RequestQueue requestQueue;

    /** The app's one request queue: its dispatcher threads are started once and serve every screen. */
    public RequestQueue getRequestQueue() {
        // The queue is created on the first call rather than in onCreate, so no Volley threads
        // start until some screen makes a request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public List<String> getCityCode() {
        return cityCode;
    }

    public void setCityCode(List<String> cityCode) {
        this.cityCode = cityCode;
    }

    public String getCheckname() {
        return checkname;
    }

    public void setCheckname(String checkname) {
        this.checkname = checkname;
    }

    public List<WithDrawalBankBean> getBankdatas() {
        return bankdatas;
    }

    public void setBankdatas(List<WithDrawalBankBean> bankdatas) {
        this.bankdatas = bankdatas;
    }

    public List<OilListBean> getOilDatas() {
        return oilDatas;
    }

    public void setOilDatas(List<OilListBean> oilDatas) {
        this.oilDatas = oilDatas;
    }

    public List<String> getCityLists() {
        return cityLists;
    }

    public void setCityLists(List<String> cityLists) {
        this.cityLists = cityLists;
    }

    public String getTixiandebankid() {
        return tixiandebankid;
    }

    public void setTixiandebankid(String tixiandebankid) {
        this.tixiandebankid = tixiandebankid;
    }

    public String getBankid() {
        return Bankid;
    }

    public void setBankid(String bankid) {
        Bankid = bankid;
    }

    public double getOil_view_count() {
        return oil_view_count;
    }

    public void setOil_view_count(double oil_view_count) {
        this.oil_view_count = oil_view_count;
    }

    public Boolean getHomeBack() {
        return homeBack;
    }

    public void setHomeBack(Boolean homeBack) {
        this.homeBack = homeBack;
    }

    public Boolean getcHuyouFlag() {
        return cHuyouFlag;
    }

    public void setcHuyouFlag(Boolean cHuyouFlag) {
        this.cHuyouFlag = cHuyouFlag;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public Boolean getFirstViewFlag() {
        return firstViewFlag;
    }

    public void setFirstViewFlag(Boolean firstViewFlag) {
        this.firstViewFlag = firstViewFlag;
    }

    public Boolean getYhqFlag() {
        return yhqFlag;
    }

    public void setYhqFlag(Boolean yhqFlag) {
        this.yhqFlag = yhqFlag;
    }

    public List<HotCityBean> getHotcityBeanlist() {
        return hotcityBeanlist;
    }

    public void setHotcityBeanlist(List<HotCityBean> hotcityBeanlist) {
        this.hotcityBeanlist = hotcityBeanlist;
    }

    /**
     * clear() empties the list object itself, so any screen still holding the reference it got
     * from getHotcityBeanlist sees it empty too.
     */
    public void clearHotcitybeanList(){
        if (hotcityBeanlist != null){
            hotcityBeanlist.clear();
        }
        oilLists = null;
    }
    public boolean isChecket() {
        return isChecket;
    }

    public void setChecket(boolean checket) {
        isChecket = checket;
    }

    public Oil getOil() {
        return oil;
    }

    public void setOil(Oil oil) {
        this.oil = oil;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(String amount) {
        this.couponAmount = amount;
    }


    public int getPositionss() {
        return positionss;
    }

    public void setPositionss(int positionss) {
        this.positionss = positionss;
    }

    public List<OilListBean> getOilLists() {
        return oilLists;
    }

    /**
     * Stores the caller's list by reference; later changes the caller makes to that list show up
     * here.
     */
    public void setOilLists(List<OilListBean> oilLists) {
        this.oilLists = oilLists;
    }
    /**
     * Empties the list in place first, so holders of the old reference also see no items, then
     * drops it, so getOilLists returns null until setOilLists runs again.
     */
    public void clearOilLists(){
        if (oilLists != null){
            oilLists.clear();
        }
        oilLists = null;
    }
    private List<OilListBean> oilLists;

    public String getBank() {
        return bank;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    private String addCardNumberCode;

    public String getAddCardNumberCode() {
        return addCardNumberCode;
    }

    public void setAddCardNumberCode(String addCardNumberCode) {
        this.addCardNumberCode = addCardNumberCode;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getBankAcount() {
        return bankAcount;
    }

    public void setBankAcount(String bankAcount) {
        this.bankAcount = bankAcount;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public double getTotalOil() {
        return totalOil;
    }

    public double getWalletBalabce() {
        return WalletBalabce;
    }

    public void setWalletBalabce(double walletBalabce) {
        WalletBalabce = walletBalabce;
    }

    public void setTotalOil(double totalOil) {
        this.totalOil = totalOil;
    }

    public ArrayList<Integer> getsIds() {
        return sIds;
    }

    public void setsIds(ArrayList<Integer> sIds) {
        this.sIds = sIds;
    }

    public boolean isSettingWalletPassword() {
        return isSettingWalletPassword;
    }

    public void setSettingWalletPassword(boolean settingWalletPassword) {
        isSettingWalletPassword = settingWalletPassword;
    }

    public String getSettlementType() {
        return settlementType;
    }

    public void setSettlementType(String settlementType) {
        this.settlementType = settlementType;
    }

    public String getHelp() {
        return Help;
    }

    public void setHelp(String Help) {
        this.Help = Help;
    }

    public String getGowTo() {
        return GowTo;
    }

    public void setGowTo(String gowTo) {
        GowTo = gowTo;
    }

    public String getSettlement() {
        return Settlement;
    }

    public void setSettlement(String settlement) {
        Settlement = settlement;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getGuidance() {
        return Guidance;
    }

    public void setGuidance(String guidance) {
        Guidance = guidance;
    }

    public String getAbout() {
        return About;
    }

    public void setAbout(String about) {
        About = about;
    }

    public String getSecurity() {
        return Security;
    }

    public void setSecurity(String security) {
        Security = security;
    }

    public String getContanct() {
        return Contanct;
    }

    public void setContanct(String contanct) {
        Contanct = contanct;
    }

    public String getAndriodVersion() {
        return AndriodVersion;
    }

    public void setAndriodVersion(String andriodVersion) {
        AndriodVersion = andriodVersion;
    }

    public String getService() {
        return Service;
    }

    public void setService(String service) {
        Service = service;
    }

    public List<ShoppingCartBean> getDat() {
        return dat;
    }

    public void setDat(List<ShoppingCartBean> dat) {
        this.dat = dat;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }



    public CardListBean getCardListBean() {
        return cardListBean;
    }

    public void setCardListBean(CardListBean cardListBean) {
        this.cardListBean = cardListBean;
    }

    /**
     * A null argument is ignored, so an earlier SharedPreferences stays in place.
     */
    public void setSp(SharedPreferences ASp){
        if(ASp!=null){
            sp=ASp;
        }
    }

    /**
     * Each read returns the same default as an absent key when sp is still null, so these work
     * even before setSp has been called.
     */
    public  String getLoginName(){
        return sp==null?"":sp.getString("loginname","");
    }
    public  String getLoginPasswrod(){
        return sp==null?"":sp.getString("loginpassword","");
    }
    /**
     * Returns false both when sp is null and when the "autologin" key was never written.
     */
    public  Boolean isAutoLogin(){
        return sp==null?false:sp.getBoolean("autologin", false);
    }
    public  String getDefaultCity(){
        return sp==null?"":sp.getString("defaultcity", "");
    }
    public  String getDefaultCityName(){
        return sp==null?"":sp.getString("defaultcityname", "");
    }
    /**
     * commit() writes to storage synchronously before returning, so a read right after sees the
     * new value; these setters need setSp to have supplied a non-null instance first.
     */
    public  void setLoginName(String value){
        sp.edit().putString("loginname",value).commit();
    }
    /** Keeps the password's MD5 digest, the form in which the app sends passwords, never the password itself. */
    public  void setLoginPassword(String value){
        sp.edit().putString("loginpassword",Util.getMD5(value)).commit();
    }
    public  void setDefaultCity(String value){
        sp.edit().putString("defaultcity",value).commit();
    }
    public  void setDefaultCityName(String value){
        sp.edit().putString("defaultcityname",value).commit();
    }
    public  void setAutoLogin(Boolean value){
        sp.edit().putBoolean("autologin",value).commit();
    }
    /**
     * Defaults to true, so a fresh install, or a call made before setSp, counts as a first run
     * until setFirstRun(false) is stored.
     */
    public  Boolean isFirstRun(){
        return sp==null?true:sp.getBoolean("isfirstrun", true);
    }
    public  void setFirstRun(Boolean value){
        sp.edit().putBoolean("isfirstrun",value).commit();
    }
    public MemberInfo getMember(){
        return member;
    }
    public String getToken(){
        return  token;
    }
    public void setToken(String value){
        this.token=value;
    }
    /**
     * Starts at -1, a value no zero-based tab index takes, until setTabId is called.
     */
    private int tabId = -1;
    public int getTabId(){
        return tabId;
    }
    public void setTabId(int value){
        tabId=value;
    }

    public String getLoginCardNo() {
        return loginCardNo;
    }

    public void setLoginCardNo(String loginCardNo) {
        this.loginCardNo = loginCardNo;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getLoginedJson() {
        return LoginedJson;
    }

    public void setLoginedJson(String loginedJson) {
        LoginedJson = loginedJson;
    }

    public String getBaseJson() {
        return BaseJson;
    }

    public void setBaseJson(String baseJson) {
        BaseJson = baseJson;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Debug logging is switched off before init so the setting is in place when the push
        // client starts.
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
        // Configures the single global ImageLoader, which must be initialized before any screen
        // asks it to display an image: decoded images for the memory cache are capped at 480 by
        // 800, three loader threads run below normal priority and take tasks first in first out,
        // only one decoded size per image URI is kept in memory, cache file names come from each
        // URI's hash code, and debug logs are written.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(480, 800) // 内存缓存文件的最大长宽
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3) // 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(10 * 1024 * 1024)
                .memoryCacheSizePercentage(50)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)// 50 Mb sd卡(本地)缓存的最大值
                .diskCacheFileCount(100) // 可以缓存的文件数量
                // 使用HASHCODE对UIL进行加密命名
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(getApplicationContext()))
                .imageDecoder(new BaseImageDecoder(false))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .writeDebugLogs()   //  打印log信息
                .build();

        //Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);

        // Class.forName loads and initializes AsyncTask here on the main thread, so its static
        // setup runs on this thread rather than on whichever thread first uses it; a missing class
        // is only logged.
        try{
            Class.forName("android.os.AsyncTask");
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        }


    }

}
