// Stand-in for Firebase Realtime Database (not served here): a fixed copy of the data at one path.
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /** The value as it is, or a Map node as a new object whose fields are filled from the keys. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return (T) value;
        }
        if (type == String.class) {
            return (T) String.valueOf(value);
        }
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("Can't convert a " + value.getClass().getName() + " to " + type.getName());
        }
        Map<?, ?> map = (Map<?, ?>) value;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            T object = constructor.newInstance();
            // Every declared field, private ones too, gets the String form of its key's value,
            // where Firebase converts to each field's type through public fields or setters.
            for (Field field : type.getDeclaredFields()) {
                if (map.containsKey(field.getName())) {
                    field.setAccessible(true);
                    field.set(object, String.valueOf(map.get(field.getName())));
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create a " + type.getName(), e);
        }
    }
}
