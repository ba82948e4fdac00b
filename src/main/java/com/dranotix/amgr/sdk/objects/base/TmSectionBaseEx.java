/*
 * Extends a section with its rows, each of which carries tickets, in a list that starts empty.
 */
package com.dranotix.amgr.sdk.objects.base;

import java.util.ArrayList;
import java.util.List;

public class TmSectionBaseEx extends TmSectionBase {
    public List<TmRowBaseEx> rows = new ArrayList<TmRowBaseEx>();
}
