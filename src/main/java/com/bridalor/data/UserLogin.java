/*
 * Result of a login attempt: whether it succeeded, error and failure messages, a token, the user's
 * two names, a set of role strings and feature flags, the user's relocations and consultant
 * details. The constructor fills in only the consultant object and an empty relocation list. Every
 * other boolean starts false and every other string null until a setter runs. Accessors store and
 * return references directly, so the list and consultant object handed out are shared, not copied.
 */
package com.bridalor.data;

import java.util.ArrayList;
import java.util.List;

public class UserLogin {
    private boolean isSuccessful; // true if the user is successfully logged-in, false otherwise.
    /**
     * Separate from loginFailureMessage. The two have independent setters, and nothing here copies
     * one into the other.
     */
    private String errorMsg;
    /**
     * Stored exactly as given; this class neither creates nor checks it.
     */
    private String token;
    private String loginUserName; // the login user name
    private String name; // the user name
    /**
     * Free text with no set of allowed values enforced here.
     */
    private String transfereeType;
    private boolean userIsDelegate;
    /**
     * A role kept as plain text, independent of userAccessRole. This class has no mapping between
     * the two.
     */
    private String expensesAccessRole;
    private String expensesConfigurationStatus;
    private boolean transfereeHasExpenses;
    /**
     * Reached through getRelocationInfo and setRelocationInfo rather than accessors named after
     * the field. It starts as an empty list until a setter replaces it.
     */
    private List<UserRelocation> relocations;
    /**
     * Spelled as it stands here. UserRelocation has its own, differently spelled flag for each
     * relocation, and nothing links the two.
     */
    private boolean displayCustomerSatification;
    private boolean displayMobileSurveyOptIn;
    private boolean displayMessageCenter;
    /**
     * A String, unlike the boolean acknowledgement flags below, and its values are not checked.
     */
    private String acknowledged;
    private String accountStatus;
    private boolean passwordExpired;
    /**
     * Created empty in the constructor, so getConsultantInfo returns an object unless
     * setConsultantInfo is given null.
     */
    private ConsultantDetail consultantInfo;
    private boolean isLumpSumUser;
    private String lumpSumInitiationTasksStatus;
    private String userAccessRole;
    private String loginFailureMessage;
    private boolean twoWayMessagingEnabled;
    private boolean isCyberSecurityAgreementAcknowledged;
    private String transfereeAcknowledgementType;
    private boolean isPrivacyPolicyAcknowledged;
    private boolean displayWTR;
    private String host;
    private boolean isSAP;
	
    
    /**
     * Only these two fields get values. The rest keep Java defaults, so a new object reports
     * isSuccessful as false and a null token.
     */
    public UserLogin () {
    	consultantInfo= new ConsultantDetail();
    	relocations = new ArrayList<UserRelocation>();
    }
    
    
    /**
     * @param errorMsg the errorMsg to set
     */
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    /**
     * @return the errorMsg
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    /**
     * @param isSuccessful the isSuccessful to set
     */
    public void setIsSuccessful(boolean isSuccessful) {
        this.isSuccessful = isSuccessful;
    }

    /**
     * @return the isSuccessful
     */
    public boolean getIsSuccessful() {
        // Returns false on a new object, because the constructor leaves this field at its default.
        return isSuccessful;
    }
    
    /**
     * @param token the token to set
     */
    public void setToken(String token) {
        this.token = token;
    }

    /**
     * @return the token
     */
    public String getToken() {
        return token;
    }

    
    /**
     * @param loginUserName the loginUserName to set
     */
    public void setLoginUserName(String loginUserName) {
        this.loginUserName = loginUserName;
    }

    /**
     * @return the loginUserName
     */
    public String getLoginUserName() {
        // Kept apart from name; the two are set by separate setters and never derived from each
        // other.
        return loginUserName;
    }

    /**
     * @param userName the userName to set
     */
    public void setName(String userName) {
        // The parameter is called userName, but it fills name, not loginUserName.
        this.name = userName;
    }

    /**
     * @return the userName
     */
    public String getName() {
        return name;
    }

    public String getTransfereeType() {
        return transfereeType;
    }


    public void setTransfereeType(String transfereeType) {
        this.transfereeType = transfereeType;
    }


    /**
     * Boolean getters in this class mix the isX and getX forms. Callers must use the exact names
     * shown, such as getIsSuccessful next to isUserIsDelegate.
     */
    public boolean isUserIsDelegate() {
        return userIsDelegate;
    }


    public void setUserIsDelegate(boolean userIsDelegate) {
        this.userIsDelegate = userIsDelegate;
    }


    public String getExpensesAccessRole() {
        return expensesAccessRole;
    }


    public void setExpensesAccessRole(String expensesAccessRole) {
        this.expensesAccessRole = expensesAccessRole;
    }


    public String getExpensesConfigurationStatus() {
        return expensesConfigurationStatus;
    }


    public void setExpensesConfigurationStatus(String expensesConfigurationStatus) {
        this.expensesConfigurationStatus = expensesConfigurationStatus;
    }


    public boolean isTransfereeHasExpenses() {
        return transfereeHasExpenses;
    }


    public void setTransfereeHasExpenses(boolean transfereeHasExpenses) {
        this.transfereeHasExpenses = transfereeHasExpenses;
    }


    /**
     * Returns the stored list itself, so adding or removing items through it changes this object.
     * After setRelocationInfo(null), it returns null.
     */
    public List<UserRelocation> getRelocationInfo() {
        return relocations;
    }


    /**
     * Keeps the caller's list reference without copying, so later edits by the caller show
     * through.
     */
    public void setRelocationInfo(List<UserRelocation> relocationIds) {
        this.relocations = relocationIds;
    }


    public boolean isDisplayCustomerSatification() {
        return displayCustomerSatification;
    }


    public void setDisplayCustomerSatification(boolean displayCustomerSatification) {
        this.displayCustomerSatification = displayCustomerSatification;
    }


    public boolean isDisplayMobileSurveyOptIn() {
        return displayMobileSurveyOptIn;
    }


    public void setDisplayMobileSurveyOptIn(boolean displayMobileSurveyOptIn) {
        this.displayMobileSurveyOptIn = displayMobileSurveyOptIn;
    }


    public boolean isDisplayMessageCenter() {
        return displayMessageCenter;
    }


    public void setDisplayMessageCenter(boolean displayMessageCenter) {
        this.displayMessageCenter = displayMessageCenter;
    }


    /**
     * Returns the stored text, which is null when it was never set.
     */
    public String getAcknowledged() {
		return acknowledged;
	}


	public void setAcknowledged(String acknowledged) {
		this.acknowledged = acknowledged;
	}

	/**
	 * @param accountStatus the accountStatus to set
	 */
	public void setAccountStatus(String accountStatus) {
		this.accountStatus = accountStatus;
	}
	
	
	/**
	 * @return the accountStatus
	 */
	public String getAccountStatus() {
		return accountStatus;
	}

	/**
	 * @param passwordExpired the passwordExpired to set
	 */
	public void setPasswordExpired(boolean passwordExpired) {
		this.passwordExpired = passwordExpired;
	}
	
	
	/**
	 * @return the passwordExpired
	 */
	public boolean getPasswordExpired() {
		return passwordExpired;
	}
	
	/**
	 * @return the consultantInfo
	 */
	public ConsultantDetail getConsultantInfo() {
		// Hands out the held ConsultantDetail itself, so changes the caller makes to it alter this
		// login result.
		return consultantInfo;
	}


	/**
	 * @param consultantInfo the consultantInfo to set
	 */
	public void setConsultantInfo(ConsultantDetail consultantInfo) {
		// Replaces the constructor's empty object. Passing null makes getConsultantInfo return
		// null.
		this.consultantInfo = consultantInfo;
	}
	
	public boolean isLumpSumUser() {
		return isLumpSumUser;
	}


	public void setLumpSumUser(boolean isLumpSumUser) {
		this.isLumpSumUser = isLumpSumUser;
	}

	/**
	 * @param lumpSumInitiationTasksStatus the lumpSumInitiationTasksStatus to set
	 */
	public void setLumpSumInitiationTasksStatus(String lumpSumInitiationTasksStatus) {
		this.lumpSumInitiationTasksStatus = lumpSumInitiationTasksStatus;
	}
	
	/**
	 * @return the lumpSumInitiationTasksStatus
	 */
	public String getLumpSumInitiationTasksStatus() {
		// Status text is returned as stored, with no fixed set of values checked.
		return lumpSumInitiationTasksStatus;
	}

	/**
	 * @param userAccessRole the userAccessRole to set
	 */
	public void setUserAccessRole(String userAccessRole) {
		this.userAccessRole = userAccessRole;
	}
	
	/**
	 * @return the userAccessRole
	 */
	public String getUserAccessRole() {
		return userAccessRole;
	}
	
	/**
	 * @param errorMessage the loginFailureMessage to set
	 */
	public void setLoginFailureMessage(String errorMessage) {
		// The parameter name differs from the field, but the value lands in loginFailureMessage,
		// not errorMsg.
		this.loginFailureMessage = errorMessage;
	}

	/**
	 * @return the loginFailureMessage
	 */
	public String getLoginFailureMessage() {
		return loginFailureMessage;
	}


	/**
	 * @param isTwoWayMessagingEnabled the twoWayMessagingEnabled to set
	 */
	public void setTwoWayMessagingEnabled(boolean isTwoWayMessagingEnabled) {
		// Assigns without the this. prefix, because the parameter name differs from the field
		// name.
		twoWayMessagingEnabled= isTwoWayMessagingEnabled;
	}

	/**
	 * @return the twoWayMessagingEnabled
	 */
	public boolean getTwoWayMessagingEnabled() {
		return twoWayMessagingEnabled;
	}


	/**
	 * @param isCyberSecurityAgreementAcknowledged the isCyberSecurityAgreementAcknowledged to set
	 */
	public void setIsCyberSecurityAgreementAcknowledged(boolean isCyberSecurityAgreementAcknowledged) {
		this.isCyberSecurityAgreementAcknowledged = isCyberSecurityAgreementAcknowledged;
	}

	/**
	 * @return the isCyberSecurityAgreementAcknowledged
	 */
	public boolean getIsCyberSecurityAgreementAcknowledged() {
		return isCyberSecurityAgreementAcknowledged;
	}

	/**
	 * Acknowledgement type held as text, separate from the boolean acknowledgement flags.
	 */
	public String getTransfereeAcknowledgementType() {
		return transfereeAcknowledgementType;
	}

	public void setTransfereeAcknowledgementType(
			String transfereeAcknowledgementType) {
		this.transfereeAcknowledgementType = transfereeAcknowledgementType;
	}

	/**
	 * Stored as given; it reads as false until this setter runs.
	 */
	public void setIsPrivacyPolicyAcknowledged(boolean isPrivacyPolicyAcknowledged) {		
		this.isPrivacyPolicyAcknowledged = isPrivacyPolicyAcknowledged;
	}
	
	public boolean getIsPrivacyPolicyAcknowledged() {		
		return isPrivacyPolicyAcknowledged;
	}

	/**
	 * Defaults to false and is stored and returned unchanged.
	 */
	public void setDisplayWTR(boolean displayWTR) {
		this.displayWTR = displayWTR;
	}


	public boolean getDisplayWTR() {
		return displayWTR;
	}


	/**
	 * @param host the host to set
	 */
	public void setHost(String host) {
		// Stored as given, with no format check on the host text.
		this.host = host;
	}


	/**
	 * @return the host
	 */
	public String getHost() {
		return host;
	}
	
	/**
	 * @param isSAP the isSAP to set
	 */
	public void setIsSAP(boolean isSAP) {
		// Defaults to false until set; the getter returns the stored value unchanged.
		this.isSAP = isSAP;
	}
	
	/**
	 * @return the isSAP
	 */
	public boolean getIsSAP() {
		return isSAP;
	}
}
