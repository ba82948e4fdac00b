/*
 * Gives Gson a lenient adapter for each enum type it is asked about. The adapter's constructor
 * indexes every constant under the normalized forms of its Java name and its SerializedName value
 * and alternates. Reading is then one map lookup on the normalized input, and writing emits the
 * SerializedName value, or the plain name when there is none.
 */
package com.elvaria.android.networking.volley;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps JSON strings to enum constants ignoring case, spaces, dashes and underscores, so
 * "IN_PROGRESS", "in_progress", "inProgress" and "In Progress" all give IN_PROGRESS. Names from
 * {@link SerializedName} (value and alternates) are matched the same way. A value that matches
 * nothing gives the constant UNKNOWN when the enum has one, otherwise null.
 */
public class EnumTypeAdapterFactory implements TypeAdapterFactory {

    private static final String UNKNOWN = "UNKNOWN";

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        // Enum.class itself has no constants, so it is left to Gson's other adapters, as are
        // non-enum types.
        if (!Enum.class.isAssignableFrom(rawType) || rawType == Enum.class) {
            return null;
        }
        // A constant with its own body is an anonymous subclass that is not itself an enum; its
        // superclass is the declaring enum.
        if (!rawType.isEnum()) {
            rawType = rawType.getSuperclass();
        }
        return (TypeAdapter<T>) new TolerantEnumTypeAdapter(rawType);
    }

    static String normalize(String value) {
        // Upper-cases with Locale.US so the device locale can't change letters, then drops all but
        // A-Z and 0-9: "In Progress" and "in-progress" both give "INPROGRESS".
        return value.toUpperCase(Locale.US).replaceAll("[^A-Z0-9]", "");
    }

    private static class TolerantEnumTypeAdapter<E extends Enum<E>> extends TypeAdapter<E> {

        /**
         * Normalized key to constant; several keys may point to one constant.
         */
        private final Map<String, E> mConstantsByKey = new HashMap<>();
        private final Map<E, String> mNamesByConstant = new HashMap<>();
        private E mUnknown;

        TolerantEnumTypeAdapter(Class<E> enumClass) {
            for (E constant : enumClass.getEnumConstants()) {
                String name = constant.name();
                SerializedName annotation = null;
                try {
                    annotation = enumClass.getField(name).getAnnotation(SerializedName.class);
                } catch (NoSuchFieldException e) {
                    // not a declared constant field; the name alone is used
                }
                if (annotation != null) {
                    name = annotation.value();
                    for (String alternate : annotation.alternate()) {
                        putKey(alternate, constant);
                    }
                }
                mNamesByConstant.put(constant, name);
                putKey(name, constant);
                putKey(constant.name(), constant);
                if (UNKNOWN.equals(constant.name())) {
                    mUnknown = constant;
                }
            }
        }

        private void putKey(String key, E constant) {
            String normalized = normalize(key);
            // The first constant to claim a key keeps it, so if A_B and AB both exist, input for
            // either reads as whichever was declared first.
            if (!mConstantsByKey.containsKey(normalized)) {
                mConstantsByKey.put(normalized, constant);
            }
        }

        @Override
        public void write(JsonWriter out, E value) throws IOException {
            out.value(value == null ? null : mNamesByConstant.get(value));
        }

        @Override
        public E read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            E constant = mConstantsByKey.get(normalize(in.nextString()));
            return constant != null ? constant : mUnknown;
        }
    }
}
