package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Stand-in for Icepick (not served by a registry; the real one generates helpers with an annotation processor):
 * saves the {@link Icicle} fields of an object, along its class hierarchy, into a Bundle and restores them.
 */
public final class Icepick {
    private Icepick() {
    }

    public static void saveInstanceState(Object target, Bundle state) {
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Icicle.class)) {
                    continue;
                }
                field.setAccessible(true);
                String key = type.getName() + "." + field.getName();
                try {
                    Object value = field.get(target);
                    // A null field matches neither branch, so no key is written and restore leaves
                    // the field as it is; the real generated helpers write the null and restore
                    // it.
                    if (value instanceof Parcelable) {
                        state.putParcelable(key, (Parcelable) value);
                    } else if (value instanceof Serializable) {
                        state.putSerializable(key, (Serializable) value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        if (state == null) {
            return;
        }
        for (Class<?> type = target.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                String key = type.getName() + "." + field.getName();
                if (!field.isAnnotationPresent(Icicle.class) || !state.containsKey(key)) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(target, state.get(key));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
