/*
 * Holds one hotel's latitude, longitude, address, type and name as five mutable String fields,
 * each read and written through its own getter and setter with no checks or conversion.
 */
package com.bridalor.place;

public class HotelModel {
    /**
     * All five start as null until set, and latitude and longitude stay text, so callers must
     * parse them before any numeric use.
     */
    private String hotelLati, hotelLongi, hotelAdress, hotelType, hotelName;
    public String gethotelLati() {
        return hotelLati;
    }
    public void sethotelLati(String hotelLati) {
        this.hotelLati= hotelLati;
    }
    public String gethotelLongi() {
        return hotelLongi;
    }
    public void sethotelLongi(String hotelLongi) {
        this.hotelLongi = hotelLongi;
    }
    public String gethotelAdress() {
        return hotelAdress;
    }
    public void sethotelAdress(String hotelAdress) {
        this.hotelAdress = hotelAdress;
    }
    public String gethotelType() {
        return hotelType;
    }
    public void sethotelType(String hotelType) {
        this.hotelType = hotelType;
    }
    public String gethotelName() {
        return hotelName;
    }
    public void sethotelName(String hotelName) {
        this.hotelName = hotelName;
    }

}
