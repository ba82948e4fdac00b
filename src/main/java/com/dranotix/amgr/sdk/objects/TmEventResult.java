/*
 * Carries one event on top of TmResultBase's result fields.
 */
package com.dranotix.amgr.sdk.objects;

public class TmEventResult extends TmResultBase{
    public TmEvent event;
}
