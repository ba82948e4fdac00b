/*
 * Provides static UI helpers for the SDK. They recolour and cache SVG images, turn dates, amounts,
 * seats, ticket states and API errors into display strings, colour view trees, fill dialogs and
 * text views, and compute listing prices. Sale-end choices are passed around as ids of the form
 * MINUTES.<signed minutes> or DAY<n>. getSaleEndsIdFromOffset, getSaleEndsInMinutes and the option
 * and label builders convert between these ids, minute offsets and text. Shared state is limited
 * to the SVG cache and configuration reached through AmgrGlobal and the static msGenericDateFormat
 * used by several date helpers. TmAlertDialog reports button presses to an
 * ITmAlertDialogOnClickListener together with the tag set on it.
 */
package com.dranotix.amgr.sdk.helpers;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.AmgrGlobal;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.business.TmCallerContext;
import com.dranotix.amgr.sdk.controls.TmButton;
import com.dranotix.amgr.sdk.controls.TmEditText;
import com.dranotix.amgr.sdk.controls.TmImageView;
import com.dranotix.amgr.sdk.controls.TmTextView;
import com.dranotix.amgr.sdk.controls.TmView;
import com.dranotix.amgr.sdk.objects.TmAccountCreditPayment;
import com.dranotix.amgr.sdk.objects.TmApiErrorResponse;
import com.dranotix.amgr.sdk.objects.TmBankAccount;
import com.dranotix.amgr.sdk.objects.TmCheckPayment;
import com.dranotix.amgr.sdk.objects.TmErrorCode;
import com.dranotix.amgr.sdk.objects.TmErrorMessageDetails;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmEventDateTime;
import com.dranotix.amgr.sdk.objects.TmExpandableItemData;
import com.dranotix.amgr.sdk.objects.TmMergeTagsResult;
import com.dranotix.amgr.sdk.objects.TmPaymentPreference;
import com.dranotix.amgr.sdk.objects.TmPayoutMethod;
import com.dranotix.amgr.sdk.objects.TmPendingAction;
import com.dranotix.amgr.sdk.objects.TmPendingActionState;
import com.dranotix.amgr.sdk.objects.TmPendingActionType;
import com.dranotix.amgr.sdk.objects.TmPerson;
import com.dranotix.amgr.sdk.objects.TmPostingPolicy;
import com.dranotix.amgr.sdk.objects.TmPostingPreferences;
import com.dranotix.amgr.sdk.objects.TmPreferenceItem;
import com.dranotix.amgr.sdk.objects.TmPreferenceItemType;
import com.dranotix.amgr.sdk.objects.TmPriceFormula;
import com.dranotix.amgr.sdk.objects.TmPriceRoundingStrategy;
import com.dranotix.amgr.sdk.objects.TmPricingMethod;
import com.dranotix.amgr.sdk.objects.TmSeatDescription;
import com.dranotix.amgr.sdk.objects.TmSvgBitmapWorkerData;
import com.dranotix.amgr.sdk.objects.TmTicket;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketGroup;
import com.dranotix.amgr.sdk.objects.TmTicketGroupForSale;
import com.dranotix.amgr.sdk.objects.TmTicketViewType;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TmUiUtils {

    /**
     * Log tag; in the shown code only patchBarcodeUrl uses it, to log a URL that fails to parse.
     */
    private static final String TAG = MiscUtils.makeLogTag(TmUiUtils.class);

    /**
     * Packed 24-bit colour values with no alpha byte, in the form the colorToReplace and
     * replacementColor arguments of drawSvg take.
     */
    public static final int DEFAULT_RED_TO_REPLACE = 0x98012e;
    public static final int DEFAULT_GRAY_TO_REPLACE = 0x636466;
    public static final int DEFAULT_ANOTHER_GRAY_TO_REPLACE = 0x9b9b9b;
    public static final int DEFAULT_BLACK_TO_REPLACE = 0x000000;
    public static final int DEFAULT_WHITE_TO_REPLACE = 0xffffff;

    /**
     * Packed 24-bit colour value with no alpha byte, declared alongside the replacement colours
     * above.
     */
    public static final int DEFAULT_DISABLED_GRAY = 0xe8e8e8;

    /**
     * Prefix that patchUrl looks for at the start of an incoming URL and swaps for the scheme,
     * host and port of the configured API URL; it is package-private and not final, so code in the
     * package can change it.
     */
    static String msUnreachableUrl = "https://qa-api.example:8020";

    /**
     * Loads the SVG through the shared cache and puts it into imgView. Does nothing at all when
     * AmgrGlobal has no instance, so the view keeps whatever image it had.
     */
    public static void drawSvg(
            Context context,
            ImageView imgView,
            int imgId,
            int colorToReplace,
            int replacementColor
    ) {

        AmgrGlobal global = AmgrGlobal.getInstance();

        if (global != null) {

            PictureDrawable pictureDrawable = getCachedSvgDrawable(context, imgId, colorToReplace, replacementColor);

            imgView.setImageDrawable(pictureDrawable);
            // A PictureDrawable is drawn with Canvas.drawPicture, which hardware-accelerated
            // rendering does not support on older Android releases, so the view is put on a
            // software layer.
            imgView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        }
    }

    /**
     * Shares the cache with drawSvg through getCachedSvgDrawable. Requires an AmgrGlobal instance,
     * because unlike drawSvg it makes no null check before the cache is used.
     */
    public static PictureDrawable getSvgDrawable(
            TmSvgBitmapWorkerData data
    ) {

        return getCachedSvgDrawable(data.mContext, data.mImageId, data.mColorToReplace, data.mReplacementColor);
    }

    /**
     * Returns the cached drawable for the image, parsing and caching it on a miss. Passing -1 for
     * both colors parses the SVG without recoloring. Requires an AmgrGlobal instance.
     */
    private static PictureDrawable getCachedSvgDrawable(
            Context context,
            int imgId,
            int colorToReplace,
            int replacementColor
    ) {

        TmSvgCache svgCache = AmgrGlobal.getInstance().getSvgCache();

        // The cache key is the sum of the resource id and the replacement colour, so
        // colorToReplace takes no part in it. A drawable parsed for one colorToReplace is handed
        // back for any other with the same image and replacement colour.
        PictureDrawable pictureDrawable = svgCache.getDrawable(imgId + replacementColor);

        if (pictureDrawable == null) {

            SVG svg;

            // Both colours at -1 select the plain parse; any other combination asks the parser to
            // swap colorToReplace for replacementColor while reading the resource.
            if (colorToReplace == -1 && replacementColor == -1) {
                svg = SVGParser.getSVGFromResource(context.getResources(), imgId);
            } else {
                svg = SVGParser.getSVGFromResource(context.getResources(), imgId,
                        colorToReplace, replacementColor);
            }

            pictureDrawable = svg.createPictureDrawable();

            // Stored under the same summed key used for the lookup above, so the next call with
            // this image and replacement colour skips parsing.
            svgCache.putDrawable(imgId + replacementColor, pictureDrawable);
        }

        return pictureDrawable;
    }

    /**
     * Takes an ISO-8601 text date and places the result of getExpiresStringEx into the
     * tm_offer_expires_on resource string as its single argument.
     */
    public static String getExpiresOnStringEx(
            final Context context,
            String expirationDate
    ) {

        String expirationString = getExpiresStringEx(expirationDate);

        return context.getResources().getString(R.string.tm_offer_expires_on, expirationString);
    }

    /**
     * Same as getExpiresOnStringEx but for a Date that is already parsed; the date and time text
     * comes from getExpiresString.
     */
    public static String getExpiresOnString(
            final Context context,
            Date expirationDate
    ) {

        String expirationString = getExpiresString(expirationDate);

        return context.getResources().getString(R.string.tm_offer_expires_on, expirationString);
    }

    /**
     * Returns the clock part of an ISO date-time: the text after 'T' up to the first '+', '-' or
     * 'Z', or to the end. Example: "...T14:30:00+0100" gives "14:30:00". Searching only after 'T'
     * keeps the dashes of the date part from being taken for an offset. Input with no 'T' is
     * returned unchanged.
     */
    private static String stripTimeZone(String time) {

        String finalTime = time;
        int indexT = time.indexOf('T');
        if (indexT >= 0) {
            String timePart = time.substring(indexT + 1);
            int indexLast = timePart.indexOf('+');
            if (indexLast < 0) {
                indexLast = timePart.indexOf('-');
            }
            if (indexLast < 0) {
                indexLast = timePart.indexOf('Z');
            }
            if (indexLast < 0) {
                indexLast = timePart.length();
            }

            finalTime = timePart.substring(0, indexLast);
        }

        return finalTime;
    }

    /**
     * Builds "<date> <time>" from an ISO string. The date is the parsed instant shown in the
     * device's default time zone by msGenericDateFormat. The time is the clock text as written in
     * the string, with its offset removed and not converted. A part that fails to parse stays
     * empty, and the space is still added between the parts.
     */
    public static String getExpiresStringEx(
            String expirationDate
    ) {

        String ret = "";

        // The 'Z' pattern letter expects a numeric offset such as +0100. A string ending in the
        // letter Z or in an offset with a colon fails here, which leaves the date part empty.
        SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        Date justDateFmt = null;
        String justDate = "";
        try {
            justDateFmt = isoDateFormat.parse(expirationDate);
            justDate = msGenericDateFormat.format(justDateFmt);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String justTime = "";
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date justTimeFmt = null;
        try {
            // Example: "...T14:30:00+0100" is cut to "14:30:00", parsed as a bare clock time and
            // formatted with "h:mm a" as "2:30 PM" in the default locale.
            String isoTimeString = stripTimeZone(expirationDate);
            justTimeFmt = sdf.parse(isoTimeString);
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
            justTime = timeFormat.format(justTimeFmt);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        ret = justDate + " " + justTime;

        return ret;
    }

    /**
     * Formats the whole Date with the default locale and time zone: short weekday, month,
     * two-digit day, year and a 12-hour clock time.
     */
    public static String getExpiresString(
            Date expirationDate
    ) {

        SimpleDateFormat scheduleDateFormat = new SimpleDateFormat("E, LLL dd, yyyy h:mm a");

        return scheduleDateFormat.format(expirationDate);

    }

    /**
     * Returns "" when person is null. Otherwise the resource string is used as a format pattern
     * with person.toString() as its only argument, so the resource needs one %s placeholder.
     */
    public static String getPersonText(Resources res, int resId, TmPerson person) {

        String ret = "";

        if (person != null) {

            ret = String.format(res.getString(resId), person.toString());
        }

        return ret;
    }

    public static String getSimpleDateString(Date date){

        // Locale.US fixes the digits and the month/day/year order, for example 3/7/24 style,
        // whatever the device language.
        final SimpleDateFormat df = new SimpleDateFormat("M/d/yy", Locale.US);

        return df.format(date);

    }

    private static String getEventDateString(
            SimpleDateFormat dateFormatter,
            TmEventDateTime tmDate
    ) {

        // Returns "" when there is no date. A null formatter falls back to the shared
        // msGenericDateFormat, which is the path getEventLine2Text takes, because it never sets a
        // formatter.
        String formattedDate = (tmDate.date == null)? "" :  (dateFormatter == null)? msGenericDateFormat.format(tmDate.date) :  dateFormatter.format(tmDate.date);

        return formattedDate;
    }

    /**
     * Converts a 24-hour "HH:mm:ss" time into "h:mm a", for example "19:30:00" into "7:30 PM". Any
     * failure, including a null or badly formed time, is caught and gives "".
     */
    private static String getEventTimeString(
            TmEventDateTime tmDate
    ) {

        String formattedTime = "";

        try {

            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
            final Date dt = sdf.parse(tmDate.time);

            SimpleDateFormat timeFormatter = new SimpleDateFormat("h:mm a", Locale.US);

            formattedTime = timeFormatter.format(dt);
        }
        catch (Exception e) {

            e.printStackTrace();
        }

        return formattedTime;
    }


    /**
     * Compares calendar days only, ignoring the time of day. An event dated earlier today has not
     * "passed"; a date on any earlier day has. A later year gives false at once. In the same year,
     * a day-of-year equal to or after today's gives false; every other case keeps the default
     * true.
     */
    public static boolean hasDatePassed(Date date) {

        boolean dateHasPassed = true;

        Calendar today = Calendar.getInstance(Locale.US);

        Calendar eventDate = Calendar.getInstance(Locale.US);
        eventDate.setTime(date);

        if (today.get(Calendar.YEAR) < eventDate.get(Calendar.YEAR)) {
            dateHasPassed = false;
        } else if (today.get(Calendar.YEAR) == eventDate.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) <= eventDate.get(Calendar.DAY_OF_YEAR)) {
            dateHasPassed = false;
        }

        return dateHasPassed;
    }


    /**
     * Generate a label+value pair
     *
     * @param label Label
     * @param value Value
     * @return The full string
     */

    static String addLabelAndValue(String label, String value) {
        // Example: label "Row", value "5" gives "Row: 5". A null or empty label gives just the
        // value.
        String ret = "";
        if (!TextUtils.isEmpty(label))
            ret = String.format("%s: ", label);

        return ret + value;
    }

    /**
     * Joins section, row and seat, each with its own label from the ticket data, with ", ".
     * Example: "Sec: 101, Row: F, Seat: 12". The seat is an int, so it always shows as a number.
     */
    public static String getFlatTicketDisplayString(TmTicketData ticketData) {

        List<String> values = new ArrayList<>();
        values.add(addLabelAndValue(ticketData.section_label, ticketData.section_name));
        values.add(addLabelAndValue(ticketData.row_label, ticketData.row_name));
        values.add(addLabelAndValue(ticketData.ticket.seat_label, Integer.toString(ticketData.ticket.seat)));

        return TextUtils.join(", ", values);

    }

    /**
     * Prefixes of the sale-end ids. A MINUTES. id carries a signed minute offset from the event
     * time, where negative means before the event. A DAY id carries a count of days, where 0 is
     * the same-day option.
     */
    public static final String msMinutesTag = "MINUTES.";
    public static final String msDayTag = "DAY";

    /**
     * Shared formatter for weekday, month, day and year in the default locale. It is created once
     * and reused by getExpiresStringEx, getEventDateString and doEventDateFormatting.
     */
    static SimpleDateFormat msGenericDateFormat = new SimpleDateFormat("E, LLL d, yyyy");

    /**
     * Fills edf.dateTimeString with "<date>, <time>". Override texts are HTML, so they are turned
     * into plain text first. A non-override time that cannot be parsed leaves the string ending in
     * ", ".
     */
    private static void doEventDateFormatting(
            EventDateFormatterData edf
    ) {

        TmEvent event = edf.event;

        String dateString;
        // The date and time overrides are checked on their own, so a custom date text can be
        // paired with the formatted time, or the other way round.
        if (event.event_date.has_date_override) {

            dateString = Html.fromHtml(event.event_date.date_override_text).toString();
        }
        else {

            dateString = getEventDateString(edf.dateFormatter, event.event_date);
        }

        String timeString;
        if (event.event_date.has_time_override) {

            timeString = Html.fromHtml(event.event_date.time_override_text).toString();
        }
        else {

            timeString = getEventTimeString(event.event_date);
        }

        edf.dateTimeString = String.format("%s, %s", dateString, timeString);

    }

    /**
     * Gives the second line of an event row: the date and time from doEventDateFormatting,
     * followed by " - " and the venue name when the venue has one.
     */
    public static String getEventLine2Text(
            TmEvent event
    ) {

        EventDateFormatterData edf = new EventDateFormatterData();
        edf.event = event;

        doEventDateFormatting(edf);

        String line2;
        if (!TextUtils.isEmpty(event.venue.name)) {
            line2 = String.format("%s - %s", edf.dateTimeString, event.venue.name);
        }
        else {
            line2 = edf.dateTimeString;
        }

        // The joined line goes through Html.fromHtml once more, so HTML entities or tags in the
        // venue name come out as plain text.
        line2 = Html.fromHtml(line2).toString();

        return line2;
    }

    /**
     * Builds a prefix such as "7:30 pm • Sat, Jun 3rd • ", ending with a separator meant for more
     * text. Returns "" when the event has no event_date.
     */
    public static String getEventTimeAndDate(
            TmEvent event
    ) {

        String result = "";

        final SimpleDateFormat dateFormatTimeMonth = new SimpleDateFormat("h:mm a • EEE, MMM ", Locale.US);
        final SimpleDateFormat dateFormatDayOfMonth = new SimpleDateFormat("d", Locale.US);

        if (event.event_date != null) {

            // Locale.US makes the formatter emit "AM"/"PM", which the replace calls then
            // lower-case; other locales would produce markers these calls do not match.
            result = dateFormatTimeMonth.format(event.event_date.datetime).replace("AM", "am").replace("PM", "pm");

            String dayOfMonth = dateFormatDayOfMonth.format(event.event_date.datetime);

            result += dayOfMonth + getDateSuffix(dayOfMonth) + " • ";
        }

        return result;
    }
    /**
     * English ordinal suffix for the day-of-month text. Only 1, 21 and 31 get "st", 2 and 22 "nd",
     * 3 and 23 "rd", so 11, 12 and 13 correctly fall to "th". The input must be the unpadded day,
     * such as "3", not "03".
     */
    private static String getDateSuffix(String dayOfMonth) {

        String s;

        switch (dayOfMonth) {

            case "1":
            case "21":
            case "31":
                s = "st";
                break;

            case "2":
            case "22":
                s = "nd";
                break;

            case "3":
            case "23":
                s = "rd";
                break;

            default:
                s = "th";
                break;
        }

        return s;
    }

    /**
     * Overload that always adds the colon; it passes addColonToKey as true to the five-argument
     * version.
     */
    public static void fillInKeyValues(
            View rootView,
            @IdRes int rootViewId,
            String itemKey,
            String itemValue
    ) {

        boolean addColonToKey = true;
        TmUiUtils.fillInKeyValues(rootView, rootViewId, itemKey, itemValue, addColonToKey);
    }

    /**
     * Same text rules as fillInKeyValues, but the caller supplies the two TextViews instead of
     * having them looked up.
     */
    public static void fillInKeyValuesEx(
            TextView itemKeyText,
            TextView itemValueText,
            String itemKey,
            String itemValue,
            boolean addColonToKey
    ) {
        // With the colon, key "Price" and value "$10" become "Price:" and " $10", so the two views
        // side by side read "Price: $10". An empty key clears the key view, and the value still
        // gets its leading space.
        if (addColonToKey) {
            if (!TextUtils.isEmpty(itemKey)) {
                itemKeyText.setText(itemKey + ":");
            }
            else {
                itemKeyText.setText("");
            }
            itemValueText.setText(" " + itemValue);
        }
        else {
            itemKeyText.setText(itemKey);
            itemValueText.setText(itemValue);
        }
    }

    public static void fillInKeyValues(
            View rootView,
            @IdRes int rootViewId,
            String itemKey,
            String itemValue,
            boolean addColonToKey
    ) {

        // The container found by rootViewId must hold both R.id.tmItemKey and R.id.tmItemValue.
        // Looking them up inside that container lets one layout reuse the same child ids in
        // several rows.
        View secView = rootView.findViewById(rootViewId);
        TextView itemKeyText = (TextView) secView.findViewById(R.id.tmItemKey);
        TextView itemValueText = (TextView) secView.findViewById(R.id.tmItemValue);

        if (addColonToKey) {
            if (!TextUtils.isEmpty(itemKey)) {
                itemKeyText.setText(itemKey + ":");
            }
            else {
                itemKeyText.setText("");
            }

            itemValueText.setText(" " + itemValue);
        }
        else {
            itemKeyText.setText(itemKey);
            itemValueText.setText(itemValue);
        }

    }

    /**
     * Overload without the extra bottom space.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        boolean addExtraSpacingAtBottom = false;
        TmUiUtils.setListViewHeightBasedOnChildren(listView, addExtraSpacingAtBottom);
    }

    /**
     * Sets the list's height to the sum of its measured rows plus dividers, so all rows are shown
     * and the list does not need to scroll itself. Returns at once, changing nothing, when the
     * list has no adapter.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView, boolean addExtraSpacingAtBottom) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        int lastHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is built fresh with a null convertView, and measure(0, 0) measures it with
            // an unspecified width and height, giving its natural size.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            lastHeight = listItem.getMeasuredHeight();
            totalHeight += lastHeight;
        }

        if (addExtraSpacingAtBottom) {
            // The extra space is 1.75 times the last row's height. Example: three rows of 40 px
            // give 120 + 70 = 190 before dividers.
            totalHeight += (int)(lastHeight * 1.75f);
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1. Example: three rows of 40 px and 2 px
        // dividers give 120 + 4 = 124. Math.max keeps an empty list at a height of 0.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Divides by 100 in float and formats the result as currency. Example: 1999 becomes 19.99 and
     * then "$19.99" in a US locale.
     */
    public static String getFormattedAmountFromCents(int amountInCents) {

        return TmUiUtils.getFormattedAmount(amountInCents / 100.0f);
    }

    public static String getFormattedAmount(
            double amount
    ) {

        // Uses the device's default locale, so both the currency symbol and the separators follow
        // the user's settings.
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();

        return currencyFormat.format(amount);
    }

    public static String getPersonDisplayName(
            String firstName,
            String lastName
    ) {

        // Plain concatenation; a null name part shows up as the text "null".
        return firstName + " " + lastName;
    }

    /**
     * Returns the tm_posting_in_progress text whenever the ticket has any pending action, whatever
     * its type or state. Returns "" when there is none.
     */
    public static String getInProgressText(
            TmBaseContext tmContext,
            TmTicketViewType ticketViewType,
            TmTicketData ticketData
    ) {

        String ret = "";

        TmTicket ticket = ticketData.ticket;
        TmPendingAction pendingAction = ticket.pending_action;

        Context context = tmContext.getActivity();

        if (pendingAction != null) {

            ret = context.getString(R.string.tm_posting_in_progress);
        }

        return ret;
    }

    /**
     * Status line for a ticket with a pending action. Legacy postings say to manage them on
     * desktop. Postings show sold or listed-with-price. Transfers show complete or pending with
     * the recipient's name. No pending action, or a type not listed, gives "".
     */
    public static String getPendingActionText(
            TmBaseContext tmContext,
            TmTicketViewType ticketViewType,
            TmTicketData ticketData
    ) {

        String ret = "";


        TmTicket ticket = ticketData.ticket;
        TmPendingAction pendingAction = ticket.pending_action;

        Context context = tmContext.getActivity();

        if (pendingAction != null) {

            if (pendingAction.type == TmPendingActionType.posting_legacy) {
                ret = context.getString(R.string.tm_manage_on_desktop);
            }
            else if (pendingAction.type == TmPendingActionType.posting) {
                // Both accepted and sold count as sold. The carousel view uses its own, separate
                // sold string.
                if (pendingAction.state == TmPendingActionState.accepted ||
                        pendingAction.state == TmPendingActionState.sold) {

                    if (ticketViewType == TmTicketViewType.Carousel) {
                        ret = context.getString(R.string.tm_sold_carousel);
                    }
                    else {
                        ret = context.getString(R.string.tm_ticket_sold);
                    }
                } else {

                    // posted_price.value is in cents, so 2500 shows as "$25.00" in the
                    // listed-for-sale text.
                    ret = context.getString(R.string.tm_listed_for_sale, TmUiUtils.getFormattedAmountFromCents(pendingAction.posted_price.value));
                }
            }
            else if (pendingAction.type == TmPendingActionType.transfer) {
                // Only the accepted state counts as complete; every other transfer state, not just
                // pending, shows the pending text.
                if (pendingAction.state == TmPendingActionState.accepted) {

                    ret = context.getString(R.string.tm_transfer_complete_to, TmUiUtils.getPersonDisplayName(
                            ticketData.ticket.pending_action.recipient_first_name,
                            ticketData.ticket.pending_action.recipient_last_name));
                }
                else {

                    ret = context.getString(R.string.tm_transfer_pending_to, TmUiUtils.getPersonDisplayName(
                            ticketData.ticket.pending_action.recipient_first_name,
                            ticketData.ticket.pending_action.recipient_last_name));
                }
            }
        }


        return ret;
    }

    /**
     * Uses the primary colour from the global configuration and needs an AmgrGlobal instance.
     */
    public static void applyTmStyle(
            TmBaseContext tmContext,
            View rootView
    ) {

        int primaryColorToUse = AmgrGlobal.getInstance().getConfig().getPrimaryColor();

        applyTmStyle(tmContext, rootView, primaryColorToUse);
    }

    /**
     * Walks the descendants of rootView, not rootView itself, and colours the SDK controls. The
     * first branch that matches wins, so each view is coloured at most once. Plain ViewGroups are
     * walked recursively with the same colour. A root that is not a ViewGroup is left untouched.
     */
    public static void applyTmStyle(
            TmBaseContext tmContext,
            View rootView,
            int primaryColor
    ) {

        if (rootView instanceof ViewGroup) {

            ViewGroup vg = (ViewGroup) rootView;

            for (int i = 0; i < vg.getChildCount(); i++) {

                View v = vg.getChildAt(i);

                if (v instanceof TmTextView) {

                    ((TmTextView) v).applyTextColor(primaryColor);
                } else if (v instanceof TmButton) {

                    ((TmButton) v).applyBackgroundColor(primaryColor);
                } else if (v.getClass().getName().contentEquals(TmEditText.class.getName())) {

                    ((TmEditText) v).applyTextColor(primaryColor);
                } else if (v instanceof TmView) {

                    ((TmView) v).applyBackgroundColor(primaryColor);
                } else if (v instanceof ViewGroup) {

                    // A view reaches this recursion only when it matched none of the control
                    // branches above, so a container that is itself a TmView is coloured but its
                    // children are not walked.
                    applyTmStyle(tmContext, (ViewGroup) v, primaryColor);
                }else if (v instanceof TmImageView) {

                    ((TmImageView) v).applyColor(tmContext, primaryColor);
                }
            }
        }
    }

    /**
     * Wire values for the pricing method, compared without regard to case.
     */
    private static final String FIXED_PRICE = "fixed";
    private static final String MARKET_PRICE = "market";
    private static final String DECLINING_PRICE = "declining";

    /**
     * Maps a wire value to TmPricingMethod. Any unknown text falls back to fixed. A null val
     * throws, because equalsIgnoreCase is called on it.
     */
    public static TmPricingMethod getPricingMethodFromValue(
            String val
    ) {

        TmPricingMethod pricingMethod = TmPricingMethod.fixed;

        if (val.equalsIgnoreCase(FIXED_PRICE)) pricingMethod = TmPricingMethod.fixed;
        else if (val.equalsIgnoreCase(DECLINING_PRICE)) pricingMethod = TmPricingMethod.declining;
        else if (val.equalsIgnoreCase(MARKET_PRICE)) pricingMethod = TmPricingMethod.market;

        //Allow falling through assuming it is fixed price

        return pricingMethod;
    }

    /**
     * Localised name of a pricing method; null or any other value gives "".
     */
    public static String getPricingMethodString(
            Context context,
            TmPricingMethod method
    ) {

        String ret = "";

        Resources res = context.getResources();

        if (method == TmPricingMethod.fixed) {

            ret = res.getString(R.string.tm_update_preferences_pricing_method_fixed);
        } else if (method == TmPricingMethod.market) {

            ret = res.getString(R.string.tm_update_preferences_pricing_method_market);
        } else if (method == TmPricingMethod.declining) {

            ret = res.getString(R.string.tm_update_preferences_pricing_method_declining);
        }

        return ret;
    }

    /**
     * Localised payout-method name. bank_account and ach share the direct-deposit text. Null or
     * any other value gives "".
     */
    public static String getPayoutMethodString(
            Context context,
            TmPayoutMethod method
    ) {

        String ret = "";

        Resources res = context.getResources();

        if (method == TmPayoutMethod.bank_account) {

            ret = res.getString(R.string.tm_payment_method_direct_deposit);
        } else if (method == TmPayoutMethod.ach) {

            ret = res.getString(R.string.tm_payment_method_direct_deposit);
        } else if (method == TmPayoutMethod.check) {

            ret = res.getString(R.string.tm_payment_method_check);
        } else if (method == TmPayoutMethod.account_credit) {

            ret = res.getString(R.string.tm_payment_method_seller_credit);
        }

        return ret;
    }

    /**
     * Creates an empty preference with the payment-info object that matches the method, with
     * bank_account and ach both getting a TmBankAccount. For any other value mPaymentInfo is left
     * unset.
     */
    public static TmPaymentPreference buildPaymentPreference(
            TmPayoutMethod method
    ) {

        TmPaymentPreference pref = new TmPaymentPreference();

        if (method == TmPayoutMethod.bank_account) {

            pref.mPaymentInfo = new TmBankAccount();
        } else if (method == TmPayoutMethod.ach) {

            pref.mPaymentInfo = new TmBankAccount();
        } else if (method == TmPayoutMethod.check) {

            pref.mPaymentInfo = new TmCheckPayment();
        } else if (method == TmPayoutMethod.account_credit) {

            pref.mPaymentInfo = new TmAccountCreditPayment();
        }

        return pref;
    }

    /**
     * @param id The id of the string
     * @return The sale ends text
     *
     * Get the sale ends text that matches that id
     */

    private static String getSaleEndsAtString(
            Context context,
            String id
    ) {

        // resId also records whether a DAY entry matched: it stays 0 when nothing matched, which
        // sends the id on to the hour lookup.
        String ret = "";
        int resId = 0;

        // first check the static day string data, if none match
        // then check the hours ones

        List<Pair<String, Integer>> dayData = getDaysDataToEndSale();
        // Example: "day3" matches DAY3 regardless of case and returns its fixed string.
        // "MINUTES.-90" matches no DAY entry and is labelled by getWhenToEndSaleHoursString. An id
        // that is neither gives "".
        for (Pair<String, Integer> data : dayData) {
            if (data.first.compareToIgnoreCase(id) == 0) {
                resId = data.second;
                ret = context.getString(resId);

                break;
            }
        }

        if (resId == 0) { // no match, check hours

            ret = getWhenToEndSaleHoursString(context, id);
        }

        return ret;
    }

    /**
     * @param expiration_offset
     * @return The ID of the selected intervale
     *
     * Return default option depending on the offset integer passed
     */

    public static String getSaleEndsIdFromOffset(
            int expiration_offset
    ) {

        String ret;

        // Zero becomes "MINUTES.0". Offsets within six hours either side of the event, |offset| <=
        // 360, stay as signed minutes, for example -90 gives "MINUTES.-90". Larger offsets become
        // whole days.
        if (expiration_offset == 0) {

            ret = String.format("%s0", msMinutesTag);
        }
        else if (Math.abs(expiration_offset) <= 360) {

            // minutes
            ret = String.format("%s%d", msMinutesTag, expiration_offset);
        }
        else {

            // days
            int days = expiration_offset / (24 * 60); //minutes per day

            // The day count drops the remainder and flips the sign, so before-event offsets give
            // positive DAY ids. Example: -4320 gives 3 and then "DAY3"; -500 gives 0 and "DAY0"; a
            // positive 2880 gives "DAY-2".
            days = -days;

            ret = String.format("%s%d", msDayTag, days);
        }

        return ret;
    }

    /**
     * Reverses getSaleEndsIdFromOffset. "MINUTES.-90" gives -90. "DAY3" gives 3 * 1440 = 4320, and
     * the final negation makes it -4320, a time before the event. Any id without the MINUTES.
     * prefix is read as a DAY id. Text that is not a number after the prefix throws
     * NumberFormatException.
     */
    public static int getSaleEndsInMinutes(
            String val
    ) {

        int ret;
        if (val.startsWith(msMinutesTag)) {
            final String subStr = val.substring(msMinutesTag.length());

            int minutes = Integer.parseInt(subStr);
            minutes = -minutes;
            ret = minutes;
        }
        else {
            final String subStr = val.substring(msDayTag.length());
            int days = Integer.parseInt(subStr);

            ret = days * (24 * 60);
        }

        return -ret;
    }

    /**
     * @param expirationCutoff
     * @return List of pair-values ID to string
     *
     * Generate options for a dropdown - same minutes, values depends of expiration time
     */

    private static List<Pair<String, String>> getHoursDataToEndSaleEx2(
            Context context,
            int expirationCutoff
    ) {

        // hoursMax caps the hour options at six hours before the event, -360 minutes.
        final int hoursMax = 6;
        final int timeInterval30 = 30;
        final int timeInterval60 = 60;

        // take expiration, convert into hours
        // for the first intervale: if hours == 0 && minutes < expirationCutoff, then add it and reduce hours by 1
        // then interval of hours
        // pull string

        List<Pair<String, String>> hoursData = new ArrayList<>();

        List<Integer> timeIntervals = new ArrayList<>();

        // A non-negative cutoff lists every 30 minutes from 0 up to the cutoff, for example 90
        // gives 0, 30, 60 and 90.
        if (expirationCutoff >= 0) {

            for (int i = 0; i <= expirationCutoff; i += timeInterval30) {
                timeIntervals.add(i);
            }
        }
        else {
            int expiration = expirationCutoff;

            // Integer division truncates toward zero, so -90 gives -1 hour with a remainder of
            // -30.
            int hours = expiration / timeInterval60;

            int startFrom = hours; // -6, -5, -4, -3, -2, -1

            int remainder = expiration % timeInterval60;
            // An odd cutoff that is not a whole hour becomes the first option and the whole hours
            // start one further out. Example: -90 gives -90 and then -120 through -360. A cutoff
            // of -120 gives -120 through -360. A cutoff of -30 gives -30 and then -60 through
            // -360.
            if (remainder != 0) {

                timeIntervals.add(expirationCutoff);

                --startFrom;
            }

            if (startFrom == 0)
                startFrom = -1;

            // The loop stops at -6 hours, so a cutoff past that, such as -420, adds nothing here;
            // -400 adds only its own -400 from the step above.
            for (int i = startFrom; i >= -hoursMax; --i) {
                timeIntervals.add(i * timeInterval60);
            }
        }

        List<String> hoursOptionIds = new ArrayList<>();
        for (Integer i : timeIntervals) {

            // Each minute value becomes an id such as "MINUTES.-120", and its label is made by
            // getWhenToEndSaleHoursString.
            hoursOptionIds.add(String.format("%s%d", msMinutesTag, i));
        }

        for (String val : hoursOptionIds) {
            hoursData.add(new Pair(val, getWhenToEndSaleHoursString(context, val)));
        }

        return hoursData;
    }

    /**
     * Labels a MINUTES. id. Zero is the at-event-time text. Positive minutes use the after-event
     * template and negative minutes the before-event one. Any id without that prefix gives "".
     */
    private static String getWhenToEndSaleHoursString(
            Context context,
            String val
    ) {

        String ret = "";

        Resources res = context.getResources();

        if (val.startsWith(msMinutesTag)) {
            final String subStr = val.substring(msMinutesTag.length());

            final int min = Integer.parseInt(subStr);

            if (min == 0) {

                ret = res.getString(R.string.tm_wizard_end_sale_at_event_time);
            } else {

                int beforeAfterResourceId;
                if (min > 0) {

                    beforeAfterResourceId = R.string.tm_wizard_end_sale_day_time_after_event;
                } else {

                    beforeAfterResourceId = R.string.tm_wizard_end_sale_day_time;
                }

                // Both % and / keep the sign of min, and abs then removes it. Example: -90 gives
                // hrs 1 and minutes 30, so the label reads like "1 hour 30 minutes" before the
                // event.
                final int minutes = min % 60;
                final int hrs = min / 60;

                final int hrsToUse = Math.abs(hrs);
                final int minutesToUse = Math.abs(minutes);

                // Whole hours show only the hour plural, for example -120 gives "2 hours". Under
                // an hour shows only minutes, for example -30 gives "30 minutes".
                if (minutesToUse == 0) {
                    ret = res.getString(beforeAfterResourceId, res.getQuantityString(R.plurals.tm_hour, hrsToUse, hrsToUse));
                }
                else {

                    String hrsString = res.getQuantityString(R.plurals.tm_hour, hrsToUse, hrsToUse);
                    String minutesString = res.getQuantityString(R.plurals.tm_minute, minutesToUse, minutesToUse);

                    String timeString = hrsString + " " + minutesString;

                    if (hrsToUse == 0) {

                        timeString = minutesString;
                    }

                    ret = res.getString(beforeAfterResourceId, timeString);
                }
            }
        }

        return ret;
    }

    /**
     * @return List of pair-values ID to string
     *
     * Generate fixed options for a dropdown menu
     */

    private static List<Pair<String, Integer>> getDaysDataToEndSale() {

        // The fixed DAY0 to DAY7 ids, each paired with its own string resource.
        // getSaleEndsAtString uses them to label a stored DAY id.
        List<Pair<String, Integer>> dayData = new ArrayList<>();
        dayData.add(new Pair(String.format("%s%d", msDayTag, 0), R.string.tm_wizard_end_sale_day0));
        dayData.add(new Pair(String.format("%s%d", msDayTag, 1), R.string.tm_wizard_end_sale_day1));
        dayData.add(new Pair(String.format("%s%d", msDayTag, 2), R.string.tm_wizard_end_sale_day2));
        dayData.add(new Pair(String.format("%s%d", msDayTag, 3), R.string.tm_wizard_end_sale_day3));
        dayData.add(new Pair(String.format("%s%d", msDayTag, 4), R.string.tm_wizard_end_sale_day4));
        dayData.add(new Pair(String.format("%s%d", msDayTag, 5), R.string.tm_wizard_end_sale_day5));
        dayData.add(new Pair(String.format("%s%d", msDayTag, 6), R.string.tm_wizard_end_sale_day6));
        dayData.add(new Pair(String.format("%s%d", msDayTag, 7), R.string.tm_wizard_end_sale_day7));

        return dayData;
    }

    /**
     *
     * @param context
     * @param expirationCutoff expiration offset in minutes
     * @return List of pair-values ID to string
     *
     * Generate options for a dropdown menu in dependence of the expiration time
     */

    private static List<Pair<String, String>> getDaysDataToEndSaleEx(
            Context context,
            int expirationCutoff
    ) {

        List<Pair<String, String>> dayData = new ArrayList<>();

        final int cutoffDays = 7;
        final int cutoffHours = 6;

        // Only the size of the cutoff matters here; a positive and a negative offset of the same
        // size produce the same options.
        final int expiration = Math.abs(expirationCutoff);

        int startFrom = 1; // default for if less than one day
        // if more than a day, base startFrom on part of expiration that is days

        if (expiration != 0) {

            // Whole days in the cutoff, rounded down. Example: 4320 minutes gives 3, so the list
            // starts at DAY3.
            startFrom = (expiration / (24 * 60));
        }

        Resources res = context.getResources();

        // The same-day DAY0 option is offered only when the cutoff is at most six whole hours.
        // Integer division means 390 minutes, 6.5 hours, still counts as 6 and keeps it.
        if ((expiration / 60) <= cutoffHours) {
            // add *same day* option
            dayData.add(new Pair(String.format("%s%d", msDayTag, 0), res.getString(R.string.tm_wizard_end_sale_day0)));
        }

        // A cutoff under a day starts the day options at DAY1. One over seven days is capped so
        // only DAY7 remains. Examples: 300 minutes gives DAY0 and DAY1 to DAY7; 4320 gives DAY3 to
        // DAY7.
        if (startFrom == 0)
            ++startFrom;
        if (startFrom > cutoffDays)
            startFrom = cutoffDays;

        // if over `cutoffDays` then just show the last one saying day 7

        for (int i = startFrom; i <= cutoffDays; ++i) {
            // DAY7 uses its own string. A cutoff beyond 7 days starts the loop at 7, so only
            // the DAY7 option is added.
            if (i == 7) {
                dayData.add(new Pair(String.format("%s%d", msDayTag, 7), res.getString(R.string.tm_wizard_end_sale_day7)));
            }
            else if (i < 7) {

                // DAY1 to DAY6 share the before-event template, filled with a day plural such as
                // "3 days".
                dayData.add(new Pair(String.format("%s%d", msDayTag, i), res.getString(R.string.tm_wizard_end_sale_day_time, res.getQuantityString(R.plurals.tm_day, i, i))));
            }
        }

        return dayData;
    }

    /**
     * Turns the day options into expandable items and marks the DAY0 entry, when it is present,
     * with the most-popular second line.
     */
    public static List<TmExpandableItemData> getOptionsForDaysToEndSale(
            Context context,
            int expirationCutoff
    ) {

        List<TmExpandableItemData> days = new ArrayList<>();

        List<Pair<String, String>> dayData = getDaysDataToEndSaleEx(context, expirationCutoff);
        String day0 = String.format("%s%d", msDayTag, 0);
        for (int i = 0; i < dayData.size(); ++i) {

            Pair<String, String> data = dayData.get(i);

            TmExpandableItemData ed = new TmExpandableItemData(data.first, data.second);

            if (data.first.compareToIgnoreCase(day0) == 0) {

                ed.mLine2 = context.getString(R.string.tm_most_popular);
            }

            days.add(ed);
        }

        return days;
    }

    /**
     * Turns the hour options into expandable items and marks "MINUTES.-60", one hour before the
     * event, as most popular. That entry exists only when the list reaches -60, which never
     * happens for a non-negative cutoff.
     */
    public static List<TmExpandableItemData> getOptionsForHoursToEndSale(
            Context context,
            int expirationCutoff
    ) {

        List<TmExpandableItemData> hours = new ArrayList<>();

        List<Pair<String, String>> hoursData = getHoursDataToEndSaleEx2(context, expirationCutoff);
        for (int i = 0; i < hoursData.size(); ++i) {

            Pair<String, String> data = hoursData.get(i);

            TmExpandableItemData ed = new TmExpandableItemData(data.first, data.second);

            if (data.first.compareToIgnoreCase("MINUTES.-60") == 0) {

                ed.mLine2 = context.getString(R.string.tm_most_popular);
            }

            hours.add(ed);
        }

        return hours;
    }

    /**
     * Builds the five rows of the preferences summary in a fixed order: pricing method, sale end,
     * payout method, splits and seat details. Empty texts from the helpers above show up as empty
     * values, not as missing rows.
     */
    public static List<TmPreferenceItem> getPostingPreferencesForDisplayEx(
            TmBaseContext baseContext,
            TmPostingPreferences prefs
    ) {

        List<TmPreferenceItem> allOptions = new ArrayList<>();

        Context context = baseContext.getActivity();
        Resources res = context.getResources();

        allOptions.add(new TmPreferenceItem(res.getString(R.string.tm_update_preferences_pricing_method), getPricingMethodString(context, prefs.mPricingMethod), TmPreferenceItemType.PricingMethod));

        allOptions.add(new TmPreferenceItem(res.getString(R.string.tm_update_preferences_sale_ends), getSaleEndsAtString(context, prefs.mWhenToEndSaleId), TmPreferenceItemType.SaleEnds));

        allOptions.add(new TmPreferenceItem(res.getString(R.string.tm_update_preferences_you_get_paid), getPayoutMethodString(context, prefs.mPaymentPreference.getPayoutMethod()), TmPreferenceItemType.PaymentMethod));

        int splitStringId;
        if (prefs.mAllowSplits) {

            splitStringId = R.string.tm_update_preferences_splits_allowed;
        }
        else {

            splitStringId = R.string.tm_update_preferences_splits_not_allowed;
        }

        allOptions.add(new TmPreferenceItem(res.getString(R.string.tm_update_preferences_splits), res.getString(splitStringId), TmPreferenceItemType.SplitsAllowed));

        StringBuilder sb = new StringBuilder();

        // The check keeps deleteCharAt off an empty builder. Descriptions are joined with ", " and
        // the two trailing characters are removed, so "Aisle" and "Obstructed" give "Aisle,
        // Obstructed".
        if (prefs.mSeatDescriptions.size() > 0) {
            for (TmSeatDescription sd : prefs.mSeatDescriptions) {

                sb.append(sd.description);
                sb.append(", ");
            }

            sb.deleteCharAt(sb.toString().length() - 1); // trailing space
            sb.deleteCharAt(sb.toString().length() - 1); // trailing comma
        }

        String seatDetails = sb.toString();
        // Covers both an empty list and descriptions that are themselves empty, such as one ""
        // description, which joins to nothing.
        if (TextUtils.isEmpty(seatDetails)) {

            seatDetails = res.getString(R.string.tm_none);
        }

        allOptions.add(new TmPreferenceItem(res.getString(R.string.tm_update_preferences_seat_details), seatDetails, TmPreferenceItemType.SeatDetails));

        return allOptions;
    }


    public static String getYouGetPaidTextFromTicketGroup(
            TmBaseContext tmContext,
            TmTicketGroupForSale ticketGroup
    ) {

        // Dollars become cents rounded to the nearest cent, e.g. 19.99 gives 1999 and then $19.99.
        String formattedAmount = TmUiUtils.getFormattedAmountFromCents((int) Math.round(ticketGroup.mStartingPayout * 100.0));

        return tmContext.getActivity().getString(R.string.tm_you_get_paid_per_ticket, formattedAmount);
    }


    /**
     * Builds a prompt that names ticket0's seat, a plural header for the other seats and the list
     * of those seats. It needs at least one other ticket; the only caller shown checks size() > 0
     * first.
     */
    private static String buildGroupTicketPrompt(
            Resources res,
            TmTicketData ticket0,
            List<TmTicketData> otherGroupedTickets,
            int promptId
    ) {

        List<Integer> otherSeats = new ArrayList<>();
        for (TmTicketData td : otherGroupedTickets) {
            otherSeats.add(td.ticket.seat);
        }

        int otherSeatsCount = otherSeats.size();
        String otherSeatsText;
        // One seat gives "7". More seats are joined with ", " and the last with " & ", so 7, 8, 9
        // gives "7, 8 & 9".
        if (otherSeatsCount == 1) {

            otherSeatsText = TextUtils.join(",", otherSeats);
        }
        else {

            int lastSeat = otherSeats.get(otherSeats.size() - 1);
            otherSeats.remove(otherSeats.size() - 1);
            otherSeatsText = TextUtils.join(", ", otherSeats); // join all but last
            otherSeatsText += String.format(" & %d", lastSeat);
        }

        String seatsText = res.getQuantityString(R.plurals.tm_number_seats_header, otherSeatsCount, Integer.valueOf(otherSeatsCount));
        String bodyText = res.getString(promptId, Integer.toString(ticket0.ticket.seat), seatsText, otherSeatsText);

        return bodyText;
    }


    /**
     * Shows a yes/no dialog confirming that a pending transfer or posting should be stopped, using
     * the group's first ticket to pick the wording. The dialog is tagged with ticketGroup, so the
     * listener gets the group back in onClickPositive or onClickNegative.
     */
    public static void showCancelConfirmForPendingTicket(
            TmBaseContext tmContext,
            TmTicketGroup ticketGroup,
            ITmAlertDialogOnClickListener alertDialogOnClickListener,
            boolean showMultiSeatPostingPrompt
    ) {

        Resources res = tmContext.getActivity().getResources();

        // The first ticket stands for the group, and its pending action must be non-null for the
        // single-ticket wording below.
        TmTicketData ticket0 = ticketGroup.get(0);

        TmPendingAction pendingAction = ticket0.ticket.pending_action;

        String bodyText = "";

        String yesText = res.getText(R.string.tm_yes_stop_offer).toString();
        String titleText = res.getString(R.string.tm_confirm);

        String noText = res.getText(R.string.tm_no_leave_it).toString();

        boolean hasOtherGroupedPendingTransfers;
        boolean hasOtherGroupedPendingPostings;

        // A null list and an empty list both count as having no other grouped tickets.
        hasOtherGroupedPendingTransfers = (ticket0.mOtherGroupedPendingTransferTickets != null && ticket0.mOtherGroupedPendingTransferTickets.size() > 0);
        hasOtherGroupedPendingPostings = (ticket0.mOtherCommonTickets != null && ticket0.mOtherCommonTickets.size() > 0);

        if (hasOtherGroupedPendingTransfers) { // Transfers take precedence here

            // Body text

            bodyText = buildGroupTicketPrompt(
                    res,
                    ticket0,
                    ticket0.mOtherGroupedPendingTransferTickets,
                    R.string.tm_multi_seat_transfer_cancel_prompt
            );

            // Button text

            yesText = res.getText(R.string.tm_yes).toString();
            noText = res.getText(R.string.tm_no).toString();

        }
        else if (hasOtherGroupedPendingPostings && showMultiSeatPostingPrompt) {

            // The posting prompt is shown only when the caller asks for it; otherwise a grouped
            // posting gets the single-ticket wording and button texts.
            bodyText = buildGroupTicketPrompt(
                    res,
                    ticket0,
                    ticket0.mOtherCommonTickets,
                    R.string.tm_multi_seat_posting_cancel_prompt
            );

            yesText = res.getText(R.string.tm_yes).toString();
            noText = res.getText(R.string.tm_no).toString();
        }
        else { // just a single ticket, regardless Transfer, Posting, etc

            // Any other pending-action type leaves the body empty, but the dialog is still shown.
            if (pendingAction.type == TmPendingActionType.transfer) {
                bodyText = res.getText(R.string.tm_are_u_sure_stop_offer).toString();
            } else if (pendingAction.type == TmPendingActionType.posting) {
                bodyText = res.getText(R.string.tm_are_u_sure_stop_sale).toString();
            } else if (pendingAction.type == TmPendingActionType.posting_legacy) {
                bodyText = res.getText(R.string.tm_are_u_sure_stop_sale).toString();
            }
        }

        // The buttons take the caller's primary colour, and the empty tag passed to show() is the
        // fragment tag.
        TmAlertDialog alertDialog = new TmAlertDialog(tmContext.getActivity(), alertDialogOnClickListener, titleText, bodyText, yesText, noText, tmContext.getPrimaryColor());
        alertDialog.setTag(ticketGroup);
        alertDialog.show(tmContext.getSupportFragmentManager(), "");
    }

    /**
     * Sets "<before> <click> <after>" on the view with only the click part tappable. Example:
     * "Read our", "terms", "now" gives "Read our terms now" with the span over "terms". An empty
     * beforeText hides the view instead, even when there is click text.
     */
    public static void makeClickableText(
            TextView textView,
            ClickableSpan clickableSpan,
            String beforeText,
            String clickText,
            String afterText
    ) {

        if (!TextUtils.isEmpty(beforeText)) {
            if (!beforeText.endsWith(" ")) {

                beforeText += " ";
            }

            String fullText = beforeText + clickText;

            if (!TextUtils.isEmpty(afterText)) {

                fullText += " " + afterText;
            }

            int clickStart = beforeText.length();
            int clickEnd = clickStart + clickText.length();

            // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            // BufferType.SPANNABLE makes getText() return a Spannable, which the cast on the next
            // line needs.
            textView.setText(fullText, TextView.BufferType.SPANNABLE);
            ((Spannable) textView.getText()).setSpan(clickableSpan, clickStart, clickEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {

            textView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads a raw resource into a String. The buffer is sized from is.available() and filled with
     * one read call, and the bytes are decoded with the platform default charset. Any failure
     * gives "".
     */
    private static String readFile(
            Context context,
            int resourceId
    ) {

        String ret = "";

        InputStream is = context.getResources().openRawResource(resourceId);

        try {
            byte[] b = new byte[is.available()];
            is.read(b);
            ret = new String(b);
        } catch (Exception ex) {

            ex.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Maps an API error to user text. The no-network and no-connection codes get their own title
     * and message. Any other error gets a message from the error table and no title. mDevMessage
     * always holds error.toString() for diagnostics.
     */
    public static TmErrorMessageDetails getErrorMessageEx(TmBaseContext tmContext, TmApiErrorResponse error) {

        TmErrorMessageDetails message = new TmErrorMessageDetails();

        if (error.errorCode == TmErrorCode.NoNetwork) {
            message.mMessage = tmContext.getActivity().getString(R.string.tm_no_network_error_message);
            message.mTitle = tmContext.getActivity().getString(R.string.tm_no_network_error_title);
        }
        else if (error.errorCode == TmErrorCode.NoConnection) {
            message.mMessage = tmContext.getActivity().getString(R.string.tm_no_connection_content_desc);
            message.mTitle = tmContext.getActivity().getString(R.string.tm_no_internet_connection);
        }
        else {

            int errorCode;
            // The first detailed error code wins; with an empty list the HTTP status code is
            // looked up instead.
            if (error.errors.size() > 0) {
                errorCode = error.errors.get(0).error_code;
            } else {

                errorCode = error.status_code;
            }

            message.mMessage = getErrorString(tmContext, errorCode);
        }

        message.mDevMessage = error.toString();

        return message;
    }

    private static String getErrorString(
            TmBaseContext tmContext,
            int errorCode
    ) {

        Context context = tmContext.getActivity();

        // The raw JSON table is read and parsed again on every call; nothing is cached.
        String errorData = readFile(context, R.raw.tm_errors);

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();

        HashMap<Integer, String> errors = new HashMap<>();

        // Gson converts the JSON object's keys into Integer map keys, so an entry keyed "404" is
        // found by code 404.
        Type collectionType = new TypeToken<HashMap<Integer, String>>() {
        }.getType();

        // On a parse failure the empty map stays in place, so every code falls through to the
        // unknown-error text.
        try {
            errors = gson.fromJson(errorData, collectionType);
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        String ret;
        if (errors.containsKey(errorCode)) {

            ret = errors.get(errorCode);

        } else {

            ret = context.getString(R.string.tm_unknown_error_message);
        }

        return ret;
    }

    /**
     * Swaps the msUnreachableUrl prefix of a URL for the scheme, host and port of the configured
     * API URL. URLs without that prefix come back unchanged, and so does the URL when the
     * configuration cannot be read or parsed.
     */
    public static String patchUrl(
            String inUrl
    ) {

        String ret = inUrl;

        if (!TextUtils.isEmpty(inUrl) && inUrl.startsWith(msUnreachableUrl)) {

            try {

                String baseServiceUrl = AmgrGlobal.getInstance().getConfig().getTmServiceParams().apiUrl;

                URL url = new URL(baseServiceUrl);
                String subPath = url.getPath();
                baseServiceUrl = baseServiceUrl.substring(0, baseServiceUrl.lastIndexOf(subPath));

                // String.replace swaps every occurrence, not just the leading one, although only
                // the prefix was checked.
                ret = inUrl.replace(msUnreachableUrl, baseServiceUrl);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Makes a relative barcode URL absolute by putting the configured scheme, host and port in
     * front of it. Anything starting with "http" is returned as is, so the relative part must
     * start with its own "/". Only MalformedURLException is caught.
     */
    public static String patchBarcodeUrl(String inUrl) {
        String ret = inUrl;
        if (!TextUtils.isEmpty(inUrl) && !inUrl.startsWith("http")) {
            try {
                String baseServiceUrl = AmgrGlobal.getInstance().getConfig().getTmServiceParams().apiUrl;
                URL url = new URL(baseServiceUrl);
                String subPath = url.getPath();
                baseServiceUrl = baseServiceUrl.substring(0, baseServiceUrl.lastIndexOf(subPath));
                ret = baseServiceUrl + inUrl;
            } catch (MalformedURLException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return ret;
    }

    public static String getSeatsString(
            TmTicketGroup ticketGroup
    ) {

        StringBuilder sb = new StringBuilder();
        List<Integer> seats = new ArrayList<>();

        // Seats are taken in the group's ticket order, which getSeatsStringEx relies on for its
        // first and last seat.
        for (TmTicketData td : ticketGroup.mTickets) {

            seats.add(td.ticket.seat);
        }

        return getSeatsStringEx(seats);
    }

    public static String getSeatsStringEx(
            List<Integer> seats
    ) {

        StringBuilder sb = new StringBuilder();

        // No seats gives "". One gives "7". Two give "7,8" with no space. Three or more give
        // "first-last" from the list ends, for example 7, 8, 9, 10 gives "7-10". Neither the order
        // nor the gaps between seats are checked.
        if (seats.size() == 0) {
        }
        else if (seats.size() == 1) {

            sb.append(seats.get(0));
        }
        else if (seats.size() == 2) {

            sb.append(seats.get(0));
            sb.append(",");
            sb.append(seats.get(1));
        }
        else {

            sb.append(seats.get(0));
            sb.append("-");
            sb.append(seats.get(seats.size() - 1));
        }

        return sb.toString();
    }

    public static HashMap<String, String> processMergeTags(
            TmMergeTagsResult mergeTagsResult
    ) {

        HashMap<String, String> mergeTags = new HashMap<>();

        // Each entry is a map with "key" and "value" fields; a repeated key keeps the last value
        // seen.
        for (HashMap<String, String> tags : mergeTagsResult.merge_tags) {
            mergeTags.put(tags.get("key"), tags.get("value"));
        }

        return mergeTags;
    }

    public static boolean isValidAccountNumber(
            String number
    ) {

        boolean ret = false;
        String pattern = "[0-9]+";

        // matches() needs the whole string to be one or more ASCII digits, so "", "12 34" and
        // "12-34" are all rejected.
        Pattern regEx = Pattern.compile(pattern);
        Matcher m = regEx.matcher(number);

        if (m.matches()) {
            ret = true;
        }

        return ret;
    }

    public static String addKeyValue(
            String key,
            String value
    ) {

        String ret;

        // Unlike addLabelAndValue, this puts a space on both sides of the colon: "Row : 5". An
        // empty key gives the value alone.
        if (TextUtils.isEmpty(key)) {
            ret = value;
        } else {
            ret = String.format("%s : %s", key, value);
        }

        return ret;
    }

    /**
     * price is in dollars, the multiplier is a plain factor and the addend is in cents. Example:
     * price 50.00, multiplier "1.1", addend "250" gives 55.00 + 2.50 = 57.50. With
     * round_up_dollar the result is 58; otherwise it is truncated to 57.50.
     */
    public static double getCalculatedAmount2(
            TmPostingPolicy postingPolicy,
            double price,
            int shrink
    ) {

        double buyerPrice = price;

        TmPriceFormula priceFormula = postingPolicy.price_formula;

        // Any exception returns buyerPrice as computed so far. If the multiplier fails to parse, the
        // original price comes back. If the addend fails, the multiplied but unrounded price comes
        // back.
        try {

            // String.valueOf gives the BigDecimal the short decimal text of the double, for
            // example 50.1, rather than its longer exact binary value.
            BigDecimal amount = new BigDecimal(String.valueOf(price));

            if (!TextUtils.isEmpty(priceFormula.multiplier)) {

                amount = amount.multiply(new BigDecimal(priceFormula.multiplier));
            }

            buyerPrice = amount.doubleValue();

            if (!TextUtils.isEmpty(priceFormula.addend)) {

                // Example: addend "250" becomes 2.50, so with a multiplier of 1.1 a price of 50.00
                // becomes 57.50.
                amount = amount.add(new BigDecimal(priceFormula.addend).movePointLeft(2)); // convert cents into $
                buyerPrice = amount.doubleValue();
            }

            if (priceFormula.rounding_strategy == TmPriceRoundingStrategy.round_up_dollar) {

                // ROUND_UP with scale 0 moves any fraction away from zero, so 57.50 becomes 58
                // while an exact 57 stays 57.
                BigDecimal rounded = new BigDecimal(buyerPrice).setScale(0, BigDecimal.ROUND_UP);
                buyerPrice = rounded.doubleValue();

            }
            else {

                // Without round_up_dollar the price is cut, not rounded, to cents, so 57.505
                // becomes 57.50.
                BigDecimal truncated = TmUiUtils.truncateDecimal(buyerPrice, 2);
                buyerPrice = truncated.doubleValue();
            }

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        return buyerPrice;
    }

    /**
     * Drops digits past numberOfDecimals, moving toward zero: 12.349 gives 12.34 and -12.349 gives
     * -12.34. Floor is used for positives and ceiling for the rest to get that. String.valueOf
     * keeps 0.29 as 0.29 rather than its binary value just below it.
     */
    private static BigDecimal truncateDecimal(
            double x,
            int numberOfDecimals
    ) {

        //noinspection SimplifiableIfStatement
        if (x > 0) {
            return new BigDecimal(String.valueOf(x)).setScale(numberOfDecimals, BigDecimal.ROUND_FLOOR);
        } else {
            return new BigDecimal(String.valueOf(x)).setScale(numberOfDecimals, BigDecimal.ROUND_CEILING);
        }
    }

    public static String getFormattedBarcode(String input) {
        // Removes every non-digit run, so "12-34 56" becomes "123456".
        return input.replaceAll("\\D+", "");
    }

    /**
     * Sets left and right text in one TextView, each part with its own text appearance. showText
     * stores its arguments in the fields and then calls applyFormatting, which reads them.
     * Subclasses change only the starting bolderTextIndex or the two style getters.
     */
    public static class TmLeftRightTextFormatter {

        /**
         * When true, applyFormatting appends ": " to leftText, and the span boundary moves to
         * include it.
         */
        protected boolean addColonAndSpaceAfterLeftText;
        protected String leftText;
        protected String rightText;
        protected Context context;
        protected TextView textView;

        // 0 means left text will be regular, right text light, else reverse
        protected int bolderTextIndex = 0;

        /**
         * Style for the lighter part; subclasses override it to change the size or use error
         * colours.
         */
        protected int getLightStyle() {

            return R.style.tm_light_16;
        }

        /**
         * Style for the regular, heavier part; overridden together with getLightStyle.
         */
        protected int getRegularStyle() {

            return R.style.tm_regular_16;
        }

        protected void applyFormatting() {

            // This changes the stored leftText itself, so only showText, which resets the field
            // first, should lead here.
            if (addColonAndSpaceAfterLeftText) {

                leftText += ": ";
            }

            int leftStyle, rightStyle;
            if (bolderTextIndex == 0) {

                leftStyle = getRegularStyle();
                rightStyle = getLightStyle();
            }
            else {

                leftStyle = getLightStyle();
                rightStyle = getRegularStyle();
            }

            Spannable text = new SpannableString(leftText + rightText);
            // Example: "Price" with the colon and "$10" give "Price: $10". The left span covers
            // characters 0 to 7 and the right span 7 to 10.
            text.setSpan(new TextAppearanceSpan(context, leftStyle), 0, leftText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new TextAppearanceSpan(context, rightStyle), leftText.length(), leftText.length() + rightText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(text, TextView.BufferType.SPANNABLE);
        }

        public void showText(
                Context context,
                TextView textView,
                String leftText,
                String rightText,
                boolean addColonAndSpaceAfterLeftText
        ) {

            this.context = context;
            this.textView = textView;
            this.leftText = leftText;
            this.rightText = rightText;
            this.addColonAndSpaceAfterLeftText = addColonAndSpaceAfterLeftText;
            applyFormatting();
        }
    }

    /**
     * Carries the event into doEventDateFormatting and the formatted text back out. A null
     * dateFormatter selects msGenericDateFormat, and dateTimeString receives the result.
     */
    private static class EventDateFormatterData {
        TmEvent event;
        SimpleDateFormat dateFormatter;
        String dateTimeString;
    }

    /**
     * Regular left text and light right text, at the smaller 11-size styles.
     */
    public static class TmLeftBoldRightNormalSmallerTextFormatter extends TmLeftRightTextFormatter {

        public TmLeftBoldRightNormalSmallerTextFormatter() {

            bolderTextIndex = 0;
        }

        @Override
        protected int getLightStyle() {

            return R.style.tm_light_11;
        }

        @Override
        protected int getRegularStyle() {

            return R.style.tm_regular_11;
        }
    }

    /**
     * Sets the same left-regular order and 16-size styles that the base class already uses.
     */
    public static class TmLeftBoldRightNormalLeftRightTextFormatter extends TmLeftRightTextFormatter {

        public TmLeftBoldRightNormalLeftRightTextFormatter() {

            bolderTextIndex = 0;
        }
    }

    /**
     * Reverses the weights: light left text and regular right text.
     */
    public static class TmLeftNormalRightBoldLeftRightTextFormatter extends TmLeftRightTextFormatter {

        public TmLeftNormalRightBoldLeftRightTextFormatter() {

            bolderTextIndex = 1;
        }
    }

    /**
     * Keeps its parent's reversed weights (bolderTextIndex 1, set by the parent constructor) and
     * swaps in the error-styled appearances.
     */
    public static class TmLeftNormalRightBoldErrorTextFormatter extends TmLeftNormalRightBoldLeftRightTextFormatter {

        @Override
        protected int getLightStyle() {

            return R.style.tm_light_16_error;
        }

        @Override
        protected int getRegularStyle() {

            return R.style.tm_regular_16_error;
        }
    }

    /**
     * True only when the first detailed error code appears in the caller's expected codes. With no
     * detailed errors the code is 0, so an expected list that contains 0 matches those errors. An
     * empty expected list is always false.
     */
    public static boolean isExpectedError(
            TmCallerContext callerContext,
            TmApiErrorResponse error
    ) {

        boolean isExpectedError = false;

        int errorCode = 0;
        if (error.errors.size() > 0) {

            errorCode = error.errors.get(0).error_code;
        }

        if (callerContext.expectedErrorCodes.size() > 0) {
            // indexOf autoboxes the int and compares with equals, so the list must hold Integer
            // values for a match.
            if (callerContext.expectedErrorCodes.indexOf(errorCode) >= 0) {

                isExpectedError = true;
            }
        }

        return isExpectedError;
    }

    /**
     * Confirmation dialog whose texts may contain HTML. The listener gets mTag back on either
     * button. Subclasses can supply their own layout, body and validation through getLayoutId,
     * populateBody and validateFields.
     */
    public static class TmAlertDialog extends DialogFragment {

        /**
         * Set in onCreateDialog; enableButton needs it, so it can be used only once the dialog has
         * been created.
         */
        AlertDialog mAlertDialog;
        /**
         * Handed to the listener on each button press; showCancelConfirmForPendingTicket stores
         * the ticket group here.
         */
        public Object mTag;
        /**
         * When false, the positive button starts disabled when shown and can be turned on later
         * with enableButton.
         */
        boolean mEnablePositiveButton = true;
        protected Context mContext;
        protected ITmAlertDialogOnClickListener mClickListener;
        private String mBodyText;
        protected String mTitleText;
        protected String mYesText;
        protected String mNoText;
        protected int mPrimaryColor;
        protected int mLayoutId;

        /**
         * Used by the framework when it recreates the fragment. Every field then stays empty,
         * which onCreate treats as a reason to close the dialog.
         */
        public TmAlertDialog() {
        }

        @SuppressLint("ValidFragment")
        public TmAlertDialog(
                Context context,
                ITmAlertDialogOnClickListener clickListener,
                String titleText,
                String bodyText,
                String yesText,
                String noText,
                int primaryColor
        ) {

            // All state is kept in fields rather than in an arguments Bundle, so it lasts only as
            // long as this instance.
            mContext = context;
            mClickListener = clickListener;
            mBodyText = bodyText;
            mTitleText = titleText;
            mYesText = yesText;
            mNoText = noText;
            mPrimaryColor = primaryColor;
            mLayoutId = R.layout.tm_generic_alert_dialog;
        }

        @SuppressLint("ValidFragment")
        public TmAlertDialog(
                Context context,
                ITmAlertDialogOnClickListener clickListener,
                String titleText,
                String bodyText,
                String yesText,
                String noText,
                int primaryColor,
                boolean enablePositiveButton
        ) {

            mContext = context;
            mClickListener = clickListener;
            mBodyText = bodyText;
            mTitleText = titleText;
            mYesText = yesText;
            mNoText = noText;
            mPrimaryColor = primaryColor;
            mLayoutId = R.layout.tm_generic_alert_dialog;
            mEnablePositiveButton = enablePositiveButton;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            // Recreated through the no-argument constructor, the dialog has no context, texts or
            // listener, so it is closed instead of being built again.
            if (mContext == null) {
                setShowsDialog(false);
                dismissAllowingStateLoss();
            }
        }

        public void setTag(Object tag) {

            mTag = tag;
        }

        /**
         * Takes a DialogInterface button constant such as BUTTON_POSITIVE. The null check covers
         * buttons that do not exist yet, before the dialog is shown.
         */
        public void enableButton(int button, boolean enable) {

            Button btn = mAlertDialog.getButton(button);
            if (btn != null) {
                btn.setEnabled(enable);
            }
        }

        /**
         * Overridable layout hook. The default layout must contain R.id.tm_general_alert_dlg_text
         * for populateBody.
         */
        public int getLayoutId() {

            return mLayoutId;
        }

        /**
         * Shows the body as HTML, and LinkMovementMethod makes any links in it tappable.
         */
        public void populateBody(View rootView) {

            TextView tv = (TextView) rootView.findViewById(R.id.tm_general_alert_dlg_text);
            Spannable s = (Spannable) Html.fromHtml(mBodyText);
            tv.setText(s);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Spannable sYesText = (Spannable) Html.fromHtml(mYesText);
            Spannable sNoText = (Spannable) Html.fromHtml(mNoText);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Null listeners still create both buttons, so they can be fetched and given their own
            // click handling once the dialog is shown.
            builder.setPositiveButton(sYesText, null);
            builder.setNegativeButton(sNoText, null);

            final AlertDialog alertDialog = builder.create();

            LayoutInflater layoutInflater = getActivity().getLayoutInflater();
            // The hook is read here, after construction, so a subclass's override decides which
            // layout is inflated.
            mLayoutId = getLayoutId();
            View view = layoutInflater.inflate(mLayoutId, null);

            // Stored before populateBody runs, so an overriding populateBody can reach the dialog.
            mAlertDialog = alertDialog;
            populateBody(view);
            alertDialog.setView(view);

            // An empty or null title leaves the dialog without a title bar.
            if (!TextUtils.isEmpty(mTitleText)) {

                Spannable sTitle = (Spannable) Html.fromHtml(mTitleText);
                alertDialog.setTitle(sTitle);
            }

            // Buttons are replaced with own listeners so the dialog only closes after validation
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {

                    // getButton returns the buttons only once the dialog is shown, which is why
                    // this work sits in onShow.
                    Button posBtn = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    posBtn.setTextColor(mPrimaryColor);

                    Button negBtn = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                    negBtn.setTextColor(mPrimaryColor);

                    // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid
                    // scaling it a second time.
                    float buttonTextSize = getResources().getDimension(R.dimen.tm_generic_alert_text);
                    posBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
                    negBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);

                    if (!mEnablePositiveButton) {
                        posBtn.setEnabled(false);
                    }

                    posBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // When validateFields returns false the dialog stays open and the
                            // listener is not called.
                            if (validateFields()) {
                                alertDialog.dismiss();
                                if (mClickListener != null) {
                                    mClickListener.onClickPositive(mTag);
                                }
                            }
                        }
                    });

                    negBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Cancelling never validates: the dialog closes first and the listener
                            // is called afterwards with the same tag.
                            alertDialog.dismiss();
                            if (mClickListener != null) {
                                mClickListener.onClickNegative(mTag);
                            }
                        }
                    });
                }
            });

            return alertDialog;
        }

        /**
         * Default accepts at once; subclasses with input fields override it to keep the dialog
         * open until the input is valid.
         */
        protected boolean validateFields() {

            return true;
        }
    }

    /**
     * Callbacks from TmAlertDialog. Each receives the tag set with setTag, or null when none was
     * set, and is called after the dialog has been dismissed.
     */
    public interface ITmAlertDialogOnClickListener {

        void onClickNegative(Object tag);

        void onClickPositive(Object tag);
    }

}
