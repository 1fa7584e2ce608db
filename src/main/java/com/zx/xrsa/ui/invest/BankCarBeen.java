/*
 * Holds one bank card choice for a selection list, and only the checked flag can change after
 * construction. getIsChecked returns the boxed value as given, so a null passed to the constructor
 * comes back as null.
 */
package com.zx.xrsa.ui.invest;

/**
 * 银行卡选择项：卡名、卡号、卡id与是否选中
 */
public class BankCarBeen {
	private String bankName;
	private String bankNumber;
	private String bankId;
	private Boolean isChecked;

	public BankCarBeen(String bankName, String bankNumber, String bankId, Boolean isChecked) {
		this.bankName = bankName;
		this.bankNumber = bankNumber;
		this.bankId = bankId;
		this.isChecked = isChecked;
	}

	public String getBankName() {
		return bankName;
	}

	public String getBankNumber() {
		return bankNumber;
	}

	public String getBankId() {
		return bankId;
	}

	public Boolean getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
}
