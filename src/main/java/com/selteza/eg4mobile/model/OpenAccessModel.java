/*
 * Record of ten strings for an open-access entry, set once by the constructor. Only Title has a
 * setter; the other nine fields, including URL, Attachment and Logo, can be read but not changed
 * after construction.
 */
package com.selteza.eg4mobile.model;

public class OpenAccessModel {
    private String Cat_no, Title, Subject, Keywords, Description, UploadedBy, Category, URL, Attachment, Logo;

    /**
     * Ten String parameters in a row, so the compiler cannot catch two swapped arguments; keep
     * call sites in this order.
     */
    public OpenAccessModel(String Cat_no, String Title, String Subject, String Keywords, String Description, String UploadedBy, String Category, String URL, String Attachment, String Logo) {
        this.Cat_no = Cat_no;
        this.Title = Title;
        this.Subject = Subject;
        this.Keywords = Keywords;
        this.Description = Description;
        this.UploadedBy = UploadedBy;
        this.Category = Category;
        this.URL = URL;
        this.Attachment = Attachment;
        this.Logo = Logo;
    }

    public String getCat_no() {
        return Cat_no;
    }

    public String getTitle() {
        return Title;
    }

    public String getSubject() {
        return Subject;
    }

    public String getKeywords() {
        return Keywords;
    }

    public String getDescription() {
        return Description;
    }

    public String getUploadedBy() {
        return UploadedBy;
    }

    public String getCategory() {
        return Category;
    }

    public String getURL() {
        return URL;
    }

    public String getAttachment() {
        return Attachment;
    }

    public String getLogo() {
        return Logo;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }
}
