// Stands in for the Two Toasters "servos" ListUtils, which no package registry serves.
package com.twotoasters.servos.util;

import java.util.Collection;

public final class ListUtils {

    private ListUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
