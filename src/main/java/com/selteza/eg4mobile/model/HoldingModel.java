/*
 * Mutable record of six strings (Sl_no, Accno, ClassBookNo, Status, Location, Holdid), filled
 * together by the constructor and changed one field at a time through setters. No value is checked
 * or parsed, so nulls and empty strings pass through unchanged.
 */
package com.selteza.eg4mobile.model;

public class HoldingModel {
    private String Sl_no, Accno, ClassBookNo, Status, Location, Holdid;

    /**
     * All six parameters are Strings, so two swapped arguments still compile; call sites must
     * follow this order.
     */
    public HoldingModel(String sl_no, String accno, String classBookNo, String status, String location, String holdid) {
        Sl_no = sl_no;
        Accno = accno;
        ClassBookNo = classBookNo;
        Status = status;
        Location = location;
        Holdid = holdid;
    }

    public String getSl_no() {
        return Sl_no;
    }

    public void setSl_no(String sl_no) {
        this.Sl_no = sl_no;
    }

    public String getAccno() {
        return Accno;
    }

    public void setAccno(String accno) {
        Accno = accno;
    }

    public String getClassBookNo() {
        return ClassBookNo;
    }

    public void setClassBookNo(String classBookNo) {
        this.ClassBookNo = classBookNo;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public String getLocation() {
        return Location;
    }

    public void setLocation(String location) {
        Location = location;
    }

    public String getHoldid() {
        return Holdid;
    }

    public void setHoldid(String holdid) { Holdid = holdid; }
}
