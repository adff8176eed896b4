/*
 * Holds one place's latitude, longitude, address, type and name as five String fields, each
 * exposed by a plain getter and setter pair.
 */
package com.bridalor.place;

public class PlaceModel {
    /**
     * Fields default to null, and the setters store any value given, including null or coordinate
     * text that is not a number.
     */
    private String placeLati, placeLongi, placeAdress, placeType, placeName;

    public String getPlaceLati() {
        return placeLati;
    }

    public void setPlaceLati(String placeLati) {
        this.placeLati = placeLati;
    }

    public String getPlaceLongi() {
        return placeLongi;
    }

    public void setPlaceLongi(String placeLongi) {
        this.placeLongi = placeLongi;
    }

    public String getPlaceAdress() {
        return placeAdress;
    }

    public void setPlaceAdress(String placeAdress) {
        this.placeAdress = placeAdress;
    }

    public String getPlaceType() {
        return placeType;
    }

    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

}
