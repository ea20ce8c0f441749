/*
 * A null items array gives an empty list. Otherwise the items are copied into a new ArrayList,
 * which can grow, unlike the list from Arrays.asList.
 */
package com.sellalia.utils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Mutable list from the given items.
 */
public final class ArrayListUtil {

    private ArrayListUtil() {
    }

    @SafeVarargs
    public static <T> ArrayList<T> createArrayList(T... items) {
        return items == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(items));
    }
}
