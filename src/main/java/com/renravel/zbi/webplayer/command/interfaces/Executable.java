/*
 * Command.execute calls this with its argument map, which is null if never set.
 */
package com.renravel.zbi.webplayer.command.interfaces;

import java.util.Map;

public interface Executable {
	
	void execute(Map<String,Object> arguments);

}
