/*
 * Mutable record of seven strings (Sl_no, Itemno, Status, Issuedate, Issueno, Vol, Holdid), set
 * together by the constructor and one at a time by setters. Dates and numbers stay as text, and
 * nothing is parsed or validated.
 */
package com.selteza.eg4mobile.model;

public class LooseissueModel {
    private String Sl_no, Itemno, Status, Issuedate, Issueno, Vol, Holdid;

    /**
     * Status comes before issuedate in this argument list; since every argument is a String,
     * swapping them at a call site compiles without warning.
     */
    public LooseissueModel(String sl_no, String itemno, String status, String issuedate, String issueno, String vol, String holdid) {
        Sl_no = sl_no;
        Itemno = itemno;
        Status = status;
        Issuedate = issuedate;
        Issueno = issueno;
        Vol = vol;
        Holdid = holdid;
    }

    public String getSl_no() {
        return Sl_no;
    }

    public void setSl_no(String sl_no) {
        Sl_no = sl_no;
    }

    public String getItemno() {
        return Itemno;
    }

    public void setItemno(String itemno) {
        Itemno = itemno;
    }

    public String getIssuedate() {
        return Issuedate;
    }

    public void setIssuedate(String issuedate) {
        Issuedate = issuedate;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getIssueno() {
        return Issueno;
    }

    public void setIssueno(String issueno) {
        Issueno = issueno;
    }

    public String getVol() {
        return Vol;
    }

    public void setVol(String vol) { Vol = vol; }

    public String getHoldid() {
        return Holdid;
    }

    public void setHoldid(String holdid) { Holdid = holdid; }
}
