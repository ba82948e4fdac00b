/*
 * Fills a ticket-details screen from the ticket data and line item passed to setTicketData.
 * bindWidgets sets up the toolbar, then runs one display step per section, and each step hides its
 * section when the source fields are empty. Each section is a ViewGroup whose title and content
 * TextViews share the same child ids, so the small set/visibility helpers work on any section
 * given its id. The venue address section also gets the primary colour and a click that opens a
 * map search for the formatted address. setTicketData must run before the view is bound, because
 * the display steps read ticketData and lineItem without null checks.
 */
package com.dranotix.amgr.sdk.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.objects.TmAddress;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.objects.TmTicketData;
import com.dranotix.amgr.sdk.objects.TmTicketRenderDataLineItem;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class TicketInfoFragment extends TmBaseFragment {

  /**
   * Abbreviated weekday and month, unpadded day and 12-hour time with an am/pm marker; in an
   * English locale a date prints like "Sat, Mar 4, 7:30 PM".
   */
  private static final String DATE_TIME_FORMAT = "E, MMM d, h:mm a";
  /**
   * A geo URI with zero coordinates and a search query; the caller appends the URI-encoded
   * address, so newlines and commas in it stay inside the query.
   */
  private static final String MAPS_QUERY = "geo:0,0?q=";

  public static TicketInfoFragment newInstance() {
    return new TicketInfoFragment();
  }

  /**
   * Holds the event, venue and terms text; together with lineItem it is only set through
   * setTicketData.
   */
  private TmTicketData ticketData;
  private TmTicketRenderDataLineItem lineItem;

  @Override
  int getLayout() {
    return R.layout.tm_ticket_info;
  }

  @Override
  void bindWidgets(View rootView) {
    // The base class binds first. The display calls after the toolbar each touch only their own
    // section, so their order has no effect on the result.
    super.bindWidgets(rootView);
    setupToolbar(rootView);
    displayTicketType(rootView);
    displayGate(rootView);
    displayVenueAddress(rootView);
    displayEventInfo(rootView);
    displayBarcodeNumber(rootView);
    displayAccountNumber(rootView);
    displaySeatLocator(rootView);
    displayTermsAndConditions(rootView);
  }

  /**
   * The host activity must be an AppCompatActivity, otherwise the casts below throw
   * ClassCastException.
   */
  private void setupToolbar(View rootView) {
    Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
    toolbar.setTitle(R.string.ticket_info);
    toolbar.setTitleTextColor(getResources().getColor(R.color.charcoal_grey));
    ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
  }

  private void setSectionTitle(View rootView, @IdRes int viewId, @StringRes int titleResId) {
    ViewGroup section = (ViewGroup) rootView.findViewById(viewId);
    TextView title = (TextView) section.findViewById(R.id.txt_ticket_info_section_title);
    title.setText(titleResId);
  }

  /**
   * A textColor of 0 keeps the colour from the layout, so fully transparent black cannot be
   * applied through this method.
   */
  private void setSectionContent(View rootView, @IdRes int viewId, String text, int textColor) {
    ViewGroup section = (ViewGroup) rootView.findViewById(viewId);
    TextView content = (TextView) section.findViewById(R.id.txt_ticket_info_section_content);
    content.setText(text);
    if (textColor != 0) {
      content.setTextColor(textColor);
    }
  }

  private void setSectionContent(View rootView, @IdRes int viewId, String text) {
    setSectionContent(rootView, viewId, text, 0);
  }

  /**
   * The listener goes on the content TextView, not on the whole section. resolveActivity returns
   * null when no installed app handles the intent, so a tap then does nothing instead of failing
   * to start an activity.
   */
  private void setClickIntent(View rootView, @IdRes int viewId, Intent intent) {
    ViewGroup section = (ViewGroup) rootView.findViewById(viewId);
    View content = section.findViewById(R.id.txt_ticket_info_section_content);
    content.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
          getActivity().startActivity(intent);
        }
      }
    });
  }

  private void setSectionVisibility(View rootView, @IdRes int viewId, int visibility) {
    ViewGroup section = (ViewGroup) rootView.findViewById(viewId);
    section.setVisibility(visibility);
  }

  /**
   * Must be called before the view is created: bindWidgets reads both fields directly.
   */
  public void setTicketData(TmTicketData ticketData, TmTicketRenderDataLineItem lineItem) {
    this.ticketData = ticketData;
    this.lineItem = lineItem;
  }

  private void displayTicketType(View rootView) {
    if (TextUtils.isEmpty(lineItem.ticket_type_price_code)) {
      setSectionVisibility(rootView, R.id.ticket_info_type, View.GONE);
    } else {
      setSectionTitle(rootView, R.id.ticket_info_type, R.string.ticket_info_type);
      setSectionContent(rootView, R.id.ticket_info_type, lineItem.ticket_type_price_code);
    }
  }

  private void displayGate(View rootView) {
    if (TextUtils.isEmpty(lineItem.entry_gate)) {
      setSectionVisibility(rootView, R.id.ticket_info_gate, View.GONE);
    } else {
      setSectionTitle(rootView, R.id.ticket_info_gate, R.string.ticket_info_gate);
      setSectionContent(rootView, R.id.ticket_info_gate, lineItem.entry_gate);
    }
  }

  private void displayVenueAddress(View rootView) {
    // The venue may be null. The section appears when any of line_1, city or region is present;
    // line_2 or postal_code alone leave it hidden.
    TmAddress address = ticketData.event.venue == null ? null : ticketData.event.venue.address;
    if (address == null || (TextUtils.isEmpty(address.line_1) && TextUtils.isEmpty(address.city)
        && TextUtils.isEmpty(address.region))) {
      setSectionVisibility(rootView, R.id.ticket_info_venue_address, View.GONE);
    } else {
      String addressString = getFormattedAddress(address);
      setSectionTitle(rootView, R.id.ticket_info_venue_address, R.string.ticket_info_venue_address);
      setSectionContent(rootView, R.id.ticket_info_venue_address, addressString, getTmContext().getPrimaryColor());
      setClickIntent(rootView, R.id.ticket_info_venue_address,
          new Intent(Intent.ACTION_VIEW).setData(Uri.parse(MAPS_QUERY + Uri.encode(addressString))));
    }
  }

  private void displayEventInfo(View rootView) {
    TmEvent event = ticketData.event;
    // Every field that getFormattedEventInfo dereferences or prints is checked here, so the
    // formatter never meets a null.
    if (TextUtils.isEmpty(event.name) || event.event_date == null
        || event.event_date.datetime == null || event.venue == null
        || TextUtils.isEmpty(event.venue.name)) {
      setSectionVisibility(rootView, R.id.ticket_info_event_info, View.GONE);
    } else {
      setSectionTitle(rootView, R.id.ticket_info_event_info, R.string.ticket_info_event_info);
      setSectionContent(rootView, R.id.ticket_info_event_info, getFormattedEventInfo(event));
    }
  }

  private void displayBarcodeNumber(View rootView) {
    if (TextUtils.isEmpty(lineItem.barcode)) {
      setSectionVisibility(rootView, R.id.ticket_info_barcode_number, View.GONE);
    } else {
      setSectionTitle(rootView, R.id.ticket_info_barcode_number, R.string.ticket_info_barcode_number);
      // toUpperCase without an argument uses the device's default locale.
      setSectionContent(rootView, R.id.ticket_info_barcode_number, lineItem.barcode.toUpperCase());
    }
  }

  private void displayAccountNumber(View rootView) {
    if (TextUtils.isEmpty(lineItem.account_number_id)) {
      setSectionVisibility(rootView, R.id.ticket_info_account_number, View.GONE);
    } else {
      setSectionTitle(rootView, R.id.ticket_info_account_number, R.string.ticket_info_account_number);
      setSectionContent(rootView, R.id.ticket_info_account_number, lineItem.account_number_id);
    }
  }

  private void displaySeatLocator(View rootView) {
    // The section shows when at least one of the three locator lines is non-empty.
    if (TextUtils.isEmpty(lineItem.seat_locator_line_1)
        && TextUtils.isEmpty(lineItem.seat_locator_line_2)
        && TextUtils.isEmpty(lineItem.seat_locator_line_3)) {
      setSectionVisibility(rootView, R.id.ticket_info_seat_locator, View.GONE);
    } else {
      setSectionTitle(rootView, R.id.ticket_info_seat_locator, R.string.ticket_info_seat_locator);
      setSectionContent(rootView, R.id.ticket_info_seat_locator, getFormattedSeatLocator());
    }
  }

  private void displayTermsAndConditions(View rootView) {
    // Only the terms string is checked, not mTicketRenderData itself.
    if (TextUtils.isEmpty(ticketData.mTicketRenderData.terms_and_conditions)) {
      setSectionVisibility(rootView, R.id.ticket_info_terms, View.GONE);
    } else {
      setSectionTitle(rootView, R.id.ticket_info_terms, R.string.ticket_info_terms);
      setSectionContent(rootView, R.id.ticket_info_terms, ticketData.mTicketRenderData.terms_and_conditions);
    }
  }

  /**
   * Builds a multi-line address. City, region and postal code share a line when the earlier parts
   * are present. For example, line_1 "1 Main St", city "Springfield", region "IL" and postal
   * "62701" give "1 Main St\nSpringfield, IL 62701". Without a city, the region starts a new line.
   * The postal code follows with a space only after a city or region, otherwise on its own line.
   */
  private String getFormattedAddress(TmAddress address) {
    boolean didAppendCity = false;
    boolean didAppendRegion = false;
    StringBuilder builder = new StringBuilder();
    if (!TextUtils.isEmpty(address.line_1)) {
      builder.append(address.line_1);
    }
    if (!TextUtils.isEmpty(address.line_2)) {
      if (builder.length() > 0) {
        builder.append('\n');
      }
      builder.append(address.line_2);
    }
    if (!TextUtils.isEmpty(address.city)) {
      if (builder.length() > 0) {
        builder.append('\n');
      }
      builder.append(address.city);
      didAppendCity = true;
    }
    if (!TextUtils.isEmpty(address.region)) {
      if (didAppendCity) {
        builder.append(", ");
      } else if (builder.length() > 0) {
        builder.append('\n');
      }
      builder.append(address.region);
      didAppendRegion = true;
    }
    if (!TextUtils.isEmpty(address.postal_code)) {
      if (didAppendCity || didAppendRegion) {
        builder.append(' ');
      } else if (builder.length() > 0) {
        builder.append('\n');
      }
      builder.append(address.postal_code);
    }
    return builder.toString();
  }

  private String getFormattedEventInfo(TmEvent event) {
    // A new formatter is built on each call; it uses the default locale for weekday and month
    // names.
    SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault());
    return event.name + "\n"
        + sdf.format(event.event_date.datetime) + "\n"
        + event.venue.name;
  }

  /**
   * Joins the non-empty locator lines with newlines and skips empty ones, so no blank lines
   * appear: an empty line_1 with "Row 5" and "Seat 9" gives "Row 5\nSeat 9".
   */
  private String getFormattedSeatLocator() {
    StringBuilder builder = new StringBuilder();
    if (!TextUtils.isEmpty(lineItem.seat_locator_line_1)) {
      builder.append(lineItem.seat_locator_line_1);
    }
    if (!TextUtils.isEmpty(lineItem.seat_locator_line_2)) {
      if (builder.length() > 0) {
        builder.append('\n');
      }
      builder.append(lineItem.seat_locator_line_2);
    }
    if (!TextUtils.isEmpty(lineItem.seat_locator_line_3)) {
      if (builder.length() > 0) {
        builder.append('\n');
      }
      builder.append(lineItem.seat_locator_line_3);
    }
    return builder.toString();
  }
}
