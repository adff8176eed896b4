/*
 * Shows and saves a user's extra personal details: legal name, marital status and partner details,
 * family members, pets and four addresses. onCreate loads the stored records for the logged-in
 * user, swapping missing ones for empty objects or lists, then binds the spinners, text boxes and
 * row lists from them. The add dialogs, the remove buttons and the Yes/No spinners edit the
 * in-memory lists, and the row views are rebuilt from those lists after each change. Saving first
 * runs isFormValid, which paints failed fields red; only if it passes are all records written back
 * and the screen closed.
 */
package com.bridalor.mymc;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridalor.mymc.common.SimpleSpinnerListAdapter;
import com.bridalor.mymc.common.SimpleSpinnerListItem;
import com.bridalor.mymc.common.StringHelpers;
import com.bridalor.mymc.common.UIHelpers;
import com.bridalor.mymc.repo.ORM.DatabaseManager;
import com.bridalor.mymc.repo.ORM.PreInitPersonalMgr;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalAdditionalInformation;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalAddress;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalFamilyMember;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalPet;
import com.bridalor.mymc.views.PreInitAddFamilyMember;
import com.bridalor.mymc.views.PreInitAddPet;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the loaded records in fields that the bind methods, the listeners and SaveToDB all read
 * and change, so the views and the records stay tied for the life of the screen.
 */
public class PreInitPersonalTaskAdditionalInfoFormActivity extends MainActivity
{

	/**
	 * Address type keys. Each is stored on an address record and matched case-insensitively by
	 * GetDbAddressByType, so the pairing of form layout and key in SetupView and SaveToDB must
	 * stay the same.
	 */
	private static final String ADDRESS_TYPE_OLD_HOME = "OldHome";
	private static final String ADDRESS_TYPE_OLD_WORK = "OldWork";
	private static final String ADDRESS_TYPE_NEW_HOME_MAILING = "NewHome";
	private static final String ADDRESS_TYPE_NEW_WORK = "NewWork";
	/**
	 * Cast from the application context; it supplies the logged-in user whose name keys every load
	 * and save here.
	 */
	private Sirva appState;
	/**
	 * Backgrounds captured in SetupView before any field is painted red; isFormValid puts them
	 * back so each run starts with no red borders.
	 */
	private Drawable originalEdtTxtBg;
	private Drawable originalSpinnerBg;
	private Drawable originalLinearLayoutBg;
	/**
	 * Never null after LoadData: a missing record becomes a new empty object, and missing lists
	 * become empty lists, so the bind methods read them without null checks.
	 */
	private PreInitPersonalAdditionalInformation dbPersonalAdditionalInfo;
	/**
	 * Edited in memory by the add dialogs, remove buttons and No answers; nothing reaches the
	 * store until SaveToDB.
	 */
	private List<PreInitPersonalFamilyMember> dbPersonalFamilyMembers;
	private List<PreInitPersonalPet> dbPersonalPets;
	private List<PreInitPersonalAddress> dbPersonalAddresses;
	/**
	 * True only when a saved additional-info record was found; the Yes/No spinners use it to
	 * preselect No for an empty list instead of the placeholder.
	 */
	private boolean isEdit;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Set the view layout
		setContentView(R.layout.pre_init_personal_task_additional_info_form);
		appState = (Sirva) getApplicationContext();
		// Runs after setContentView, since every step in SetupView looks up views from that
		// layout.
		SetupView();
	}

	private void SetupView()
	{
		// These reads must come before anything calls setBackgroundResource, or the saved
		// originals would already be the red border.
		originalEdtTxtBg = findViewById(R.id.edtSpouseFirst).getBackground();
		originalSpinnerBg = findViewById(R.id.spnSpouseSalutation).getBackground();
		originalLinearLayoutBg = findViewById(R.id.linearLayoutFamilyMemberList).getBackground();
		// LoadData must run before the bind calls, which read the db fields. BindFamilyMemberList
		// and BindPetList read their spinner's selection, so each must follow the bind of its
		// spinner.
		SetupScrollView();
		LoadData();

		BindAdditionalInfoTextFields();
		BindMaritalStatusSpinner();
		BindSpouseSpinners();
		BindSpouseTextFields();
		BindFamilyMembersSpinner();
		BindFamilyMemberList();
		BindPetsSpinner();
		BindPetList();
		// The four address layouts share the same child ids, so one method binds each form from
		// its layout id and type key.
		BindAddressStateSpinners(R.id.frmOldHomeAddress, ADDRESS_TYPE_OLD_HOME);
		BindAddressStateSpinners(R.id.frmNewMailingAddress, ADDRESS_TYPE_NEW_HOME_MAILING);
		BindAddressStateSpinners(R.id.frmOldWorkAddress, ADDRESS_TYPE_OLD_WORK);
		BindAddressStateSpinners(R.id.frmNewWorkAddress, ADDRESS_TYPE_NEW_WORK);
		BindAddressTextFields(R.id.frmOldHomeAddress, ADDRESS_TYPE_OLD_HOME);
		BindAddressTextFields(R.id.frmNewMailingAddress, ADDRESS_TYPE_NEW_HOME_MAILING);
		BindAddressTextFields(R.id.frmOldWorkAddress, ADDRESS_TYPE_OLD_WORK);
		BindAddressTextFields(R.id.frmNewWorkAddress, ADDRESS_TYPE_NEW_WORK);

		// navigation bar clicks
		TextView breadcrumbText = (TextView) findViewById(R.id.breadcrumbText);
		// Tapping the breadcrumb closes the screen without saving or setting a result.
		breadcrumbText.setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	private void SetupScrollView()
	{
		ScrollView view = ((ScrollView) findViewById(R.id.svMain));
		// The scroll view takes focus before its children, and any touch on it requests focus,
		// which pulls focus out of a text box when the user taps an empty area.
		view.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
			{
				paramView.requestFocusFromTouch();
				// Returning false leaves the touch unconsumed, so the scroll view still scrolls.
				return false;
			}
		});
	}

	private void LoadData()
	{
		// Each of the four loads is keyed by the login user name; a null result is replaced below
		// so later code can use the fields directly.
		dbPersonalAdditionalInfo = PreInitPersonalMgr.getUsersPersonalAdditionalInfo(DatabaseManager
				.getInstance(this), appState.getUserInfo().getLoginUserName());

		if (dbPersonalAdditionalInfo == null)
		{
			// No saved record means no saved answers, so the Yes/No spinners keep their -SELECT-
			// placeholder.
			isEdit = false;
			dbPersonalAdditionalInfo = new PreInitPersonalAdditionalInformation();
		} else
		{
			isEdit = true;
		}

		dbPersonalFamilyMembers = PreInitPersonalMgr
				.getUsersPersonalFamilyMembers(DatabaseManager.getInstance(this), appState.getUserInfo()
						.getLoginUserName());

		if (dbPersonalFamilyMembers == null)
		{
			dbPersonalFamilyMembers = new ArrayList<PreInitPersonalFamilyMember>();
		}

		dbPersonalPets = PreInitPersonalMgr.getUsersPersonalPets(DatabaseManager.getInstance(this), appState
				.getUserInfo().getLoginUserName());

		if (dbPersonalPets == null)
		{
			dbPersonalPets = new ArrayList<PreInitPersonalPet>();
		}

		dbPersonalAddresses = PreInitPersonalMgr.getUsersPersonalAddresses(DatabaseManager.getInstance(this),
				appState.getUserInfo().getLoginUserName());

		if (dbPersonalAddresses == null)
		{
			dbPersonalAddresses = new ArrayList<PreInitPersonalAddress>();
		}
	}

	private void BindAdditionalInfoTextFields()
	{
		((EditText) findViewById(R.id.edtLegalName))
				.setText(dbPersonalAdditionalInfo.getLegalName());
	}

	private void BindMaritalStatusSpinner()
	{
		final List<SimpleSpinnerListItem> maritalStatuses = new ArrayList<SimpleSpinnerListItem>();
		final Spinner spnMaritalStatus = (Spinner) findViewById(R.id.spnMaritalStatus);

		// The -SELECT- placeholder is added only when no status is stored. Once a real item is
		// picked, the listener removes it, so it cannot be chosen again.
		if (dbPersonalAdditionalInfo.getMaritalStatus() == null
				|| dbPersonalAdditionalInfo.getMaritalStatus().length() == 0)
		{
			maritalStatuses.add(new SimpleSpinnerListItem("-1", "-SELECT-"));
		}

		maritalStatuses.add(new SimpleSpinnerListItem("Single", "Single"));
		maritalStatuses.add(new SimpleSpinnerListItem("Married", "Married"));
		maritalStatuses.add(new SimpleSpinnerListItem("Domestic Partner", "Domestic Partner"));

		final SimpleSpinnerListAdapter salutationAdapter = new SimpleSpinnerListAdapter(this,
				maritalStatuses);

		spnMaritalStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				spnMaritalStatus.setBackgroundResource(R.color.transparent);
				// pos indexes the list as it stood when the item was picked, before any removal
				// below.
				SimpleSpinnerListItem selectedItem = maritalStatuses.get(pos);
				if (!selectedItem.getItemId().equalsIgnoreCase("-1"))
				{
					if (maritalStatuses.get(0).getItemId() == "-1")
					{
						// Dropping index 0 moves every item down one, so the selection moves to
						// pos - 1 to keep the same item. For example, with [-SELECT-, Single,
						// Married, Domestic Partner], picking Married at 2 leaves [Single,
						// Married, Domestic Partner] with index 1 selected.
						maritalStatuses.remove(0);
						salutationAdapter.notifyDataSetChanged();
						spnMaritalStatus.setSelection(pos - 1);
					}

					// Reads the spinner's current selection after the possible shift, and compares
					// its display text ignoring case.
					Spinner any = (Spinner) findViewById(R.id.spnMaritalStatus);
					SimpleSpinnerListItem status = (SimpleSpinnerListItem) any.getSelectedItem();

					if (status.getItemDisplayText().equalsIgnoreCase("Single"))
					{
						// Choosing Single hides the partner section and nulls every spouse field
						// in the record, then rebinds the spouse spinners and text boxes so they
						// show the cleared values. The primary contact is not among the cleared
						// fields. Picking another status later shows the section again with empty
						// fields.
						findViewById(R.id.linearLayoutPartnerInfo).setVisibility(View.GONE);
						dbPersonalAdditionalInfo.setSpouseSalutation(null);
						dbPersonalAdditionalInfo.setSpouseFirstName(null);
						dbPersonalAdditionalInfo.setSpouseMiddle(null);
						dbPersonalAdditionalInfo.setSpouseLast(null);
						dbPersonalAdditionalInfo.setSpouseSuffix(null);
						dbPersonalAdditionalInfo.setSpouseLegalName(null);
						dbPersonalAdditionalInfo.setSpouseRelationship(null);
						dbPersonalAdditionalInfo.setSpousePhoneNumber(null);
						dbPersonalAdditionalInfo.setSpousePhoneExt(null);
						dbPersonalAdditionalInfo.setSpouseEmail(null);
						BindSpouseSpinners();
						BindSpouseTextFields();
					} else
					{
						findViewById(R.id.linearLayoutPartnerInfo).setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// The listener is set before the adapter, so any selection event that follows attaching
		// the adapter or the preselect below reaches it.
		spnMaritalStatus.setAdapter(salutationAdapter);

		// A stored status means the list was built without the placeholder, and the spinner is
		// moved to the item whose id equals the stored status.
		if (dbPersonalAdditionalInfo.getMaritalStatus() != null
				&& dbPersonalAdditionalInfo.getMaritalStatus().length() > 0)
		{
			SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(spnMaritalStatus,
					dbPersonalAdditionalInfo.getMaritalStatus(), maritalStatuses);
		}
	}

	private void BindSpouseSpinners()
	{
		// primary contact
		final List<SimpleSpinnerListItem> contactList = new ArrayList<SimpleSpinnerListItem>();
		final Spinner spnPrimaryContact = (Spinner) findViewById(R.id.spnPrimaryContact);

		// Same placeholder rule as the marital status list: the placeholder is added only when
		// nothing is stored.
		if (dbPersonalAdditionalInfo.getPrimaryContactForRelocation() == null
				|| dbPersonalAdditionalInfo.getPrimaryContactForRelocation().length() == 0)
		{
			contactList.add(new SimpleSpinnerListItem("-1", "-SELECT-"));
		}

		contactList.add(new SimpleSpinnerListItem("Transferee", "Transferee"));
		contactList.add(new SimpleSpinnerListItem("Spouse", "Spouse"));
		contactList.add(new SimpleSpinnerListItem("Partner", "Partner"));

		final SimpleSpinnerListAdapter primaryContactAdapter = new SimpleSpinnerListAdapter(this,
				contactList);

		spnPrimaryContact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				spnPrimaryContact.setBackgroundResource(R.color.transparent);
				SimpleSpinnerListItem selectedItem = contactList.get(pos);
				if (!selectedItem.getItemId().equalsIgnoreCase("-1"))
				{
					if (contactList.get(0).getItemId() == "-1")
					{
						contactList.remove(0);
						primaryContactAdapter.notifyDataSetChanged();
						spnPrimaryContact.setSelection(pos - 1);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		spnPrimaryContact.setAdapter(primaryContactAdapter);
		if (dbPersonalAdditionalInfo.getPrimaryContactForRelocation() != null
				&& dbPersonalAdditionalInfo.getPrimaryContactForRelocation().length() > 0)
		{
			SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(spnPrimaryContact,
					dbPersonalAdditionalInfo.getPrimaryContactForRelocation(), contactList);
		}

		// spouse salutation
		final List<SimpleSpinnerListItem> salutationList = new ArrayList<SimpleSpinnerListItem>();
		final Spinner spnSalutation = (Spinner) findViewById(R.id.spnSpouseSalutation);

		// The salutation list has no -SELECT- entry. None is its first item and carries an empty
		// id, so the listener's placeholder branch has nothing to remove here.
		salutationList.add(new SimpleSpinnerListItem("", "None"));

		salutationList.add(new SimpleSpinnerListItem("Mr.", "Mr."));
		salutationList.add(new SimpleSpinnerListItem("Ms.", "Ms."));
		salutationList.add(new SimpleSpinnerListItem("Mrs.", "Mrs."));
		salutationList.add(new SimpleSpinnerListItem("Dr.", "Dr."));

		final SimpleSpinnerListAdapter salutationAdapter = new SimpleSpinnerListAdapter(this,
				salutationList);

		spnSalutation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				spnSalutation.setBackgroundResource(R.color.transparent);
				SimpleSpinnerListItem selectedItem = salutationList.get(pos);
				if (!selectedItem.getItemId().equalsIgnoreCase("-1"))
				{
					if (salutationList.get(0).getItemId() == "-1")
					{
						salutationList.remove(0);
						salutationAdapter.notifyDataSetChanged();
						spnSalutation.setSelection(pos - 1);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		spnSalutation.setAdapter(salutationAdapter);

		if (dbPersonalAdditionalInfo.getSpouseSalutation() != null)
		{
			SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(spnSalutation,
					dbPersonalAdditionalInfo.getSpouseSalutation(), salutationList);
		} else
		{
			SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(spnSalutation, "-1",
					salutationList);
		}

		// relationship to transferee
		final List<SimpleSpinnerListItem> relationshipList = new ArrayList<SimpleSpinnerListItem>();
		final Spinner spnSpouseRelationToTransferee = (Spinner) findViewById(R.id.spnSpouseRelationToTransferee);

		// The placeholder depends only on null, not on an empty string, unlike the marital status
		// and primary contact lists.
		if (dbPersonalAdditionalInfo.getSpouseRelationship() == null)
		{
			relationshipList.add(new SimpleSpinnerListItem("-1", "-SELECT-"));
		}

		relationshipList.add(new SimpleSpinnerListItem("Spouse", "Spouse"));
		relationshipList.add(new SimpleSpinnerListItem("Partner", "Partner"));

		final SimpleSpinnerListAdapter relationshipAdapter = new SimpleSpinnerListAdapter(this,
				relationshipList);

		spnSpouseRelationToTransferee
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
					{
						spnSpouseRelationToTransferee.setBackgroundResource(R.color.transparent);
						SimpleSpinnerListItem selectedItem = relationshipList.get(pos);
						if (!selectedItem.getItemId().equalsIgnoreCase("-1"))
						{
							if (relationshipList.get(0).getItemId() == "-1")
							{
								relationshipList.remove(0);
								relationshipAdapter.notifyDataSetChanged();
								spnSpouseRelationToTransferee.setSelection(pos - 1);
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent)
					{
					}
				});
		// Preselection happens only for a stored relationship; otherwise the placeholder stays
		// first.
		spnSpouseRelationToTransferee.setAdapter(relationshipAdapter);
		if (dbPersonalAdditionalInfo.getSpouseRelationship() != null)
		{
			SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(spnSpouseRelationToTransferee,
					dbPersonalAdditionalInfo.getSpouseRelationship(), relationshipList);
		}
	}

	/**
	 * Also called after Single is chosen; null values from a new or cleared record show as empty
	 * boxes.
	 */
	private void BindSpouseTextFields()
	{
		((EditText) findViewById(R.id.edtSpouseFirst)).setText(dbPersonalAdditionalInfo
				.getSpouseFirstName());
		((EditText) findViewById(R.id.edtSpouseMiddle)).setText(dbPersonalAdditionalInfo
				.getSpouseMiddle());
		((EditText) findViewById(R.id.edtSpouseLast))
				.setText(dbPersonalAdditionalInfo.getSpouseLast());
		((EditText) findViewById(R.id.edtSpouseSuffix)).setText(dbPersonalAdditionalInfo
				.getSpouseSuffix());
		((EditText) findViewById(R.id.edtSpouseLegalName)).setText(dbPersonalAdditionalInfo
				.getSpouseLegalName());
		((EditText) findViewById(R.id.edtSpousePhoneNumber)).setText(dbPersonalAdditionalInfo
				.getSpousePhoneNumber());
		((EditText) findViewById(R.id.edtSpousePhoneNumberExt)).setText(dbPersonalAdditionalInfo
				.getSpousePhoneExt());
		((EditText) findViewById(R.id.edtSpouseEmail)).setText(dbPersonalAdditionalInfo
				.getSpouseEmail());
	}

	private void BindFamilyMembersSpinner()
	{
		final List<SimpleSpinnerListItem> yesNoList = new ArrayList<SimpleSpinnerListItem>();
		final Spinner spnIsFamilyMembers = (Spinner) findViewById(R.id.spnIsFamilyMembers);

		// An empty member list may mean no answer yet, so it gets the placeholder. With members
		// already stored, the only possible answer is Yes, so the list is just Yes and No.
		if (dbPersonalFamilyMembers.size() == 0)
		{
			yesNoList.add(new SimpleSpinnerListItem("-1", "-SELECT-"));
		}
		yesNoList.add(new SimpleSpinnerListItem("Yes", "Yes"));
		yesNoList.add(new SimpleSpinnerListItem("No", "No"));

		final SimpleSpinnerListAdapter salutationAdapter = new SimpleSpinnerListAdapter(this, yesNoList);

		spnIsFamilyMembers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				spnIsFamilyMembers.setBackgroundResource(R.color.transparent);
				SimpleSpinnerListItem selectedItem = yesNoList.get(pos);
				if (!selectedItem.getItemId().equalsIgnoreCase("-1"))
				{
					if (yesNoList.get(0).getItemId() == "-1")
					{
						yesNoList.remove(0);
						salutationAdapter.notifyDataSetChanged();
						// Same removal and index shift as in the marital status spinner.
						spnIsFamilyMembers.setSelection(pos - 1);
					}
					Spinner any = (Spinner) findViewById(R.id.spnIsFamilyMembers);
					SimpleSpinnerListItem status = (SimpleSpinnerListItem) any.getSelectedItem();
					// Answering No hides the add section and drops the members, shown and stored.
					if (status.getItemDisplayText().equalsIgnoreCase("NO"))
					{
						findViewById(R.id.linearLayoutAddFamilyMembers).setVisibility(View.GONE);
						dbPersonalFamilyMembers.clear();
						ClearFamilyList();
					} else
					{
						// Yes shows the add section; the rows themselves are drawn by
						// BindFamilyMemberList.
						findViewById(R.id.linearLayoutAddFamilyMembers).setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		spnIsFamilyMembers.setAdapter(salutationAdapter);

		// A saved record with members gives Yes, and a saved record with no members gives No;
		// otherwise the placeholder is selected. A saved No therefore comes back from an empty
		// stored list, not from a stored flag.
		if (isEdit && dbPersonalFamilyMembers.size() > 0)
		{
			SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(spnIsFamilyMembers, "Yes",
					yesNoList);
		} else if (isEdit && dbPersonalFamilyMembers.size() == 0)
		{
			SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(spnIsFamilyMembers, "No",
					yesNoList);
		} else
		{
			SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(spnIsFamilyMembers, "-1",
					yesNoList);
		}
	}

	private void BindFamilyMemberList()
	{
		// Reads the Yes/No spinner, so BindFamilyMembersSpinner must already have set its adapter
		// and preselection. Rows are drawn only for Yes with at least one member.
		SimpleSpinnerListItem selectedIsFamilyMembers = (SimpleSpinnerListItem) ((Spinner) findViewById(R.id.spnIsFamilyMembers))
				.getSelectedItem();

		LinearLayout familyMemberListView = (LinearLayout) findViewById(R.id.linearLayoutFamilyMemberList);
		// Old rows are removed first, so each call rebuilds the rows from dbPersonalFamilyMembers
		// and keeps row tags equal to list indexes.
		ClearFamilyList();

		if (selectedIsFamilyMembers.getItemId().equalsIgnoreCase("YES")
				&& dbPersonalFamilyMembers.size() > 0)
		{
			familyMemberListView.findViewById(R.id.txtNoFamilyMembersAddedMsg).setVisibility(View.GONE);
			int index = 0;
			for (PreInitPersonalFamilyMember member : dbPersonalFamilyMembers)
			{
				familyMemberListView.addView(SetupAndInflateFamilyRowView(member, index));
				index++;
			}
		} else
		{
			// Otherwise the empty-list message is shown instead of rows.
			familyMemberListView.findViewById(R.id.txtNoFamilyMembersAddedMsg).setVisibility(View.VISIBLE);
		}
	}

	public void ClearFamilyList()
	{
		LinearLayout familyMemberListView = (LinearLayout) findViewById(R.id.linearLayoutFamilyMemberList);

		// Walks backwards so removing a child does not shift the ones not yet visited. The
		// empty-list message is kept, so the layout always keeps that one child, which isFormValid
		// relies on.
		for (int i = familyMemberListView.getChildCount() - 1; i >= 0; i--)
		{
			View v = familyMemberListView.getChildAt(i);
			if (v.getId() != R.id.txtNoFamilyMembersAddedMsg)
			{
				familyMemberListView.removeView(v);
			}
		}
	}

	private LinearLayout SetupAndInflateFamilyRowView(PreInitPersonalFamilyMember dbMember,
			int listIndex)
	{
		// Inflated without a parent, so layout params are set here before the caller adds the row.
		LinearLayout retval = (LinearLayout) View.inflate(this, R.layout.pre_init_family_member_row, null);
		retval.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		((TextView) retval.findViewById(R.id.txtFamilyMemberName)).setText(String.format("%s %s",
				dbMember.getFirstName(), dbMember.getLastName()));

		// The dependent marker shows only for members flagged as dependents.
		if (dbMember.isDependent())
		{
			retval.findViewById(R.id.txtFamilyMemberDependent).setVisibility(View.VISIBLE);
		} else
		{
			retval.findViewById(R.id.txtFamilyMemberDependent).setVisibility(View.GONE);
		}

		((TextView) retval.findViewById(R.id.txtFamilyMemberBirthYear)).setText(dbMember
				.getBirthYear());
		((TextView) retval.findViewById(R.id.txtFamilyMemberRelationship)).setText(dbMember
				.getRelationToTransferee());

		// Add the listener for the X (remove) button
		retval.findViewById(R.id.btnRemoveFamilyMember).setTag(listIndex);
		// The remove button carries the row's list index as its tag. With members [A, B, C],
		// removing B deletes index 1, and the rebind gives A and C the fresh tags 0 and 1. If rows
		// were not rebuilt, the old tags would point at the wrong members.
		retval.findViewById(R.id.btnRemoveFamilyMember).setOnClickListener(
				new android.view.View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						int index = (Integer) view.getTag();
						// index is a primitive int, so this removes by position, not by object.
						dbPersonalFamilyMembers.remove(index);
						BindFamilyMemberList();
					}
				});

		return retval;
	}

	/**
	 * Same Yes/No pattern as BindFamilyMembersSpinner, applied to the pet list and its add
	 * section.
	 */
	private void BindPetsSpinner()
	{
		final List<SimpleSpinnerListItem> yesNoList = new ArrayList<SimpleSpinnerListItem>();
		final Spinner spnIsPets = (Spinner) findViewById(R.id.spnIsPets);

		if (dbPersonalPets.size() == 0)
		{
			yesNoList.add(new SimpleSpinnerListItem("-1", "-SELECT-"));
		}
		yesNoList.add(new SimpleSpinnerListItem("Yes", "Yes"));
		yesNoList.add(new SimpleSpinnerListItem("No", "No"));

		final SimpleSpinnerListAdapter salutationAdapter = new SimpleSpinnerListAdapter(this, yesNoList);

		spnIsPets.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				spnIsPets.setBackgroundResource(R.color.transparent);
				SimpleSpinnerListItem selectedItem = yesNoList.get(pos);
				if (!selectedItem.getItemId().equalsIgnoreCase("-1"))
				{
					if (yesNoList.get(0).getItemId() == "-1")
					{
						yesNoList.remove(0);
						salutationAdapter.notifyDataSetChanged();
						spnIsPets.setSelection(pos - 1);
					}
					Spinner any = (Spinner) findViewById(R.id.spnIsPets);
					SimpleSpinnerListItem status = (SimpleSpinnerListItem) any.getSelectedItem();
					// Answering No drops the pets, shown and stored, and hides the add section.
					if (status.getItemDisplayText().equalsIgnoreCase("NO"))
					{
						// The list is emptied before the rows are cleared, so a later save deletes
						// the stored pets too.
						dbPersonalPets.clear();
						ClearPetList();
						findViewById(R.id.linearLayoutAddPets).setVisibility(View.GONE);
					} else
					{
						findViewById(R.id.linearLayoutAddPets).setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		spnIsPets.setAdapter(salutationAdapter);

		// Same preselect rule as for family members: saved record with pets gives Yes, saved with
		// none gives No, otherwise the placeholder.
		if (isEdit && dbPersonalPets.size() > 0)
		{
			SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(spnIsPets, "Yes", yesNoList);
		} else if (isEdit && dbPersonalPets.size() == 0)
		{
			SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(spnIsPets, "No", yesNoList);
		} else
		{
			SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(spnIsPets, "-1", yesNoList);
		}
	}

	/**
	 * Mirrors BindFamilyMemberList: rows are drawn only for Yes with at least one pet, each tagged
	 * with its list index.
	 */
	private void BindPetList()
	{
		SimpleSpinnerListItem selectedIsPets = (SimpleSpinnerListItem) ((Spinner) findViewById(R.id.spnIsPets))
				.getSelectedItem();

		LinearLayout petsListView = (LinearLayout) findViewById(R.id.linearLayoutPetsList);
		ClearPetList();

		if (selectedIsPets.getItemId().equalsIgnoreCase("YES") && dbPersonalPets.size() > 0)
		{
			petsListView.findViewById(R.id.txtNoPetsAddedMsg).setVisibility(View.GONE);
			int index = 0;
			for (PreInitPersonalPet member : dbPersonalPets)
			{
				petsListView.addView(SetupAndInflatePetRowView(member, index));
				index++;
			}
		} else
		{
			petsListView.findViewById(R.id.txtNoPetsAddedMsg).setVisibility(View.VISIBLE);
		}
	}

	public void ClearPetList()
	{
		LinearLayout petsListView = (LinearLayout) findViewById(R.id.linearLayoutPetsList);

		// Backwards walk that keeps the empty-list message, as in ClearFamilyList.
		for (int i = petsListView.getChildCount() - 1; i >= 0; i--)
		{
			View v = petsListView.getChildAt(i);
			if (v.getId() != R.id.txtNoPetsAddedMsg)
			{
				petsListView.removeView(v);
			}
		}
	}

	private LinearLayout SetupAndInflatePetRowView(PreInitPersonalPet dbMember, int listIndex)
	{
		// Pet rows show only the pet type. Removal uses the same index tag and full rebuild as
		// family rows.
		LinearLayout retval = (LinearLayout) View.inflate(this, R.layout.pre_init_pet_row, null);
		retval.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		((TextView) retval.findViewById(R.id.edtPetType)).setText(dbMember.getPetType());

		// Add the listener for the X (remove) button
		retval.findViewById(R.id.btnRemoveFamilyMember).setTag(listIndex);
		retval.findViewById(R.id.btnRemoveFamilyMember).setOnClickListener(
				new android.view.View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						int index = (Integer) view.getTag();
						dbPersonalPets.remove(index);
						BindPetList();
					}
				});

		return retval;
	}

	private void BindAddressStateSpinners(int layoutId, String addressType)
	{
		LinearLayout layout = (LinearLayout) findViewById(layoutId);
		// Each spinner gets a fresh state list, because each listener removes the placeholder from
		// its own list; a shared list would change the other spinners too.
		final List<SimpleSpinnerListItem> stateList = getStateList();
		final Spinner spnState = (Spinner) layout.findViewById(R.id.spnState);
		spnState.setTag(addressType);
		final SimpleSpinnerListAdapter salutationAdapter = new SimpleSpinnerListAdapter(this, stateList);

		spnState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				spnState.setBackgroundResource(R.color.transparent);
				SimpleSpinnerListItem selectedItem = stateList.get(pos);
				// Same placeholder removal and pos - 1 shift as the other spinners.
				if (!selectedItem.getItemId().equalsIgnoreCase("-1"))
				{
					if (stateList.get(0).getItemId() == "-1")
					{
						stateList.remove(0);
						salutationAdapter.notifyDataSetChanged();
						spnState.setSelection(pos - 1);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		spnState.setAdapter(salutationAdapter);

		// Only a stored address of this type moves the selection; otherwise the placeholder stays
		// first and selected.
		if (GetDbAddressByType(addressType) != null)
		{
			SimpleSpinnerListAdapter.SetSimpleSpinnerSelectedAtId(spnState,
					GetDbAddressByType(addressType).getState(), stateList);
		}
	}

	private PreInitPersonalAddress GetDbAddressByType(String addressType)
	{
		PreInitPersonalAddress retval = null;

		// Scans every loaded address and keeps the last whose type matches, ignoring case. Returns
		// null when none match, which callers treat as no stored address.
		for (PreInitPersonalAddress address : dbPersonalAddresses)
		{
			if (address.getAddressType().equalsIgnoreCase(addressType))
			{
				retval = address;
			}
		}
		return retval;
	}

	private void BindAddressTextFields(int layoutId, String addressType)
	{
		LinearLayout layout = (LinearLayout) findViewById(layoutId);

		PreInitPersonalAddress addressToBind = GetDbAddressByType(addressType);

		// With no stored address of this type, the boxes keep their layout defaults.
		if (addressToBind != null)
		{
			((EditText) layout.findViewById(R.id.edtAddress1)).setText(addressToBind.getAddress1());
			((EditText) layout.findViewById(R.id.edtAddress2)).setText(addressToBind.getAddress2());
			((EditText) layout.findViewById(R.id.edtAddress3)).setText(addressToBind.getAddress3());
			((EditText) layout.findViewById(R.id.edtCity)).setText(addressToBind.getCity());
			((EditText) layout.findViewById(R.id.edtZipcode)).setText(addressToBind.getZipCode());
		}
	}

	public void btnAddFamilyMember_Click(View v)
	{
		// The dialog hands the new member back as the tag of the view passed to its saved
		// listener. The member is appended and the rows rebuilt; nothing is stored until Save.
		PreInitAddFamilyMember dialog = new PreInitAddFamilyMember(this);
		dialog.setOnSavedListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dbPersonalFamilyMembers.add((PreInitPersonalFamilyMember) view.getTag());
				BindFamilyMemberList();
			}
		});
		dialog.show();
	}

	public void btnAddPet_Click(View v)
	{
		// Same flow as adding a family member: the dialog returns the pet in the view's tag, and
		// the pet list is rebuilt.
		PreInitAddPet dialog = new PreInitAddPet(this);
		dialog.setOnSavedListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				dbPersonalPets.add((PreInitPersonalPet) view.getTag());
				BindPetList();
			}
		});
		dialog.show();
	}

	private boolean isFormValid()
	{
		boolean retval = true;

		// Hides and clears any earlier message; the lines below reset every checked field's
		// background to its saved original, so marks from a previous failed run do not linger.
		TextView txtErrorMsg = (TextView) findViewById(R.id.txtFormErrorMsg);
		txtErrorMsg.setVisibility(View.GONE);
		txtErrorMsg.setText("");

		EditText txtLegalName = (EditText) findViewById(R.id.edtLegalName);
		UIHelpers.SetViewBackgroud(txtLegalName, originalEdtTxtBg);
		Spinner spnMaritalStatus = (Spinner) findViewById(R.id.spnMaritalStatus);
		UIHelpers.SetViewBackgroud(spnMaritalStatus, originalSpinnerBg);
		SimpleSpinnerListItem selectedMaritalStatus = (SimpleSpinnerListItem) ((Spinner) findViewById(R.id.spnMaritalStatus))
				.getSelectedItem();

		// Spouse information is only required when the user is not single
		Spinner spnPrimaryContact = (Spinner) findViewById(R.id.spnPrimaryContact);
		UIHelpers.SetViewBackgroud(spnPrimaryContact, originalSpinnerBg);
		SimpleSpinnerListItem selectedPrimaryContact = (SimpleSpinnerListItem) ((Spinner) findViewById(R.id.spnPrimaryContact))
				.getSelectedItem();
		Spinner spnSpouseSalutation = (Spinner) findViewById(R.id.spnSpouseSalutation);
		UIHelpers.SetViewBackgroud(spnSpouseSalutation, originalSpinnerBg);
		SimpleSpinnerListItem selectedSpouseSalutation = (SimpleSpinnerListItem) ((Spinner) findViewById(R.id.spnSpouseSalutation))
				.getSelectedItem();
		EditText txtSpouseFirst = (EditText) findViewById(R.id.edtSpouseFirst);
		UIHelpers.SetViewBackgroud(txtSpouseFirst, originalEdtTxtBg);
		EditText txtSpouseLast = (EditText) findViewById(R.id.edtSpouseLast);
		UIHelpers.SetViewBackgroud(txtSpouseLast, originalEdtTxtBg);
		EditText txtSpouseLegalName = (EditText) findViewById(R.id.edtSpouseLegalName);
		UIHelpers.SetViewBackgroud(txtSpouseLegalName, originalEdtTxtBg);
		Spinner spnSpouseRelationToTransferee = (Spinner) findViewById(R.id.spnSpouseRelationToTransferee);
		UIHelpers.SetViewBackgroud(spnSpouseRelationToTransferee, originalSpinnerBg);
		SimpleSpinnerListItem selectedSpouseRelationToTransferee = (SimpleSpinnerListItem) ((Spinner) findViewById(R.id.spnSpouseRelationToTransferee))
				.getSelectedItem();
		EditText txtSpousePhoneNumber = (EditText) findViewById(R.id.edtSpousePhoneNumber);
		UIHelpers.SetViewBackgroud(txtSpousePhoneNumber, originalEdtTxtBg);

		Spinner spnIsFamilyMembers = (Spinner) findViewById(R.id.spnIsFamilyMembers);
		UIHelpers.SetViewBackgroud(spnIsFamilyMembers, originalSpinnerBg);
		SimpleSpinnerListItem selectedIsFamilyMembers = (SimpleSpinnerListItem) ((Spinner) findViewById(R.id.spnIsFamilyMembers))
				.getSelectedItem();
		LinearLayout linearLayoutFamilyMemberList = (LinearLayout) findViewById(R.id.linearLayoutFamilyMemberList);
		UIHelpers.SetViewBackgroud(linearLayoutFamilyMemberList, originalLinearLayoutBg);
		Spinner spnIsPets = (Spinner) findViewById(R.id.spnIsPets);
		UIHelpers.SetViewBackgroud(spnIsPets, originalSpinnerBg);
		SimpleSpinnerListItem selectedIsPets = (SimpleSpinnerListItem) ((Spinner) findViewById(R.id.spnIsPets))
				.getSelectedItem();
		LinearLayout linearLayoutPetsList = (LinearLayout) findViewById(R.id.linearLayoutPetsList);
		UIHelpers.SetViewBackgroud(linearLayoutPetsList, originalLinearLayoutBg);

		// Make sure the legal name was populated
		if (txtLegalName.getText().length() == 0)
		{
			txtLegalName.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		// Required-field pass: every check runs and paints its own field red, so one failed save
		// shows all missing fields at once.
		if (selectedMaritalStatus.getItemId().equals("-1"))
		{
			spnMaritalStatus.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		} else if (!selectedMaritalStatus.getItemId().equalsIgnoreCase("Single"))
		{
			// Single skips these checks, matching the partner section that is hidden for Single.
			if (selectedPrimaryContact.getItemId().equals("-1"))
			{
				spnPrimaryContact.setBackgroundResource(R.drawable.view_background_border_red);
				retval = false;
			}
			if (selectedSpouseSalutation.getItemId().equals("-1"))
			{
				spnSpouseSalutation.setBackgroundResource(R.drawable.view_background_border_red);
				retval = false;
			}
			if (txtSpouseFirst.getText().length() == 0)
			{
				txtSpouseFirst.setBackgroundResource(R.drawable.view_background_border_red);
				retval = false;
			}
			if (txtSpouseLast.getText().length() == 0)
			{
				txtSpouseLast.setBackgroundResource(R.drawable.view_background_border_red);
				retval = false;
			}
			if (txtSpouseLegalName.getText().length() == 0)
			{
				txtSpouseLegalName.setBackgroundResource(R.drawable.view_background_border_red);
				retval = false;
			}
			if (selectedSpouseRelationToTransferee.getItemId().equals("-1"))
			{
				spnSpouseRelationToTransferee
						.setBackgroundResource(R.drawable.view_background_border_red);
				retval = false;
			}
			if (txtSpousePhoneNumber.getText().length() == 0)
			{
				txtSpousePhoneNumber.setBackgroundResource(R.drawable.view_background_border_red);
				retval = false;
			}
		}

		// The empty-list message is always a child of the list layout, so fewer than two children
		// means Yes was chosen but no member rows exist.
		if (selectedIsFamilyMembers.getItemId().equals("-1"))
		{
			spnIsFamilyMembers.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		} else if (selectedIsFamilyMembers.getItemId().equalsIgnoreCase("YES")
				&& linearLayoutFamilyMemberList.getChildCount() < 2)
		{
			linearLayoutFamilyMemberList.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}

		// Same rule for pets: the empty-list message counts as one child.
		if (selectedIsPets.getItemId().equals("-1"))
		{
			spnIsPets.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		} else if (selectedIsPets.getItemId().equalsIgnoreCase("YES")
				&& linearLayoutPetsList.getChildCount() < 2)
		{
			linearLayoutPetsList.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}

		// Every address form is checked even after an earlier failure, so all four get their
		// marks.
		if (!IsAddressFormValid(R.id.frmOldHomeAddress))
		{
			retval = false;
		}
		if (!IsAddressFormValid(R.id.frmOldWorkAddress))
		{
			retval = false;
		}
		if (!IsAddressFormValid(R.id.frmNewWorkAddress))
		{
			retval = false;
		}
		if (!IsAddressFormValid(R.id.frmNewMailingAddress))
		{
			retval = false;
		}

		// Format checks run only when every required field is filled, and they stop at the first
		// failure, showing a single message. The order is old home zip, old work zip, new work
		// zip, then new home zip, spouse phone and spouse email.
		if (!retval)
		{
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("These fields are required.");
		} else if (!IsAddressZipCodeValid(R.id.frmOldHomeAddress))
		{
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("Old Home Zip code is not valid.");
			retval = false;
		} else if (!IsAddressZipCodeValid(R.id.frmOldWorkAddress))
		{
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("Old Work Zip code is not valid.");
			retval = false;
		} else if (!IsAddressZipCodeValid(R.id.frmNewWorkAddress))
		{
			txtErrorMsg.setVisibility(View.VISIBLE);
			txtErrorMsg.setText("New Work Zip code is not valid.");
			retval = false;
		} else
		{
			// The new mailing zip is optional, so its format is checked only when something has
			// been typed.
			EditText NewHomeZip = (EditText) findViewById(R.id.frmNewMailingAddress)
					.findViewById(R.id.edtZipcode);

			if (NewHomeZip.getText().length() > 0
					&& !IsAddressZipCodeValid(R.id.frmNewMailingAddress))
			{
				txtErrorMsg.setVisibility(View.VISIBLE);
				txtErrorMsg.setText("New Home Zip code is not valid.");
				retval = false;
			}
			// validate the phone number
			else if (!selectedMaritalStatus.getItemId().equalsIgnoreCase("Single")
					&& !StringHelpers.IsPhoneNumberValid(txtSpousePhoneNumber.getText().toString()))
			{
				txtErrorMsg.setVisibility(View.VISIBLE);
				txtErrorMsg.setText("Spouse Phone Number must be numeric.");
				retval = false;
			} else
			{
				String SpouseEmailAddress = ((EditText) findViewById(R.id.edtSpouseEmail))
						.getText().toString();

				// The spouse email is optional; a typed address must pass the helper's check, and
				// the check is skipped for Single.
				if (!selectedMaritalStatus.getItemId().equalsIgnoreCase("Single")
						&& SpouseEmailAddress.length() > 0
						&& !StringHelpers.IsEmailAddressIsValid(SpouseEmailAddress))
				{
					txtErrorMsg.setVisibility(View.VISIBLE);
					txtErrorMsg.setText("Spouse Email Address is not valid.");
					retval = false;
				}
			}
		}

		return retval;
	}

	/**
	 * Resets the zip box's background, then paints it red if the format fails, and returns the
	 * result.
	 */
	private boolean IsAddressZipCodeValid(int layoutId)
	{
		boolean retval = true;

		LinearLayout layout = (LinearLayout) findViewById(layoutId);
		EditText txtZipcode = (EditText) layout.findViewById(R.id.edtZipcode);
		UIHelpers.SetViewBackgroud(txtZipcode, originalEdtTxtBg);
		if (!IsZipCodeValid(txtZipcode.getText().toString()))
		{
			txtZipcode.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}

		return retval;
	}

	private boolean IsZipCodeValid(String zipcode)
	{
		// Accepts five digits, optionally followed by a hyphen or space and four more digits:
		// 12345 and 12345-6789 pass, while 1234 and 123456 fail. The anchors make find() test the
		// whole string, so an empty box fails.
		Pattern p = Pattern.compile("^\\d{5}(?:[-\\s]\\d{4})?$");
		Matcher m = p.matcher(zipcode);
		return m.find();
	}

	private boolean IsAddressFormValid(int layoutId)
	{
		boolean retval = true;

		LinearLayout layout = (LinearLayout) findViewById(layoutId);
		EditText txtAddress1 = (EditText) layout.findViewById(R.id.edtAddress1);
		UIHelpers.SetViewBackgroud(txtAddress1, originalEdtTxtBg);
		EditText txtCity = (EditText) layout.findViewById(R.id.edtCity);
		UIHelpers.SetViewBackgroud(txtCity, originalEdtTxtBg);
		EditText txtZipcode = (EditText) layout.findViewById(R.id.edtZipcode);
		UIHelpers.SetViewBackgroud(txtZipcode, originalEdtTxtBg);
		Spinner spnState = (Spinner) layout.findViewById(R.id.spnState);
		UIHelpers.SetViewBackgroud(spnState, originalSpinnerBg);
		SimpleSpinnerListItem selectedState = (SimpleSpinnerListItem) ((Spinner) layout
				.findViewById(R.id.spnState)).getSelectedItem();

		// The new mailing form requires only city and state; the first address box and the zip are
		// required for the other three forms.
		if (layoutId != R.id.frmNewMailingAddress && txtAddress1.getText().length() == 0)
		{
			txtAddress1.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		if (txtCity.getText().length() == 0)
		{
			txtCity.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		// A selected placeholder means no state was chosen for this form.
		if (selectedState.getItemId().equals("-1"))
		{
			spnState.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}
		if (layoutId != R.id.frmNewMailingAddress && txtZipcode.getText().length() == 0)
		{
			txtZipcode.setBackgroundResource(R.drawable.view_background_border_red);
			retval = false;
		}

		return retval;
	}

	private void SaveToDB()
	{
		// Every record below is written under the current login name, including new records that
		// had none.
		String userName = appState.getUserInfo().getLoginUserName();

		dbPersonalAdditionalInfo.setUserName(userName);
		dbPersonalAdditionalInfo
				.setLegalName(((EditText) findViewById(R.id.edtLegalName)).getText().toString());
		SimpleSpinnerListItem selectedMaritalStatus = (SimpleSpinnerListItem) ((Spinner) findViewById(R.id.spnMaritalStatus))
				.getSelectedItem();
		// Validation has already rejected the placeholder, so a real status id is stored.
		dbPersonalAdditionalInfo.setMaritalStatus(selectedMaritalStatus.getItemId());
		SimpleSpinnerListItem selectedPrimaryContact = (SimpleSpinnerListItem) ((Spinner) findViewById(R.id.spnPrimaryContact))
				.getSelectedItem();
		// The "-1" placeholder, left selected when Single, is stored as no value.
		dbPersonalAdditionalInfo.setPrimaryContactForRelocation(selectedPrimaryContact.getItemId().equals("-1") ? null : selectedPrimaryContact.getItemId());
		SimpleSpinnerListItem selectedSpouseSalutation = (SimpleSpinnerListItem) ((Spinner) findViewById(R.id.spnSpouseSalutation))
				.getSelectedItem();
		// The salutation id is stored as it is, with no placeholder mapping.
		dbPersonalAdditionalInfo.setSpouseSalutation(selectedSpouseSalutation.getItemId());
		// Spouse boxes are saved as shown; after Single they were rebound from null values and
		// hold empty text.
		dbPersonalAdditionalInfo
				.setSpouseFirstName(((EditText) findViewById(R.id.edtSpouseFirst)).getText()
						.toString());
		dbPersonalAdditionalInfo
				.setSpouseMiddle(((EditText) findViewById(R.id.edtSpouseMiddle)).getText()
						.toString());
		dbPersonalAdditionalInfo.setSpouseLast(((EditText) findViewById(R.id.edtSpouseLast))
				.getText().toString());
		dbPersonalAdditionalInfo.setSpouseSuffix(((EditText) findViewById(R.id.edtSpouseSuffix))
				.getText().toString());
		dbPersonalAdditionalInfo.setSpouseLegalName(((EditText) findViewById(R.id.edtSpouseLegalName))
				.getText().toString());
		SimpleSpinnerListItem selectedSpouseRelationship = (SimpleSpinnerListItem) ((Spinner) findViewById(R.id.spnSpouseRelationToTransferee))
				.getSelectedItem();
		dbPersonalAdditionalInfo.setSpouseRelationship(selectedSpouseRelationship.getItemId().equals("-1") ? null : selectedSpouseRelationship.getItemId());
		dbPersonalAdditionalInfo
				.setSpousePhoneNumber(((EditText) findViewById(R.id.edtSpousePhoneNumber))
						.getText().toString());
		dbPersonalAdditionalInfo.setSpousePhoneExt(((EditText) findViewById(R.id.edtSpousePhoneNumberExt))
				.getText().toString());
		dbPersonalAdditionalInfo.setSpouseEmail(((EditText) findViewById(R.id.edtSpouseEmail))
				.getText().toString());

		// Upserts the main record. Family members and pets are then deleted for the user and
		// re-created from the lists, so removals and No answers persist.
		PreInitPersonalMgr.createOrUpdateUsersPersonalAdditionalInfo(
				DatabaseManager.getInstance(this), dbPersonalAdditionalInfo);

		PreInitPersonalMgr.deleteUsersPersonalFamilyMembers(DatabaseManager.getInstance(this),
				userName);

		for (PreInitPersonalFamilyMember member : dbPersonalFamilyMembers)
		{
			// Sets the owner on each member, including ones just added through the dialog.
			member.setUserName(userName);
			PreInitPersonalMgr.createOrUpdateUsersPersonalFamilyMembers(DatabaseManager.getInstance(this),
					member);
		}

		PreInitPersonalMgr.deleteUsersPersonalPets(DatabaseManager.getInstance(this), userName);

		for (PreInitPersonalPet pet : dbPersonalPets)
		{
			pet.setUserName(userName);
			PreInitPersonalMgr.createOrUpdateUsersPersonalPetInfo(DatabaseManager.getInstance(this), pet);
		}

		// The two arrays pair by index, so form ids and type keys must stay in the same order.
		int[] addressFormsIds = { R.id.frmOldHomeAddress, R.id.frmOldWorkAddress,
				R.id.frmNewWorkAddress, R.id.frmNewMailingAddress };
		String[] addressTypes = { ADDRESS_TYPE_OLD_HOME, ADDRESS_TYPE_OLD_WORK, ADDRESS_TYPE_NEW_WORK,
				ADDRESS_TYPE_NEW_HOME_MAILING };

		for (int i = 0; i < addressTypes.length; i++)
		{
			LinearLayout addressForm = (LinearLayout) findViewById(addressFormsIds[i]);
			PreInitPersonalAddress addressInfo = GetDbAddressByType(addressTypes[i]);

			// Updates the stored address of each type, or creates a new one, so the loop writes
			// all four addresses.
			if (addressInfo == null)
			{
				addressInfo = new PreInitPersonalAddress();
			}

			addressInfo.setUserName(userName);
			addressInfo.setAddressType(addressTypes[i]);
			addressInfo.setAddress1(((EditText) addressForm.findViewById(R.id.edtAddress1)).getText()
					.toString());
			addressInfo.setAddress2(((EditText) addressForm.findViewById(R.id.edtAddress2)).getText()
					.toString());
			addressInfo.setAddress3(((EditText) addressForm.findViewById(R.id.edtAddress3)).getText()
					.toString());
			addressInfo.setCity(((EditText) addressForm.findViewById(R.id.edtCity)).getText()
					.toString());
			SimpleSpinnerListItem selectedState = (SimpleSpinnerListItem) ((Spinner) addressForm
					.findViewById(R.id.spnState)).getSelectedItem();
			// Validation has already rejected the placeholder, so a two-letter state id is stored.
			addressInfo.setState(selectedState.getItemId());
			// Country is fixed to USA for every address.
			addressInfo.setCountry("USA");
			addressInfo.setZipCode(((EditText) addressForm.findViewById(R.id.edtZipcode)).getText()
					.toString());

			PreInitPersonalMgr.createOrUpdateUsersPersonalAddress(DatabaseManager.getInstance(this),
					addressInfo);
		}

	}

	public void btnSave_Click(View v)
	{
		// Verify everything is good, then save
		if (isFormValid())
		{
			SaveToDB();
			// Result code 2 is set only on this path; cancel and the breadcrumb finish without
			// setting a result.
			setResult(2);
			finish();
		}
	}

	public void btnCancel_Click(View v)
	{
		// Discards all in-memory edits, including added or removed family members and pets.
		finish();
	}

	/**
	 * The first item is the placeholder. The ids are the two-letter codes saved on the address
	 * record, and the display text is the upper-case name; the list includes DC, PR and VI.
	 */
	private List<SimpleSpinnerListItem> getStateList()
	{
		List<SimpleSpinnerListItem> retval = new ArrayList<SimpleSpinnerListItem>();

		retval.add(new SimpleSpinnerListItem("-1", "-SELECT-"));

		retval.add(new SimpleSpinnerListItem("AK", "ALASKA"));
		retval.add(new SimpleSpinnerListItem("AL", "ALABAMA"));
		retval.add(new SimpleSpinnerListItem("AR", "ARKANSAS"));
		retval.add(new SimpleSpinnerListItem("AZ", "ARIZONA"));
		retval.add(new SimpleSpinnerListItem("CA", "CALIFORNIA"));
		retval.add(new SimpleSpinnerListItem("CO", "COLORADO"));
		retval.add(new SimpleSpinnerListItem("CT", "CONNECTICUT"));
		retval.add(new SimpleSpinnerListItem("DC", "DISTRICT OF COLUMBIA"));
		retval.add(new SimpleSpinnerListItem("DE", "DELAWARE"));
		retval.add(new SimpleSpinnerListItem("FL", "FLORIDA"));
		retval.add(new SimpleSpinnerListItem("GA", "GEORGIA"));
		retval.add(new SimpleSpinnerListItem("HI", "HAWAII"));
		retval.add(new SimpleSpinnerListItem("IA", "IOWA"));
		retval.add(new SimpleSpinnerListItem("ID", "IDAHO"));
		retval.add(new SimpleSpinnerListItem("IL", "ILLINOIS"));
		retval.add(new SimpleSpinnerListItem("IN", "INDIANA"));
		retval.add(new SimpleSpinnerListItem("KS", "KANSAS"));
		retval.add(new SimpleSpinnerListItem("KY", "KENTUCKY"));
		retval.add(new SimpleSpinnerListItem("LA", "LOUISIANA"));
		retval.add(new SimpleSpinnerListItem("MA", "MASSACHUSETTS"));
		retval.add(new SimpleSpinnerListItem("MD", "MARYLAND"));
		retval.add(new SimpleSpinnerListItem("ME", "MAINE"));
		retval.add(new SimpleSpinnerListItem("MI", "MICHIGAN"));
		retval.add(new SimpleSpinnerListItem("MN", "MINNESOTA"));
		retval.add(new SimpleSpinnerListItem("MO", "MISSOURI"));
		retval.add(new SimpleSpinnerListItem("MS", "MISSISSIPPI"));
		retval.add(new SimpleSpinnerListItem("MT", "MONTANA"));
		retval.add(new SimpleSpinnerListItem("NE", "NEBRASKA"));
		retval.add(new SimpleSpinnerListItem("NC", "NORTH CAROLINA"));
		retval.add(new SimpleSpinnerListItem("NH", "NEW HAMPSHIRE"));
		retval.add(new SimpleSpinnerListItem("NJ", "NEW JERSEY"));
		retval.add(new SimpleSpinnerListItem("NM", "NEW MEXICO"));
		retval.add(new SimpleSpinnerListItem("NY", "NEW YORK"));
		retval.add(new SimpleSpinnerListItem("NV", "NEVADA"));
		retval.add(new SimpleSpinnerListItem("OH", "OHIO"));
		retval.add(new SimpleSpinnerListItem("OK", "OKLAHOMA"));
		retval.add(new SimpleSpinnerListItem("OR", "OREGON"));
		retval.add(new SimpleSpinnerListItem("PA", "PENNSYLVANIA"));
		retval.add(new SimpleSpinnerListItem("PR", "PUERTO RICO"));
		retval.add(new SimpleSpinnerListItem("RI", "RHODE ISLAND"));
		retval.add(new SimpleSpinnerListItem("SC", "SOUTH CAROLINA"));
		retval.add(new SimpleSpinnerListItem("SD", "SOUTH DAKOTA"));
		retval.add(new SimpleSpinnerListItem("TN", "TENNESSEE"));
		retval.add(new SimpleSpinnerListItem("TX", "TEXAS"));
		retval.add(new SimpleSpinnerListItem("UT", "UTAH"));
		retval.add(new SimpleSpinnerListItem("VA", "VIRGINIA"));
		retval.add(new SimpleSpinnerListItem("VI", "VIRGIN ISLANDS"));
		retval.add(new SimpleSpinnerListItem("VT", "VERMONT"));
		retval.add(new SimpleSpinnerListItem("WA", "WASHINGTON"));
		retval.add(new SimpleSpinnerListItem("WI", "WISCONSIN"));
		retval.add(new SimpleSpinnerListItem("WV", "WEST VIRGINIA"));
		retval.add(new SimpleSpinnerListItem("WY", "WYOMING"));

		return retval;

	}

}
