package com.dranotix.amgr.sdk.objects;

public class TmCreatePasswordResult extends TmErrorBase {

    /**
     * The text returned is exactly the one from TmErrorBase's toString.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(this.getClass().getSimpleName()).append(" ");
        builder.append(super.toString());
        builder.append("]");
        return super.toString();
    }
}
