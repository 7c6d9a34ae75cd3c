/*
 * Records playback snapshots into five parallel series and later drains each one into segments
 * with durations. The five series are time by intersection, audio id, device size, viewport size
 * and view size. recordInfo and the pause, forward and rewind callbacks append one entry to every
 * list through addAllSeries, with event codes stored as negative sentinels in the duration field.
 * Each drain method keeps entries stamped up to a cut-off and adds the changes found in the SDK's
 * media info store between neighbouring entries. It then walks the result with an active segment,
 * the previous entry and a pending carry-over from the last drain. The pending fields link
 * successive drains, and purgeSeries is what removes consumed entries.
 */
package com.torvetia.app.sdk

/**
 * When api is null, mediaId and sessionId keep their initial values and the expand and split
 * helpers return empty lists, so every drain yields nothing. processorType 7 discards the
 * zero-length segment opened at a pause right after its marker is emitted.
 */
class PlaybackSeriesTracker(
    val api: SdkContext?,
    val processorType: Int
) : PlayerEventListener {

    /**
     * Tells splitSeriesByType which width and height fields of the store entries to compare;
     * AudioSeries and TimeSeries reach its empty else branch, since they have their own splitters.
     */
    enum class SeriesType {
        AudioSeries,
        TimeSeries,
        DeviceSizeSeries,
        ViewPortSeries,
        ViewSeries
    }

    /**
     * Zero, used both as the duration of zero-length marker records and as the duration recordInfo
     * gives every snapshot it appends.
     */
    val channel = 0
    /**
     * Every drain filters out entries whose offset equals this value.
     */
    val noTimestamp: Long = -1
    /**
     * The three sentinels are kept in the duration field; mapEventType turns -100 into 1, -300
     * into 5 and -200 into 6, the same codes the listener callbacks receive.
     */
    val pauseEvent = -100
    val forwardEvent = -200
    val rewindEvent = -300

    /**
     * Each pending field holds the last entry the previous drain of that series processed. The
     * next drain can then open its first segment at that entry's offset. clearPending resets all
     * five.
     */
    var pendingAudioSeries: AudioSeries? = null
    var pendingDeviceSize: ViewRecord? = null
    var pendingViewPort: ViewRecord? = null
    var pendingViewSeries: ViewRecord? = null
    /**
     * Set by recordInfo and reused by pause events, which carry no media info of their own.
     */
    var lastInfo: MediaInfo? = null
    var pendingTimeSeries: FlushRecord? = null

    /**
     * Entries accumulate until purgeSeries removes them by timestamp; draining reads the lists but
     * never shrinks them.
     */
    var timeSeriesList: ArrayList<FlushRecord> = ArrayList()
    var audioSeriesList: ArrayList<AudioSeries> = ArrayList()
    var deviceSizeSeriesList: ArrayList<ViewRecord> = ArrayList()
    var viewPortSeriesList: ArrayList<ViewRecord> = ArrayList()
    var viewSeriesList: ArrayList<ViewRecord> = ArrayList()

    /**
     * Starts at -1 and is replaced from the config on each recordInfo. It is also compared with
     * each info's intersection: on a match, the audio id, widths and heights recorded for that
     * snapshot are all set to mediaId.
     */
    var mediaId: Int = "-1".toInt()
    /**
     * Empty until a config supplies flushDelimiter; it is copied into time and audio records when
     * they are created.
     */
    var sessionId: String = ""

    /**
     * Returns true as soon as one recorded time entry carries an intersection other than the
     * current mediaId; an empty list gives false.
     */
    fun hasMismatchedMedia(): Boolean {
        if (timeSeriesList.isEmpty()) return false

        val mismatch = timeSeriesList.find { it.intersection != mediaId }
        return mismatch != null
    }

    /**
     * Makes the next drain of every series start without a carry-over segment.
     */
    fun clearPending() {
        pendingTimeSeries = null
        pendingAudioSeries = null
        pendingViewSeries = null
        pendingDeviceSize = null
        pendingViewPort = null
    }
  /**
   * Builds intersection segments from entries stamped at or before start. With start at zero or
   * below, the terminator step sees an empty list and adds nothing, so the result is empty.
   */
  fun drainTimeSeries(start: Long): List<FlushRecord> {
    	val finalSeries = ArrayList<FlushRecord>()

    	if (start <= 0) {
    		appendTimeTerminator(finalSeries)
    		return finalSeries
    	}

    	// The filter copies the matching entries, so the loop below works on a snapshot while
    	// timeSeriesList may keep growing.
    	val validItems = timeSeriesList
    		.filter { it.timestamp <= start && it.offset != noTimestamp }
    		.let { ArrayList(it) }

    	// Inserts zero-duration records wherever the store shows the intersection changing between
    	// two recorded entries.
    	val chunked = expandTimeSeries(validItems)
    	var previous: FlushRecord? = null
    	var active: FlushRecord? = null
    	var wasPaused = false

    	for (current in chunked) {
    		// Reset on every pass; only branches that leave a segment open set it back to false,
    		// so the flush after the loop sees only the state left by the last entry.
    		wasPaused = true
    		if (active == null) {
    			// First entry after an earlier drain: the segment, if any, starts at the
    			// carried-over entry's offset instead of the current one.
    			if (pendingTimeSeries != null) {
    				val code = mapEventType(current.duration)
    				when (code) {
    					// A pause right after the carry-over emits only a zero-length marker at
    					// the current offset; no segment is opened.
    					1 -> finalSeries.add(FlushRecord(sessionId, current.intersection, current.offset, current.timestamp, channel))
    					6, 5 -> {
    						val prev = pendingTimeSeries
    						// The carry-over is non-null here, so a zero-length record from its
    						// offset is emitted only when the intersection differs from the
    						// carry-over's.
    						if (prev == null || prev.intersection != current.intersection) {
    							finalSeries.add(FlushRecord(sessionId, current.intersection, pendingTimeSeries!!.offset, current.timestamp, channel))
    						}
    						pendingTimeSeries = null
    					}
    					else -> {
    						// Example: a carry-over at offset 40 and a current entry at offset 55
    						// open a segment starting at 40 with span 15.
    						val span = (current.offset - pendingTimeSeries!!.offset).toInt()
    						active = FlushRecord(sessionId, current.intersection, pendingTimeSeries!!.offset, current.timestamp, span)
    						pendingTimeSeries = null
    						wasPaused = false
    					}
    				}
    			} else {
    				val code = mapEventType(current.duration)
    				when (code) {
    					1 -> {
    						// A pause with no carry-over emits a marker and also opens a
    						// zero-length segment at the same point, which a following ordinary
    						// entry can extend.
    						finalSeries.add(FlushRecord(sessionId, current.intersection, current.offset, current.timestamp, channel))
    						active = FlushRecord(sessionId, current.intersection, current.offset, current.timestamp, channel)
    						if (processorType == 7) active = null
    					}
    					// A forward with nothing open and no carry-over produces no output.
    					6 -> active = null
    					else -> {
    						// Opens a segment with the entry's own duration; a plain snapshot has
    						// duration 0, and later entries recompute it from offsets.
    						active = FlushRecord(sessionId, current.intersection, current.offset, current.timestamp, current.duration)
    						wasPaused = false
    					}
    				}
    			}
    		} else {
    			// previous is guaranteed non-null when active is non-null; use safe access to satisfy null-safety.
    			val prevForType = previous
    			val prevType = if (prevForType != null) mapEventType(prevForType.duration) else -1
    			val curType = mapEventType(current.duration)
    			// Intersection changed: the open segment is closed unless the previous entry was a
    			// pause, whose branch already emitted it.
    			if (prevForType != null && prevForType.intersection != current.intersection) {
    				if (prevType != 1) finalSeries.add(active!!)
    				when (curType) {
    					6 -> {
    						// A forward onto a new intersection becomes a zero-length record
    						// starting at the previous entry's offset.
    						finalSeries.add(FlushRecord(sessionId, current.intersection, prevForType.offset, current.timestamp, channel))
    						active = null
    					}
    					else -> {
    						// Example: previous offset 100 and current offset 130 open a segment
    						// on the new intersection from 100 with duration 30.
    						active = FlushRecord(sessionId, current.intersection, prevForType.offset, current.timestamp, (current.offset - prevForType.offset).toInt())
    						wasPaused = false
    					}
    				}
    			} else {
    				when (curType) {
    					1 -> {
    						// Within one intersection, a pause closes the open segment, emits a
    						// zero-length marker and restarts from the pause offset.
    						finalSeries.add(active!!)
    						finalSeries.add(FlushRecord(sessionId, current.intersection, current.offset, current.timestamp, channel))
    						active = FlushRecord(sessionId, current.intersection, current.offset, current.timestamp, channel)
    						if (processorType == 7) active = null
    					}
    					6, 5 -> {
    						// Forward or rewind ends the segment; if the previous entry was a
    						// pause, its segment was already emitted.
    						if (prevType != 1) finalSeries.add(active!!)
    						active = null
    					}
    					else -> {
    						// Extends the open segment to the current offset: for a segment
    						// starting at 10 and a current entry at 25, the duration becomes 15.
    						active!!.duration = (current.offset - active!!.offset).toInt()
    						wasPaused = false
    					}
    				}
    			}
    		}
    		previous = current
    	}

    	// Emits a segment still open after the last entry unless that last entry closed or paused
    	// it.
    	if (!wasPaused && active != null) finalSeries.add(active!!)

    	// Even a pause or forward entry becomes the carry-over, so the next drain's first entry is
    	// measured from its offset.
    	if (chunked.isNotEmpty()) pendingTimeSeries = chunked.last()

    	// Closes the output with a record stamped at the current time.
    	appendTimeTerminator(finalSeries)
    	return finalSeries
    }

    /**
     * Same walk as drainTimeSeries, keyed on width and height, with every record stamped with
     * mediaId. Runs of equal size are merged before returning. A pause right after a carry-over
     * emits nothing here, and forward or rewind after a carry-over always emits a zero-length
     * record.
     */
    fun drainViewSeries(start: Long): List<ViewRecord> {
    	var finalSeries = ArrayList<ViewRecord>()

    	if (start > 0) {
    		val validItems = viewSeriesList
    			.filter { it.timestamp <= start && it.offset != noTimestamp }
    			.let { ArrayList(it) }

    		val chunked = splitSeriesByType(validItems, SeriesType.ViewSeries)
    		var previous: ViewRecord? = null
    		var active: ViewRecord? = null
    		var wasPaused = false

    		for (current in chunked) {
    			if (active == null) {
    				if (pendingViewSeries != null) {
    					val code = mapEventType(current.duration)
    					when (code) {
    						1 -> {}
    						6, 5 -> {
    							// Unlike the time series, this record is emitted whether or not
    							// the size differs from the carry-over.
    							finalSeries.add(ViewRecord(mediaId, current.width, current.height, pendingViewSeries!!.offset, current.timestamp, channel))
    							pendingViewSeries = null
    						}
    						else -> {
    							active = ViewRecord(mediaId, current.width, current.height, pendingViewSeries!!.offset, current.timestamp, (current.offset - pendingViewSeries!!.offset).toInt())
    							pendingViewSeries = null
    						}
    					}
    				} else {
    					val code = mapEventType(current.duration)
    					when (code) {
    						1 -> {
    							active = ViewRecord(mediaId, current.width, current.height, current.offset, current.timestamp, channel)
    							if (processorType == 7) active = null
    						}
    						6 -> active = null
    						else -> {
    							active = ViewRecord(mediaId, current.width, current.height, current.offset, current.timestamp, current.duration)
    						}
    					}
    				}
    				// Set after the null-active branch whatever it did, so an entry that opens
    				// nothing still leaves wasPaused false.
    				wasPaused = false
    			} else {
    				val prevForType = previous
    				val prevType = if (prevForType != null) mapEventType(prevForType.duration) else -1
    				val curType = mapEventType(current.duration)
    				// A size change between consecutive entries splits the segment even inside one
    				// intersection.
    				if (prevForType != null && (prevForType.width != current.width || prevForType.height != current.height)) {
    					if (prevType != 1) finalSeries.add(active!!)
    					when (curType) {
    						6 -> { active = null }
    						else -> {
    							active = ViewRecord(mediaId, current.width, current.height, prevForType.offset, current.timestamp, (current.offset - prevForType.offset).toInt())
    							wasPaused = false
    						}
    					}
    				} else {
    					when (curType) {
    						1 -> {
    							finalSeries.add(active!!)
    							finalSeries.add(ViewRecord(mediaId, current.width, current.height, current.offset, current.timestamp, channel))
    							active = ViewRecord(mediaId, current.width, current.height, current.offset, current.timestamp, channel)
    							if (processorType == 7) active = null
    							// Unlike drainTimeSeries, this walk sets wasPaused only here, so a
    							// pause inside an open segment suppresses the final flush unless a
    							// later entry reopens one.
    							wasPaused = true
    						}
    						6, 5 -> {
    							if (prevType != 1) finalSeries.add(active!!)
    							active = null
    						}
    						else -> {
    							active!!.duration = (current.offset - active!!.offset).toInt()
    							wasPaused = false
    						}
    					}
    				}
    			}
    			previous = current
    		}

    		// The carry-over is saved before the final flush, so it reflects the last chunked
    		// entry whether or not that entry closed a segment.
    		if (chunked.isNotEmpty()) pendingViewSeries = chunked.last()

    		if (!wasPaused && active != null) finalSeries.add(active!!)

    		// Adjacent records of equal size collapse into one whose duration is the sum, so
    		// segments split only by pauses or seeks rejoin.
    		finalSeries = mergeSizeSeries(finalSeries)
    	}

    	if (finalSeries.size > 0) {
    		// appendSizeTerminator and trimLastSeries together add a record and remove it again,
    		// so the list ends with the last merged segment.
    		appendSizeTerminator(finalSeries)
    		trimLastSeries(finalSeries)
    	}

    	return finalSeries
    }

    /**
     * Identical to drainViewSeries but reads viewPortSeriesList, carries over through
     * pendingViewPort and, when splitting, compares the store's viewport dimensions.
     */
    fun drainViewPortSeries(start: Long): List<ViewRecord> {
    	var finalSeries = ArrayList<ViewRecord>()

    	if (start > 0) {
    		val validItems = viewPortSeriesList
    			.filter { it.timestamp <= start && it.offset != noTimestamp }
    			.let { ArrayList(it) }

    		val chunked = splitSeriesByType(validItems, SeriesType.ViewPortSeries)
    		var previous: ViewRecord? = null
    		var active: ViewRecord? = null
    		var wasPaused = false

    		for (current in chunked) {
    			if (active == null) {
    				if (pendingViewPort != null) {
    					val code = mapEventType(current.duration)
    					when (code) {
    						1 -> {}
    						6, 5 -> {
    							finalSeries.add(ViewRecord(mediaId, current.width, current.height, pendingViewPort!!.offset, current.timestamp, channel))
    							pendingViewPort = null
    						}
    						else -> {
    							active = ViewRecord(mediaId, current.width, current.height, pendingViewPort!!.offset, current.timestamp, (current.offset - pendingViewPort!!.offset).toInt())
    							pendingViewPort = null
    						}
    					}
    				} else {
    					val code = mapEventType(current.duration)
    					when (code) {
    						1 -> {
    							active = ViewRecord(mediaId, current.width, current.height, current.offset, current.timestamp, channel)
    							if (processorType == 7) active = null
    						}
    						6 -> active = null
    						else -> {
    							active = ViewRecord(mediaId, current.width, current.height, current.offset, current.timestamp, current.duration)
    						}
    					}
    				}
    				wasPaused = false
    			} else {
    				val prevForType = previous
    				val prevType = if (prevForType != null) mapEventType(prevForType.duration) else -1
    				val curType = mapEventType(current.duration)
    				if (prevForType != null && (prevForType.width != current.width || prevForType.height != current.height)) {
    					if (prevType != 1) finalSeries.add(active!!)
    					when (curType) {
    						6 -> { active = null }
    						else -> {
    							active = ViewRecord(mediaId, current.width, current.height, prevForType.offset, current.timestamp, (current.offset - prevForType.offset).toInt())
    							wasPaused = false
    						}
    					}
    				} else {
    					when (curType) {
    						1 -> {
    							finalSeries.add(active!!)
    							finalSeries.add(ViewRecord(mediaId, current.width, current.height, current.offset, current.timestamp, channel))
    							active = ViewRecord(mediaId, current.width, current.height, current.offset, current.timestamp, channel)
    							if (processorType == 7) active = null
    							wasPaused = true
    						}
    						6, 5 -> {
    							if (prevType != 1) finalSeries.add(active!!)
    							active = null
    						}
    						else -> {
    							active!!.duration = (current.offset - active!!.offset).toInt()
    							wasPaused = false
    						}
    					}
    				}
    			}
    			previous = current
    		}

    		if (chunked.isNotEmpty()) pendingViewPort = chunked.last()

    		if (!wasPaused && active != null) finalSeries.add(active!!)

    		finalSeries = mergeSizeSeries(finalSeries)
    	}

    	if (finalSeries.size > 0) {
    		appendSizeTerminator(finalSeries)
    		trimLastSeries(finalSeries)
    	}

    	return finalSeries
    }

    /**
     * Mirrors drainTimeSeries, keyed on audioId instead of intersection. With start at zero or
     * below, the terminator is asked to close an empty list and the result is empty.
     */
    fun drainAudioSeries(start: Long): List<AudioSeries> {
    	val finalSeries = ArrayList<AudioSeries>()

    	if (start > 0) {
    		val validItems = audioSeriesList
    			.filter { it.timestamp <= start && it.offset != noTimestamp }
    			.let { ArrayList(it) }

    		val chunked = splitAudioSeries(validItems)
    		var previous: AudioSeries? = null
    		var active: AudioSeries? = null
    		var wasPaused = false

    		for (current in chunked) {
    			wasPaused = true
    			if (active == null) {
    				if (pendingAudioSeries != null) {
    					val code = mapEventType(current.duration)
    					when(code) {
    						1 -> finalSeries.add(AudioSeries(sessionId, current.audioId, current.offset, current.timestamp, channel))
    						6, 5 -> {
    							val prev = pendingAudioSeries
    							// A seek only produces a zero-length record when the audio id
    							// differs from the carried-over entry.
    							if (prev == null || prev.audioId != current.audioId) {
    								finalSeries.add(AudioSeries(sessionId, current.audioId, pendingAudioSeries!!.offset, current.timestamp, channel))
    							}
    							pendingAudioSeries = null
    						}
    						else -> {
    							active = AudioSeries(sessionId, current.audioId, pendingAudioSeries!!.offset, current.timestamp, (current.offset - pendingAudioSeries!!.offset).toInt())
    							pendingAudioSeries = null
    							wasPaused = false
    						}
    					}
    				} else {
    					val code = mapEventType(current.duration)
    					when(code) {
    						1 -> {
    							finalSeries.add(AudioSeries(sessionId, current.audioId, current.offset, current.timestamp, channel))
    							active = AudioSeries(sessionId, current.audioId, current.offset, current.timestamp, channel)
    							if (processorType == 7) active = null
    						}
    						6 -> active = null
    						else -> {
    							active = AudioSeries(sessionId, current.audioId, current.offset, current.timestamp, current.duration)
    							wasPaused = false
    						}
    					}
    				}
    			} else {
    				// previous/prevType guaranteed when active is non-null; compute safely and use non-null values.
    				val prevForType = previous
    				val prevType = if (prevForType != null) mapEventType(prevForType.duration) else -1
    				val curType = mapEventType(current.duration)
    				// An audio id change closes the open segment and starts a new one from the
    				// previous entry's offset.
    				if (prevForType != null && prevForType.audioId != current.audioId) {
    					if (prevType != 1) finalSeries.add(active!!)
    					when(curType) {
    						6 -> {
    							finalSeries.add(AudioSeries(sessionId, current.audioId, prevForType.offset, current.timestamp, channel))
    							active = null
    						}
    						else -> {
    							active = AudioSeries(sessionId, current.audioId, prevForType.offset, current.timestamp, (current.offset - prevForType.offset).toInt())
    							wasPaused = false
    						}
    					}
    				} else {
    					when(curType) {
    						1 -> {
    							finalSeries.add(active!!)
    							finalSeries.add(AudioSeries(sessionId, current.audioId, current.offset, current.timestamp, channel))
    							active = AudioSeries(sessionId, current.audioId, current.offset, current.timestamp, channel)
    							if (processorType == 7) active = null
    						}
    						6, 5 -> {
    							if (prevType != 1) finalSeries.add(active!!)
    							active = null
    						}
    						else -> {
    							active!!.duration = (current.offset - active!!.offset).toInt()
    							wasPaused = false
    						}
    					}
    				}
    			}
    			previous = current
    		}

    		// The carry-over is saved before the final flush, as in the size drains.
    		if (chunked.isNotEmpty()) pendingAudioSeries = chunked.last()

    		if (!wasPaused && active != null) finalSeries.add(active!!)
    	}

    	appendAudioTerminator(finalSeries)
    	return finalSeries
    }

    /**
     * Identical to drainViewSeries but reads deviceSizeSeriesList, carries over through
     * pendingDeviceSize and, when splitting, compares the store's device dimensions.
     */
    fun drainDeviceSizeSeries(start: Long): List<ViewRecord> {
    	var finalSeries = ArrayList<ViewRecord>()

    	if (start > 0) {
    		val validItems = deviceSizeSeriesList
    			.filter { it.timestamp <= start && it.offset != noTimestamp }
    			.let { ArrayList(it) }

    		val chunked = splitSeriesByType(validItems, SeriesType.DeviceSizeSeries)
    		var previous: ViewRecord? = null
    		var active: ViewRecord? = null
    		var wasPaused = false

    		for (current in chunked) {
    			if (active == null) {
    				if (pendingDeviceSize != null) {
    					val code = mapEventType(current.duration)
    					when (code) {
    						1 -> {}
    						6, 5 -> {
    							finalSeries.add(ViewRecord(mediaId, current.width, current.height, pendingDeviceSize!!.offset, current.timestamp, channel))
    							pendingDeviceSize = null
    						}
    						else -> {
    							active = ViewRecord(mediaId, current.width, current.height, pendingDeviceSize!!.offset, current.timestamp, (current.offset - pendingDeviceSize!!.offset).toInt())
    							pendingDeviceSize = null
    						}
    					}
    				} else {
    					val code = mapEventType(current.duration)
    					when (code) {
    						1 -> {
    							active = ViewRecord(mediaId, current.width, current.height, current.offset, current.timestamp, channel)
    							if (processorType == 7) active = null
    						}
    						6 -> active = null
    						else -> {
    							active = ViewRecord(mediaId, current.width, current.height, current.offset, current.timestamp, current.duration)
    						}
    					}
    				}
    				wasPaused = false
    			} else {
    				val prevForType = previous
    				val prevType = if (prevForType != null) mapEventType(prevForType.duration) else -1
    				val curType = mapEventType(current.duration)
    				if (prevForType != null && (prevForType.width != current.width || prevForType.height != current.height)) {
    					if (prevType != 1) finalSeries.add(active!!)
    					when (curType) {
    						6 -> { active = null }
    						else -> {
    							active = ViewRecord(mediaId, current.width, current.height, prevForType.offset, current.timestamp, (current.offset - prevForType.offset).toInt())
    							wasPaused = false
    						}
    					}
    				} else {
    					when (curType) {
    						1 -> {
    							finalSeries.add(active!!)
    							finalSeries.add(ViewRecord(mediaId, current.width, current.height, current.offset, current.timestamp, channel))
    							active = ViewRecord(mediaId, current.width, current.height, current.offset, current.timestamp, channel)
    							if (processorType == 7) active = null
    							wasPaused = true
    						}
    						6, 5 -> {
    							if (prevType != 1) finalSeries.add(active!!)
    							active = null
    						}
    						else -> {
    							active!!.duration = (current.offset - active!!.offset).toInt()
    							wasPaused = false
    						}
    					}
    				}
    			}
    			previous = current
    		}

    		if (chunked.isNotEmpty()) pendingDeviceSize = chunked.last()

    		if (!wasPaused && active != null) finalSeries.add(active!!)

    		finalSeries = mergeSizeSeries(finalSeries)
    	}

    	if (finalSeries.size > 0) {
    		appendSizeTerminator(finalSeries)
    		trimLastSeries(finalSeries)
    	}

    	return finalSeries
    }

    // Drops every recorded entry stamped at or before the given time.
    fun purgeSeries(timeStamp: Long) {
        // Pending carry-over fields are untouched, so the next drain can still start from an entry
        // that has been purged here.
        timeSeriesList.removeAll { it.timestamp <= timeStamp }
        viewSeriesList.removeAll { it.timestamp <= timeStamp }
        viewPortSeriesList.removeAll { it.timestamp <= timeStamp }
        deviceSizeSeriesList.removeAll { it.timestamp <= timeStamp }
        audioSeriesList.removeAll { it.timestamp <= timeStamp }
    }

    fun recordInfo(info: MediaInfo, offset: Long, timeStamp: Long) {
        // The ids are refreshed before the entries are built, so every record created by this call
        // carries the config's current viewContainerNa and flushDelimiter.
        synchronized(this) {
            if (api != null) {
                api.currentConfig()?.let { mediaId = it.viewContainerNa }
                api.currentConfig()?.let { sessionId = it.flushDelimiter }
            }
            addAllSeries(info, offset, timeStamp, channel)
            lastInfo = info
        }
    }

    /**
     * Appends one entry to each of the five lists, all sharing offset, timestamp and duration.
     * recordInfo calls it under the lock with duration 0, and recordEvent calls it with an event
     * sentinel.
     */
    private fun addAllSeries(info: MediaInfo, offset: Long, timeStamp: Long, duration: Int) {
        /* TimeSeries Object */
        val timeSeries = FlushRecord(sessionId, info.intersection, offset, timeStamp, duration)
        timeSeriesList.add(timeSeries)

        /* AudioSeries Object */
        addAudioSeries(info, offset, timeStamp, duration)

        val durationNum = duration
        /* DeviceSize Object */
        addDeviceSizeSeries(info, offset, timeStamp, durationNum)

        /* ViewPort Object */
        addViewPortSeries(info, offset, timeStamp, durationNum)

        /* ViewSeries Object */
        addViewSeries(info, offset, timeStamp, durationNum)
    }

    private fun addAudioSeries(info: MediaInfo, offset: Long, timeStamp: Long, duration: Int) {
        // Takes the monitor on this again; JVM monitors are reentrant, so the nested lock under
        // recordInfo does not block.
        synchronized(this) {
            // Snapshots whose intersection equals mediaId record mediaId as their audio id instead
            // of the info's own.
            val catInt = if (info.intersection == mediaId) mediaId else info.audioId
            val seriesAudio = AudioSeries(sessionId, catInt, offset, timeStamp, duration)
            audioSeriesList.add(seriesAudio)
        }
    }

    private fun addDeviceSizeSeries(info: MediaInfo, offset: Long, timeStamp: Long, duration: Int) {
        // For the mediaId intersection both dimensions become mediaId, so such entries form their
        // own size run in mergeSizeSeries.
        val configVol = if (info.intersection == mediaId) {
            Pair(mediaId, mediaId)
        } else {
            Pair(info.deviceWidth, info.deviceHeight)
        }

        val sizeSeries = ViewRecord(mediaId, configVol.first, configVol.second, offset, timeStamp, duration)
        deviceSizeSeriesList.add(sizeSeries)
    }

    private fun addViewPortSeries(info: MediaInfo, offset: Long, timeStamp: Long, duration: Int) {
        val dataVon = if (info.intersection == mediaId) {
            Pair(mediaId, mediaId)
        } else {
            Pair(info.viewPortWidth, info.viewPortHeight)
        }

        val viewPort = ViewRecord(mediaId, dataVon.first, dataVon.second, offset, timeStamp, duration)
        viewPortSeriesList.add(viewPort)
    }

    private fun addViewSeries(info: MediaInfo, offset: Long, timeStamp: Long, duration: Int) {
        var adSizePair = Pair(mediaId, mediaId)
        // Falls back to the mediaId pair when the info has no viewSize as well as for the mediaId
        // intersection.
        if (info.intersection != mediaId && info.viewSize != null) {
            adSizePair = Pair(info.viewSize!!.width, info.viewSize!!.height)
        }
        val adPlayPosition = ViewRecord(mediaId, adSizePair.first, adSizePair.second, offset, timeStamp, duration)
        viewSeriesList.add(adPlayPosition)
    }

    /**
     * Returns the recorded entries in order and, between two neighbours that are both non-pauses,
     * inserts a zero-duration record for each size change the store reports in between. Store
     * entries strictly after the first neighbour's timestamp and strictly before the second's
     * count. Each inserted record reuses the earlier neighbour's offset and takes the store
     * entry's timestamp.
     */
    private fun splitSeriesByType(validItems: ArrayList<ViewRecord>, type: SeriesType): ArrayList<ViewRecord> {
        val flushTimes = ArrayList<ViewRecord>()
        if (api != null && api.mediaInfoStore() != null) {
            // The store is queried once for the whole range from the first to the last valid item,
            // then filtered per gap.
            val curPlayheadPos = api.mediaInfoStore().between(validItems.first(), validItems.last())
            for ((i, currentElement) in validItems.withIndex()) {
                flushTimes.add(currentElement)
                if (i < validItems.lastIndex) {
                    val nextElement = validItems[i + 1]
                    // A pause on either side of a gap suppresses inserts for that gap.
                    if (!isPauseEvent(currentElement.duration) && !isPauseEvent(nextElement.duration)) {
                        val curInfo = curPlayheadPos.filter {
                            it.timestamp > currentElement.timestamp && it.timestamp < nextElement.timestamp
                        }
                        val width = currentElement.width
                        val height = currentElement.height
                        when (type) {
                            SeriesType.DeviceSizeSeries -> {
                                // Tracks the last size seen, so a run of store entries with the
                                // same size inserts only one record: sizes 640x360, 640x360,
                                // 1280x720 after a 640x360 entry insert just the 1280x720 one.
                                var currentWidth = width.toInt()
                                var currentHeight = height.toInt()
                                for (dsrSeries in curInfo) {
                                    if (dsrSeries.deviceWidth != currentWidth || dsrSeries.deviceHeight != currentHeight) {
                                        val sizeSeries = ViewRecord(mediaId, dsrSeries.deviceWidth, dsrSeries.deviceHeight, currentElement.offset, dsrSeries.timestamp, channel)
                                        flushTimes.add(sizeSeries)
                                        currentWidth = dsrSeries.deviceWidth
                                        currentHeight = dsrSeries.deviceHeight
                                    }
                                }
                            }
                            SeriesType.ViewPortSeries -> {
                                var currentWidth = width.toInt()
                                var currentHeight = height.toInt()
                                curInfo.forEach { vpsSeries ->
                                    if (vpsSeries.viewPortWidth != currentWidth || vpsSeries.viewPortHeight != currentHeight) {
                                        val viewSer = ViewRecord(mediaId, vpsSeries.viewPortWidth, vpsSeries.viewPortHeight, currentElement.offset, vpsSeries.timestamp, channel)
                                        flushTimes.add(viewSer)
                                        currentWidth = vpsSeries.viewPortWidth
                                        currentHeight = vpsSeries.viewPortHeight
                                    }
                                }
                            }
                            SeriesType.ViewSeries -> {
                                var currentWidth = width
                                var currentHeight = height
                                curInfo.forEach { videoSeries ->
                                    if (videoSeries.viewWidth != currentWidth || videoSeries.viewHeight != currentHeight) {
                                        val videoSer = ViewRecord(mediaId, videoSeries.viewWidth, videoSeries.viewHeight, currentElement.offset, videoSeries.timestamp, channel)
                                        flushTimes.add(videoSer)
                                        currentWidth = videoSeries.viewWidth
                                        currentHeight = videoSeries.viewHeight
                                    }
                                }
                            }
                            else -> {}
                        }
                    }
                }
            }
        }
        return flushTimes
    }

    /**
     * Same gap expansion as splitSeriesByType, inserting a zero-duration record each time the
     * store's intersection differs from the last one seen.
     */
    private fun expandTimeSeries(validItems: ArrayList<FlushRecord>): ArrayList<FlushRecord> {
        val flushTimes = ArrayList<FlushRecord>()
        if (api != null && api.mediaInfoStore() != null) {
            val curPlayheadPos = api.mediaInfoStore().between(validItems.first(), validItems.last())
            for ((i, currentElement) in validItems.withIndex()) {
                flushTimes.add(currentElement)
                if (i < validItems.lastIndex) {
                    val nextElement = validItems[i + 1]
                    if (!isPauseEvent(currentElement.duration) && !isPauseEvent(nextElement.duration)) {
                        val curInfo = curPlayheadPos.filter {
                            it.timestamp > currentElement.timestamp && it.timestamp < nextElement.timestamp
                        }
                        var currentId = currentElement.intersection
                        curInfo.forEach { tstSeries ->
                            if (tstSeries.intersection != currentId) {
                                val timeSeries = FlushRecord(sessionId, tstSeries.intersection, currentElement.offset, tstSeries.timestamp, channel)
                                flushTimes.add(timeSeries)
                                currentId = tstSeries.intersection
                            }
                        }
                    }
                }
            }
        }
        return flushTimes
    }

    /**
     * Same gap expansion keyed on the store entries' audioId.
     */
    private fun splitAudioSeries(validItems: ArrayList<AudioSeries>): ArrayList<AudioSeries> {
        val flushTimes = ArrayList<AudioSeries>()
        if (api != null && api.mediaInfoStore() != null) {
            val curPlayheadPos = api.mediaInfoStore().between(validItems.first(), validItems.last())
            for ((i, currentElement) in validItems.withIndex()) {
                flushTimes.add(currentElement)
                if (i < validItems.lastIndex) {
                    val nextElement = validItems[i + 1]
                    if (!isPauseEvent(currentElement.duration) && !isPauseEvent(nextElement.duration)) {
                        val curInfo = curPlayheadPos.filter {
                            it.timestamp > currentElement.timestamp && it.timestamp < nextElement.timestamp
                        }
                        var currentId = currentElement.audioId
                        curInfo.forEach { audioSeries ->
                            if (audioSeries.audioId != currentId) {
                                val aSeries = AudioSeries(sessionId, audioSeries.audioId, currentElement.offset, audioSeries.timestamp, channel)
                                flushTimes.add(aSeries)
                                currentId = audioSeries.audioId
                            }
                        }
                    }
                }
            }
        }
        return flushTimes
    }

    /**
     * Example: a last record at offset 120 with duration 30 yields a terminator at offset 150,
     * stamped now, with duration 5555; an empty list gets no terminator.
     */
    private fun appendTimeTerminator(list: ArrayList<FlushRecord>) {
        val deltaTerminator = if (list.isNotEmpty()) {
            val prevSeries = list.last()
            FlushRecord(sessionId, prevSeries.intersection, prevSeries.offset + prevSeries.duration, JsonHelper.currentTimestamp(), 5555)
        } else {
            null
        }

        deltaTerminator?.let { list.add(it) }
    }

    /**
     * Same rule for audio: the offset is the last record's offset plus its duration, the duration
     * is 5555, and nothing is added to an empty list.
     */
    private fun appendAudioTerminator(list: ArrayList<AudioSeries>) {
        val audioTerminator = if (list.isNotEmpty()) {
            val prevAudioSeries = list.last()
            AudioSeries(sessionId, prevAudioSeries.audioId, prevAudioSeries.offset + prevAudioSeries.duration, JsonHelper.currentTimestamp(), 5555)
        } else {
            null
        }

        audioTerminator?.let { list.add(it) }
    }

    /**
     * Same rule for size records, stamped with mediaId and keeping the last record's width and
     * height.
     */
    private fun appendSizeTerminator(list: ArrayList<ViewRecord>) {
        val sizeTerminator = if (list.isNotEmpty()) {
            val prevSeries = list.last()
            ViewRecord(mediaId, prevSeries.width, prevSeries.height, prevSeries.offset + prevSeries.duration, JsonHelper.currentTimestamp(), 5555)
        } else {
            null
        }
        sizeTerminator?.let { list.add(it) }
    }

    /**
     * Removes the final element, which in the size drains is the terminator just appended.
     */
    private fun trimLastSeries(list: ArrayList<ViewRecord>) {
        if (list.isNotEmpty()) {
            list.removeAt(list.lastIndex)
        }
    }

    /**
     * Run-length merge by width and height. Example: 640x360 with duration 10, 640x360 with
     * duration 5, then 1280x720 with duration 0 give 640x360 with duration 15 followed by 1280x720
     * with duration 0. The first record of each run is rebuilt with mediaId, so the summing never
     * changes the input objects.
     */
    private fun mergeSizeSeries(result: List<ViewRecord>): ArrayList<ViewRecord> {
        var pending: ViewRecord? = null
        val finalSeries = ArrayList<ViewRecord>()
        result.forEach { current ->
            if (pending == null) {
                pending = ViewRecord(mediaId, current.width, current.height, current.offset, current.timestamp, current.duration)
            } else if (pending!!.width != current.width || pending!!.height != current.height) {
                finalSeries.add(pending!!)
                pending = ViewRecord(mediaId, current.width, current.height, current.offset, current.timestamp, current.duration)
            } else {
                pending!!.duration = pending!!.duration + current.duration
            }
        }
        finalSeries.add(pending!!)
        return finalSeries
    }

    /**
     * Any value other than the three sentinels, including a plain duration of 0, maps to -1 and is
     * handled as ordinary playback.
     */
    private fun mapEventType(event: Int): Int {
        return when (event) {
            pauseEvent -> 1
            rewindEvent -> 5
            forwardEvent -> 6
            else -> -1
        }
    }

    private fun isPauseEvent(event: Int): Boolean {
        return mapEventType(event) == 1
    }

    /**
     * A pause replays lastInfo at the event's offset and time and is dropped if recordInfo has
     * never run. Forward and rewind use the store's info at the timestamp, fall back to its latest
     * info, and are dropped when neither exists.
     */
    private fun recordEvent(offset: Long, tstamp: Long, event: Int) {
        if (event == pauseEvent) {
            if (lastInfo != null) {
                addAllSeries(lastInfo!!, offset, tstamp, event)
                return
            }
        } else if (api != null && api.mediaInfoStore() != null) {
            var adInfo = api.mediaInfoStore().infoAt(tstamp)
            if (adInfo == null) {
                adInfo = api.mediaInfoStore().latestInfo()
            }
            if (adInfo != null) {
                addAllSeries(adInfo, offset, tstamp, event)
            }
        }
    }

    /**
     * Code 6 is recorded as forward and 5 as rewind, both stamped with the current time because
     * this overload carries only a position.
     */
    override fun onEvent(event: Int, position: Long) {
        when (event) {
            6 -> {
                api?.log('D', "EVENT_FORWARD reported for (" + position + ")")
                recordEvent(position, JsonHelper.currentTimestamp(), forwardEvent)
            }
            5 -> {
                api?.log('D', "EVENT_REWIND reported for (" + position + ")")
                recordEvent(position, JsonHelper.currentTimestamp(), rewindEvent)
            }
            else -> api?.log('D', "Unhandled event - (" + event + ")")
        }
    }

    /**
     * Only code 1 is handled here; the pause uses the caller's offset and timestamp unchanged.
     */
    override fun onEvent(event: Int, offset: Long, tstamp: Long) {
        when (event) {
            1 -> {
                api?.log('D', "EVENT_PAUSE reported for (" + offset + ", " + tstamp + ")")
                recordEvent(offset, tstamp, pauseEvent)
            }
            else -> api?.log('D', "Unhandled event - (" + event + ")")
        }
    }
}
