/*
 * Holds one row of document data for a list: a title, navigation URL, document id and three
 * free-form type strings, each read and written through plain getters and setters. The public
 * constants name document types and list row kinds, but no setter checks a value against them.
 */
package com.bridalor.mymc.uiEntityModels;

public class UIDocumentEntity {
    public static final String DOCUMENT_TYPE_RESEARCH = "DOCUMENT_TYPE_RESEARCH";
    public static final String DOCUMENT_TYPE_POLICY = "DOCUMENT_TYPE_POLICY";
    public static final String DOCUMENT_TYPE_RESOURCE = "DOCUMENT_TYPE_RESOURCE";

    public static final String LISTVIEW_ROW_TYPE_HEADER = "LISTVIEW_ROW_TYPE_HEADER";
    public static final String LISTVIEW_ROW_TYPE_EMPTY = "LISTVIEW_ROW_TYPE_EMPTY";

    private String Title;
    private String navUrl;

    private String DocumentType;

    /**
     * Kept apart from DocumentType; nothing in this class links the two values.
     */
    private String MyDocumentType;

    private String SubType;

    private String docId;


    /**
     * Every field stays null until its setter is called.
     */
    public UIDocumentEntity() {
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getNavUrl() {
        return navUrl;
    }

    public void setNavUrl(String navUrl) {
        this.navUrl = navUrl;
    }

    public String getDocumentType() {
        return DocumentType;
    }

    public void setDocumentType(String documentType) {
        DocumentType = documentType;
    }

    public String getMyDocumentType() {
        return MyDocumentType;
    }

    public void setMyDocumentType(String myDocumentType) {
        MyDocumentType = myDocumentType;
    }

    public String getSubType() {
        return SubType;
    }

    public void setSubType(String subType) {
        SubType = subType;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }


}
