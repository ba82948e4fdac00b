package com.dranotix.amgr.sdk.helpers;

import android.text.Editable;
import android.text.TextUtils;

import com.dranotix.amgr.sdk.business.TmPostingManager;
import com.dranotix.amgr.sdk.objects.TmAmount;
import com.dranotix.amgr.sdk.objects.TmPostingPriceGuideLineItem;
import com.dranotix.amgr.sdk.objects.TmSellersGuideTab;
import com.dranotix.amgr.sdk.objects.TmTicketData;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A helper class containing convenience methods to determine state of prepopulated 'Set Your Price'
 * view.
 */
public class TmSetYourPriceStateHelper {
  private static final String TAG = MiscUtils.makeLogTag(TmSetYourPriceStateHelper.class);
  public static final int NIL_COPY_BUTTON_POSITION = -1;

  /**
   * A single shared instance. Its state survives across screens until
   * resetSetYourPriceStateHelper() clears the reference.
   */
  private static volatile TmSetYourPriceStateHelper sUniqueInstance;
  private final int[] mEventPositions;
  private final int mTicketsAndEventsSize;
  private int mTrackerOffset;
  private Set<Integer> mPopulatedFieldTracker;
  private Map<Integer, Boolean> mSellersGuideExpansionTracker;
  private Map<Integer, TmSellersGuideTab> mSellersGuideTabTracker;
  private Map<Integer, Boolean> mBuyerPriceVisible;
  private boolean[] mCopyingPriceTracker;
  private boolean mIsUpdatePreferencesExpanded;

  // state keepers
  private int mCopyButtonPosition = NIL_COPY_BUTTON_POSITION;
  private Map<Integer, String> mSellerPriceStore = new HashMap<Integer, String>();
  private Map<Integer, String> mBuyerPriceStore = new HashMap<Integer, String>();
  private Map<Integer, Boolean> mSeeBuyerPriceHighlighted = new HashMap<Integer, Boolean>();
  private Map<Integer, Boolean> mMinMaxErrorVisible = new HashMap<Integer, Boolean>();
  private Map<Integer, Boolean> mIsPreferenceChecked;

  private TmSetYourPriceStateHelper(List<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> ticketsAndEvents,
                                    int[] eventPositions) {
    mEventPositions = eventPositions;
    mTicketsAndEventsSize = ticketsAndEvents.size();
    mPopulatedFieldTracker = initializePopulatedFieldTracker(mTicketsAndEventsSize, mEventPositions.length);
    mBuyerPriceVisible = new HashMap<Integer, Boolean>();
    mSellersGuideExpansionTracker = new HashMap<Integer, Boolean>();
    mSellersGuideTabTracker = new HashMap<Integer, TmSellersGuideTab>();
    mIsPreferenceChecked = new HashMap<Integer, Boolean>(5);
  }

  /**
   * @return instance of {@link TmSetYourPriceStateHelper}.
   */
  public static synchronized TmSetYourPriceStateHelper getInstance(
          List<Map.Entry<TmTicketData, List<TmPostingPriceGuideLineItem>>> ticketsAndEvents,
          int[] eventPositions) {
    // The arguments only matter on the first call. Later calls return the existing instance
    // unchanged, even when given a different list, so reset first to rebuild for new data.
    if (sUniqueInstance == null) {
      sUniqueInstance = new TmSetYourPriceStateHelper(ticketsAndEvents, eventPositions);
    }
    return sUniqueInstance;
  }

  /**
   * @return instance of {@link TmSetYourPriceStateHelper}.
   * @throws IllegalStateException if {@link #getInstance(List, int[])} not called first.
   */
  public static synchronized TmSetYourPriceStateHelper getInitializedInstance() {
    // Fails fast so callers can't quietly use state from a list that was never supplied.
    if (sUniqueInstance == null) {
      throw new IllegalStateException("Instance of TmSetYourPriceHelper must be initialized prior to "
              + "calling TmSetYourPriceStateHelper.getCreatedInstance()");
    }
    return sUniqueInstance;
  }

  public static synchronized void resetSetYourPriceStateHelper() {
    // After this, getInitializedInstance() throws until getInstance(...) is called again. All
    // per-position state is discarded.
    sUniqueInstance = null;
  }

  /**
   *
   * We must account for markers bounding blocks of sections.
   *
   * |---marker block---|---------------------ticket block---------------------------------|
   * |===================|-------------------------------------------------------------------|
   * | _   _   t1	  _	t2  _	  |  t3 _  t4  _  t5  _                                        |
   * |___________ _________________________________________________________________________|
   *
   * @param ticketsAndEventsSize - size of List that includes tickets and markers.
   * @param eventPositionsLength - length of positioning tracking array describing the position of
   *                             markers.
   * @return empty populated field tracker; the offset for true ticket locations is derived from
   * the tickets and events size and the eventPositions length.
   */
  private Set<Integer> initializePopulatedFieldTracker(int ticketsAndEventsSize, int eventPositionsLength) {
    // The offset is the entry count minus one minus the number of markers. For example, 8 entries
    // with 3 markers give an offset of 4.
    int offset = (ticketsAndEventsSize - 1 - eventPositionsLength);
    setPopulatedFieldOffset(offset);
    return new HashSet<Integer>();
  }

  /**
   * @return value describing how many more elements than fields there are.
   */
  public int getPopulatedFieldOffset() {
    return mTrackerOffset;
  }

  private void setPopulatedFieldOffset(int offset) {
    mTrackerOffset = offset;
  }

  public int getFieldCount() {
    // Twice the offset is the range of positions checked, 0 up to this value (exclusive), by
    // nextPopulatedField and allFieldsPopulated. An offset of 4 gives 8.
    return getPopulatedFieldOffset() * 2;
  }

  /**
   * Used to populate the tracker of populated fields.
   *
   * @param groupPosition describes field to be tracked.
   * @param text text determining whether or not the field should be marked.
   */
  public void trackPopulatedFields(Integer groupPosition, Editable text) {
    // TextUtils.isEmpty treats both null and "" as empty, so clearing a field untracks its
    // position. The set holds each position at most once.
    if (!TextUtils.isEmpty(text)) {
      mPopulatedFieldTracker.add(groupPosition);
    } else {
      mPopulatedFieldTracker.remove(groupPosition);
    }
  }

  /**
   * @param currentPosition - groupPosition to look up in {@link #mPopulatedFieldTracker}
   * @return true if current position within the populated tracker field.
   */
  public boolean isFieldPopulated(Integer currentPosition) {
    return mPopulatedFieldTracker.contains(currentPosition);
  }

  /**
   * @return true if one or more fields have been populated.
   */
  public boolean atLeastOneFieldPopulated() {
    return mPopulatedFieldTracker.size() > 0;
  }

  /**
   * (Assumes how many markers were added to the field block).
   * @return true if exactly one field present
   */
  public boolean exactlyOneSellerPriceFieldPresent() {
    // For example, 5 entries with 3 markers leave a difference of 2, which counts as exactly one
    // field.
    return (mTicketsAndEventsSize - mEventPositions.length == 2);
  }

  /**
   * (Assumes how many markers were added to the field block).
   * @return true if more than one field present.
   */
  public boolean moreThanOneSellerPriceFieldPresent() {
    return (mTicketsAndEventsSize - mEventPositions.length > 2);
  }

  /**
   * @return true if exactly one seller price field is populated.
   */
  public boolean exactlyOneSellerPricePopulated() {
    boolean isValid = true;

    // An empty tracker falls to the else branch and returns false.
    if (mPopulatedFieldTracker.size() == 1) { // correct.
      isValid = true;
    } else if (mPopulatedFieldTracker.size() == 2) { // might be, check the distance between the two.

      // Two tracked positions still count as one price only when they are exactly
      // mTicketsAndEventsSize apart, e.g. positions 2 and 2 + size.
      int firstPopulatedGroupPosition = nextPopulatedField(0);
      int secondPopulatedGroupPosition = nextPopulatedField(firstPopulatedGroupPosition + 1);
      if ((secondPopulatedGroupPosition - firstPopulatedGroupPosition) == mTicketsAndEventsSize) {
        isValid = true;
      } else {
        isValid = false;
      }

    } else {
      isValid = false; // incorrect
    }
    return isValid;
  }

  /**
   * @param startPosition position to start checking tracker's fields for a one set.
   * @return next position that is populated, or -1 if none.
   */
  private int nextPopulatedField(int startPosition) {
    int nextPopulatedField = -1;

    // Only positions below getFieldCount() are scanned. Returns -1 when none in [startPosition,
    // getFieldCount()) is tracked.
    for (int i = startPosition; i < getFieldCount(); i++) {

      if (mPopulatedFieldTracker.contains(i)) {
        nextPopulatedField = i;
        break;
      }

    }

    return nextPopulatedField;
  }

  /**
   * @return true if all fields are populated.
   */
  public boolean allFieldsPopulated() {
    // Compares only the number of tracked positions, not which positions they are.
    return mPopulatedFieldTracker.size() == getFieldCount();
  }

  /**
   * @return organized list of populated fields.
   */
  private String printPopulatedFields() {
    // A TreeSet copy gives ascending output. The HashSet itself has no iteration order.
    Set<Integer> sortedTracker = new TreeSet<Integer>(mPopulatedFieldTracker);
    StringBuilder populatedFields = new StringBuilder();
    populatedFields.append("mPopulatedFieldTracker - length: ").append(mPopulatedFieldTracker.size());

    for (Integer groupPosition : sortedTracker) {
      populatedFields.append("\n").append(groupPosition);
    }

    return populatedFields.toString();
  }

  /**
   * 'Adds' seller price to local store, as well as the global store.
   * If an existing value is present within the local or global store, it is overwritten.
   * @param groupPosition key
   * @param sellerPrice property of interest
   */
  public void putSellerPrice(Integer groupPosition, String sellerPrice) {
    mSellerPriceStore.put(groupPosition, sellerPrice);
    // The local store keeps the raw string. The posting manager receives it as a USD amount.
    TmAmount sellerTmAmount = new TmAmount("USD", sellerPrice);
    TmPostingManager.putSellerPrice(groupPosition, sellerTmAmount);
  }

  public String getSellerPrice(Integer groupPosition) {
    return mSellerPriceStore.get(groupPosition);
  }

  public void putBuyerPrice(Integer groupPosition, String buyerPrice) {
    mBuyerPriceStore.put(groupPosition, buyerPrice);
  }

  public String getBuyerPrice(Integer groupPosition) {
    return mBuyerPriceStore.get(groupPosition);
  }

  public void setBuyerPriceVisible(Integer groupPosition, Boolean isVisible) {
    mBuyerPriceVisible.put(groupPosition, isVisible);
  }

  public Boolean isBuyerPriceVisible(Integer groupPosition) {
    Boolean isBuyerPriceVisible = mBuyerPriceVisible.get(groupPosition);
    // A position never set reads as false. The other Boolean getters below follow the same
    // default.
    if (isBuyerPriceVisible == null) {
      isBuyerPriceVisible = false;
    }
    return isBuyerPriceVisible;
  }

  private String printBuyerPriceVisible(Map<Integer, Boolean> visibileTracker) {
    StringBuilder trackerContents = new StringBuilder();
    Set<Integer> keySet           = visibileTracker.keySet();
    Integer key                   = null;
    int index                     = 0;

    for (Iterator<Integer> iter = keySet.iterator(); iter.hasNext(); index++) {
      key = iter.next();
      trackerContents.append("groupPosition ").append(key).append(", ").
              append("buyerPriceVisible: ").
              append(visibileTracker.get(key));
      // Adds "; " between entries but not after the last one.
      if (index < visibileTracker.size() - 1) {
        trackerContents.append("; ");
      }
    }

    return trackerContents.toString();
  }

  public void setMinMaxErrorVisible(Integer groupPosition, Boolean isVisible) {
    mMinMaxErrorVisible.put(groupPosition, isVisible);
  }

  public Boolean isMinMaxErrorVisible(Integer groupPosition) {
    Boolean isMinMaxErrorVisible = mMinMaxErrorVisible.get(groupPosition);
    if (isMinMaxErrorVisible == null) {
      isMinMaxErrorVisible = false;
    }
    return isMinMaxErrorVisible;
  }

  public void setHighlighted(Integer groupPosition, Boolean isHighlighted) {
    mSeeBuyerPriceHighlighted.put(groupPosition, isHighlighted);
  }

  public Boolean isHighlighted(Integer groupPosition) {
    Boolean isHighlighted = mSeeBuyerPriceHighlighted.get(groupPosition);
    if (isHighlighted == null) {
      isHighlighted = false;
    }
    return isHighlighted;
  }

  public boolean isStateSpecified(Integer groupPosition) {
    return mPopulatedFieldTracker.contains(groupPosition);
  }

  public int getCopyButtonPosition() {
    return mCopyButtonPosition;
  }

  public void setCopyButtonPosition(int position) {
    mCopyButtonPosition = position;
  }

  public boolean isCopyButtonVisible() {
    // NIL_COPY_BUTTON_POSITION (-1) means no copy button is shown.
    return mCopyButtonPosition != NIL_COPY_BUTTON_POSITION;
  }

  /**
   * Populates the seller prices of all ticket fields, locally and in the posting manager,
   * and flags those fields as being copied into.
   *
   * @param sellerTmAmount value to be distributed to all seller prices (except the last field).
   */
  public void copyPriceToAllFields(String sellerTmAmount) {
    int index = 0;
    // Tickets equal the offset. The loop stops once that many positions have been written.
    int tickets = getFieldCount()/2;
    int events = 0;
    // Each call allocates a fresh array, discarding any copy flags not yet read through
    // isCopyingPrice.
    mCopyingPriceTracker = new boolean[mTicketsAndEventsSize];

    // Walks positions 0 to size - 2, skipping marker positions. Example: 6 entries with markers at
    // {0, 3} and offset 3 write positions 1, 2 and 4.
    for (int i = 0; i < tickets && index < mTicketsAndEventsSize - 1; index++) {
      // Passing the count of markers already seen lets indexOf skip its scan once every marker is
      // behind us.
      int indexOfEvent = indexOf(index, mEventPositions, events);
      if (indexOfEvent != -1) {
        events++;
      } else { // ticket index
        i++; // update tally
        putSellerPrice(index, sellerTmAmount);
        mCopyingPriceTracker[index] = true;

      }
    }
  }

  private int indexOf(int index, int[] eventPositions, int eventIndex) {
    int indexInPositions = -1;

    // Returns the marker's index in eventPositions, or -1. The early break assumes eventPositions
    // is sorted ascending. A null array, or eventIndex past the last slot, gives -1.
    if (eventPositions != null && eventIndex <= eventPositions.length - 1) {
      for (int i = 0; i < eventPositions.length; i++) {

        if (eventPositions[i] == index) {
          indexInPositions = i;
          break;
        } else if (eventPositions[i] > index) {
          break;
        }
      }
    }

    return indexInPositions;
  }

  /**
   * Reading the flag clears it.
   *
   * @param groupPosition
   * @return True if copying the price to the set your price field.
   */
  public boolean isCopyingPrice(int groupPosition) {
    boolean isCopyingPrice = false;

    // Positions out of range, or any read before a copy has happened, return false.
    if (groupPosition >= 0 && mCopyingPriceTracker != null && mCopyingPriceTracker.length > groupPosition) {
      isCopyingPrice = mCopyingPriceTracker[groupPosition];
      // Cleared on read, so each copied position reports true once only.
      mCopyingPriceTracker[groupPosition] = false;
    }

    return isCopyingPrice;
  }

  /**
   * Used to populate the tracker of 'Sellers Guide' expansion states.
   *
   * @param groupPosition describes field to be tracked.
   * @param isExpanded whether or not the sellers guide field is tracked.
   */
  public void trackSellersGuideExpansion(Integer groupPosition, Boolean isExpanded) {
      // isExpanded is unboxed here, so a null value throws NullPointerException. A false value
      // removes the entry instead of storing it.
      if (isExpanded) {
          mSellersGuideExpansionTracker.put(groupPosition, isExpanded);
      } else {
          mSellersGuideExpansionTracker.remove(groupPosition);
      }
  }

  /**
   * Used to populate the tracker of 'Sellers Guide' tab selections
   *
   * @param groupPosition describes field to be tracked.
   * @param selectedTab sellers guide tab selected in this field
   */
  public void trackSellersGuideTab(Integer groupPosition, TmSellersGuideTab selectedTab) {
      mSellersGuideTabTracker.put(groupPosition, selectedTab);
  }

  /**
   * Returns the 'Seller's Guide' tab for the given item at groupPosition. If no item for that position, returns RECENTLY_SOLD
   */
  public TmSellersGuideTab getSelectedTab(Integer groupPosition) {
      TmSellersGuideTab selectedTab = mSellersGuideTabTracker.get(groupPosition);

      // A position with no recorded tab defaults to RECENTLY_SOLD.
      if (selectedTab == null) {
          selectedTab = TmSellersGuideTab.RECENTLY_SOLD;
      }

      return selectedTab;
  }

  /**
   * Keeps a 'Update Your Preferences' group expansion state
   */
  public void trackUpdatePreferencesExpanded(boolean isExpanded) {
    mIsUpdatePreferencesExpanded = isExpanded;
  }

  public boolean isUpdatePreferencesExpanded() {
    return mIsUpdatePreferencesExpanded;
  }

  /**
   * Keeps 'Update Your Preferences' member preference check box being selected or not
   */
  public void trackPreferenceChecked(Integer groupPosition, Boolean isChecked) {
    mIsPreferenceChecked.put(groupPosition, isChecked);
  }

  public Boolean isPreferenceChecked(Integer groupPosition) {
    Boolean isChecked = mIsPreferenceChecked.get(groupPosition);
    if (isChecked == null) {
        isChecked = false;
    }
    return isChecked;
  }

}
