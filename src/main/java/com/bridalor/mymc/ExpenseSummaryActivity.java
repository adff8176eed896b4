/*
 * Lists past expenses from a JSON array cached in ExpenseSummary.txt. Each array element becomes
 * an inflated row showing a title plus submitted and paid dates and amounts. Row views are kept in
 * parallel arrays indexed by position. addRemoveView uses the title view's id as that index, to
 * expand one row's table at a time. An empty file, content that is not an array, or any failure
 * sets HomeActivity.sessionFlag and finishes the activity.
 */
package com.bridalor.mymc;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpenseSummaryActivity extends MainActivity {

	private Sirva appState;
	private String result;
	private TextView textView;
	private LinearLayout linearExpense;
	private LayoutInflater inflator;
	private View[] expanseView;
	private TextView[] textTitle;
	private TextView[] submitDateTextView;
	private TextView[] submitAmtTextView;
	private TextView[] pdDateTextView;
	private TextView[] pdAmtTextView;
	private TableLayout[] expanseTable;
	private String expenseSubmitDate = null;
	private String expenseSubmitAmt = null;
	private String expensePaidDate = null;
	private String expensePaidAmt = null;
	private String expenseTitle = null;
	/**
	 * Index of the row whose table is visible, or -1 when none is.
	 */
	private int viewFlag = -1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expenses_summary);
		linearExpense = (LinearLayout) findViewById(R.id.linearexpense);
		inflator = getLayoutInflater();
		appState = (Sirva) getApplicationContext();
		appState.RecordApplicationAppFeature("OLDEXP");
		super.ApplyHeaderText("Expenses");

		// The whole file is joined into one string without line breaks. A read failure is
		// swallowed and leaves result null, so the null check below throws and the catch finishes
		// the activity.
		try {
			FileInputStream fis = new FileInputStream(appState.getCacheDir() + "/ExpenseSummary.txt");
			BufferedReader r = new BufferedReader(new InputStreamReader(fis));
			StringBuilder total = new StringBuilder();
			for (String line; (line = r.readLine()) != null;) {
				total.append(line);
			}
			fis.close();
			r.close();
			result = total.toString();
		} catch (Exception e) {

		}
		// onCreate already runs on the UI thread, so the runnable executes right away.
		runOnUiThread(new Runnable() {
			public void run() {


				try {
					if ( result.equals("")){
						HomeActivity.sessionFlag = true;
						finish();
					}					
					else if (result != null && !"" .equals(result) && result.startsWith("[")) {
						JSONArray jArray = new JSONArray(result);
						// Every array gets one slot per JSON element, so index i ties a row's
						// views and table together.
						expanseView = new View[jArray.length()];
						textTitle = new TextView[jArray.length()];
						submitDateTextView = new TextView[jArray.length()];
						submitAmtTextView = new TextView[jArray.length()];
						pdDateTextView = new TextView[jArray.length()];
						pdAmtTextView = new TextView[jArray.length()];
						expanseTable = new TableLayout[jArray.length()];

						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jobj = jArray.getJSONObject(i);

							expenseTitle = jobj.getString("Title");

							// getString returns the text "null" for a JSON null, and that is
							// mapped back to null here. For example, "PaidDate": null leaves the
							// paid-date cell empty.
							expenseSubmitDate = "null" .equals(jobj.getString("SubmitDate")) ? null : jobj.getString("SubmitDate");
							expenseSubmitAmt = "null" .equals(jobj.getString("SubmitAmount")) ? null : jobj.getString("SubmitAmount");
							expensePaidDate = "null" .equals(jobj.getString("PaidDate")) ? null : jobj.getString("PaidDate");
							expensePaidAmt = "null" .equals(jobj.getString("PaidAmount")) ? null : jobj.getString("PaidAmount");

							expanseView[i] = inflator.inflate(R.layout.expensesummarytextview, null);
							textTitle[i] = (TextView) expanseView[i].findViewById(R.id.textExpense);
							submitDateTextView[i] = (TextView) expanseView[i].findViewById(R.id.submitDate);
							submitAmtTextView[i] = (TextView) expanseView[i].findViewById(R.id.submitAmt);
							pdDateTextView[i] = (TextView) expanseView[i].findViewById(R.id.pdDate);
							pdAmtTextView[i] = (TextView) expanseView[i].findViewById(R.id.pdAmt);
							expanseTable[i] = (TableLayout) expanseView[i].findViewById(R.id.tableExpense);


							// The row index is stored as the view id so addRemoveView can find
							// this row's table.
							textTitle[i].setId(i);
							textTitle[i].setText(expenseTitle);
							if (expenseSubmitDate != null)
								submitDateTextView[i].setText(expenseSubmitDate);
							else
								submitDateTextView[i].setText("");

							if (expenseSubmitAmt != null)
								submitAmtTextView[i].setText(expenseSubmitAmt);
							else
								submitAmtTextView[i].setText("");

							if (expensePaidDate != null)
								pdDateTextView[i].setText(expensePaidDate);
							else
								pdDateTextView[i].setText("");

							if (expensePaidAmt != null)
								pdAmtTextView[i].setText(expensePaidAmt);
							else
								pdAmtTextView[i].setText("");					

							linearExpense.addView(expanseView[i]);
						}
					} else {
						HomeActivity.sessionFlag = true;
						finish();
					}
				} catch (Exception ex) {
					HomeActivity.sessionFlag = true;
					finish();
				}


			}

		});

	}

	/**
	 * Toggles rows so at most one table is visible. With none open, tapping row 2 shows it and
	 * sets viewFlag to 2. Tapping row 2 again hides it and resets viewFlag to -1. Tapping row 0
	 * while row 2 is open hides 2 and shows 0.
	 */
	public void addRemoveView(View textView) {

		if (viewFlag == textView.getId()) {
			expanseTable[viewFlag].setVisibility(View.GONE);
			viewFlag = -1;
		} else {
			if (viewFlag != -1) {
				expanseTable[viewFlag].setVisibility(View.GONE);
			}

			expanseTable[textView.getId()].setVisibility(View.VISIBLE);
			viewFlag = textView.getId();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen directly instead of using the parent's handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		// Returning from a child screen, either HomeActivity flag makes this screen finish as
		// well, so the stack unwinds.
		if (HomeActivity.sessionFlag)
			finish();
		if (HomeActivity.homeFlag)
			finish();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getSupportMenuInflater().inflate(R.menu.actionbar_menu_gone, menu);

		// Hides every item, both those added by the parent class and those from
		// actionbar_menu_gone, so this screen shows no actions.
		for (int i = 0; i < menu.size(); i++) {
			menu.getItem(i).setVisible(false);
		}

		return true;
	}
}
