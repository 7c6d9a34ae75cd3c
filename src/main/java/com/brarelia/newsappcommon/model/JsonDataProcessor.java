/*
 * Contract for reading a Gson JsonReader stream into a value of type T.
 */
package com.brarelia.newsappcommon.model;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

public interface JsonDataProcessor<T> {

    public T processJson(JsonReader reader) throws IOException;

}
