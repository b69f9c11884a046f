/*
 * Mutable transaction record of nine strings that TransactionAdaptor copies into its row views.
 * The full constructor fills every field in one call, while the empty one leaves them all null for
 * setters to fill. Dates such as IssueDate and DueDate are kept as text, so sorting or comparing
 * them needs parsing by the caller.
 */
package com.selteza.eg4mobile.model;

public class TransactionModel {
    private String Slno, AccessionNo, Title, Status, IssueDate, DueDate, ReturnDate, ReserveDate, RenewDate;

    /**
     * Parameter order matches the adapter's binding order, Slno first and RenewDate last; all are
     * Strings, so a swapped pair still compiles.
     */
    public TransactionModel(String slno, String accessionNo, String title, String status, String issueDate, String dueDate, String returnDate, String reserveDate, String renewDate) {
        this.Slno = slno;
        this.AccessionNo = accessionNo;
        this.Title = title;
        this.Status = status;
        this.IssueDate = issueDate;
        this.DueDate = dueDate;
        this.ReturnDate = returnDate;
        this.ReserveDate = reserveDate;
        this.RenewDate = renewDate;
    }

    /**
     * Every field stays null until its setter is called; TextView shows a null string as empty, so
     * unset fields bind as blank views.
     */
    public TransactionModel() {
    }

    public String getSlno() {
        return Slno;
    }

    public void setSlno(String slno) {
        this.Slno = slno;
    }

    public String getAccessionNo() {
        return AccessionNo;
    }

    public void setAccessionNo(String accessionNo) {
        this.AccessionNo = accessionNo;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public String getIssueDate() {
        return IssueDate;
    }

    public void setIssueDate(String issueDate) {
        this.IssueDate = issueDate;
    }

    public String getDueDate() {
        return DueDate;
    }

    public void setDueDate(String dueDate) {
        this.DueDate = dueDate;
    }

    public String getReturnDate() {
        return ReturnDate;
    }

    public void setReturnDate(String returnDate) {
        this.ReturnDate = returnDate;
    }

    public String getReserveDate() {
        return ReserveDate;
    }

    public void setReserveDate(String reserveDate) {
        this.ReserveDate = reserveDate;
    }

    public String getRenewDate() {
        return RenewDate;
    }

    public void setRenewDate(String renewDate) {
        this.RenewDate = renewDate;
    }
}
