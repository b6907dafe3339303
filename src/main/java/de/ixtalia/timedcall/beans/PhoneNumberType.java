/*
 * Serializable pair of a display text and an int type code. Equality and hashing use only the
 * code, so two instances with different text but the same code are equal. toString shows the text
 * shortened with TimedCallManager.abbreviate.
 */
package de.ixtalia.timedcall.beans;

import de.ixtalia.timedcall.TimedCallManager;

import java.io.Serializable;

/**
 * holds a phonenumbertype
 * 
 */
public class PhoneNumberType implements Serializable {
    
    /**
     * serial version id
     */
    private static final long serialVersionUID = -4984692568028896802L;
    
    private String text;
    private int type;
    
    @Override
    public boolean equals(Object obj) {
        // Stays true for the same reference; only null, a different runtime class or a different
        // type code make it false.
        boolean result = true;
        if (this != obj) {
            if (obj == null) {
                result = false;
            } else {
                if (getClass() != obj.getClass()) {
                    result = false;
                } else {
                    PhoneNumberType other = (PhoneNumberType) obj;
                    if (type != other.type) {
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    public final String getText() {
        return text;
    }

    public final int getType() {
        return type;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        // 31 plus the code, so type 2 gives 33; like equals, it ignores the text.
        return prime + type;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setType(int type) {
        this.type = type;
    }
    
    @Override
    public String toString() {
        // Returns the text passed through TimedCallManager.abbreviate with a limit of 10.
        return TimedCallManager.abbreviate(text, 10);
    }
}
