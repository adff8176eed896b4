/*
 * Static helpers around the expense reports that UIEntityManager caches under "Expenses". The
 * update and delete methods find a report by id with findCachedReport, edit it in place and mostly
 * set its dirty flag. Unsaved reports, line items and receipts get negative ids from one shared
 * counter, and deleteReceipt uses the sign of an id to decide whether the server must be told.
 * validateExpenseReport chains the string, period, payment and currency checks. All files go into
 * one "expenses" folder under appState.fileDir.
 */
package com.bridalor.mymc;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridalor.data.BankAccount;
import com.bridalor.data.ExpensePDF;
import com.bridalor.data.ExpenseReceiptDetail;
import com.bridalor.data.ExpenseReportDetail;
import com.bridalor.data.ExpenseReportGroup;
import com.bridalor.data.ExpenseReportLineItemDetail;
import com.bridalor.data.ExpenseSupportingEntities;
import com.bridalor.data.ExpenseUser;
import com.bridalor.data.MailingAddress;
import com.bridalor.data.RemittanceInformation;
import com.bridalor.mymc.core.Logging;
import com.bridalor.mymc.core.UIEntityManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared expense helpers: the cached reports, local ids, validation, the request JSON sent to the
 * expense service, and the receipt and PDF files. Dates travel as "yyyy-MM-dd'T'HH:mm:ss" (device
 * local time), the same format ServiceMapper reads.
 */
public class ExpenseUtils {

	/** Amounts with two decimals and no grouping, so an edit field can parse back what it shows. */
	public static final NumberFormat numFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
	/**
	 * The pattern "0.0000##" keeps at least four and at most six decimals, so 0.5 shows as
	 * "0.5000" and 1.2345678 as "1.234568". US symbols keep '.' as the decimal separator in any
	 * device locale.
	 */
	public static final NumberFormat exchangeRateFormat = new DecimalFormat("0.0000##", DecimalFormatSymbols.getInstance(Locale.US));
	/** Date shown on the date buttons. Button captions such as "Set" do not parse. */
	public static final DateFormat dtFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

	/**
	 * Has no zone field, so the text carries device local time and is read back in the zone of
	 * whichever device parses it.
	 */
	private static final String SERVICE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * Appended to the package name to form the FileProvider authority. That authority must equal
	 * the one the provider is registered under, or getUriForFile throws.
	 */
	private static final String FILE_PROVIDER = ".com.bridalor.mymc.core.GenericFileProvider";

	/** Ids handed to reports, line items and receipts not yet saved: negative, never -9999. */
	private static int nextLocalId = -1;

	static {
		// With lenient parsing, a month of 13 would roll into the next year; strict parsing throws
		// ParseException instead. These shared formats keep state, so they should be used from one
		// thread at a time.
		dtFormat.setLenient(false);
	}

	/**
	 * The cast is unchecked: whatever is cached under "Expenses" is returned as this list type,
	 * and a wrong element type only fails later, where an element is used.
	 */
	@SuppressWarnings("unchecked")
	public static List<ExpenseReportGroup> getExpenseReports(Sirva appState) {
		return (List<ExpenseReportGroup>) UIEntityManager.GetInstance(appState).GetEntity("Expenses");
	}

	/**
	 * A checked cast, so a cached entry of another type throws ClassCastException here.
	 */
	public static ExpenseSupportingEntities getExpenseSupportingEntities(Sirva appState) {
		return (ExpenseSupportingEntities) UIEntityManager.GetInstance(appState).GetEntity("ExpenseSupportingEntities");
	}

	@SuppressWarnings("unchecked")
	public static List<BankAccount> getPaymentAccounts(Sirva appState) {
		return (List<BankAccount>) UIEntityManager.GetInstance(appState).GetEntity("ExpensePaymentAccounts");
	}

	/**
	 * Synchronized, so two threads never get the same id. It hands out -1, -2 and so on, skipping
	 * -9999: at -9999 the first decrement moves to -10000, which is returned, and the counter goes
	 * on at -10001.
	 */
	private static synchronized int nextLocalId() {
		if (nextLocalId == -9999) {
			nextLocalId--;
		}
		return nextLocalId--;
	}

	/**
	 * Reports, line items and receipts share one counter, so no two local ids clash within a
	 * process. The counter starts again at -1 whenever the class is loaded anew.
	 */
	public static int getNextExpenseReportId(Sirva appState) {
		return nextLocalId();
	}

	public static int getNextLineItemId(Sirva appState, int reportId) {
		return nextLocalId();
	}

	public static int getNextReceiptId(Sirva appState, int reportId) {
		return nextLocalId();
	}

	public static boolean isUserGlobal(Sirva appState) {
		// Needs getUserInfo() to be non-null. Calling equalsIgnoreCase on the literal tolerates a
		// null type, which gives false.
		return "Global".equalsIgnoreCase(appState.getUserInfo().getTransfereeType());
	}

	public static boolean isExpenseUserGlobal(Sirva appState) {
		ExpenseUser user = appState.getExpenseUser();
		// Unlike isUserGlobal, this reads the expense user and gives false when there is none.
		return user != null && "Global".equalsIgnoreCase(user.getTransfereeType());
	}

	/** The same rule that shows the Add button on the expense list. */
	public static boolean CanUserAddEditReports(Sirva appState) {
		// Both values must match, with case ignored: role "add_edit" with status "Configured"
		// gives true, and a null in either gives false.
		return "ADD_EDIT".equalsIgnoreCase(appState.getUserInfo().getExpensesAccessRole())
				&& "CONFIGURED".equalsIgnoreCase(appState.getUserInfo().getExpensesConfigurationStatus());
	}

	/** Submitted and paid reports are read-only; a draft or a pending report is not. */
	public static boolean isReportSubmitted(ExpenseReportDetail report) {
		// Case is ignored. Any other status, such as "Draft", gives false, and so does a null
		// report.
		return report != null && ("Submitted".equalsIgnoreCase(report.getErStatus())
				|| "Paid".equalsIgnoreCase(report.getErStatus()));
	}

	public static boolean validateString(String value) {
		// The length counts untrimmed characters: 48 letters plus three trailing spaces make 51
		// and fail, while a blank name fails hasText.
		return hasText(value) && value.length() <= 50;
	}

	public static boolean validatePeriod(Date start, Date end) {
		// The check is inclusive, so equal start and end pass. Dates are compared to the
		// millisecond, so a start later on the same day as the end fails.
		return start != null && end != null && !start.after(end);
	}

	/** Ready to submit: a name, at least one complete line item and a complete payment method. */
	public static boolean validateExpenseReport(ExpenseReportDetail report, boolean isGlobal, boolean allowIncurredCurrencyConversion) {
		// A missing or empty line item list fails before any per-item check runs.
		if (!validateString(report.getErReportName()) || report.getErLineItems() == null || report.getErLineItems().isEmpty()) {
			return false;
		}
		for (ExpenseReportLineItemDetail item : report.getErLineItems()) {
			// Every item needs a valid period, a category above 0 and an amount above 0. Items
			// zeroed by invalidateLineItems therefore keep the report from validating until they
			// are re-entered.
			if (!validatePeriod(item.getLiPeriodStart(), item.getLiPeriodEnd()) || item.getLiCategory() <= 0 || item.getLiAmount() <= 0) {
				return false;
			}
		}
		return validatePaymentMethod(report.getRemittanceInfo(), isGlobal)
				&& validateIncurredCurrencyDropDown(allowIncurredCurrencyConversion, report.getErIncurredCurrencyType());
	}

	/**
	 * Global users need a chosen payment account. Others need the mailing address for check by
	 * mail (method 2) or the bank account for direct deposit and wire (methods 1 and 6).
	 */
	public static boolean validatePaymentMethod(RemittanceInformation remitInfo, boolean isGlobal) {
		// An unset method id of 0 fails here for every type of user.
		if (remitInfo == null || remitInfo.getRemitMethodId() <= 0) {
			return false;
		}
		BankAccount account = remitInfo.getRemitAccount();
		if (isGlobal) {
			// For a global user only the external account id counts; the bank fields and the
			// mailing address are ignored.
			return account != null && hasText(account.getExternalAccountId());
		}
		if (remitInfo.getRemitMethodId() == 2) {
			MailingAddress address = remitInfo.getRemitAddress();
			return address != null && hasText(address.getMailingName()) && hasText(address.getLine1()) && hasText(address.getCity())
					&& hasText(address.getState()) && hasText(address.getPostalCode()) && hasText(address.getCountry());
		}
		// Any positive method id other than 2 reaches this bank account check, not only 1 and 6;
		// method 3, for example, is checked as a bank account.
		return account != null && hasText(account.getAccountName()) && hasText(account.getAccountType()) && hasText(account.getBankName())
				&& hasText(account.getBankCity()) && hasText(account.getBankState()) && hasText(account.getRoutingNumber())
				&& hasText(account.getAccountNumber());
	}

	public static boolean validateIncurredCurrencyDropDown(boolean allowIncurredCurrencyConversion, String incurredCurrency) {
		// With conversion off, this always returns true. With it on, the currency must be
		// non-blank and must not be the text "-1".
		return !allowIncurredCurrencyConversion || (hasText(incurredCurrency) && !"-1".equals(incurredCurrency));
	}

	private static boolean hasText(String value) {
		// Trimming makes "   " count as empty.
		return value != null && value.trim().length() > 0;
	}

	/** Parses a service date; null or unreadable text gives null. */
	public static Date parseDate(String value) {
		// Checked first, because parse would throw on null rather than return.
		if (value == null) {
			return null;
		}
		try {
			// A new formatter is made on each call, so no instance is shared across threads. parse
			// reads from the start and ignores any text after a complete date.
			return new SimpleDateFormat(SERVICE_DATE_FORMAT, Locale.US).parse(value);
		} catch (ParseException e) {
			Logging.w("ExpenseUtils", String.format("Unreadable date %s", value));
			return null;
		}
	}

	private static String formatDate(Date value) {
		// A null date passes through as null, which JSONObject.put then treats as removing the
		// key.
		return value == null ? null : new SimpleDateFormat(SERVICE_DATE_FORMAT, Locale.US).format(value);
	}

	/** The converted amounts depend on the incurred currency, so a change of it clears them. */
	public static void invalidateLineItems(ExpenseReportDetail report) {
		// The list must be non-null. Only the converted values are cleared: the amount, the rate
		// and the exchange date. The incurred amount is left as it was.
		for (ExpenseReportLineItemDetail item : report.getErLineItems()) {
			item.setLiAmount(0);
			item.setLiExchangeRate(0);
			item.setLiExchangeDate(null);
		}
		report.setDirty(true);
	}

	/**
	 * Scans every group and returns the first cached report with the id. A missing cache or
	 * element list is skipped, and no match gives null.
	 */
	private static ExpenseReportDetail findCachedReport(Sirva appState, int reportId) {
		List<ExpenseReportGroup> groups = getExpenseReports(appState);
		if (groups != null) {
			for (ExpenseReportGroup group : groups) {
				if (group.getElementList() != null) {
					for (ExpenseReportDetail report : group.getElementList()) {
						if (report.getExpenseReportId() == reportId) {
							return report;
						}
					}
				}
			}
		}
		return null;
	}

	/** Replaces the item with the same id in its cached report, or adds it. */
	public static boolean updateLineItem(Sirva appState, ExpenseReportLineItemDetail lineItem) {
		// The line item's own report id picks the report; the method returns false when that
		// report is not cached.
		ExpenseReportDetail report = findCachedReport(appState, lineItem.getExpenseReportId());
		if (report == null) {
			return false;
		}
		List<ExpenseReportLineItemDetail> items = report.getErLineItems();
		// Matching is by line item id. A match is replaced in place, keeping its position;
		// otherwise the item is appended. An unsaved item with local id -5 matches only the entry
		// with -5.
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getExpenseLineItemId() == lineItem.getExpenseLineItemId()) {
				items.set(i, lineItem);
				report.setDirty(true);
				return true;
			}
		}
		items.add(lineItem);
		report.setDirty(true);
		return true;
	}

	public static boolean updateRemittanceInfo(Sirva appState, int reportId, RemittanceInformation remitInfo) {
		ExpenseReportDetail report = findCachedReport(appState, reportId);
		if (report == null) {
			return false;
		}
		report.setRemittanceInfo(remitInfo);
		report.setDirty(true);
		return true;
	}

	/** Replaces the receipt with the same id in its cached report, or adds it. */
	public static boolean updateReceipt(Sirva appState, ExpenseReceiptDetail receipt) {
		ExpenseReportDetail report = findCachedReport(appState, receipt.getExpenseReportId());
		if (report == null) {
			return false;
		}
		// Unlike the line item and remittance updates, this leaves the report's dirty flag
		// unchanged. The receipt list must be non-null.
		List<ExpenseReceiptDetail> receipts = report.getErReceipts();
		for (int i = 0; i < receipts.size(); i++) {
			if (receipts.get(i).getReceiptId() == receipt.getReceiptId()) {
				receipts.set(i, receipt);
				return true;
			}
		}
		receipts.add(receipt);
		return true;
	}

	/**
	 * Takes the receipt off its cached report. One the server already holds (id 0 or more) is kept
	 * in the deleted list, so the next save deletes it there.
	 */
	public static boolean deleteReceipt(Sirva appState, ExpenseReceiptDetail receipt) {
		ExpenseReportDetail report = findCachedReport(appState, receipt.getExpenseReportId());
		if (report == null) {
			return false;
		}
		List<ExpenseReceiptDetail> receipts = report.getErReceipts();
		// Removes the first receipt with the id, if there is one; the method goes on when none is
		// found.
		for (int i = 0; i < receipts.size(); i++) {
			if (receipts.get(i).getReceiptId() == receipt.getReceiptId()) {
				receipts.remove(i);
				break;
			}
		}
		// A negative local id was never saved, so that receipt is simply dropped. An id of 0 or
		// more is queued for deletion even when it was not in the list.
		if (receipt.getReceiptId() >= 0) {
			report.getErDeletedReceipts().add(receipt);
		}
		report.setDirty(true);
		return true;
	}

	/** Puts the server's copy of a report where the old one was cached. */
	public static void removeOldReportAndAddNewReport(Sirva appState, ExpenseReportDetail oldReport, ExpenseReportDetail newReport) {
		List<ExpenseReportGroup> groups = getExpenseReports(appState);
		// Without a cache, nothing is replaced and the cache update is skipped.
		if (groups == null) {
			return;
		}
		for (ExpenseReportGroup group : groups) {
			List<ExpenseReportDetail> reports = group.getElementList();
			if (reports != null) {
				// There is no break, so every slot holding the old id, in any group, receives the
				// new report.
				for (int i = 0; i < reports.size(); i++) {
					if (reports.get(i).getExpenseReportId() == oldReport.getExpenseReportId()) {
						reports.set(i, newReport);
					}
				}
			}
		}
		UIEntityManager.GetInstance(appState).UpdateExpenseReportCache(groups);
	}

	/**
	 * The body of svexprpts/ and expensereportpdf/: the report with its line items and remittance,
	 * keys named after the properties (ExpenseReportId, ErReportName, ...). Null values are left
	 * out. Receipts go separately through svreceipt/.
	 */
	public static JSONObject convertExpenseReportToJSON(ExpenseReportDetail report) {
		// JSONObject.put with a null value removes the key instead of storing JSON null, which is
		// how null properties are left out.
		JSONObject json = new JSONObject();
		try {
			json.put("ExpenseReportId", report.getExpenseReportId());
			json.put("ErReportName", report.getErReportName());
			json.put("ErRemitCurrencyType", report.getErRemitCurrencyType());
			json.put("ErIncurredCurrencyType", report.getErIncurredCurrencyType());
			json.put("ErStatus", report.getErStatus());
			json.put("ErStatusId", report.getErStatusId());
			json.put("ErForPeriodStart", formatDate(report.getErForPeriodStart()));
			json.put("ErForPeriodEnd", formatDate(report.getErForPeriodEnd()));
			json.put("ErDateSubmitted", formatDate(report.getErDateSubmitted()));
			json.put("ErAmountSubmitted", report.getErAmountSubmitted());
			json.put("ErDateApproved", formatDate(report.getErDateApproved()));
			json.put("ErAmountApproved", report.getErAmountApproved());
			json.put("ErReportTypeId", report.getErReportTypeId());
			json.put("ErReportTypeDescription", report.getErReportTypeDescription());
			json.put("ErDateCreated", formatDate(report.getErDateCreated()));

			// Always sent, as an empty array when the report has no line item list.
			JSONArray lineItems = new JSONArray();
			if (report.getErLineItems() != null) {
				for (ExpenseReportLineItemDetail item : report.getErLineItems()) {
					JSONObject line = new JSONObject();
					line.put("ExpenseReportId", item.getExpenseReportId());
					line.put("ExpenseLineItemId", item.getExpenseLineItemId());
					line.put("LiName", item.getLiName());
					line.put("LiPeriodStart", formatDate(item.getLiPeriodStart()));
					line.put("LiPeriodEnd", formatDate(item.getLiPeriodEnd()));
					line.put("LiCategory", item.getLiCategory());
					line.put("LiSubCategory", item.getLiSubCategory());
					line.put("LiAmount", item.getLiAmount());
					line.put("LiDescription", item.getLiDescription());
					line.put("LiExchangeRate", item.getLiExchangeRate());
					line.put("LiExchangeDate", formatDate(item.getLiExchangeDate()));
					line.put("LiIncurredAmount", item.getLiIncurredAmount());
					line.put("LiExchangeMethod", item.getLiExchangeMethod());
					lineItems.put(line);
				}
			}
			json.put("ErLineItems", lineItems);

			// The RemittanceInfo key is absent when the report has none; the account and the
			// address are likewise added only when present.
			RemittanceInformation remitInfo = report.getRemittanceInfo();
			if (remitInfo != null) {
				JSONObject remit = new JSONObject();
				remit.put("RemittanceId", remitInfo.getRemittanceId());
				remit.put("RemitMethodId", remitInfo.getRemitMethodId());
				remit.put("RemitMethodName", remitInfo.getRemitMethodName());
				BankAccount account = remitInfo.getRemitAccount();
				if (account != null) {
					JSONObject acct = new JSONObject();
					acct.put("AccountId", account.getAccountId());
					acct.put("AccountName", account.getAccountName());
					acct.put("AccountType", account.getAccountType());
					acct.put("AccountTypeId", account.getAccountTypeId());
					acct.put("AccountCurrency", account.getAccountCurrency());
					acct.put("BankName", account.getBankName());
					acct.put("BankCity", account.getBankCity());
					acct.put("BankState", account.getBankState());
					acct.put("BankPhone", account.getBankPhone());
					acct.put("RoutingNumber", account.getRoutingNumber());
					acct.put("AccountNumber", account.getAccountNumber());
					acct.put("ExternalAccountId", account.getExternalAccountId());
					remit.put("RemitAccount", acct);
				}
				MailingAddress address = remitInfo.getRemitAddress();
				if (address != null) {
					JSONObject addr = new JSONObject();
					addr.put("AddressId", address.getAddressId());
					addr.put("MailingName", address.getMailingName());
					addr.put("Nickname", address.getNickname());
					addr.put("Line1", address.getLine1());
					addr.put("City", address.getCity());
					addr.put("State", address.getState());
					addr.put("PostalCode", address.getPostalCode());
					addr.put("Country", address.getCountry());
					remit.put("RemitAddress", addr);
				}
				json.put("RemittanceInfo", remit);
			}
		} catch (JSONException e) {
			// put throws JSONException for non-finite numbers, such as a NaN exchange rate. The
			// error is logged and the object is returned with only the keys put before the
			// failure.
			Logging.e("ExpenseUtils", String.format("Report %d not fully converted: %s", report.getExpenseReportId(), e.getMessage()));
		}
		return json;
	}

	/** The body of svreceipt/. A null receipt gives an empty object. */
	public static JSONObject convertReceiptToJSON(ExpenseReceiptDetail receipt) {
		JSONObject json = new JSONObject();
		if (receipt != null) {
			try {
				// A receipt already stored on the device by
				// convertReceiptEncodedDocumentToDevicePath has null encoded text, so its body has
				// no EncodedReceipt key.
				json.put("ExpenseReportId", receipt.getExpenseReportId());
				json.put("ReceiptId", receipt.getReceiptId());
				json.put("FileName", receipt.getFileName());
				json.put("MediaType", receipt.getMediaType());
				json.put("EncodedReceipt", receipt.getEncodedReceipt());
			} catch (JSONException e) {
				Logging.e("ExpenseUtils", e.getMessage());
			}
		}
		return json;
	}

	/** The body of currencyconversion/. */
	public static JSONObject convertCurrencyConversionCriteriaToJSON(String fromCurrency, String toCurrency, Date exchangeDate) {
		JSONObject json = new JSONObject();
		try {
			json.put("FromCurrency", fromCurrency);
			json.put("ToCurrency", toCurrency);
			json.put("ExchangeDate", formatDate(exchangeDate));
		} catch (JSONException e) {
			Logging.e("ExpenseUtils", e.getMessage());
		}
		return json;
	}

	/** Base64 of the file's bytes, or null if it cannot be read. */
	public static String convertImageToBase64(String path) {
		try {
			RandomAccessFile file = new RandomAccessFile(path, "r");
			try {
				// The whole file is read into memory, with its length cast to int.
				byte[] bytes = new byte[(int) file.length()];
				file.readFully(bytes);
				// NO_WRAP gives one line without newlines. The output has 4 characters for each
				// started group of 3 bytes, so a 3,000-byte file gives 4,000 characters.
				return Base64.encodeToString(bytes, Base64.NO_WRAP);
			} finally {
				file.close();
			}
		} catch (Exception e) {
			Logging.e("ExpenseUtils", String.format("Could not read %s: %s", path, e.getMessage()));
			// A missing file and a read error both give null after logging.
			return null;
		}
	}

	/** Where downloaded receipts, report PDFs and the help files are kept; emptied at each login. */
	private static File expenseFolder(Sirva appState) {
		File folder = new File(appState.fileDir, "expenses");
		// Called on every use, so a deleted folder is recreated; the result of mkdirs is not
		// checked.
		folder.mkdirs();
		return folder;
	}

	/**
	 * FileOutputStream truncates any existing file of the same name. Write errors reach the caller
	 * after the stream is closed.
	 */
	private static File writeFile(File file, byte[] bytes) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		return file;
	}

	/** Writes the downloaded receipt to a file, records its path and drops the base64 text. */
	public static ExpenseReceiptDetail convertReceiptEncodedDocumentToDevicePath(Sirva appState, ExpenseReceiptDetail receipt) {
		try {
			// The id prefix keeps receipts with the same file name apart: receipt 42 named
			// "scan.jpg" becomes "42_scan.jpg", and a local id gives a name such as "-3_scan.jpg".
			File file = new File(expenseFolder(appState), String.format("%d_%s", receipt.getReceiptId(), receipt.getFileName()));
			// Invalid base64 makes decode throw IllegalArgumentException, which the catch below
			// handles.
			writeFile(file, Base64.decode(receipt.getEncodedReceipt(), Base64.DEFAULT));
			// The path is set and the encoded text dropped only after the write succeeds; on
			// failure, the receipt comes back unchanged.
			receipt.setDevicePath(file.getAbsolutePath());
			receipt.setEncodedReceipt(null);
		} catch (Exception e) {
			Logging.e("ExpenseUtils", String.format("Could not store receipt %d: %s", receipt.getReceiptId(), e.getMessage()));
		}
		return receipt;
	}

	public static void showReceipt(Sirva appState, Activity activity, ExpenseReceiptDetail receipt) {
		// A receipt with no stored file, for example because storing it failed, has nothing to
		// open.
		if (receipt.getDevicePath() == null) {
			appState.makeToast(activity, "Unable to retrieve receipt.");
			return;
		}
		// isPDF is tested before isTiff; any other receipt is offered as a generic image.
		String mimeType = receipt.isPDF() ? "application/pdf" : (receipt.isTiff() ? "image/tiff" : "image/*");
		try {
			// A content URI from the FileProvider, with a read grant, lets the viewer open a file
			// in private app storage, which other apps cannot read through a plain file path.
			Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER, new File(receipt.getDevicePath()));
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, mimeType);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			appState.makeToast(activity, "No application is available to view this receipt.");
		} catch (Exception e) {
			// Other failures get the generic message; for example, a path outside the provider's
			// configured roots makes getUriForFile throw IllegalArgumentException.
			appState.makeToast(activity, "Unable to retrieve receipt.");
		}
	}

	/** Stores the report PDF and offers it to an email app as an attachment. */
	public static void emailPDF(Sirva appState, Activity activity, ExpensePDF pdf) {
		try {
			// A PDF with the same file name from earlier in the session is overwritten.
			File file = writeFile(new File(expenseFolder(appState), pdf.getFileName()), Base64.decode(pdf.getEncodedPDF(), Base64.DEFAULT));
			Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + FILE_PROVIDER, file);
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("application/pdf");
			intent.putExtra(Intent.EXTRA_SUBJECT, pdf.getFileName());
			intent.putExtra(Intent.EXTRA_STREAM, uri);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The chooser lists every app that accepts a shared PDF, not only email apps.
			activity.startActivity(Intent.createChooser(intent, "Email expense report"));
		} catch (ActivityNotFoundException e) {
			appState.makeToast(activity, "No email application is available.");
		} catch (Exception e) {
			appState.makeToast(activity, "Unable to prepare the expense report PDF.");
		}
	}

	/** Lists inside a ScrollView need a fixed height: the sum of their rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each position, used here
			// only for measuring.
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Sums the rows plus one divider between each pair, so three 48-pixel rows with 2-pixel
		// dividers give 144 + 4 = 148. Math.max keeps an empty list at 0. The list must already
		// have layout params.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * Runs at login: removes the receipts and PDFs kept from the last session, then fetches the
	 * expense help PDFs from the service in the background.
	 */
	public static void clearCachedFilesAndDownloadHelpFile(final Sirva appState) {
		final File folder = expenseFolder(appState);
		// listFiles gives null when the folder can't be listed, and then nothing is deleted. A
		// subfolder that still has contents is not removed.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		// Read on the calling thread, before the download thread starts.
		final String baseUrl = appState.getApplicationServiceBaseUrl();
		new Thread(new Runnable() {
			public void run() {
				// One file per user type, fetched one after the other on a single background
				// thread; the caller does not wait for it.
				for (String type : new String[] { "Global", "Domestic" }) {
					String name = String.format("Help_iOS_%s.pdf", type);
					try {
						// The name is resolved relative to the base, so a base URL without a
						// trailing slash has its last path segment replaced by the file name.
						URLConnection connection = new URL(new URL(baseUrl), name).openConnection();
						// Allows 30 seconds for connecting and 30 seconds for each read.
						connection.setConnectTimeout(30000);
						connection.setReadTimeout(30000);
						// The input stream is opened before the output file, so a failed request
						// creates no new file.
						InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(new File(folder, name));
						try {
							byte[] buffer = new byte[8192];
							int count;
							while ((count = in.read(buffer)) > 0) {
								out.write(buffer, 0, count);
							}
						} finally {
							in.close();
							out.close();
						}
					} catch (IOException e) {
						// Logged and skipped; the loop goes on to the next type.
						Logging.w("ExpenseUtils", String.format("Help file %s not downloaded: %s", name, e.getMessage()));
					}
				}
			}
		}).start();
	}
}
