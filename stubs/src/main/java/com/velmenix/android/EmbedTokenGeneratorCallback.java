// Stand-in for the velmenix video player SDK, which no registry serves: receives the embed token.
package com.velmenix.android;

public interface EmbedTokenGeneratorCallback {
    void setEmbedToken(String token);
}
