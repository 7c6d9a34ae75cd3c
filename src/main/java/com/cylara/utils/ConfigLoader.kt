/*
 * Saves any object as JSON in a private app file through the shared ObjectMapper and reads it back
 * as a requested type.
 */
package com.cylara.utils

import android.content.Context.MODE_PRIVATE
import com.cylara.injection.AppModule
import java.io.File

object ConfigLoader {
	fun writeToFile(config: Any, fileName: String) {
		// MODE_PRIVATE overwrites any existing file, and use closes the stream even if writing
		// fails.
		AppModule.application.openFileOutput(fileName, MODE_PRIVATE).use {
			it.write(AppModule.objectMapper.writeValueAsString(config).toByteArray())
		}
	}

	inline fun <reified T : Any> readFromFile(fileName: String): T? {
		val file = File(AppModule.application.filesDir, fileName)
		// A missing file or any parse error gives null, so callers must handle absence.
		return if (file.exists()) {
			try {
				AppModule.objectMapper.readValue(File(AppModule.application.filesDir, fileName), T::class.java)
			} catch (e: Exception) {
				e.printStackTrace()
				null
			}
		} else
			null
	}
}
