/*
 * Serves pages straight from the caller's list, which it holds by reference. FragmentPagerAdapter
 * keeps each fragment it has shown in the FragmentManager rather than recreating it. The context
 * argument is ignored.
 */
package com.obsalia.myadapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.obsalia.cyb.CheckBankFragment;

import java.util.List;

/**
 * 提现页的银行卡翻页，每页一个 CheckBankFragment。列表在构造后才填充，填完调用 notifyDataSetChanged。
 */
public class CheckBankAdapter extends FragmentPagerAdapter {
	private List<CheckBankFragment> bank_lists;

	public CheckBankAdapter(FragmentManager fm, List<CheckBankFragment> bank_lists, Context context) {
		super(fm);
		this.bank_lists = bank_lists;
	}

	@Override
	public Fragment getItem(int position) {
		return bank_lists.get(position);
	}

	@Override
	public int getCount() {
		return bank_lists.size();
	}
}
