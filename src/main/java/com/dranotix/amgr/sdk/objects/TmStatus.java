/*
 * Three status constants whose lowercase names are used exactly as written.
 */
package com.dranotix.amgr.sdk.objects;

public enum TmStatus {

	active, pending, in_progress
}
