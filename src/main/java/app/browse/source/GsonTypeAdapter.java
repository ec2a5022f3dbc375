/*
 * Lets Gson write the app's own objects together with their runtime class and read them back as
 * that class, so a field declared as a base type returns the subclass that was saved. Uri values
 * are written as text and Bundles as a flat object of strings. Enums, primitives, arrays and
 * classes under the java, android, com.google. and kotlin prefixes are left to Gson's other
 * factories.
 */
package app.browse.source;

import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Lets Gson round-trip saved locations: an object of one of the app's own classes is written
 * together with its runtime class, so a FileInfo subclass kept in a FileTree comes back as that
 * subclass. Uri values are written as their text, Bundle extras as a map of strings.
 */
public class GsonTypeAdapter implements TypeAdapterFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
        // Uri and Bundle are matched by assignability, so their subclasses also get these fixed
        // adapters.
        Class<? super T> raw = type.getRawType();
        if (Uri.class.isAssignableFrom(raw)) {
            return (TypeAdapter<T>) new UriAdapter();
        }
        if (Bundle.class.isAssignableFrom(raw)) {
            return (TypeAdapter<T>) new BundleAdapter();
        }
        // Returning null tells Gson that this factory does not handle the type, and Gson moves on
        // to its next factory.
        if (raw.isEnum() || raw.isPrimitive() || raw.isArray() || !isOwnClass(raw)) {
            return null;
        }
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                    return;
                }
                // The delegate is looked up for the runtime class rather than the declared one, so
                // subclass fields are written; getDelegateAdapter skips this factory, which keeps
                // it from wrapping the same value again and again.
                TypeAdapter<Object> delegate = (TypeAdapter<Object>) gson.getDelegateAdapter(
                        GsonTypeAdapter.this, TypeToken.get(value.getClass()));
                JsonObject object = new JsonObject();
                object.addProperty("class", value.getClass().getName());
                object.add("value", delegate.toJsonTree(value));
                gson.toJson(object, out);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                }
                // The whole wrapper is read as a tree first, because the class name must be known
                // before the value can be parsed.
                JsonObject object = gson.fromJson(in, JsonObject.class);
                Class<?> cls;
                try {
                    // A stored name that no longer loads is rethrown as an IOException, so Gson
                    // reports it like any other read error.
                    cls = Class.forName(object.get("class").getAsString());
                } catch (ClassNotFoundException e) {
                    throw new IOException(e);
                }
                JsonElement value = object.get("value");
                return (T) gson.getDelegateAdapter(GsonTypeAdapter.this, TypeToken.get(cls)).fromJsonTree(value);
            }
        };
    }

    private static boolean isOwnClass(Class<?> cls) {
        // These are plain prefix tests: "java" also matches javax and any other name that starts
        // with those letters.
        String name = cls.getName();
        return !(name.startsWith("java") || name.startsWith("android") || name.startsWith("com.google.")
                || name.startsWith("kotlin"));
    }

    private static class UriAdapter extends TypeAdapter<Uri> {
        @Override
        public void write(JsonWriter out, Uri value) throws IOException {
            // A null Uri is written as JSON null; any other Uri is written as its full string and
            // parsed back with Uri.parse.
            out.value(value == null ? null : value.toString());
        }

        @Override
        public Uri read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return Uri.parse(in.nextString());
        }
    }

    private static class BundleAdapter extends TypeAdapter<Bundle> {
        @Override
        public void write(JsonWriter out, Bundle value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            // Every extra is stored as String.valueOf of its value, so value types are not kept:
            // an int 5 is written as "5" and read back as the String "5".
            for (String key : value.keySet()) {
                Object item = value.get(key);
                out.name(key).value(item == null ? null : String.valueOf(item));
            }
            out.endObject();
        }

        @Override
        public Bundle read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            Bundle bundle = new Bundle();
            in.beginObject();
            while (in.hasNext()) {
                String key = in.nextName();
                // A JSON null keeps its key, with a null string, instead of being dropped.
                if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    bundle.putString(key, null);
                } else {
                    bundle.putString(key, in.nextString());
                }
            }
            in.endObject();
            return bundle;
        }
    }
}
