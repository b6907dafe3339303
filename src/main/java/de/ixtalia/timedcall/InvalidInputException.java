package de.ixtalia.timedcall;

/**
 * Checked exception; CreateJobActivity shows its message to the user in an alert dialog.
 */
public class InvalidInputException extends Exception {

    private static final long serialVersionUID = -1839598439697150094L;

    /**
     * Constructs an {@code InvalidInputException} with a given message.
     *
     * @param msg a message describing the reason for this exception.
     */
    public InvalidInputException(String msg) {
        super(msg);
    }

}
