// Stand-in for the Gimbal beacon SDK, which no registry serves: a push that carries communications.
package com.gimbal.android;

public class Push {
}
