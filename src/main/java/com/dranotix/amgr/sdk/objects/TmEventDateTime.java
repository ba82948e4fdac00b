/*
 * Holds an event's date, time and optional override texts. Equality and hashing use only datetime,
 * date and time; the override flags and texts are ignored.
 */
package com.dranotix.amgr.sdk.objects;

import java.util.Date;

public class TmEventDateTime {
    public Date datetime;
    public Date date;
    public String time;

    public boolean has_date_override = false;
    public String date_override_text;
    public boolean has_time_override = false;
    public String time_override_text;

    @Override
    public int hashCode() {
        int hash = 19;
        if(datetime != null) {
            // When datetime is non-null, the start value 19 is replaced by datetime's hash plus
            // 589 (19*31). When all three fields are null, the result stays 19.
            hash = datetime.hashCode() + 19 * 31;
        }
        if(date != null) {
            // date and then time are folded in by multiplying the running hash by 31, so the order
            // of the fields changes the result.
            hash = hash * 31 + date.hashCode();
        }
        if(time != null) {
            hash = hash * 31 + time.hashCode();
        }

        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if(o != null) {
            if (o instanceof TmEventDateTime) {
                TmEventDateTime other = (TmEventDateTime)o;
                // All three fields must be non-null on both objects. If any is null, the result is
                // false, even when comparing an object with itself.
                if((other.datetime != null) && (other.date != null) && (other.time != null) &&
                   (this.datetime != null) && (this.date != null) && (this.time != null)){
                    return other.datetime.equals(this.datetime) && other.date.equals(this.date) && other.time.equals(this.time);
                }
            }
        }
        return false;
    }
}
