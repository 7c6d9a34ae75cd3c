/*
 * Captures a full generic type at runtime, together with its raw class, for BLISON serialization.
 * An anonymous subclass such as new TypeToken<List<String>>(){} records List<String> through the
 * protected constructor, while get(Type) and get(Class) wrap a type that is already known. Both
 * constructors canonicalize the type through JsonTypes, derive the raw class and cache the hash
 * code. Equality and toString also go through JsonTypes, so two tokens built either way compare
 * equal when their canonical types match.
 */
package com.cyratra.android.global_components.blison;

import com.cyratra.android.utils.TBLLogger;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * TypeToken represent type (simple type or collection type) only in specific
 * case of BLISON serialization.
 *
 * @param <T> The type
 *            <p><b>
 * WARNING:
 * this class should only be used internally.
 * </b></p>
 */
public class TypeToken<T> {

    private static final String TAG = TypeToken.class.getSimpleName();

    /**
     * Computed once in the constructor from the canonical type, so hashCode() agrees with
     * equals(), which compares those same canonical types.
     */
    final int hashCode;
    Class<? super T> rawType;
    Type type;

    /**
     * Intended for anonymous subclasses, because only a subclass carries its type argument in its
     * generic superclass. A raw subclass makes getSuperclassTypeParameter throw; that exception is
     * logged here rather than rethrown.
     */
    protected TypeToken() {
        try {
            this.type = getSuperclassTypeParameter(getClass());
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("Failed to get type, exception = %s", e.getLocalizedMessage()));
        }

        try {
            // Strips generic arguments: for List<String> the raw type is List.class.
            this.rawType = (Class<? super T>) JsonTypes.getRawType(type);
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("Failed to get rawType, exception = %s", e.getLocalizedMessage()));
        }
        this.hashCode = type.hashCode();
    }

    TypeToken(Type type) {
        try {
            this.type = JsonTypes.canonicalize(JsonPreconditions.checkNotNull(type));
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("Failed to get type, exception = %s", e.getLocalizedMessage()));
        }

        try {
            this.rawType = (Class<? super T>) JsonTypes.getRawType(this.type);
        } catch (Exception e) {
            TBLLogger.e(TAG, String.format("Failed to get rawType, exception = %s", e.getLocalizedMessage()));
        }
        this.hashCode = this.type.hashCode();
    }

    /**
     * Returns the type from super class's type parameter in {@link JsonTypes#canonicalize
     * canonical form}.
     */
    static Type getSuperclassTypeParameter(Class<?> subclass) throws Exception {
        // For new TypeToken<Map<String, Integer>>(){} the generic superclass is the parameterized
        // TypeToken<Map<String, Integer>>, and its first actual argument Map<String, Integer> is
        // returned. A plain Class here means the subclass gave no type argument.
        Type superclass = subclass.getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        return JsonTypes.canonicalize(parameterized.getActualTypeArguments()[0]);
    }

    public final Class<? super T> getRawType() {
        return rawType;
    }

    public final Type getType() {
        return type;
    }

    @Override
    public final int hashCode() {
        return this.hashCode;
    }

    @Override
    public final boolean equals(Object o) {
        // Accepts a token of any type parameter and compares only the canonical types, so the
        // rawType field plays no part.
        return o instanceof TypeToken<?> && JsonTypes.equals(type, ((TypeToken<?>) o).type);
    }

    @Override
    public final String toString() {
        return JsonTypes.typeToString(type);
    }

    /**
     * Gets type literal for the given {@code Type} instance.
     */
    public static TypeToken<?> get(Type type) {
        return new TypeToken<Object>(type);
    }

    /**
     * Gets type literal for the given {@code Class} instance.
     */
    public static <T> TypeToken<T> get(Class<T> type) {
        // For String.class both the type and the raw type are String.
        return new TypeToken<T>(type);
    }
}
