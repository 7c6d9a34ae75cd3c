/*
 * Maps command strings to the Executable classes that run them. Callers register a class for each
 * Action. A string such as "PhotoUploadCommand.uploadPhoto" is matched to its Action by forString
 * and looked up in the map, and getCommandForAction(String) creates a new instance of the class
 * found. An unknown string and an action with no registered class both raise
 * CommandNotFoundException.
 */
package com.renravel.zbi;

import com.renravel.zbi.webplayer.command.CommandNotFoundException;
import com.renravel.zbi.webplayer.command.interfaces.Executable;

import java.util.HashMap;
import java.util.Map;

public class Registry {
	
	public enum Action {
		OneTouchSocialCommandDoesUserFollow("OneTouchSocialCommand.doesUserFollow"),
		OneTouchSocialCommandFollow("OneTouchSocialCommand.follow"),
		OneTouchSocialCommandUnfollow("OneTouchSocialCommand.unfollow"),
		OneTouchSocialCommandSharePhoto("OneTouchSocialCommand.sharePhoto"),
		PhotoUploadCommandUploadPhoto("PhotoUploadCommand.uploadPhoto"),
		PhotoUploadCommandChoosePhoto("PhotoUploadCommand.choosePhoto");
		
		/**
		 * Linear scan comparing each constant's command text exactly, so case matters; an unknown
		 * or null string returns null rather than throwing.
		 */
		public static Action forString(String string) {
			for(Action a : Action.values()) {
				if(a.command.equals(string)) {
					return a;
				}
			}
			return null;
		}

		public final String command;

		Action(String command) {
			this.command = command;
		}
	}
	
	private Map<Action, Class<? extends Executable>> registry;
	public Registry() {
		this.registry = new HashMap<Action, Class<? extends Executable>>();
	}
	
	public void clearRegistry() {
		this.registry.clear();
	}
	
	/**
	 * Both failure paths end in CommandNotFoundException: a string that matches no Action, and an
	 * Action with nothing registered.
	 */
	public Class<? extends Executable> getClassForAction(String action) throws CommandNotFoundException {
		Action actionType = Action.forString(action);
		
		Class<? extends Executable> command = null;
		if(actionType != null) {
			command = getCommandForAction(actionType);
		}
		
		if(command == null) {
			throw new CommandNotFoundException();
		}
		
		return command;
	}
	public Class<? extends Executable> getCommandForAction(Action action) {
		return this.registry.get(action);
	}
	/**
	 * Each call builds a new instance through Class.newInstance, so the class needs an accessible
	 * no-argument constructor; otherwise the reflective exceptions propagate to the caller.
	 */
	public Object getCommandForAction(String action) throws IllegalAccessException, InstantiationException, CommandNotFoundException {
		Class<? extends Executable> command = this.getClassForAction(action);
		if(command == null) {
			throw new CommandNotFoundException();
		}
		
		return command.newInstance();
		
	}
	/**
	 * Returns the map itself, so changes made through it change this registry.
	 */
	public Map<Action, Class<? extends Executable>> getRegisteredCommands() {
		return this.registry;
	}
	public boolean hasRegisteredCommandForAction(Action action) {
		return getCommandForAction(action) != null;
	}
	
	/**
	 * Replaces any class already registered for the action, and returns this so calls can be
	 * chained.
	 */
	public Registry registerCommand(Action action, Class<? extends Executable> command) {
		this.registry.put(action, command);
		return this;
	}
		
	public Registry setRegisteredCommands(Map<Action, Class<? extends Executable>> registry) {
		// The given map is kept as is, not copied; null becomes an empty map, so lookups never hit
		// a null field.
		this.registry = (registry == null) ? (new HashMap<Action, Class<? extends Executable>>(0)) : registry;
		return this;
	}
		
	public void unregisterCommand(Action action) {
		this.registry.remove(action);
	}
	
}
