package com.bridalor.mymc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.bridalor.data.LumpSumPersonalTask;
import com.bridalor.data.LumpSumPersonalTaskAddress;
import com.bridalor.data.LumpSumPersonalTaskFamilyMember;
import com.bridalor.data.LumpSumPersonalTaskPetInfo;
import com.bridalor.data.LumpSumPersonalTaskPhoneNumber;
import com.bridalor.mymc.repo.ORM.DatabaseManager;
import com.bridalor.mymc.repo.ORM.PreInitPersonalMgr;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalAdditionalInformation;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalAddress;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalFamilyMember;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalInformation;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalPet;
import com.bridalor.mymc.repo.ORM.model.PreInitPersonalPhoneNumber;
import com.bridalor.mymc.service.ServiceApi;
import com.bridalor.mymc.service.ServiceApiListeners;

import java.util.List;

//Navigate to this screen as a Result Child Screen from PreInitTaskSummary using StartActivityForResult.
public class PreInitPersonalTaskListActivity extends MainActivity implements ServiceApiListeners.LumpSumSavePersonalTask
{
	//Result codes for finished child activities.
	public static final int RESULT_CODE_SAVED_INFO_DATA = 1;
	/**
	 * Each child form returns one of these codes. onActivityResult uses the code only to pick the
	 * toast, and it reloads the local data for any code.
	 */
	public static final int RESULT_CODE_SAVED_ADDITIONAL_INFO_DATA = 2;
	public static final int RESULT_CODE_SAVED_PHONE_NUMBERS_DATA = 3;
	/**
	 * PreInitTaskSummary passes the task id under this key. Without it TaskId stays null and is
	 * submitted as null.
	 */
	public static final String EXTRA_PREINITPERSONALTASKLISTACTIVITY_TASK_ID_KEY = "EXTRA_PREINITPERSONALTASKLISTACTIVITY_TASK_ID";
	
	private Sirva appState;
	private ServiceApi svcApi;
	
	/**
	 * Set only from the launching intent.
	 */
	private String TaskId;
	
	/**
	 * These hold the current user's local rows. GetDbData reloads them on create and after every
	 * child form returns. SubmitPersonalTask sends them as last loaded.
	 */
	private PreInitPersonalInformation personalInfo;
	private PreInitPersonalAdditionalInformation additionalInfo;
	private List<PreInitPersonalPhoneNumber> phoneNumbers;
	private List<PreInitPersonalPet> pets;
	private List<PreInitPersonalFamilyMember> familyMembers;
	private List<PreInitPersonalAddress> addresses;
	
	@Override
	 public void onCreate(Bundle savedInstanceState) 
	 {
		// Call the superclass implementation
	    super.onCreate(savedInstanceState);  
	 
	    // Set the user interface layout for this screen.
	    setContentView(R.layout.pre_init_personal_task_list);
	    
	    // The application object must be Sirva, and its user info must already hold a token and a
	    // login name. The service client and every local query depend on them.
	    appState = ((Sirva)getApplicationContext());
	    svcApi = new ServiceApi(appState.getApplicationServiceBaseUrl(), appState.getUserInfo().getToken(), this);
	    
	    // Initialize the view.
	    SetupView();
	 }
	
	/**
	 * The order matters: read TaskId, then load the local rows, then draw the indicators.
	 * UpdateTaskIndicators reads the fields that GetDbData fills.
	 */
	private void SetupView()
	{	
		//If a bundle containing a TaskId was attached to the intent, assign it to the screen.
		Bundle extras = getIntent().getExtras(); 
		if (extras != null && extras.containsKey(EXTRA_PREINITPERSONALTASKLISTACTIVITY_TASK_ID_KEY))
			TaskId = extras.getString(EXTRA_PREINITPERSONALTASKLISTACTIVITY_TASK_ID_KEY);
			
		//Set the on touch behavior for the action bar home icon.
		TextView breadcrumbText = (TextView)findViewById(R.id.breadcrumbText);
		// Leaving this way sets no result, so the summary screen does not reload its task list.
		breadcrumbText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//Get the data for the task items from local db
		GetDbData();
		//Update the task items indicators based on if data exists in the local db.
		UpdateTaskIndicators();

	}
	
	/**
	 * Opens the child form for the tapped row. The request code is always 0, so children are told
	 * apart only by result code. Any other view id opens nothing.
	 */
	public void PreInitItem_Click(View view) 
    {	
		//Default the intent to null.
		Intent i = null;
		
		//Create the necessary intent for the button clicked.
		switch (view.getId()) 
		{
			case R.id.linearLayoutPreInitPersonal:
				// Start the intent with this as the context and Activity as the handler.
				i = new Intent(this, PreInitPersonalTaskInfoFormActivity.class);	  
				break;

			case R.id.linearLayoutPreInitAdditional:
				// Start the intent with this as the context and Activity as the handler.
				i = new Intent(this, PreInitPersonalTaskAdditionalInfoFormActivity.class);
				break;

			case R.id.linearLayoutPreInitPhone:
				// Start the intent with this as the context and Activity as the handler.
				i = new Intent(this, PreInitPersonalTaskPhoneForm.class);
				break;
				
			default:
				break;
		}
        
        //If an intent was created, then start a result based intent.
        if (i != null)
        	startActivityForResult(i, 0);
    }
	
	/**
	 * The button is enabled only after UpdateTaskIndicators found personal info, additional info
	 * and at least one phone number.
	 */
	public void btnComplete_Click(View view)
	{
		SubmitPersonalTask();
	}
	
	/**
	 * Every section is keyed by the login user name. A null object or an empty list means that
	 * section has not been saved yet.
	 */
	private void GetDbData()
	{
		personalInfo = PreInitPersonalMgr.getUsersPersonalInfo(
				DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
		additionalInfo = PreInitPersonalMgr.getUsersPersonalAdditionalInfo(
				DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
		phoneNumbers = PreInitPersonalMgr.getUsersPersonalPhoneNumbers(
				DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
		pets = PreInitPersonalMgr.getUsersPersonalPets(
				DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
		familyMembers = PreInitPersonalMgr.getUsersPersonalFamilyMembers(
				DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
		addresses = PreInitPersonalMgr.getUsersPersonalAddresses(
				DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
	}
	
	/**
	 * Only personal info, additional info and phone numbers gate submission; pets, family members
	 * and addresses are optional. Each indicator is always visible: red when missing, green when
	 * present. Example: personal and additional saved but no phones gives two green, one red, and
	 * a disabled submit button.
	 */
	private void UpdateTaskIndicators()
	{
		//Determine the indicators for the entire task submission based on status of all tasks.
		boolean isCompleteEnabled = true;

		//Set the indicators.
		ImageView txtPersonalInfoIndicator = (ImageView)findViewById(R.id.txtPersonalInfoIndicator);
		ImageView txtAdditionalInfoIndicator = (ImageView)findViewById(R.id.txtAdditionalInfoIndicator);
		ImageView txtPhoneNumberIndicator = (ImageView)findViewById(R.id.txtPhoneNumberIndicator);
		
		if (personalInfo == null)
		{
			findViewById(R.id.txtPersonalInfoIndicator).setVisibility(View.VISIBLE);
			txtPersonalInfoIndicator.setImageResource(R.drawable.red_x2);
			
			isCompleteEnabled = false;
		} 
		else 
		{
			findViewById(R.id.txtPersonalInfoIndicator).setVisibility(View.VISIBLE);
			txtPersonalInfoIndicator.setImageResource(R.drawable.green_x2);
		}
		
		if (additionalInfo == null)
		{
			findViewById(R.id.txtAdditionalInfoIndicator).setVisibility(View.VISIBLE);
			txtAdditionalInfoIndicator.setImageResource(R.drawable.red_x2);
			
			isCompleteEnabled = false;
		} 
		else 
		{
			findViewById(R.id.txtAdditionalInfoIndicator).setVisibility(View.VISIBLE);
			txtAdditionalInfoIndicator.setImageResource(R.drawable.green_x2);
		}
		
		// An empty phone list counts the same as a null one.
		if (phoneNumbers == null || phoneNumbers.size() == 0)
		{
			findViewById(R.id.txtPhoneNumberIndicator).setVisibility(View.VISIBLE);
			txtPhoneNumberIndicator.setImageResource(R.drawable.red_x2);
			
			isCompleteEnabled = false;
		} 
		else 
		{
			findViewById(R.id.txtPhoneNumberIndicator).setVisibility(View.VISIBLE);
			txtPhoneNumberIndicator.setImageResource(R.drawable.green_x2);
		}

		//If all task items are complete, enable the button; otherwise disable it.
		if (isCompleteEnabled) 
		{
			findViewById(R.id.btnSubmit).setEnabled(true);
		} 
		else
			findViewById(R.id.btnSubmit).setEnabled(false);
	}
	
	/**
	 * Builds the service payload from the loaded fields. Requires personalInfo, additionalInfo,
	 * phoneNumbers and addresses to be non-null. Marital status must also be non-null.
	 */
	private void SubmitPersonalTask()
	{
		LumpSumPersonalTask tsk = new LumpSumPersonalTask();
		tsk.setTaskId(TaskId);
		
		//Salutation, Name (First, Middle, Last), Suffix, “Have You Relocated Before” (boolean), Previous Relocation Experience, Homeownership, and Email Address.
		tsk.getPersonalInformation().setSalutation(personalInfo.getSalutation());
		tsk.getPersonalInformation().setFirstName(personalInfo.getFirstName());
		tsk.getPersonalInformation().setMiddleName(personalInfo.getMiddle());
		tsk.getPersonalInformation().setLastName(personalInfo.getLast());
		tsk.getPersonalInformation().setSuffix(personalInfo.getSuffix());
		// Booleans travel as strings: String.valueOf gives "true" or "false".
		tsk.getPersonalInformation().setHaveYouRelocatedBefore(String.valueOf(personalInfo.isHasRelocatedBefore()));
		tsk.getPersonalInformation().setPreviousExperience(personalInfo.getRelocationExperience());
		tsk.getPersonalInformation().setHomeownerRenter(personalInfo.getCurrentHomeownership());
		tsk.getPersonalInformation().setEmail(personalInfo.getEmailAddress());
		
		//Transferee’s Legal Name, Marital Status, Has Spouse(Boolean), Primary Contact for Relocation, Salutation, Name (First, Middle, Last), Suffix, Legal Name, Phone Number, 
		//Ext. & Email.
		tsk.getAdditionalInfo().setTransfereeLegalName(additionalInfo.getLegalName());
		tsk.getAdditionalInfo().setMaritalStatus(additionalInfo.getMaritalStatus());
		// Has-spouse is derived, not stored. Any status other than exactly "Single"
		// (case-sensitive) gives "true", e.g. "Married" gives "true".
		tsk.getAdditionalInfo().setHasSpouse(String.valueOf(additionalInfo.getMaritalStatus().equals("Single") ? false : true));
		tsk.getAdditionalInfo().setPrimaryContact(additionalInfo.getPrimaryContactForRelocation());
		tsk.getAdditionalInfo().setSpouseSalutation(additionalInfo.getSpouseSalutation());
		tsk.getAdditionalInfo().setSpouseFirstName(additionalInfo.getSpouseFirstName());
		tsk.getAdditionalInfo().setSpouseMiddleName(additionalInfo.getSpouseMiddle());
		tsk.getAdditionalInfo().setSpouseLastName(additionalInfo.getSpouseLast());
		tsk.getAdditionalInfo().setSpouseSuffix(additionalInfo.getSpouseSuffix());
		tsk.getAdditionalInfo().setSpouseLegalName(additionalInfo.getSpouseLegalName());
		tsk.getAdditionalInfo().setSpousePhoneNumber(additionalInfo.getSpousePhoneNumber());
		tsk.getAdditionalInfo().setSpousePhoneNumberExt(additionalInfo.getSpousePhoneExt());
		tsk.getAdditionalInfo().setSpouseEmail(additionalInfo.getSpouseEmail());
		tsk.getAdditionalInfo().setSpouseRelationToTransferee(additionalInfo.getSpouseRelationship());
		
		//Has Family Members (Boolean).
		tsk.getAdditionalInfo().setHasFamilyMembers(String.valueOf((familyMembers == null || familyMembers.size() == 0) ? false : true));
		
		//0-unlimited Family Members. 
		//First Name, Last Name, Birth Year, Is Dependent (Boolean), Relationship to Transferee.
		//If there are any family members, add them to collection.
		if (familyMembers != null && familyMembers.size() != 0)
		{
			// The has-family flag above comes from the same list, so the flag and the entries
			// always agree. Null or empty gives "false" and no entries.
			for (PreInitPersonalFamilyMember dbMember : familyMembers)
			{
				LumpSumPersonalTaskFamilyMember toAdd = new LumpSumPersonalTaskFamilyMember();
				toAdd.setFirstName(dbMember.getFirstName());
				toAdd.setLastName(dbMember.getLastName());
				toAdd.setBirthYear(dbMember.getBirthYear());
				toAdd.setIsDependent(String.valueOf(dbMember.isDependent()));
				toAdd.setRelationshipToTransferee(dbMember.getRelationToTransferee());

				tsk.getAdditionalInfo().getFamilyMemberList().add(toAdd);
			}
		}
		
		//Has Pets (Boolean).
		tsk.getAdditionalInfo().setHasPets(String.valueOf((pets == null || pets.size() == 0) ? false : true));
		
		//0-unlimited pets.
		//Pet Type
		//If there are any pets, add them to collection.
		if (pets != null && pets.size() != 0)
		{
			// The same pairing holds for pets: "false" exactly when no entries are added.
			for (PreInitPersonalPet p : pets)
			{
				LumpSumPersonalTaskPetInfo petToAdd = new LumpSumPersonalTaskPetInfo();
				petToAdd.setPetType(p.getPetType());
				tsk.getAdditionalInfo().getPetInfoList().add(petToAdd);
			}
		}
		
		//0-unlimited addresses.
		//Address Type, Street, City, State, Zip Code, Country
		for (PreInitPersonalAddress address : addresses)
		{
			// Every loaded address is sent, in load order, with no has-flag.
			LumpSumPersonalTaskAddress addressToAdd = new LumpSumPersonalTaskAddress();
			addressToAdd.setAddress1(address.getAddress1());
			addressToAdd.setAddress2(address.getAddress2());
			addressToAdd.setAddress3(address.getAddress3());
			addressToAdd.setCity(address.getCity());
			addressToAdd.setState(address.getState());
			addressToAdd.setCountry(address.getCountry());
			addressToAdd.setZip(address.getZipCode());
			addressToAdd.setAddressType(address.getAddressType());
			tsk.getAdditionalInfo().getAddressList().add(addressToAdd);
		}
		
		//Required.
		//Phone Type, Number, Ext, Is Primary(Boolean)
		//If there are any phone numbers, add them to collection.
		for (PreInitPersonalPhoneNumber p : phoneNumbers)
		{
			// At least one number is present whenever submission was possible, because the submit
			// button is gated on it.
			LumpSumPersonalTaskPhoneNumber numberToAdd = new LumpSumPersonalTaskPhoneNumber();
			numberToAdd.setPhoneType(p.getPhoneNumberType());
			numberToAdd.setPhone(p.getPhoneNumber());
			numberToAdd.setPhoneExt(p.getPhoneNumberExt());
			numberToAdd.setPhoneIsPrimary(String.valueOf(p.isPrimary()));
			tsk.getPhoneNumberList().add(numberToAdd);
		}
		
		// Shown before the call; LumpSumSavePersonalTaskResponded hides it again.
		LoadingMessage("Submitting...", true);
		// The outcome arrives through the two listener callbacks below, with this activity as the
		// listener.
		svcApi.SetLumpSumSavePersonalTask(this, tsk);
	}
	
	/**
	 * Reloads after every child return, including back or cancel, so the indicators reflect
	 * whatever the child stored.
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	//Determine the result from the child screen and show a message accordingly and reget new data
    	switch(resultCode)
    	{
    		case RESULT_CODE_SAVED_INFO_DATA:
    			Toast.makeText(this, "Saved Personal Info", Toast.LENGTH_SHORT).show();
    			break;
    		case RESULT_CODE_SAVED_ADDITIONAL_INFO_DATA:
    			Toast.makeText(this, "Saved Additional Info", Toast.LENGTH_SHORT).show();
    			break;
    		case RESULT_CODE_SAVED_PHONE_NUMBERS_DATA:
    			Toast.makeText(this, "Saved Phone Numbers", Toast.LENGTH_SHORT).show();
    			break;
    	}
    	
    	//Get the new data for the task items from local db
    	GetDbData();
    	//Update data indicators.
    	UpdateTaskIndicators();
    }
	
	private void RemoveDataFromLocalRepository()
	{
		PreInitPersonalMgr.deleteUsersPersonalInfo(
				DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
		PreInitPersonalMgr.deleteUsersPersonalAdditionalInfo(
				DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
		PreInitPersonalMgr.deleteUsersPersonalFamilyMembers(
				DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
		PreInitPersonalMgr.deleteUsersPersonalPets(
				DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
		PreInitPersonalMgr.deleteUsersPersonalAddresses(
				DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
		PreInitPersonalMgr.deleteUsersPersonalPhoneNumbers(
				DatabaseManager.getInstance(this), appState.getUserInfo().getLoginUserName());
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) 
    { 
        super.onCreateOptionsMenu(menu);
        // The shared menu is inflated and then every item hidden, leaving the action bar without
        // icons.
        getSupportMenuInflater().inflate(R.menu.actionbar_menu_gone, menu);
        //Make sure all icons are hidden.
        for(int i = 0; i < menu.size(); i++)
        {
        	menu.getItem(i).setVisible(false);
        }
     
        return true; 
    }

	/**
	 * Always hides the loading message. Any status other than 200 shows an alert but keeps the
	 * screen and its local data, so the user can submit again.
	 */
	@Override
	public void LumpSumSavePersonalTaskResponded(int statusCode) 
	{
		LoadingMessage("", false);
		
		//Determine if there was a failure and if so, show an appropriate message.
		if (statusCode != 200)
		{
			//Give the user a message.
			ShowAlert("An error occurred submitting the task information. Please try again later.");
		}
	}

	/**
	 * On success the result code is 1, the same value as
	 * PreInitTaskSummary.RESULT_CODE_COMPLETED_TASK, which makes that screen reload its tasks. On
	 * failure the screen stays open.
	 */
	@Override
	public void LumpSumSavePersonalTaskReturned(boolean IsSuccessful) 
	{
		//If the save was successful, finish this activity and return to the calling screen.
		if (IsSuccessful)
		{
			//The submitted personal data no longer stays on the phone.
			RemoveDataFromLocalRepository();
			//Return success to the parent screen.
			setResult(PreInitPersonalTaskListActivity.RESULT_CODE_SAVED_INFO_DATA);
			finish();
		} 
		else
			ShowAlert("An error occurred submitting the task information. Please try again later.");
	}
}
