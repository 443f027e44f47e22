package com.Dranetra.Donbass;

import java.lang.reflect.Field;

/**
 * Robolectric keeps one class loader for the whole run, so the app's lazily built singletons would
 * carry the previous test's application and database into the next test. Tests call reset() first.
 */
public final class Singletons {

    public static void reset() {
        clear("com.Dranetra.Donbass.data.RadioList");
        clear("com.Dranetra.Donbass.data.FeedList");
        clear("com.Dranetra.Donbass.AppSetup");
    }

    private static void clear(String className) {
        try {
            Field field = Class.forName(className).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
