package com.bridalor.data;

/**
 * Records that the user opened a supplier's details.
 */
public class LumpSumSupplierStatistics {

	private String supplierId;

	public String getSupplierId() {
		return supplierId;
	}

	public void setSupplierId(String supplierId) {
		this.supplierId = supplierId;
	}
}
