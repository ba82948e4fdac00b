/*
 * Maps integer codes to dimension constants: 0 gives WIDTH, 1 gives HEIGHT, and any other code
 * gives UNKNOWN.
 */
package com.elvaria.android.model.utils;

public enum ProportionalDimension {
    WIDTH(0), HEIGHT(1), UNKNOWN(-1);

    private final int value;

    ProportionalDimension(int i) {
        value = i;
    }

    public int getValue() {
        return value;
    }

    /**
     * Searches the constants in turn; for example, code 5 matches nothing and returns UNKNOWN.
     */
    public static ProportionalDimension valueOf(int code) {
        ProportionalDimension[] dimensionTypes = ProportionalDimension.values();
        ProportionalDimension returnType = UNKNOWN;

        for (ProportionalDimension dimension : dimensionTypes) {
            if (dimension.getValue() == (code)) {
                returnType = dimension;
                break;
            }
        }

        return returnType;
    }
}
