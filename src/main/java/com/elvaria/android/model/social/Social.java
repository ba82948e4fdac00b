/*
 * Holds a single token string, exposed read-only and null until filled.
 */
package com.elvaria.android.model.social;

public class Social {
    private String token;

    public String getToken() {
        return token;
    }
}
