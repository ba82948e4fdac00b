/*
 * Prints the runtime class name and then the inherited TmErrorBase string, inside brackets.
 */
package com.dranotix.amgr.sdk.objects;

public class TmTempPasswordResult extends TmErrorBase {

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append("[").append(getClass().getSimpleName()).append(" ");
		b.append(super.toString());
		b.append("]");
		return b.toString();
	}
}
