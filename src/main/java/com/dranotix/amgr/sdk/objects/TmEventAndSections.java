/*
 * Pairs an event with its sections; the constructor fills both, so neither starts null.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.List;

public class TmEventAndSections{
    public TmEvent event;
    public List<TmSection> sections;

    public TmEventAndSections(){
        event           = new TmEvent();
        sections        = new ArrayList<>();
    }
}
