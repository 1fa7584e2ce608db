/*
 * Computes repayment figures from a principal, an annual rate given in percent, a number of
 * monthly periods and a repayment type code (261, 262 or 263). Every result is rounded to two
 * decimals through a Locale.US DecimalFormat and returned as a BigDecimal. A type code outside
 * these three yields 0.00. For type 262, CalculationInterest builds on the rounded payment from
 * CalculationRepayment.
 */
package com.zx.xrs.setting;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Repayment
{

	/*
	 * @return 
	 * 每月还款额,
	 * income_dual_type还款方式
	 * 261-等额本金
	 * 262-等额本息
	 * 263-按月付息到期返本
	 */
	public static BigDecimal CalculationRepayment(double plan_amount,double product_interest, int total_period, int income_dual_type)
	{
		double monthly_total_amount = 0;
		/** 平均每月的收益(取年化除12) **/
		double monthly_rate = product_interest / 12;
		/** 等额本息 **/
		if (262 == income_dual_type)
		{
			// Annuity formula with the monthly rate in percent. For 12000 at 12% over 12 periods:
			// r is 0.01, 1.01^12 is about 1.126825, and the payment is 120 × 1.126825 / 0.126825 ≈
			// 1066.18.
			monthly_total_amount = plan_amount * (monthly_rate / 100)
					* Math.pow(1 + (monthly_rate / 100), total_period)
					/ (Math.pow(1 + (monthly_rate / 100), total_period) - 1);
		}
		if (261 == income_dual_type)
		{ // 等额本金
			// 12000 at 12% over 12 periods gives 12000 / 12 + 12000 * 1 * 0.01 = 1120 for the first month.
			monthly_total_amount = (plan_amount / total_period) + (plan_amount * monthly_rate * 0.01);
		}
		if (263 == income_dual_type)
		{ // 按月付息到期返本
			// No regular principal-plus-interest instalment is computed for this type, so the
			// result is 0.00.
			monthly_total_amount = 0;
		}
		// Locale.US forces a '.' decimal separator, which the BigDecimal constructor needs to
		// parse the text. The rounding is DecimalFormat's default half-even.
		DecimalFormat myformat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		return new BigDecimal(myformat.format(monthly_total_amount));
	}

	/* 
	 * @return 
	 * 总利息, income_dual_type还款方式 
	 */
	public static BigDecimal CalculationInterest(double plan_amount,
			double product_interest, int total_period, int income_dual_type)
	{
		// Here monthly_rate is a fraction (the percent rate divided by 1200), unlike the percent
		// value used in CalculationRepayment.
		double interest = 0;
		/** 平均每月的收益(取年化除12) **/
		double monthly_rate = product_interest / (100 * 12);
		/** 等额本息 **/
		if (262 == income_dual_type)
		{
			/** 首先计算出每月还款总额 **/
			double monthly_total = CalculationRepayment(plan_amount,
					product_interest, total_period, income_dual_type)
					.doubleValue();
			/** 从第一个月还款一直到最后一个月 **/
			for (int i = 1; i <= total_period; i++)
			{
				/** 使用系数法，算出每月本金 **/
				double rate = Math.pow(1 + monthly_rate, i - 1) * monthly_rate
						/ (Math.pow(1 + monthly_rate, total_period) - 1);
				// The principal parts over all periods add up to the whole amount. The total
				// interest is therefore the number of periods times the rounded payment, minus the
				// principal: 12 × 1066.18 − 12000 = 794.16.
				double monthly_amount = rate * (plan_amount);
				/** 每月利息=每月还款总额-每月本金 **/
				double monthly_in = (monthly_total - monthly_amount);
				/** 利息相加 **/
				interest += monthly_in;
			}
		}
		// Both types charge simple interest on the full principal for every period. For 12000 at
		// 12% over 12 periods, that is 1440.00.
		if (261 == income_dual_type || 263 == income_dual_type)
		{ // 等额本金
			/** 每月利息=本金*月利率*周期数 **/
			/** 按月付息到期返本 **/
			interest = (plan_amount
					* (product_interest / (100 * 12)) * total_period);
		}
		DecimalFormat myformat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		return new BigDecimal(myformat.format(interest));
	}

	/**
	 * 计算首月利息
	 * @param plan_amount
	 * @param product_interest
	 * @return
	 */
	public static BigDecimal CalculationFirstInterest(double plan_amount,
			double product_interest , int income_dual_type) {
		// The first month's interest is the principal times the monthly rate for all three codes:
		// 12000 at 12% gives 120.00.
		double interest = 0;
		/** 平均每月的收益(取年化除12) **/
		double monthly_rate = product_interest / (100 * 12);
		/** 等额本息 **/
		if (262 == income_dual_type) {
			interest = plan_amount * monthly_rate;
		}
		if (261 == income_dual_type || 263 == income_dual_type) { // 等额本金
			/** 按月付息到期返本 **/
			interest = plan_amount * monthly_rate;
		}
		DecimalFormat myformat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		return new BigDecimal(myformat.format(interest));
	}
}
