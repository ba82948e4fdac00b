// Stand-in for the velmenix video player SDK, which no registry serves: the player domain is kept as given.
package com.velmenix.android;

public class PlayerDomain {
    private final String mDomain;

    public PlayerDomain(String domain) {
        mDomain = domain;
    }

    @Override
    public String toString() {
        return mDomain;
    }
}
