/*
 * Keeps a timestamp-keyed history of MediaInfo entries and answers time-range questions over it.
 * addItem compares each incoming item with lastItem before storing it, and lastItem is the state
 * every later addItem checks against. Reads sort the keys on every call, so "latest" means largest
 * timestamp, not insertion order. removeItemsBefore trims old entries but always keeps the newest.
 */
package com.torvetia.app.sdk

internal class ItemHistory {
    /**
     * Keyed by item timestamp; a second item with the same timestamp replaces the first.
     */
    var items = hashMapOf<Long, MediaInfo>()
    var lastItem: MediaInfo? = null
    /**
     * Returns the entry with the largest timestamp, or null when the map is empty.
     */
    fun getLatestItem(): MediaInfo? {
        if (items.size > 0) {
            return items.toSortedMap().values.last()
        } else {
            return null
        }
    }

    fun addItem(item: MediaInfo) {
        // An item is skipped only when it matches lastItem on timeZone, index and title; any
        // difference, or no lastItem, stores it. Either way it becomes lastItem, so a skipped
        // repeat still moves the comparison point.
        when {
            lastItem == null -> {
                items[item.timestamp] = item
            }

            lastItem?.timeZone == item.timeZone -> {
                when {
                    lastItem == null -> {
                        items[item.timestamp] = item
                    }

                    lastItem?.index == item.index -> {
                        if (lastItem?.title != item.title) {
                            items[item.timestamp] = item
                        }
                    }

                    else -> {
                        items[item.timestamp] = item
                    }
                }
            }

            else -> {
                items[item.timestamp] = item
            }
        }
        lastItem = item
    }

    fun reset() {
        // The empty item is stored unless it matches lastItem; clearing lastItem afterwards means
        // the next addItem is always stored.
        addItem(JsonHelper.emptyMediaInfo())
        lastItem = null
    }

    fun removeItemsBefore(timestamp: Long) {
        if (items.size > 0) {
            // With keys 10, 20, 30 and timestamp 50, keys 10 and 20 are removed and 30 stays,
            // because the newest key is never removed.
            val latestTimeStamp = items.toSortedMap().keys.last()
            items.keys.filter {
                it < timestamp && it != latestTimeStamp
            }.let { keys ->
                items.keys.removeAll(keys)
            }
        }
    }

    fun getItemsBetween(prevTimeSeries: Any, current: Any): ArrayList<MediaInfo> {
        // Bounds are exclusive: with FlushRecord timestamps 10 and 30, keys 10, 20 and 30 yield
        // only the item at 20, in ascending order. Mismatched or other argument types keep every
        // key.
        val keys = items.keys.sorted().filter {
            when {
                prevTimeSeries is FlushRecord && current is FlushRecord -> {
                    it > prevTimeSeries.timestamp && it < current.timestamp
                }

                prevTimeSeries is AudioSeries && current is AudioSeries -> {
                    it > prevTimeSeries.timestamp && it < current.timestamp
                }

                prevTimeSeries is ViewRecord && current is ViewRecord -> {
                    it > prevTimeSeries.timestamp && it < current.timestamp
                }

                else -> {
                    true
                }
            }
        }
        return arrayListOf<MediaInfo>().apply {
            for (timeStamp in keys) {
                items[timeStamp]?.let {
                    add(it)
                }
            }
        }
    }

    fun getItemNear(timestamp: Long): MediaInfo? {
        var item = items[timestamp]
        if (item == null) {
            // With no exact key, walks keys from newest down and returns the item whose key is
            // below timestamp while the next newer key is above it. For example, with keys 10, 20,
            // 30, timestamp 25 gives the item at 20, while 35 or 5 give null.
            val keysReverse = items.keys.sortedDescending()
            if (keysReverse.isNotEmpty()) {
                var chunkTimeStarted = keysReverse.first()
                val list = keysReverse.toMutableList()
                for (index in 0 until keysReverse.size) {
                    val nextTimeStamp = list[index]
                    if (timestamp > nextTimeStamp && timestamp < chunkTimeStarted) {
                        item = items[nextTimeStamp]
                        break
                    }
                    chunkTimeStarted = nextTimeStamp
                }
            }
        }
        return item
    }
}
