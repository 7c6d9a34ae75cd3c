package com.renravel.zbi.webplayer.command;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renravel.zbi.utilities.NaturalDeserializer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommandFactory {
	
	protected String action;
	protected HashMap<String,Object> arguments;

	protected static final String UTF_8 = "UTF-8";
	
	public CommandFactory(String action) {
		this.action = action;
		this.arguments = new HashMap<String,Object>(0);
	}
	
	/**
	 * creates a new command factory and immediately parses the incoming
	 *  JSON
	 * 
	 * @param action a String representing the command action
	 * @param jsonParams parameters sent in JSON object form 
	 *  e.g. { "args":[], ... }
	 * 
	 * @throws UnsupportedEncodingException
	 * @throws IllegalStateException
	 * @throws JsonParseException
	 */
	public CommandFactory(String action, String jsonParams) 
			throws UnsupportedEncodingException, 
			IllegalStateException, 
			JsonParseException {
		this.action = action;

		// The literal "undefined" is treated like a missing value and yields an empty argument
		// map.
		if(jsonParams == null || jsonParams.equals("") || jsonParams.equals("undefined")) {
			this.arguments = new HashMap<String,Object>(0);
		} 
		else {
			parseJsonParams(jsonParams);
		}
	}

	public String getAction() {
		return this.action;
	}

	public Map<String,Object> getArguments() {
		return this.arguments;
	}
	
	public Command getInstance() {
	    Command command = new Command();
	    command.setAction(this.action);
	    command.setArguments(this.arguments);
        return command;
    }
	
	/**
	 * The key checked first decides the shape: "params" wins over "args" when both appear, and
	 * only those two branches URL-decode the input.
	 */
	protected void parseJsonParams(String jsonParams) 
			throws JsonSyntaxException, UnsupportedEncodingException {
		Gson gson = new Gson();
		
		if(jsonParams.contains("\"params\":")) {
			HashMap<String,HashMap<String,String>> params = gson
					.fromJson(
							URLDecoder.decode(jsonParams, UTF_8),
							new TypeToken<HashMap<String,HashMap<String,String>>>() {}.getType());
			Iterator<String> i = params.keySet().iterator();
			this.arguments = new HashMap<String,Object>();
			while(i.hasNext()) {
				String key = i.next();
				// Each nested object is stored back as a JSON string, not as a map.
				this.arguments.put(key,gson.toJson(params.get(key)));
			}
		} 
		else if(jsonParams.contains("\"args\":")) {
		    HashMap<String,Object[]> params = gson
					.fromJson(
							URLDecoder.decode(jsonParams, UTF_8), 
							new TypeToken<HashMap<String,Object[]>>() {}.getType());
		    Iterator<String> i = params.keySet().iterator();
			this.arguments = new HashMap<String,Object>();
			while(i.hasNext()) {
				String key = i.next();
				// Each array is stored back as a JSON string such as "[1,2]".
				this.arguments.put(key, gson.toJson(params.get(key)));
			}
		}
		else {
		    // Any other input is parsed without URL decoding, through NaturalDeserializer, and
		    // values are stored as parsed objects.
		    // (Gson 2.11 refuses an adapter for Object itself, so the deserializer reads the parsed tree.)
		    // The cast assumes a top-level JSON object; an array or bare value here would fail the
		    // cast.
		    Map<String,Object> params = (Map<String,Object>) new NaturalDeserializer().deserialize(JsonParser.parseString(jsonParams), Object.class, null);
		    Iterator<String> i = params.keySet().iterator();
            this.arguments = new HashMap<String,Object>();
            while(i.hasNext()) {
                String key = i.next();
                this.arguments.put(key, params.get(key));
            }
		}
	}

}
