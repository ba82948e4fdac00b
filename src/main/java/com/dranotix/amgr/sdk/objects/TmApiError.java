/*
 * One API error: a code, a description and the names of the fields involved, defaulting to 0,
 * "n/a" and an empty list.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.ArrayList;
import java.util.Collection;

public class TmApiError {
    public Collection<String> fields;
    public String description;
    public int error_code;

    public TmApiError() {
        fields = new ArrayList<String>();
        description = "n/a";
        error_code = 0;
    }

    public String toString(){
        // E.g. code 12, description "bad" and fields a and b give "error_code 12, description
        // 'bad' [Fields : a,b,]" and then a line separator.
        String ret = String.format("error_code %d, description '%s' ", error_code, description);
        if (fields.size() > 0) {
            ret += "[Fields : ";
            for (String key : fields) {
                ret += String.format("%s,", key);
            }
            ret += "]";
        }
        ret += System.getProperty("line.separator");
        return ret;
    }
}
