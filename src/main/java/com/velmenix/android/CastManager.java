package com.velmenix.android;

import com.velmenix.android.player.PlayerInterface;

/**
 * Velmenix's interface to support Google Cast
 */
public interface CastManager {
  /**
   * @return the CastPlayer object
   */
  public PlayerInterface getCastPlayer();

  /**
   * Checks if the device is connected to the receiver application
   * @return connection status
   */
  public boolean isConnectedToReceiverApp();

  /**
   * Registers the CastManager with an VelmenixPlayer instance
   * @see VelmenixPlayer
   */
  public void registerWithVelmenixPlayer(VelmenixPlayer velmenixPlayer);

  /**
   * Transitions the application to Cast Mode
   */
  public void enterCastMode(String embedCode, int initialTime, boolean autoplay);

  /**
   * Indicates whether the application is in Cast Mode
   * @return status of Cast Mode
   */
  public boolean isInCastMode();
}
