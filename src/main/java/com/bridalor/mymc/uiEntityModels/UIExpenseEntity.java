/*
 * Holds three expense counts (pending, submitted and paid) as package-visible ints that start at
 * zero and change through the setters or by direct access from the same package.
 */
package com.bridalor.mymc.uiEntityModels;

public class UIExpenseEntity  {

    int pendingCnt;
    int submittedCnt;
    int paidCnt;

    /**
     * The explicit zeros match Java's defaults for int fields.
     */
    public UIExpenseEntity() {
        pendingCnt = 0;
        submittedCnt = 0;
        paidCnt = 0;
    }

    public int getPendingCnt() {
        return pendingCnt;
    }

    /**
     * Any int is accepted, negative values included.
     */
    public void setPendingCnt(int pendingCnt) {
        this.pendingCnt = pendingCnt;
    }

    public int getSubmittedCnt() {
        return submittedCnt;
    }

    public void setSubmittedCnt(int submittedCnt) {
        this.submittedCnt = submittedCnt;
    }

    public int getPaidCnt() {
        return paidCnt;
    }

    public void setPaidCnt(int paidCnt) {
        this.paidCnt = paidCnt;
    }
}
