/*
 * Unchecked exception carrying only a message, so methods that throw it for parse failures need no
 * throws clause.
 */
package com.dalsatro.lib.exception;

public class ParseException extends RuntimeException {

    private static final long serialVersionUID = 7477275748772336950L;

    public ParseException(String msg) {
        super(msg);
    }

}
