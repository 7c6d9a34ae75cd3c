/*
 * The SDK's JSON binder, run on Gson: field keys come from blison's SerializedName, and with
 * exposeOnly only fields marked with blison's Expose are read and written. registerTypeAdapter
 * hands every object of a class, once built, to a callback together with its JSON.
 */
package com.cyratra.android.global_components.blison;

import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.ExclusionStrategy;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * Builds its Gson lazily and keeps it until a type adapter is registered; the factory reads the
 * callbacks map each time it creates an adapter.
 */
public class Blison {
    private final boolean mExposeOnly;
    /**
     * Keyed by exact class: the factory looks up the raw type, so a subclass of a registered class
     * gets no callback.
     */
    private final Map<Class<?>, BlisonDeserialize.OnDeserializeConverterCallback> mCallbacks = new HashMap<>();
    private Gson mGson;

    public Blison() {
        this(false);
    }

    public Blison(boolean exposeOnly) {
        mExposeOnly = exposeOnly;
    }

    public void registerTypeAdapter(Class<?> clazz, BlisonDeserialize.OnDeserializeConverterCallback callback) {
        mCallbacks.put(clazz, callback);
        // Drops the built Gson so the next toJson or fromJson rebuilds it with the new callback
        // included.
        mGson = null;
    }

    public String toJson(Object object) {
        return gson().toJson(object);
    }

    public Object fromJson(String json, Type type) {
        // Null json gives null rather than reaching Gson.
        if (json == null) return null;
        return gson().fromJson(json, type);
    }

    private Gson gson() {
        if (mGson != null) return mGson;
        GsonBuilder builder = new GsonBuilder()
                .setFieldNamingStrategy(f -> {
                    SerializedName name = f.getAnnotation(SerializedName.class);
                    return name != null ? name.value() : f.getName();
                });
        if (mExposeOnly) {
            // Applies in both directions: a field without blison's Expose is neither written nor
            // read.
            builder.setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return f.getAnnotation(Expose.class) == null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    // Only fields are filtered; no class is excluded.
                    return false;
                }
            });
        }
        builder.registerTypeAdapterFactory(new TypeAdapterFactory() {
            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
                // Returning null for unregistered types lets Gson fall back to its other
                // factories.
                final BlisonDeserialize.OnDeserializeConverterCallback callback = mCallbacks.get(typeToken.getRawType());
                if (callback == null) return null;
                // The delegate is the adapter Gson would use without this factory, which keeps
                // this adapter from wrapping itself.
                final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
                final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
                return new TypeAdapter<T>() {
                    @Override
                    public void write(JsonWriter out, T value) throws IOException {
                        // Writing is unchanged; callbacks apply only to reading.
                        delegate.write(out, value);
                    }

                    @Override
                    public T read(JsonReader in) throws IOException {
                        // The input is read into a tree first, so the same JSON can both build the
                        // instance and be handed to the callback.
                        JsonElement element = elements.read(in);
                        T instance = delegate.fromJsonTree(element);
                        // A null instance, or an element that is not an object, such as an array,
                        // skips the callback.
                        if (instance != null && element.isJsonObject()) {
                            try {
                                // The callback gets an org.json copy made from the element's text,
                                // after the instance is fully built.
                                callback.onDeserialize(new JSONObject(element.toString()), instance);
                            } catch (org.json.JSONException e) {
                                // A parse failure of that copy surfaces as an IOException from
                                // read.
                                throw new IOException(e);
                            }
                        }
                        return instance;
                    }
                };
            }
        });
        mGson = builder.create();
        return mGson;
    }
}
