package com.bridalor.data;

import java.util.Date;

/**
 * The exchange rate found for a currency pair on a date; a rate of 0 means none was found.
 */
public class CurrencyConversion {

	private double exchangeRate;
	private Date exchangeDate;

	public double getExchangeRate() {
		return exchangeRate;
	}

	public void setExchangeRate(double exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	public Date getExchangeDate() {
		return exchangeDate;
	}

	public void setExchangeDate(Date exchangeDate) {
		this.exchangeDate = exchangeDate;
	}
}
