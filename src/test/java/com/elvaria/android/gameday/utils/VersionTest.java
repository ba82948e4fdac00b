/*
 * Checks that Version compares dotted parts as numbers (8.10 beats 8.9.9), treats a missing part
 * like 0 (8.8 equals 8.8.0) and ignores a suffix such as -beta.
 */
package com.elvaria.android.gameday.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VersionTest {

    @Test
    public void comparesPartsAsNumbersForTheUpdateCheck() {
        // MainActivity asks for an update only when compareTo answers exactly -1
        assertEquals(-1, new Version("8.8.3").compareTo(new Version("8.10")));
        assertEquals(1, new Version("8.10").compareTo(new Version("8.9.9")));
        assertEquals(-1, new Version("8.8").compareTo(new Version("8.8.1")));
        assertEquals(0, new Version("8.8").compareTo(new Version("8.8.0")));
        assertEquals(0, new Version("8.8.3-beta").compareTo(new Version("8.8.3")));
        // The first part decides: 9 against 8 gives 1 before 8.99.99's later parts matter.
        assertEquals(1, new Version("9").compareTo(new Version("8.99.99")));
    }
}
