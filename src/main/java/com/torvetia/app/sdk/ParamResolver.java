/*
 * Fills in and normalizes parameter values in metadata and init-param JSON objects, and picks the
 * sfcode. fillMissingParams maps each metadata key back to a canonical name through the config
 * params, then hands it to resolveParam. resolveParam replaces blank values from config defaults,
 * a fallback map or built-in defaults, and normalizes ad-load values; the required list forces the
 * same treatment for canonical names whose metadata key is absent. resolveSfcode writes the chosen
 * sfcode into the global params. The Clock2 instance taken from the context reads values and
 * reports debug builds, and most methods do nothing when it or the config is null.
 */
package com.torvetia.app.sdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ParamResolver 
{
	private SdkContext context;
	/**
	 * Set from context.getClock() and left null for a null context; then resolveParam,
	 * applyInitPrecedence, sanitizeInitParams and getClientSfcode change nothing, and
	 * resolveSfcode treats the build as production.
	 */
	private Clock2 mConfigurationReader = null;
	/**
	 * The only accepted linear flag values; isValidAdModel matches them exactly, so an untrimmed "
	 * 1" does not count as valid.
	 */
	private final String[] adModelValues = {"0", "1", "2"};
	private ArrayList<String> requiredParams;
	
	public ParamResolver(SdkContext context) 
	{
		super();
		this.context = context;
		if(context != null)
			this.mConfigurationReader = context.getClock();
		
		// Canonical names that fillMissingParams resolves even when their metadata key is absent,
		// so each still ends up with a default value.
		requiredParams = new ArrayList<String>();
        requiredParams.add("nol_clientid");
        requiredParams.add("nol_vcid");
        requiredParams.add("nol_segmentA");
        requiredParams.add("nol_segmentB");
        requiredParams.add("nol_segmentC");
        requiredParams.add("nol_linearAdLoadFlag");
        requiredParams.add("nol_adLoadType");
        requiredParams.add("nol_assetName");
	}	
	
	/**
	 * Works in two passes and changes jsonMetaData in place. The first pass covers keys already
	 * present whose name matches a config param alias. The second covers required names whose
	 * resolved key is missing, so a required key is never resolved twice.
	 */
	void fillMissingParams(JSONObject jsonMetaData, AppDictionary mAppDictionary, Map<String, String> fallbackConfigMap) 
	{
		AppConfig mConfig = context.getConfig();
		if (jsonMetaData == null || mConfig == null || mAppDictionary == null)
			return;
		
		// The params map is both the alias source for findKeyForAlias and, through ParamLookup,
		// the source for resolveSfcode.
		HashMap<String, String> globalParamDictionary = (HashMap<String, String>) mConfig.getParams();
		
		// Iterate over a copy of the keys, since resolveParam may add or remove entries
		ArrayList<String> keyList = new ArrayList<String>();
		Iterator<?> keyIterator = jsonMetaData.keys();
		while (keyIterator.hasNext())
			keyList.add((String) keyIterator.next());
		
		Iterator<?> keys = keyList.iterator();
		while (keys.hasNext()) 
		{
			String keyInJSON = (String) keys.next();
			// An empty result means no config param uses this JSON key as its alias, so that
			// metadata entry is left untouched.
			String key = findKeyForAlias(globalParamDictionary, keyInJSON);
			if(!key.isEmpty())
				resolveParam(jsonMetaData, key, mAppDictionary, fallbackConfigMap);
		}
		
		for(String key : requiredParams)
		{
			// has() only checks that the key is present; a blank value under a present key is left
			// to the first pass.
			String keyInJSON = (String) mAppDictionary.resolveKey(key);
			if(!jsonMetaData.has(keyInJSON))
				resolveParam(jsonMetaData, key, mAppDictionary, fallbackConfigMap);
		}
	}
	
	/**
	 * Only when the config has no subdomain param is nol_sfcode rewritten. A debug build with a
	 * non-empty nol_debugSfcode uses that value. Otherwise the order is the config nol_sfcode,
	 * then a non-empty init sfcode, then nol_defaultSfcode from defaults. For example, a
	 * production build with no config sfcode and init sfcode "abc" stores "abc".
	 */
	void resolveSfcode(HashMap<String, String> globalParamDictionary, HashMap<String, String> defaults)
	{
	    //Check build type
	    boolean isDebugBuild = false;
	    if(mConfigurationReader != null)
	        isDebugBuild = mConfigurationReader.isDebugBuild();
	    
	    //Resolve sfcode values
	    String resolvedSfcode = "";
	    String debugSfcode = ParamLookup.find("nol_debugSfcode", globalParamDictionary);
	    String dogSfcode = ParamLookup.find("nol_sfcode", globalParamDictionary);
        String defaultSfcode = ParamLookup.find("nol_defaultSfcode", defaults);
        String clientSfcode = getClientSfcode();
        String subdomain = ParamLookup.find("subdomain", globalParamDictionary);
        
	    // When a subdomain is present, resolvedSfcode stays "" and the stored nol_sfcode is not
	    // changed.
	    if(subdomain == null)
	    {
	        if(isDebugBuild && debugSfcode != null && !debugSfcode.isEmpty())
	        {
	            resolvedSfcode = debugSfcode;
	            context.log('D', "Debug build detected. DOG provided debug sfcode: %s", debugSfcode);
	        }
	        else
	        {    
	            if(!isDebugBuild)
	                context.log('D', "Production build detected");
	            else    
	                context.log('D', "Debug build detected. nol_debugSfcode not found. SDK will send data pings to production sfcode");
	            
	            //Pick sfcode
	            if(dogSfcode != null)
                    resolvedSfcode = dogSfcode;
	            else if(clientSfcode != null && !clientSfcode.isEmpty())
	                resolvedSfcode = clientSfcode;
                else if(defaultSfcode != null)
                    resolvedSfcode = defaultSfcode;
	        }
	       
	        //Save resolved sfcode in the global params
	        globalParamDictionary.put("nol_sfcode", resolvedSfcode);
	    }
	    
	    //Logging
	    context.log('D', "Subdomain param from config: %s", (subdomain == null ? "NA" : subdomain));
	    context.log('D', "DOG provided sfcode in config: %s", (dogSfcode == null ? "NA" : dogSfcode));
        context.log('D', "Client supplied sfcode in init: %s", (clientSfcode == null ? "NA" : clientSfcode));
        context.log('D', "DOG provided default sfcode in config: %s", (defaultSfcode == null ? "NA" : defaultSfcode));
	    
        // The error is logged only when there is neither a non-empty subdomain nor a resolved
        // sfcode; otherwise the subdomain is reported in preference to the sfcode.
        if((subdomain == null || subdomain.isEmpty()) && resolvedSfcode.isEmpty())
            context.log('E', "Could not resolve the sfcode. SDK will not send measurement pings");
        else
            context.log('D', "SDK will send data pings to resolved sfcode: %s", (subdomain == null || subdomain.isEmpty())?resolvedSfcode:subdomain);
        
        //Check sfcode validity i.e. debug sfcode to be used in production build
        if(!isDebugBuild)
        {
            JSONArray debugSfcodeJsonList = null;
            try
            {
                if(globalParamDictionary.containsKey("nol_debugsfcodelist"))
                {
                    String debugSfcodesList = (String) globalParamDictionary.get("nol_debugsfcodelist");
                    debugSfcodeJsonList = new JSONArray(debugSfcodesList);
                }    
    
                if(debugSfcodeJsonList != null)
                {
                    for(int i = 0; i < debugSfcodeJsonList.length(); i++) 
                    {
                        String debugSfcodeInArray = debugSfcodeJsonList.getString(i);
                        if(resolvedSfcode.equalsIgnoreCase(debugSfcodeInArray))
                        {
                            context.logWithCode(26, 'I', "Error. SDK sending data pings with debug sfcode for production build:  %s", resolvedSfcode);
                            break;
                        }   
                    }
                }
            }
            catch(JSONException ex)
            {
                context.log('W', "JSONException occurred while resolving the sfcode. Exception - " + ex.getMessage());
            }
        }
	}
	
	/*
	 * validate id3 and extract the nielsen valid id3
	 */
	String validateId3Tag(String id3Tag)
	{
		// Returns "" for null or whitespace-only input and for any failed check. If an exception
		// is caught, it returns whatever the trimmed or cut tag held at that point.
		String nielsenId3 = "";
		String[] fields;

		try {
			if (id3Tag == null) {
				context.log('E', "Cannot complete ID3 tag validation with null or empty string");
				return "";
			}

			nielsenId3 = id3Tag.trim();
			if (!nielsenId3.isEmpty()) {
				int roopCounter;
				String currentValue;
				String nielsenID = "www.torvetia.com";
				int nielsenIndex = nielsenId3.indexOf(nielsenID);
				// Only a marker found after position 0 causes a cut. A tag that already starts
				// with the marker, or lacks it (index -1), is kept whole and can still pass the
				// length and field checks.
				if (nielsenIndex > 0) {
					/* Discard everything before the first "www.torvetia.com" */
					nielsenId3 = nielsenId3.substring(nielsenIndex);
				}

				/* The tag must have at least 249 characters; anything longer is cut to 249 */
				int id3Length = nielsenId3.length();
				if (id3Length < 249) {
					context.log('E', "Invalid Nielsen ID3 tag(%s). Should have (%s) and have at least (%d) characters",
							nielsenId3, nielsenID, 249);
					return "";
				}
				// For example, a 300-character tag keeps its first 249 characters, and one of
				// exactly 249 is unchanged; the field split runs on the cut text.
				if (id3Length > 249) {
					nielsenId3 = nielsenId3.substring(0, 249);
				}

				/*
				 * The ID3 should have only 7 fields, and they are separated by
				 * "/" characters, and all fields must be non-empty
				 */
				fields = nielsenId3.split("/");

				/* Check No. of required fields */
				if (fields.length != 7) {
					context.log('E', "Incorrect Nielsen ID3 Tag (%s). It should have (%d) fields separated by (%s)",
							nielsenId3, 7, 7);
					return "";
				}

				/* Check fields contain non-empty values */
				roopCounter = 0;
				// Only leading or interior empty fields can be caught here. String.split drops
				// trailing empty strings, so a trailing "/" lowers the field count and fails the
				// earlier check instead.
				for (String field : fields) {
					currentValue = field;
					if (currentValue.isEmpty()) {
						context.log('E', "Incomplete Nielsen ID3 Tag: %s",
								nielsenId3);
						return "";
					}
					context.log('D', "[%d]=\"%s\"",
							roopCounter, currentValue);
					roopCounter++;
				}
			}
		} catch (RuntimeException ex) {
			context.logException(ex, 'E', "RuntimeException occurred. Problems while validating(%s)", id3Tag);
		} catch (Exception ex) {
			context.logException(ex, 'E', "Exception occurred. Problems while validating(%s)", id3Tag);
		}
		
		return nielsenId3;
	}
	
	/**
	 * Only logs and never changes or returns anything. It checks six keys for blank values and
	 * that length parses as an int. The first non-numeric length, such as "12.5", ends the loop,
	 * so keys after it are not checked, and input that is not JSON goes to the generic handler.
	 */
	void validateMetadata(String input) 
	{
		String metaDataKey = "";
		String value = "";

		try 
		{
			if(input == null || input.isEmpty())
			    return;
			
			JSONObject jsonObj = new JSONObject(input);

			Iterator<?> keys = jsonObj.keys();

			while (keys.hasNext()) 
			{
				metaDataKey = (String) keys.next();

				if (metaDataKey.equals("type") ||
						metaDataKey.equals("title") ||
						metaDataKey.equals("program") ||
						metaDataKey.equals("assetid") ||
						metaDataKey.equals("adloadtype") ||
						metaDataKey.equals("length"))
				{
					value = jsonObj.getString(metaDataKey);

					if (value == null || value.isEmpty()) {
						context.log('I',
								"Invalid value provided in metadata. Input should not be empty or null: %s ",
								metaDataKey);
					}
					else if (metaDataKey.equals("length")) {
						// The parsed number is discarded; the call exists only to throw
						// NumberFormatException for non-integer text.
						Integer.parseInt(value);
					}
				}
			}
		}
		catch (NumberFormatException e) {
			context.log('E',
					"Invalid metaDataKey (%s) provided in metadata. Should be a numeric value: %s ",
					metaDataKey, value);
		} catch (Exception e) {
			context.log('E',
					"Validating meta data Length parameter - EXCEPTION : %s ",
					e.getMessage());
		}
	}
	
	/**
	 * Gives init values precedence over config. Each init JSON key whose name matches an alias
	 * value in initFieldDictionary overwrites the matching global param. Nothing changes when the
	 * dictionary is null or empty, and init JSON that cannot be parsed only logs a warning.
	 */
	void applyInitPrecedence(HashMap<String, String> globalParamDictionary, HashMap<String, String> initFieldDictionary) 
	{
		try
		{
			AppConfig mConfig = context.getConfig();
			if(mConfigurationReader == null || mConfig == null || globalParamDictionary == null)
				return;
			
			String jsonInitDataStr = context.getInitParams();
			JSONObject jsonInitData = new JSONObject(jsonInitDataStr);
			
			if(initFieldDictionary != null && initFieldDictionary.size() > 0)
			{
				Iterator<?> keyIterator = jsonInitData.keys();
				while (keyIterator.hasNext()) 
				{
					String keyInJSON = (String) keyIterator.next();
					String key = findKeyForAlias(initFieldDictionary, keyInJSON);
					if(!key.isEmpty())
					{
						String value = mConfigurationReader.getValue(jsonInitData, keyInJSON);
						globalParamDictionary.put(key, value);
					}
				}
			}
		} 
		catch (JSONException e) 
		{
			context.log('W', "JSONException occurred while applying the init precedence in the Globals params. Exception - " + e.getMessage());
		}
	}
	
	/*
	 * Resolves client-initialized param and inject bare values for client-uninitialized params
	 */
	private void resolveParam(JSONObject jsonMetaData, String key, AppDictionary mAppDictionary, Map<String, String> fallbackConfigMap)
	{
		// An empty key means the canonical name has no metadata alias, so nothing is written.
		String keyInJSON = (String) mAppDictionary.resolveKey(key);
        if(keyInJSON.isEmpty() || mConfigurationReader == null)
        	return;
        
		try 
		{
		    String value = mConfigurationReader.getValue(jsonMetaData, keyInJSON);
			if(value != null)
				value = value.trim();
			
			// For a blank value, every key except the linear flag tries config defaults, then
			// fallbackConfigMap, then getDefaultValue. The last two are used only when the
			// defaults map exists but lacks the key. For example, a blank nol_segmentA with
			// neither map holding it becomes "NA".
			if (value == null || value.isEmpty())
			{
			    //Don't use default adModel value
			    if(!key.equalsIgnoreCase("nol_linearAdLoadFlag"))
			    {
    				//Default
    				Map<String, String> defaults = null;
    				AppConfig mConfig = context.getConfig();
    				if(mConfig != null)
    				{
    					defaults = mConfig.getDefaults();
    					if(defaults != null)
    					{
    						value = defaults.get(key);
    						if((value == null) && (fallbackConfigMap != null))
    						{
    							value = fallbackConfigMap.get(key);
    						}
    						if(value == null)
    							value = getDefaultValue(key);
    						
    						jsonMetaData.put(keyInJSON, value);
    					}
    				}
			    }
			}

            // The value here may already be a substituted default; a client or vc id that resolved
            // to "" is forced to the built-in default "NA".
            if ((key.equalsIgnoreCase("nol_clientid") || key.equalsIgnoreCase("nol_vcid")) && (value != null && value.isEmpty()))
            {
                jsonMetaData.put(keyInJSON, getDefaultValue(key));
            }
            else if(key.equalsIgnoreCase("nol_linearAdLoadFlag"))
            {
                // The linear flag skipped the blank handling above, so every case, including
                // blank, is decided in fillLinearAdLoadFlag.
                fillLinearAdLoadFlag(jsonMetaData, mAppDictionary, fallbackConfigMap);
            }
			else if(key.equalsIgnoreCase("nol_adLoadType"))
			{
				// Uses the possibly substituted value: "1" and "2" are kept, "linear" in any case
				// becomes "1", and any other non-empty text such as "Dynamic" becomes "2".
				if(value != null && !value.isEmpty() && !(value.equalsIgnoreCase("1") || value.equalsIgnoreCase("2")))
				{
					if(value.equalsIgnoreCase("linear"))
						jsonMetaData.put(keyInJSON, "1");
					else if(value.equalsIgnoreCase("dynamic"))
						jsonMetaData.put(keyInJSON, "2");
					else
						jsonMetaData.put(keyInJSON, "2");   //Any other value
				}
			}
		}
		catch(JSONException ex) 
		{
			context.logException(ex, 'E', "Failed to resolve and update the %s in jsonMetadata", key);
		}
	}

	/**
	 * A present, valid value is kept, and a present, non-blank invalid value becomes "0". An
	 * absent value is left absent when findAlias gives an alias. Otherwise a blank value takes
	 * config defaults, then fallbackConfigMap, then "0", the last two only when defaults exists
	 * but lacks the key.
	 */
	void fillLinearAdLoadFlag(JSONObject jsonMetaData, AppDictionary mAppDictionary, Map<String, String> fallbackConfigMap)
	{
	    AppConfig mConfig = context.getConfig();
	    
	    if(jsonMetaData == null || mAppDictionary == null || mConfig == null) 
            return;
	    
	    String linearFlagKey = "nol_linearAdLoadFlag";
        String linearFlagAliasKey = mAppDictionary.resolveKey(linearFlagKey);
        if(linearFlagAliasKey.isEmpty())
            return; //No mapping for the linear ad model flag
	    
	    try
	    {
            // getString runs only after has(), so an absent key yields null rather than an
            // exception.
            String flagAliasValue = jsonMetaData.has(linearFlagAliasKey) ? jsonMetaData.getString(linearFlagAliasKey) : null;
			if(flagAliasValue != null)
				flagAliasValue = flagAliasValue.trim();
            
            if (flagAliasValue == null || flagAliasValue.isEmpty())
            {
                // Here null means absent, and an empty string means present but blank.
                if(flagAliasValue == null && hasLinearFlagMapping(mAppDictionary))
                    return; //Flag is absent but a mapping exists - leave it as is
                
                if(flagAliasValue != null && isValidAdModel(flagAliasValue)) //adModel value is valid
                    return;
                
                //Update linear flag in jsonMetadata using default or bootstrap config value
    			Map<String, String> defaults = mConfig.getDefaults();
    			if(defaults != null)
    			{
    				flagAliasValue = defaults.get(linearFlagKey);
    				if((flagAliasValue == null) && (fallbackConfigMap != null))
    				{
    					flagAliasValue = fallbackConfigMap.get(linearFlagKey);
    				}
    				if(flagAliasValue == null)
    				    flagAliasValue = "0";
    				
                    jsonMetaData.put(linearFlagAliasKey, flagAliasValue);
    			}
            }
            else if(!isValidAdModel(flagAliasValue)) //adModel value is invalid
            {
                jsonMetaData.put(linearFlagAliasKey, "0");
            }
	    }
	    catch (JSONException ex) 
		{
	        context.logException(ex, 'E', "Failed to update the adModel value in jsonMetadata");
		}
	}
	
	private boolean isValidAdModel(String adModel)
    {
        if(adModel != null && Arrays.asList(adModelValues).contains(adModel))
            return true;
        else
            return false;
    }
	
	/**
	 * Returns the first entry whose value, once wrapping brackets are removed, equals the alias
	 * case-insensitively. For example, "(<assetid>)" becomes "assetid" and matches "AssetID". When
	 * several entries share an alias, the HashMap's iteration order decides which key wins. It
	 * returns "" for an empty or null dictionary or when nothing matches.
	 */
	private String findKeyForAlias(HashMap<String,String> dictionary, String alias)
	{
		String key = "";
        
        if (dictionary == null || dictionary.size() <= 0)
            return key;
        
        for (Map.Entry<String,String> entry : dictionary.entrySet())
        {
        	String aliasInMap = entry.getValue();
        	
			// Each round strips one character from each end as long as both ends are brackets, and
			// the two ends need not be a matching pair; "()" becomes "" and the loop stops.
			while((aliasInMap.startsWith("(") || aliasInMap.startsWith("<")) && 
					(aliasInMap.endsWith(")") || aliasInMap.endsWith(">")))
			{
        		aliasInMap = aliasInMap.substring(1, aliasInMap.length() -1);
			}
			
        	if(alias.equalsIgnoreCase(aliasInMap))
        	{
        		key = entry.getKey();
        		break;
        	}
        }
		
		return key;
	}
	
	/*
     * Removes empty clientid, vcid and subbrand values and resets an invalid adModel value to "0".
     */
    void sanitizeInitParams(JSONObject jsonObjInitParams) 
    {
        String key ="";
        String keyInJSON ="";
        String value;

        try 
        {
        	if(jsonObjInitParams == null || mConfigurationReader == null)
        		return;
        	
            // Iterate over a copy of the keys, since entries may be removed below
            ArrayList<String> keyList = new ArrayList<String>();
            // The keys are copied first because removing entries while iterating the JSONObject's
            // own key iterator is not safe.
            Iterator<?> keyIterator = jsonObjInitParams.keys();
            while (keyIterator.hasNext())
                keyList.add((String) keyIterator.next());

            Iterator<?> keys = keyList.iterator();
            while (keys.hasNext()) 
            {
                key = (String) keys.next();
                keyInJSON = key;
    			// Key names match case-insensitively, but removal and replacement use the exact
    			// key found in the JSON.
    			value = mConfigurationReader.getValue(jsonObjInitParams, keyInJSON);
    			
                if (key.equalsIgnoreCase("clientid") ||
                		key.equalsIgnoreCase("vcid") ||
                        key.equalsIgnoreCase("subbrand"))
                {
                    // A whitespace-only id or subbrand is removed; a null value leaves the entry
                    // in place.
                    if (value != null && value.trim().isEmpty()) 
                    {
                        jsonObjInitParams.remove(keyInJSON);
                    }
                }
                //Ad model
                else if (key.equalsIgnoreCase("adModel"))
                {
                	// No trimming is done, so "3", " 1" or a null value are all reset to "0".
                	if(value == null || !(value.equalsIgnoreCase("0") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("2")))
                    {
                    	jsonObjInitParams.put(keyInJSON, "0");  //Default 
                    }
                }    
            }
        }
        catch (JSONException e) 
        {
            // The key in the log message is whichever key was being processed when the exception
            // was thrown.
            context.logException(e, 'E', "Failed to update the %s in the initParams", key);
        }
    }
    
    /**
     * Returns null when the init params lack sfcode, when mConfigurationReader is null, or when
     * the init string is not valid JSON. resolveSfcode treats null and "" alike as no client
     * sfcode.
     */
    private String getClientSfcode()
    {
        String sfcode = null;
        try
        {
            JSONObject jsonObjInitParams = new JSONObject(context.getInitParams());
            if(mConfigurationReader != null && mConfigurationReader.hasKey(jsonObjInitParams, "sfcode")) 
                sfcode = mConfigurationReader.getValue(jsonObjInitParams, "sfcode");    
        }
        catch (JSONException e) 
        {
            context.log('W', "JSONException occurred while parsing the init params Json to fetch the client provided sfcode. Exception - " + e.getMessage());
        }
        return sfcode;
    }
    
	
	/**
	 * Built-in last-resort values, matched case-insensitively; any other key, null or empty gets
	 * "".
	 */
	private String getDefaultValue(String key)
	{
		String defaultValue = "";
		
		if (key == null || key.isEmpty()) 
			return defaultValue;
		
		if(key.equalsIgnoreCase("nol_clientid") ||
				key.equalsIgnoreCase("nol_vcid") ||
				key.equalsIgnoreCase("nol_segmentA") ||
				key.equalsIgnoreCase("nol_segmentB") ||
				key.equalsIgnoreCase("nol_segmentC") ||
				key.equalsIgnoreCase("subbrand"))
        {
            defaultValue = "NA";
        }
		else if(key.equalsIgnoreCase("nol_fpid"))
		{
			defaultValue = String.valueOf(180L);
        }
		else if(key.equalsIgnoreCase("nol_offlinePingsLimit"))
		{
			defaultValue = "300";
        }
		else if(key.equalsIgnoreCase("nol_linearAdLoadFlag"))
		{
			defaultValue = "0"; //Non-Linear ad-load
        }
		else if(key.equalsIgnoreCase("nol_adLoadType"))
		{
			defaultValue = "2";
        }
		
		return defaultValue;
	}
	
	/**
	 * Reports a mapping whenever findAlias returns non-null, even an empty string.
	 */
	private boolean hasLinearFlagMapping(AppDictionary mAppDictionary)
	{
	    String adModelAlias = null;
	    boolean isMappingAvailable = false;
	    
	    if(mAppDictionary == null)
	        return isMappingAvailable;
	    
	    adModelAlias = mAppDictionary.findAlias("nol_linearAdLoadFlag");
	    if(adModelAlias != null)
	        isMappingAvailable = true;
	    
	    return isMappingAvailable;
	}

}
