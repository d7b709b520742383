package com.obsalia.cyb;

/**
 * 油卡储油成功页面，与 BuyOilSuccessActivity 相同
 */
public class PaySuccess extends BuyOilSuccessActivity {
}
