// Stand-in for the velmenix video player SDK, which no registry serves: the type a cast player is seen through.
package com.velmenix.android.player;

public interface PlayerInterface {
}
