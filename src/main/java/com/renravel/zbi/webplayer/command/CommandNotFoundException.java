/*
 * Checked exception with an optional message; Command.execute declares it and passes it on from
 * the registry's action lookup.
 */
package com.renravel.zbi.webplayer.command;

public class CommandNotFoundException extends Exception {
    private static final long serialVersionUID = -7272154866242244075L;
    
    public CommandNotFoundException() {
        super();
    }

    public CommandNotFoundException(String message) {
        super(message);
    }
}
