package com.att.uinbox.metaswitch;

import java.util.Comparator;
import java.util.Map;

/**
 * Sorts map entries by their Integer values in ascending order; a null value throws
 * NullPointerException.
 */
public final class EntryValueComparator implements Comparator<Map.Entry<String, Integer>> {
    @Override
    public int compare(Map.Entry<String, Integer> entry1, Map.Entry<String, Integer> entry2) {
        return  entry1.getValue().compareTo(entry2.getValue());
    }
}
