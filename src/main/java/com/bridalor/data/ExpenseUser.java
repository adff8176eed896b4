/*
 * Describes an expense user: an account id, an account type id, a transferee type, and three flags
 * for authentication, denied mobile expense access and incurred-currency conversion. The
 * no-argument constructor gives empty ids, not authenticated, mobile access denied and conversion
 * off. The full constructor stores all six values as given. allowIncurredCurrencyConversion has a
 * getter but no setter, so its value is fixed once the object is built.
 */
package com.bridalor.data;

import java.io.Serializable;

public class ExpenseUser implements Serializable {

    private static final long serialVersionUID = -3049959598127476967L;

    private String userAccountId;
    private String userAccountTypeId;
    private String transfereeType;
    private boolean isAuthenticated;
    private boolean isMobileExpenseAccessDenied;
    private boolean allowIncurredCurrencyConversion;

    public ExpenseUser (){
        this.userAccountId = "";
        this.userAccountTypeId = "";
        this.transfereeType = "";
        this.isAuthenticated = false;
        // Starts true, so a default instance reports mobile expense access as denied until
        // setMobileExpenseAccessDenied clears it.
        this.isMobileExpenseAccessDenied = true;
        this.allowIncurredCurrencyConversion = false;
    }

    /**
     * The capitalised Transfereetype parameter fills transfereeType; no argument is checked for
     * null.
     */
    public ExpenseUser(final String accountId, final String accountTypeId, 
                            final String Transfereetype, final boolean isAuthenticated, 
                            final boolean isMobileExpenseAccessDenied, final boolean allowIncurredCurrencyConversion
    ) {
        this.userAccountId = accountId;
        this.userAccountTypeId = accountTypeId;
        this.transfereeType = Transfereetype;
        this.isAuthenticated = isAuthenticated;
        this.isMobileExpenseAccessDenied = isMobileExpenseAccessDenied;
        this.allowIncurredCurrencyConversion = allowIncurredCurrencyConversion;
    }

    public String getUserAccountId() {
        return userAccountId;
    }

    public void setUserAccountId(final String userAccountId) {
        this.userAccountId = userAccountId;
    }

    public String getUserAccountTypeId() {
        return userAccountTypeId;
    }

    public void setUserAccountTypeId(final String userAccountTypeId) {
        this.userAccountTypeId = userAccountTypeId;
    }

    public String getTransfereeType() {
        return transfereeType;
    }

    public void setTransfereeType(final String transfereeType) {
        this.transfereeType = transfereeType;
    }

    public boolean isAuthenticated() {
        return isAuthenticated;
    }

    public void setAuthenticated(final boolean isAuthenticated) {
        this.isAuthenticated = isAuthenticated;
    }

    public boolean isMobileExpenseAccessDenied() {
        return isMobileExpenseAccessDenied;
    }

    public void setMobileExpenseAccessDenied(final boolean isMobileExpenseAccessDenied) {
        this.isMobileExpenseAccessDenied = isMobileExpenseAccessDenied;
    }

    /**
     * This is the only accessor for the flag; with no setter, it returns whatever the constructor
     * set.
     */
    public boolean isAllowIncurredCurrencyConversion() {
        return allowIncurredCurrencyConversion;
    }


}
