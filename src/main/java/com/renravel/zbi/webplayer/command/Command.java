/*
 * Pairs an action name with an argument map and runs it by fetching the Executable bound to that
 * action from the ZBi registry, so setAction must be called before execute.
 */
package com.renravel.zbi.webplayer.command;

import com.renravel.zbi.ZBi;
import com.renravel.zbi.webplayer.command.interfaces.Executable;

import java.util.HashMap;

public class Command {
	
	private String action;
	private HashMap<String,Object> arguments;
	private Executable executable;
	
	public Command() {
		
	}
	
	public void execute() throws IllegalAccessException, InstantiationException, CommandNotFoundException {
	    
	    // The declared checked exceptions can only come from this lookup, since Executable.execute
	    // declares none.
	    executable = (Executable)ZBi.getInstance().getRegistry().getCommandForAction(this.action);
        executable.execute(this.arguments);
	}

	public String getAction() {
		return action;
	}

	public HashMap<String,Object> getArguments() {
		return arguments;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setArguments(HashMap<String,Object> arguments) {
		this.arguments = arguments;
	}

}
