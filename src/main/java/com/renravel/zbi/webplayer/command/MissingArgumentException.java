/*
 * Checked Exception subclass that adds only a fixed serialVersionUID plus Exception's no-argument
 * and message constructors.
 */
package com.renravel.zbi.webplayer.command;

public class MissingArgumentException extends Exception {
    private static final long serialVersionUID = 836919470446559938L;
    
    public MissingArgumentException() {
        super();
    }

    public MissingArgumentException(String message) {
        super(message);
    }
}
