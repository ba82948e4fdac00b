/*
 * Shows a list of events as image rows with a name and a date and venue line, and turns touches
 * into events posted on the bus. A tap posts EventClickEvent, a long press posts
 * EventLongPressEvent and marks the event selected, and the quick-action button posts
 * QuickActionButtonClickedEvent with the button view as anchor. While action mode is on, a tap
 * instead toggles the event's selection, refreshes the list and posts a selected or unselected
 * event, and rows show a tinted overlay and a check circle in place of the quick-action button.
 * Selection lives in each TmEvent's isSelectedOnNextEventScreen field, and each row keeps a
 * ViewHolder in its tag.
 */
package com.dranotix.amgr.sdk.adapter;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dranotix.amgr.sdk.R;
import com.dranotix.amgr.sdk.app.TmBaseContext;
import com.dranotix.amgr.sdk.helpers.ColorHelper;
import com.dranotix.amgr.sdk.helpers.TmUiUtils;
import com.dranotix.amgr.sdk.objects.TmEvent;
import com.dranotix.amgr.sdk.widgets.FitWidthImageView;
import com.twotoasters.servos.util.otto.BusProvider;

import java.util.ArrayList;
import java.util.List;

public class TmNextEventAdapter extends ArrayAdapter<TmEvent> {
  private final String TAG = this.getClass().getSimpleName();

  /**
   * The constructor replaces this with the list it is given, the same one handed to ArrayAdapter,
   * so both read one list.
   */
  List<TmEvent> events = new ArrayList<TmEvent>();

  private TmBaseContext tmBaseContext;
  /**
   * Read on every bind and every tap, so switching it changes both the row look and what a tap
   * does.
   */
  boolean actionMode;

  public TmNextEventAdapter(TmBaseContext context, List<TmEvent> events) {
    super(context.getActivity(), 0, events);
    this.tmBaseContext = context;
    this.events = events;

  }

  /**
   * Only sets the flag; visible rows change when they are next bound.
   */
  public void enableActionMode() {
    actionMode = true;
  }

  /**
   * Clears selection on every event in the list, including rows not on screen, so the next action
   * mode starts with nothing selected.
   */
  public void disableActionMode() {
    actionMode = false;
    for (TmEvent event : events) {
      event.isSelectedOnNextEventScreen = false;
    }
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    TmEvent event = events.get(position);

    if (convertView == null) {
      convertView = initViewHolder(parent);
    }

    // Listeners are reset on each bind because a recycled row's old listeners captured the event
    // it showed before.
    addClickHandlers(convertView, event);
    populateFieldsAndShowPics(convertView, event);
    // Runs on every bind so a recycled row drops or gains the overlay and check circle to match
    // the current mode.
    showActionModeIfInActionMode(convertView, event);

    return convertView;
  }

  private void showActionModeIfInActionMode(View convertView, TmEvent event) {
    if (actionMode) {
      showActionMode(convertView, event);
    } else {
      hideActionMode(convertView);
    }
  }

  private View initViewHolder(ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(getContext());
    // attachToRoot is false so the parent supplies layout params while the list adds the row
    // itself.
    View convertView = inflater.inflate(R.layout.tm_next_event_top, parent, false);
    ViewHolder viewHolder = new ViewHolder(convertView);
    // Every other method casts getTag to ViewHolder, which holds only for rows built here.
    convertView.setTag(viewHolder);
    return convertView;
  }

  private void addClickHandlers(View convertView, final TmEvent event) {
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        handleEventClick(event);
      }
    });

    convertView.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View view) {
        handleTicketLongPress(event);
        // Returning true consumes the long click, so the same touch does not also arrive as a
        // normal click.
        return true;
      }
    });

    ViewHolder holder = (ViewHolder) convertView.getTag();
    holder.quickActionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The tapped button itself is sent as the anchor view.
        BusProvider.post(new QuickActionButtonClickedEvent(event, v));
      }
    });
  }

  private void handleEventClick(TmEvent event) {
    if (actionMode) {
      handleEventClickedInActionMode(event);
    } else {
      BusProvider.post(new EventClickEvent(event));
    }
  }

  /**
   * Toggling first lets the notify step read the new state: an unselected event becomes selected
   * and EventSelectedInActionModeEvent is posted.
   */
  private void handleEventClickedInActionMode(TmEvent event) {
    toggleEventSelection(event);
    notifyFragmentOfSelectionChanges(event);
  }

  private void notifyFragmentOfSelectionChanges(TmEvent event) {
    if (event.isSelectedOnNextEventScreen) {
      BusProvider.post(new EventSelectedInActionModeEvent(event));
    } else {
      BusProvider.post(new EventUnselectedInActionModeEvent(event));
    }
  }

  private void handleTicketLongPress(TmEvent event) {
    BusProvider.post(new EventLongPressEvent(event));
    // Set after posting and without a refresh, so the row shows the check only once it is rebound
    // in action mode.
    event.isSelectedOnNextEventScreen = true;
  }

  private void populateFieldsAndShowPics(View convertView, TmEvent event) {
    ViewHolder viewHolder = (ViewHolder) convertView.getTag();
    // The name is parsed as HTML, so its markup and entities are rendered rather than shown raw.
    viewHolder.textEventName.setText(Html.fromHtml(event.name));

    // Reads event_image.url directly, so event_image must be non-null; only an empty or null url
    // falls to the color branch.
    if (!TextUtils.isEmpty(event.event_image.url)) {
      Uri imageUrl = Uri.parse(event.event_image.url);
      Picasso.with(getContext()).load(imageUrl).into(viewHolder.eventImage);
    } else {// no picture url, fill with the primary color instead
      // Cancelling stops a slower load started for the row's previous event from landing in this
      // recycled image.
      Picasso.with(getContext()).cancelRequest(viewHolder.eventImage);
      // Clearing the old image lets the primary color background show through.
      viewHolder.eventImage.setImageDrawable(null);
      viewHolder.eventImage.setBackgroundColor(tmBaseContext.getPrimaryColor());
    }

    // A null datetime shows the unscheduled string and skips the venue.
    if (event.event_date.datetime == null) {
      viewHolder.textEventDate.setText(R.string.unscheduled);
    } else {
      String dateVenue = TmUiUtils.getEventTimeAndDate(event);

      if (event.venue != null) {
        // The venue name is appended right after the date text with no separator added here.
        dateVenue += event.venue.name;
      }

      viewHolder.textEventDate.setText(dateVenue);
    }
  }

  private void toggleEventSelection(TmEvent event) {
    event.isSelectedOnNextEventScreen = !event.isSelectedOnNextEventScreen;
    // Rebinds the visible rows so the check circle matches the toggled state.
    notifyDataSetChanged();
  }

  private void updateCircleForSelectionStatus(View circle, TmEvent event) {
    if (event.isSelectedOnNextEventScreen) {
      setCircleToCheckWithPrimaryColor(circle);
    } else {
      setCircleToEmptyCircle(circle);
    }
  }

  private void setCircleToEmptyCircle(View circle) {
    Resources res = getContext().getResources();
    circle.setBackground(res.getDrawable(R.drawable.circle));
    GradientDrawable bg = (GradientDrawable) circle.getBackground();
    // Stroke width comes from a dimension and takes the primary color; this cast requires
    // R.drawable.circle to be a GradientDrawable.
    bg.setStroke(res.getDimensionPixelSize(R.dimen.ticket_outline_stroke), tmBaseContext.getPrimaryColor());
    bg.setColor(res.getColor(android.R.color.transparent));
  }

  private void addPrimaryColorWithAlphaToView(View view) {
    // The overlay is the primary color after ColorHelper makes it transparent.
    view.setBackgroundColor(ColorHelper.getTransparentColor(tmBaseContext.getPrimaryColor()));
  }

  private void setCircleToCheckWithPrimaryColor(View view) {
    view.setBackground(getContext().getResources().getDrawable(R.drawable.circle_with_check));
    GradientDrawable circle
            = (GradientDrawable) ((LayerDrawable) view.getBackground()).getDrawable(0);
    circle.setColor(tmBaseContext.getPrimaryColor());
  }

  private void showActionMode(View convertView, TmEvent event) {
    ViewHolder viewHolder = (ViewHolder) convertView.getTag();
    viewHolder.selectedState.setVisibility(View.VISIBLE);
    viewHolder.circleCheck.setVisibility(View.VISIBLE);
    // Hidden while in action mode and restored in hideActionMode.
    viewHolder.quickActionButton.setVisibility(View.GONE);

    addPrimaryColorWithAlphaToView(viewHolder.selectedState);
    updateCircleForSelectionStatus(viewHolder.circleCheck, event);
  }

  private void hideActionMode(View convertView) {
    ViewHolder viewHolder = (ViewHolder) convertView.getTag();
    viewHolder.selectedState.setVisibility(View.GONE);
    viewHolder.circleCheck.setVisibility(View.GONE);
    viewHolder.quickActionButton.setVisibility(View.VISIBLE);
  }

  /* view holder */
  private static class ViewHolder {
    public FitWidthImageView eventImage;
    public TextView textEventName;
    public TextView textEventDate;
    public View selectedState;
    public View circleCheck;
    public ImageButton quickActionButton;

    ViewHolder(View convertView) {
      eventImage = (FitWidthImageView) convertView.findViewById(R.id.tmNextEventImg);
      textEventName = (TextView) convertView.findViewById(R.id.tmNextEventLine1);
      textEventDate = (TextView) convertView.findViewById(R.id.tmNextEventLine2);
      selectedState = convertView.findViewById(R.id.selectedState);
      circleCheck = convertView.findViewById(R.id.circleCheck);
      quickActionButton = (ImageButton) convertView.findViewById(R.id.btn_event_quick_action);
      /* tint the overflow icon white */
      Drawable overflow = quickActionButton.getDrawable();
      // White is read from the system resources, not the app's theme.
      int actionButtonColor = android.content.res.Resources.getSystem().getColor(android.R.color.white);
      // SRC_ATOP keeps the icon's shape and alpha but paints its pixels white.
      overflow.setColorFilter(actionButtonColor, PorterDuff.Mode.SRC_ATOP);
      quickActionButton.setImageDrawable(overflow);
    }
  }

  /* events */
  public static class EventLongPressEvent {
    public TmEvent event;

    public EventLongPressEvent(TmEvent event) {
      this.event = event;
    }
  }

  public static class EventSelectedInActionModeEvent {
    public TmEvent event;

    public EventSelectedInActionModeEvent(TmEvent event) {
      this.event = event;
    }
  }

  public static class EventUnselectedInActionModeEvent {
    public TmEvent event;

    public EventUnselectedInActionModeEvent(TmEvent event) {
      this.event = event;
    }
  }

  public static class QuickActionButtonClickedEvent {
    public TmEvent event;
    /**
     * Holds the tapped quick-action button view.
     */
    public View popupMenuAnchor;

    public QuickActionButtonClickedEvent(TmEvent event, View popupMenuAnchor) {
      this.event = event;
      this.popupMenuAnchor = popupMenuAnchor;
    }
  }

  public static class EventClickEvent {
    /**
     * Unlike the other event classes, the event is exposed only through getEvent.
     */
    private TmEvent event;

    public EventClickEvent(TmEvent event) {
      this.event = event;
    }

    public TmEvent getEvent() {
      return event;
    }
  }
}
