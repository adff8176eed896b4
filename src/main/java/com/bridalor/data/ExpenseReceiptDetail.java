/*
 * Serializable receipt attached to an expense report, carrying the report id, a receipt id, file
 * name, device path, media type and an optional encoded body. Two constructors draw a new receipt
 * id from ExpenseUtils.getNextReceiptId using the app state and report id, while the third takes
 * an id the caller already knows. The is-methods classify the receipt by its media type string.
 */
package com.bridalor.data;

import com.bridalor.mymc.ExpenseUtils;
import com.bridalor.mymc.Sirva;

import java.io.Serializable;

public class ExpenseReceiptDetail implements Serializable
{

	private static final long serialVersionUID = -8706067661597857462L;

	public ExpenseReceiptDetail()
	{

	}

	public ExpenseReceiptDetail(Sirva appState, int expenseReportId, String filename, String devicePath, String mediaType)
	{
		this.expenseReportId = expenseReportId;
		this.receiptId = ExpenseUtils.getNextReceiptId(appState, expenseReportId);
		this.fileName = filename;
		this.devicePath = devicePath;
		this.mediaType = mediaType;
	}

	/**
	 * File name, device path and media type stay null, so isImage, isTiff and isPDF all return
	 * false until setMediaType is called.
	 */
	public ExpenseReceiptDetail(Sirva appState, int expenseReportId)
	{
		this.expenseReportId = expenseReportId;
		this.receiptId = ExpenseUtils.getNextReceiptId(appState, expenseReportId);
		this.fileName = null;
		this.devicePath = null;
		this.mediaType = null;
	}

	/**
	 * Used when the receipt id is already known; the device path is left null and ExpenseUtils is
	 * not consulted.
	 */
	public ExpenseReceiptDetail(int expenseReportId, int receiptId, String filename, String mediaType)
	{
		this.expenseReportId = expenseReportId;
		this.receiptId = receiptId;
		this.fileName = filename;
		this.devicePath = null;
		this.mediaType = mediaType;
	}

	private int expenseReportId;
	private int receiptId;
	private String fileName;
	/**
	 * Set by no constructor, so it stays null until setEncodedReceipt is called.
	 */
	private String encodedReceipt;
	private String devicePath;
	private String mediaType;

	public int getExpenseReportId()
	{
		return this.expenseReportId;
	}

	public void setExpenseReportId(int expenseReportId)
	{
		this.expenseReportId = expenseReportId;
	}

	public int getReceiptId()
	{
		return this.receiptId;
	}

	public void setReceiptId(int receiptId)
	{
		this.receiptId = receiptId;
	}

	public String getFileName()
	{
		return this.fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getEncodedReceipt()
	{
		return this.encodedReceipt;
	}

	public void setEncodedReceipt(String encodedReceipt)
	{
		this.encodedReceipt = encodedReceipt;
	}

	public String getDevicePath()
	{
		return this.devicePath;
	}

	public void setDevicePath(String devicePath)
	{
		this.devicePath = devicePath;
	}

	public String getMediaType()
	{
		return this.mediaType;
	}

	public void setMediaType(String mediaType)
	{
		this.mediaType = mediaType;
	}

	public boolean isImage()
	{
		boolean isImage = false;
		// A null media type falls through to false. The match is exact but case-insensitive: "PNG"
		// or "Jpg" counts as an image, while "image/png" does not.
		if (this.mediaType != null)
		{
			if (this.mediaType.equalsIgnoreCase("jpeg") ||
					this.mediaType.equalsIgnoreCase("jpg") ||
					this.mediaType.equalsIgnoreCase("png"))
			{
				isImage = true;
			}
		}
		return isImage;
	}

	public boolean isTiff()
	{
		boolean isTiff = false;
		if (this.mediaType != null)
		{
			if (this.mediaType.equalsIgnoreCase("tiff"))
			{
				isTiff = true;
			}
		}
		return isTiff;
	}

	public boolean isPDF()
	{
		boolean isPDF = false;
		if (this.mediaType != null)
		{
			if (this.mediaType.equalsIgnoreCase("pdf"))
			{
				isPDF = true;
			}
		}
		return isPDF;
	}

}
