package com.dranotix.amgr.sdk.objects;

public class TmEditProfileResult extends TmErrorBase {

    /**
     * The text is TmErrorBase's toString in brackets, led by the class name.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(this.getClass().getSimpleName()).append(" ");
        builder.append(super.toString());
        builder.append("]");
        return builder.toString();
    }
}
