/*
 * Package-private pass-throughs to Gson's internal $Gson$Types, so the package reaches its type
 * helpers through one class.
 */
package com.cyratra.android.global_components.blison;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

/** Type helpers of TypeToken, from the JSON library Blison runs on. */
final class JsonTypes {
    private JsonTypes() {
    }

    static Type canonicalize(Type type) {
        return $Gson$Types.canonicalize(type);
    }

    static Class<?> getRawType(Type type) {
        return $Gson$Types.getRawType(type);
    }

    /**
     * Compares types by structure rather than by identity.
     */
    static boolean equals(Type a, Type b) {
        return $Gson$Types.equals(a, b);
    }

    static String typeToString(Type type) {
        return $Gson$Types.typeToString(type);
    }
}
