/*
 * Checked exception for rejected input, with the four constructors that mirror Exception's message
 * and cause combinations.
 */
package de.ixtalia.timedcall.ui;

public class InputNotValidException extends Exception {

    private static final long serialVersionUID = 6517022012854147667L;

    public InputNotValidException() {

        super();
    }

    public InputNotValidException(String detailMessage) {

        super(detailMessage);
    }

    public InputNotValidException(String detailMessage, Throwable throwable) {

        super(detailMessage, throwable);
    }

    public InputNotValidException(Throwable throwable) {

        super(throwable);
    }

}
