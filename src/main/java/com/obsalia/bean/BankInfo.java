/*
 * Write-only holder for a bank, an account and a name: it has setters but no getters.
 */
package com.obsalia.bean;

/**
 * 会员卡绑定的银行卡信息。
 */
public class BankInfo {
	private String Bank;
	private String BankAccount;
	private String Name;

	public void setBank(String bank) {
		Bank = bank;
	}

	public void setBankAccount(String bankAccount) {
		BankAccount = bankAccount;
	}

	public void setName(String name) {
		Name = name;
	}
}
