/*
 * Computes the set difference and intersection of two lists. The first list is copied into a
 * HashSet, so duplicates collapse and order is lost, and then elements of the second list are
 * removed or kept. A null for either list gives null.
 */
package com.galladex.android.apps.mobile.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class SetUtil<T> {
    public static <T> Collection<T> getDifference(ArrayList<T> list1, ArrayList<T> list2) {

        if (list1 == null || list2 == null)
            return null;
        Set<T> set1 = new HashSet<T>(list1);
        set1.removeAll(list2);
        return set1;

    }

    public static <T> Collection<T> getIntersection(ArrayList<T> list1, ArrayList<T> list2) {

        if (list1 == null || list2 == null)
            return null;
        Set<T> set1 = new HashSet<T>(list1);
        set1.retainAll(list2);
        return set1;

    }
}
