/*
 * Error result for password validation whose text form wraps the parent's text in brackets.
 */
package com.dranotix.amgr.sdk.objects;

public class TmValidatePasswordResult extends TmErrorBase {
    @Override
    public String toString() {
        // Gives, for example, [TmValidatePasswordResult <parent text>]; getSimpleName labels
        // subclasses by their own name.
        StringBuilder builder = new StringBuilder();

        builder.append("[");
        builder.append(this.getClass().getSimpleName());
        builder.append(" ");
        builder.append(super.toString());
        builder.append("]");

        return builder.toString();
    }
}
