// Stands in for the Two Toasters "servos" Predicates utility, which no package registry serves.
package com.twotoasters.servos.util;

import java.util.ArrayList;
import java.util.Collection;

public final class Predicates {

    public interface IPredicate<T> {
        boolean apply(T item);
    }

    private Predicates() {
    }

    public static <T> Collection<T> filter(Iterable<T> items, IPredicate<T> predicate) {
        ArrayList<T> result = new ArrayList<T>();
        if (items != null) {
            for (T item : items) {
                if (predicate.apply(item)) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    public static <T> T find(Iterable<T> items, IPredicate<T> predicate) {
        return find(items, predicate, null);
    }

    public static <T> T find(Iterable<T> items, IPredicate<T> predicate, T defaultValue) {
        if (items != null) {
            for (T item : items) {
                if (predicate.apply(item)) {
                    return item;
                }
            }
        }
        return defaultValue;
    }

    public static <T> boolean any(Iterable<T> items, IPredicate<T> predicate) {
        if (items != null) {
            for (T item : items) {
                if (predicate.apply(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static <T> boolean all(Iterable<T> items, IPredicate<T> predicate) {
        if (items != null) {
            for (T item : items) {
                if (!predicate.apply(item)) {
                    return false;
                }
            }
        }
        return true;
    }
}
