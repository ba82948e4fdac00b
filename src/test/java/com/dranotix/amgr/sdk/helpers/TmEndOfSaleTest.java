/*
 * Checks the two-way conversion between sale-end offsets in minutes (negative, meaning before the
 * event) and option ids, then the option lists built for a given cutoff. Short offsets keep a
 * "MINUTES.n" id while day-length offsets become "DAYn", and each option builder drops entries
 * nearer the event than the cutoff it is given.
 */
package com.dranotix.amgr.sdk.helpers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dranotix.amgr.sdk.objects.TmExpandableItemData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmEndOfSaleTest {

    /**
     * Collects the option ids in list order so a whole list can be compared with one assertion.
     */
    private static List<String> ids(List<TmExpandableItemData> items) {
        List<String> ids = new ArrayList<>();
        for (TmExpandableItemData item : items) {
            ids.add(item.mId);
        }
        return ids;
    }

    @Test
    public void saleEndOffsetsAndOptionIdsConvertBothWays() {
        assertEquals("MINUTES.0", TmUiUtils.getSaleEndsIdFromOffset(0));
        assertEquals("MINUTES.-90", TmUiUtils.getSaleEndsIdFromOffset(-90));
        // -2880 is exactly 2 × 1440 minutes, so it maps to the second day option.
        assertEquals("DAY2", TmUiUtils.getSaleEndsIdFromOffset(-2880));
        // -1500 minutes is one day plus 60 minutes; the leftover hour is dropped, giving DAY1.
        assertEquals("DAY1", TmUiUtils.getSaleEndsIdFromOffset(-1500));

        assertEquals(-90, TmUiUtils.getSaleEndsInMinutes("MINUTES.-90"));
        assertEquals(0, TmUiUtils.getSaleEndsInMinutes("MINUTES.0"));
        // Day ids convert back to whole-day minute offsets, so DAY2 gives -2880, and an input such
        // as -1500 does not come back as itself.
        assertEquals(-2880, TmUiUtils.getSaleEndsInMinutes("DAY2"));
    }

    @Test
    public void saleEndOptionsRespectThePolicyCutoff() {
        Context context = RuntimeEnvironment.getApplication();

        // With a -90 cutoff the hour list starts at the cutoff itself and runs back to six hours;
        // nothing nearer the event than 90 minutes is offered.
        List<TmExpandableItemData> hours = TmUiUtils.getOptionsForHoursToEndSale(context, -90);
        assertEquals(Arrays.asList("MINUTES.-90", "MINUTES.-120", "MINUTES.-180", "MINUTES.-240", "MINUTES.-300", "MINUTES.-360"), ids(hours));
        assertEquals("1 hour 30 minutes before the event", hours.get(0).mLine1);
        assertEquals("2 hours before the event", hours.get(1).mLine1);
        // The second line is an empty string here, not null; only some options carry a label.
        assertEquals("", hours.get(0).mLine2);

        // At -60 the one-hour option survives the cutoff and carries the "Most popular" label.
        List<TmExpandableItemData> nearHours = TmUiUtils.getOptionsForHoursToEndSale(context, -60);
        assertEquals("MINUTES.-60", nearHours.get(0).mId);
        assertEquals("Most popular", nearHours.get(0).mLine2);

        List<TmExpandableItemData> days = TmUiUtils.getOptionsForDaysToEndSale(context, -2880);
        assertEquals(Arrays.asList("DAY2", "DAY3", "DAY4", "DAY5", "DAY6", "DAY7"), ids(days));
        assertEquals("2 days before the event", days.get(0).mLine1);
        assertEquals("1 week before the event", days.get(5).mLine1);

        // A cutoff under a day keeps the same-day DAY0 option at the front, giving eight day
        // options instead of six.
        List<TmExpandableItemData> sameDay = TmUiUtils.getOptionsForDaysToEndSale(context, -60);
        assertEquals(Arrays.asList("DAY0", "DAY1", "DAY2", "DAY3", "DAY4", "DAY5", "DAY6", "DAY7"), ids(sameDay));
        assertEquals("Most popular", sameDay.get(0).mLine2);
    }
}
