package com.elvaria.android.gameday.utils;

/**
 * A dotted version name such as "8.8.3". Parts compare as numbers, so "8.10" is newer than "8.9";
 * a missing part counts as 0, so "8.8" equals "8.8.0". Only the leading digits of a part count
 * ("3-beta" is 3).
 */
public class Version implements Comparable<Version> {

    private final int[] mParts;

    public Version(String version) {
        if (version == null) {
            throw new IllegalArgumentException("Version can not be null");
        }
        String[] parts = version.trim().split("\\.");
        mParts = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            mParts[i] = leadingNumber(parts[i]);
        }
    }

    private static int leadingNumber(String part) {
        int end = 0;
        while (end < part.length() && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, Math.min(end, 9)));
    }

    /**
     * @return -1 when this version is older than the other, 0 when equal, 1 when newer
     */
    @Override
    public int compareTo(Version other) {
        int length = Math.max(mParts.length, other.mParts.length);
        for (int i = 0; i < length; i++) {
            int mine = i < mParts.length ? mParts[i] : 0;
            int theirs = i < other.mParts.length ? other.mParts[i] : 0;
            if (mine != theirs) {
                return mine < theirs ? -1 : 1;
            }
        }
        return 0;
    }
}
