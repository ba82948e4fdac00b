// Stand-in for the velmenix video player SDK, which no registry serves: callback interface for signed embed tokens.
package com.velmenix.android;

import java.util.List;

public interface EmbedTokenGenerator {
    void getTokenForEmbedCodes(List<String> embedCodes, EmbedTokenGeneratorCallback callback);
}
