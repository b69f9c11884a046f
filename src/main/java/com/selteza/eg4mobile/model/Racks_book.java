/*
 * Holds the details of one book as strings. The constructor assigns each parameter to the field of
 * the same name, and the getters return those values unchanged.
 */
package com.selteza.eg4mobile.model;

/**
 * One book on a rack of the library on display. Every field is a string stored exactly as given.
 */
public class Racks_book {
    /**
     * No field is checked or converted, so null or empty values pass straight through to the
     * getters.
     */
    private String Cat_no, LibraryName, Title, Author, Year, ImageUrl, Contributors, Imprint, Language,
            Edition, Subject, Format, Type, OnlineAccess, ISBN;

    /**
     * All fifteen parameters are strings, so passing two in the wrong order still compiles and
     * silently swaps their fields. Callers must follow this order exactly.
     */
    public Racks_book(String cat_no, String libraryName, String title, String author, String year, String imageUrl,
                      String contributors, String imprint, String language, String edition, String subject,
                      String format, String type, String onlineAccess, String isbn) {
        Cat_no = cat_no;
        LibraryName = libraryName;
        Title = title;
        Author = author;
        Year = year;
        ImageUrl = imageUrl;
        Contributors = contributors;
        Imprint = imprint;
        Language = language;
        Edition = edition;
        Subject = subject;
        Format = format;
        Type = type;
        OnlineAccess = onlineAccess;
        ISBN = isbn;
    }

    public String getLibraryName() {
        return LibraryName;
    }

    public String getTitle() {
        return Title;
    }

    public String getAuthor() {
        return Author;
    }

    public String getYear() {
        return Year;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getContributors() {
        return Contributors;
    }

    public String getImprint() {
        return Imprint;
    }

    public String getLanguage() {
        return Language;
    }

    public String getEdition() {
        return Edition;
    }

    public String getSubject() {
        return Subject;
    }

    public String getFormat() {
        return Format;
    }

    public String getType() {
        return Type;
    }

    public String getOnlineAccess() {
        return OnlineAccess;
    }

    public String getISBN() {
        return ISBN;
    }
}
