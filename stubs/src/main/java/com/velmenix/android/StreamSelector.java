// Stand-in for the velmenix video player SDK, which no registry serves: picks one stream of an item.
package com.velmenix.android;

import com.velmenix.android.item.Stream;

import java.util.Set;

public interface StreamSelector {
    Stream bestStream(Set<Stream> streams, boolean skipDeliveryFilter);
}
