/*
 * Serializable holder of a number and its PhoneNumberType, shown as "number (type)".
 */
package de.ixtalia.timedcall.beans;

import java.io.Serializable;

/**
 * holds a phone number and its type of phonenumber
 * 
 */
public class PhoneNumber implements Serializable {
    
    /**
     * serial version id
     */
    private static final long serialVersionUID = 2590605152867877216L;
    
    private String number;
    private PhoneNumberType type;

    public final String getNumber() {
        return number;
    }

    public final PhoneNumberType getType() {
        return type;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final void setType(PhoneNumberType type) {
        this.type = type;
    }
    
    @Override
    public String toString() {
        // Calls toString on the type, which abbreviates its text; a null type throws a
        // NullPointerException here.
        return number + " (" + type.toString() + ")";
    }

}
