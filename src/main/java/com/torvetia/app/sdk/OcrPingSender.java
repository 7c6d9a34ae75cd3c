/*
 * Turns OCR tag metadata from a pending ping into an upload. onLoadMetadata checks the input and
 * parses it to JSON. processPingData then tags the ping, merges the metadata into the shared
 * dictionary and checks the disable actions. sendOcrPing rewrites the tag, fills device and
 * session fields, builds the payload through buildPingPayload and enqueues it with the uploader.
 * Everything passes through the inherited dictionary, jsonHelper, limitAd and task, so each step
 * reads values that earlier steps wrote. Of the lifecycle callbacks, only onPingComplete does
 * anything: it finishes the current job.
 */
package com.torvetia.app.sdk;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.torvetia.app.sdk.PingQueue.PendingPing;

class OcrPingSender extends ProductProcessor {
	private static final String ocrParamPrefix = "uoo=";
	private static final String querySeparator = "&";
	private static final String schemeSeparator = "://";
	private static final String queryStart = "?";
	/**
	 * Starts true. checkDisabled overwrites it from nol_disabled, and buildPingPayload overwrites
	 * it again from the upload-disable state.
	 */
	private boolean disabled = true;
	
	/**
	 * Creates the OCR ping sender
	 * @param productName
	 * @param dataDictionary
	 * @param sdkContext
	 */
	public OcrPingSender(int productName, AppDictionary dataDictionary, SdkContext sdkContext) {
		
		super(productName, 4, 0,dataDictionary, sdkContext);
	}
	
	/**
	 * Read metadata fields and decides whether AppSDK is disabled after processing metadata
	 */
	private void processPingData(PendingPing pendingPing, long pingTime, JSONObject eventParams) {
		prepareMetadata(eventParams);
		applyTags(pendingPing, eventParams);
		ParamResolver paramResolver = sdkContext.getParamResolver();
		if (null != paramResolver) {
			paramResolver.apply(eventParams, dictionary, paramScope);
		}
		// The vid type stored in the dictionary selects which value of eventParams is read. That
		// value's product type decides whether sendDictionary merges the tags.
		String vidType = dictionary.getValue("nol_vidtype");
		String metadata = jsonHelper.getTypeValue(eventParams,vidType);
	
		sendDictionary(eventParams,metadata );
		// The start time is recorded before the disable check, so it is stored even when no ping
		// is sent.
		dictionary.setValue("nol_pingStartTimeUTC", String.valueOf(pingTime));
		// ping disabled by metadata
		if (checkDisabled())
		    return;
		sendOcrPing(pingTime);
	}
	
	/**
	 * Method to strip the query parameter
	 * @param inputStr Query string
	 * @param paramToStrip
	 * @return A string with stripped query parameter
	 */
	private String stripQueryParam(String inputStr, String paramToStrip) {
		// If nothing is left after stripping, the input is returned unchanged
		String updatedStr = inputStr;
		try {
			URI uri = new URI(inputStr);
			String scheme = uri.getScheme();
			String host = uri.getRawAuthority();
			String path = uri.getRawPath();
			String fragment = uri.getRawFragment();
			// The raw query is split, so encoded characters in the kept parameters are copied
			// unchanged.
			String query = uri.getRawQuery();
			if(query != null && query.contains(paramToStrip)) {
				String[] queryParams = query	.split(querySeparator);
				StringBuilder updatedQuery = new StringBuilder();
				for(String param : queryParams) {
					// Parameters are matched with contains, so any parameter holding the prefix
					// text anywhere is dropped. The first kept parameter also writes the URL
					// prefix and "?".
					if(!param.contains(paramToStrip))
						if(updatedQuery.toString().isEmpty()) {
							updatedQuery.append(scheme + schemeSeparator + host + path + queryStart + param);
						} else {
							updatedQuery.append(querySeparator).append(param);
						}
				}
				if(fragment != null && updatedQuery.length() > 0)
					updatedQuery.append("#").append(fragment);
				updatedStr = updatedQuery.toString();
				if(updatedStr.isEmpty())
					updatedStr = inputStr;
			}
		} catch(URISyntaxException uriEx) {
			this.sdkContext.logException(uriEx, 'W', "Failed to update the OCR tag string. URISyntaxException occurred while updating the OCR tag string.");
		} catch(Exception ex) {
			this.sdkContext.logException(ex, 'W', "Failed to update the OCR tag string. Exception occurred while updating the OCR tag string.");
		}
		// On any exception, updatedStr still holds the input, so the caller gets the unchanged
		// tag.
		return updatedStr;
	}
	
	/**
	 * Collects the VID Types from current ping metadata
	 * @param productName
	 * @return the collected VID types
	 */
	private List<String> collectVidTypes(int productName) {
		List<String> vidTypes = new ArrayList<String>();
		// Add current vid type from dictionary
		if (this.dictionary != null && productName == 6) {
			String vidType = this.dictionary.getValue("nol_vidtype");
			vidTypes.add(vidType);
		}
		return vidTypes;
	}
	
	/**
	 * Checks disabled in metadata and stores the result
	 */
	private boolean checkDisabled() {
		// onCmsDetected actions take precedence. onLoadMetadata actions are used only when the
		// first lookup returns null.
		List<EventAction> metaData = this.dictionary.getActions("onCmsDetected");
		if(metaData == null) {
			metaData = this.dictionary.getActions("onLoadMetadata");
		}
		if (metaData != null) {
			// Applying the actions is what may set nol_disabled, so it must happen before the flag
			// is read.
			this.dictionary.applyActions(metaData, null, true);
			disabled = this.dictionary.getBoolean("nol_disabled");
			if (this.disabled) {
				this.sdkContext.log('I', "(%s) product is disabled on metadata processing", this.productName);
				return true;
			}
		}
		// When neither action list exists, the disabled field keeps its previous value.
		return false;
	}
	
	/**
	 * Complete the current job after send ping.
	 */
	private void completeJob() {
		// task may be null when no job is running.
		if(task != null) {
			task.finish();
		}
	}
	
	/*
	 * Handles OCR tag metadata
	 */
	@Override
	final void onLoadMetadata(PendingPing pendingPing) {
		if (pendingPing == null) {
			this.sdkContext.log('E', "Received empty process data on load metadata");
			return;
		}
		String metadata = pendingPing.getMetadata();
		long pingTime = pendingPing.getTime();
		// Stop job if no metadata to process
		if (metadata == null || metadata.isEmpty()) {
			this.sdkContext.log('E', "Received empty data on load metadata");
			return;
		}
		if (this.dictionary == null) {
			this.sdkContext.log('E', "Failed to process metadata (" + metadata + "). Missing data dictionary object");
			return;
		}
		/* Capture params in MetaData */
		JSONObject eventParams = parseMetadata(metadata);
		// parseMetadata returns null for metadata it cannot parse, and processing stops there.
		if (eventParams == null) {
			this.sdkContext.log('E', "Received invalid metadata (%s) ", metadata);
			return;
		}
		processPingData(pendingPing, pingTime, eventParams);
	}

	String buildPingPayload() {
		if (this.dictionary == null) {
			this.sdkContext.log('E', "(%s) Cannot prepare ping without accessing dictionary object", this.productName);
			return "";
		}
		// The disabled field is recomputed on every call, so a value set earlier by checkDisabled
		// is replaced here.
		boolean disabledBySdkdDisabled = this.isUploadDisabled();
		if (dictionary.getBoolean("nol_appdisable")) {
			this.sdkContext.log('W', "(%s) Upload ping disabled by App SDK disabled", this.productName);
			disabledBySdkdDisabled = true;
		}
		this.disabled = disabledBySdkdDisabled;
		if (!this.disabled) {
			// The dictionary is prepared before the payload is read, so getPayload sees the values
			// set in sendOcrPing.
			JsonHelper.prepareDictionary(this.sdkContext,dictionary);
			final String payloadData = dictionary.getPayload(payloadKey);
			/* Create JSON payload using pingData dictionary */
			if (!payloadData.isEmpty() && this.jsonHelper != null) {
				// limitAd was refreshed by sendOcrPing just before this call.
				final String payload = jsonHelper.buildPing(payloadData, null, this.limitAd);
			
				this.sdkContext.log('I', "(%s) PING generated", this.productName);
				if (userSession != null) {
					userSession.onPingGenerated();
				}
				return payload;
			}
		}
		// An empty string covers four cases: disabled upload, a missing dictionary, an empty
		// payload and a missing jsonHelper. sendOcrPing treats it as nothing to send.
		return "";
	 }

	private void sendOcrPing(long pingTime) {
		String ocrTag = this.dictionary.getString("nol_ocrtag");		
		if (ocrTag != null && !ocrTag.isEmpty()) {
			if (this.jsonHelper != null) {
				// The tag is validated only when a jsonHelper is present.
				if (!jsonHelper.isValidOcrTag(ocrTag)) {
					this.sdkContext.logWithCode(5, 'E', "Incorrect ocrTag provided");
					return;
				}
			}			
			// The stripped tag replaces the stored one, so the payload carries the rewritten URL.
			String updateOcrTag = stripQueryParam(ocrTag, ocrParamPrefix);
			this.dictionary.setValue("nol_ocrtag", updateOcrTag);
			this.dictionary.setValue("nol_createTime", Long.toString(pingTime));
			if (this.jsonHelper != null) {
				this.limitAd = this.jsonHelper.getLimitAd();
				this.dictionary.setInt("nol_limitad", this.limitAd);
				// The device id is stored under both nol_nuid and nol_deviceId.
				String limitAd = this.jsonHelper.getDeviceId();
				this.dictionary.setValue("nol_nuid", limitAd);
				this.dictionary.setValue("nol_deviceId", limitAd);
				this.dictionary.setValue("nol_bldv", this.jsonHelper.getBuildVersion());
				String veid = this.jsonHelper.getVeid();
				this.dictionary.setValue("nol_veid", veid);
			}

			if (this.userSession != null) {
				this.dictionary.setValue("nol_userSessionId", this.userSession.getSessionId());
			}

			final String pingPayload = buildPingPayload();
			if (!pingPayload.isEmpty()) {
				// buildPingUrl reads the dictionary after all the above values are set.
				String pingUrl = buildPingUrl(dictionary, pingOptions);
				// Send the proper API
				uploader.enqueue(1, this.sessionTag, 5, pingTime, pingPayload, pingUrl, null);
				// The tag is cleared only after a successful enqueue. A later sendOcrPing then
				// finds an empty tag and sends nothing until new metadata supplies one.
				dictionary.setValue("nol_ocrtag", "");
				dictionary.setValue("ocrtag", "");
				completeJob();
			}
		}
	}

	@Override
	void onPingComplete(PendingPing pendingPing) {
		completeJob();
	}

	/**
	 * productName here receives the metadata type value. Tags are merged only when that value maps
	 * to product type 6.
	 */
	private void sendDictionary(JSONObject tags, String productName) {
		if (this.dictionary != null) {
			if (getProductType(productName) == 6) {
				dictionary.putAll(tags);
			}
		}
		
	}
	/**
	 * Attaches vid type tags to ping lifecycle.
	 * @param pendingPing
	 * @param eventParams
	 */
	private void applyTags(PendingPing pendingPing,JSONObject eventParams) {
		// Sets tags
		if (pendingPing != null && eventParams != null) {
			String vidType = this.dictionary.getValue("nol_vidtype");
			// Reads the same type value that processPingData later passes to sendDictionary.
			int productType = getProductType(jsonHelper.getTypeValue(eventParams,vidType));			
			List<String> tags = collectVidTypes(productType);
			setTags(pendingPing, tags);
		}
	}
	
	/**
	 * These callbacks are intentionally empty, so this product ignores those queue stages.
	 */
	@Override
	final void onDataReady(PendingPing pendingPing) {
		
	}
	@Override
	final void onDataSent(PendingPing pendingPing) {
		
	}
	@Override
	final void onDataCleared(PendingPing pendingPing) {
		
	}
	@Override
	final void onReset()
	{
		
	}
	@Override
	final void onDataUpdate(PendingPing pendingPing) {
		
	}
	@Override
	final void onDataRetry(PendingPing pendingPing) {
		
	}
	@Override
	final void onDataSkipped(PendingPing pendingPing) {
		
	}
	@Override
	final void onDataError(PendingPing pendingPing) {
		
	}
	@Override
	final void onDataFinished(PendingPing pendingPing) {
		
	}
}
