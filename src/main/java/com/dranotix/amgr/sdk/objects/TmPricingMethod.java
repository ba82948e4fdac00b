/*
 * Pricing models a posting can use.
 */
package com.dranotix.amgr.sdk.objects;

public enum TmPricingMethod {
	fixed,	
	declining,
	market
}
