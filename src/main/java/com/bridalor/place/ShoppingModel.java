/*
 * Holds one shopping location's latitude, longitude, address, type and name as five String fields,
 * set and read through paired accessors with no validation.
 */
package com.bridalor.place;

public class ShoppingModel {
    /**
     * Each field is null until its setter runs, and coordinates are kept as text, so a caller
     * needing numbers must parse them itself.
     */
    private String shoppingLati, shoppingLongi, shoppingAdress, shoppingType, shoppingName;

    public String getshoppingLati() {
        return shoppingLati;
    }

    public void setshoppingLati(String shoppingLati) {
        this.shoppingLati = shoppingLati;
    }

    public String getshoppingLongi() {
        return shoppingLongi;
    }

    public void setshoppingLongi(String shoppingLongi) {
        this.shoppingLongi = shoppingLongi;
    }

    public String getshoppingAdress() {
        return shoppingAdress;
    }

    public void setshoppingAdress(String shoppingAdress) {
        this.shoppingAdress = shoppingAdress;
    }

    public String getshoppingType() {
        return shoppingType;
    }

    public void setshoppingType(String shoppingType) {
        this.shoppingType = shoppingType;
    }

    public String getshoppingName() {
        return shoppingName;
    }

    /**
     * Like every setter here, this replaces the earlier value outright.
     */
    public void setshoppingName(String shoppingName) {
        this.shoppingName = shoppingName;
    }

}
