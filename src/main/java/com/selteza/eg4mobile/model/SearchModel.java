/*
 * Result record of five strings, with a no-argument constructor that leaves all of them null, as
 * used for a placeholder entry. createMovies builds a list of ten separate instances that all
 * carry the same five values.
 */
package com.selteza.eg4mobile.model;

import java.util.ArrayList;
import java.util.List;

public class SearchModel {
    private String Sl_no, Cat_no, Art_no, Title, ISBN_no;

    public SearchModel(String Sl_no, String Cat_no, String Art_no, String Title, String ISBN_no) {
        this.Sl_no = Sl_no;
        this.Cat_no = Cat_no;
        this.Art_no = Art_no;
        this.Title = Title;
        this.ISBN_no = ISBN_no;
    }

    /**
     * Leaves every field null, so getTitle on such an instance returns null.
     */
    public SearchModel() {
    }

    public String getSl_no() {
        return Sl_no;
    }

    public String getCat_no() {
        return Cat_no;
    }

    public String getArt_no() {
        return Art_no;
    }

    public String getTitle() {
        return Title;
    }

    public String getISBN_no() {
        return ISBN_no;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public List<SearchModel> createMovies(String Sl_no, String Cat_no, String Art_no, String Title, String ISBN_no) {
        List<SearchModel> searchModels = new ArrayList<>();
        // The count is fixed at ten; each pass builds a new object, so the list holds ten distinct
        // instances with equal values.
        for (int movieCount = 0; movieCount < 10; movieCount++) {
            SearchModel searchModel = new SearchModel(Sl_no, Cat_no, Art_no, Title, ISBN_no);
            searchModels.add(searchModel);
        }
        return searchModels;
    }
}
