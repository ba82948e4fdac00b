package com.elvaria.android.gameday.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Debug;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;

/**
 * ViewPager that draws one bitmap behind all pages and shifts it by the scroll position, so the
 * background moves slower than the pages.
 */
public class ParallaxViewPager extends ViewPager {

    /*
    src is used during onDraw
    must be an instance var to avoid having to create a new object for every onDraw

    dst is used during onDraw
    must be an instance var to avoid having to create a new object for every onDraw
     */
    private Rect src, dst;

    /* the levels to use for the parallax scrolling. needed to be instance vars to allow using saved value
     if no experienced an out of memory error before. */
    private float zoomLevel, overlapLevel;

    /**
     * -1 means no background set; setNewBackground does nothing until a resource id arrives.
     */
    private int backgroundId = -1;  // the background to use in the ViewPager onDraw method

    private int imageHeight, imageWidth;  // The image's height/width, exactly as saved

    private int savedBackgroundId = 1;  // --> Used to determine when newBackground needs to be called
    private int savedWidth = -1, savedHeight = -1, savedMaxNumPages = -1; // --> Same as above
    // no need to save a savedCurrentPosition as we do not need to care about that here

    private Bitmap savedBitmap;  // Saved bitmap so we do not need to create new Bitmaps all the time in onDraw

    /**
     * Zero blocks loading, and the overlap formula divides by maxNumPages - 1, so callers set this
     * to the real page count.
     */
    private int maxNumPages = 0;  // By default, 0. Must be specified as such so that we can get the size to use

    /**
     * onDraw replaces -1 with getCurrentItem() before the first scroll callback.
     */
    private int currentPosition = -1;  // -1 as that is a value that will never occur as a position value
    private float currentOffset = 0;

    /**
     * Nothing in this class clears the flag, so once set, onLayout stops reloading and onDraw
     * stops drawing for the life of the view.
     */
    private boolean insufficientMemory = false; // Set to true by setNewBackground() when the bitmap would not fit in memory

    //region IsPaging/parallax tracking
    private boolean isPagingEnabled = true;
    //endregion

    private boolean isParallaxEnabled = true;

    private float startDragX;
    private OnSwipeOutListener mListener;

    //region Constructors
    public ParallaxViewPager(Context context) {
        this(context, null);
    }

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        src = new Rect();
        dst = new Rect();
    }
    //endregion

    @Override
    protected void onPageScrolled( int position, float offset, int offsetPixels ) {
        super.onPageScrolled(position, offset, offsetPixels);
        // Offset is the fraction towards the next page; position + offset is the continuous page
        // index the background follows.
        this.currentPosition = position;
        this.currentOffset = offset;
    }

    @Override protected void onDraw (Canvas canvas) {
        super.onDraw(canvas);
        // Example: overlapLevel 160, zoomLevel 0.5, width 720, page 4 offset 0 gives src left 640,
        // right 1000, ending at the image edge. dst starts at getScrollX() because the canvas
        // scrolls with the pages, so the slice stays on the visible area.
        if ( savedBitmap != null && !insufficientMemory && this.isParallaxEnabled ) {
            // Fall back to the current item if no scroll position is known yet
            if (this.currentPosition == -1) {
                this.currentPosition = getCurrentItem();
            }

            // Create the rect that represents the part of the background
            src.set((int) ((currentPosition + currentOffset) * overlapLevel), 0, (int) (((currentPosition + currentOffset) * overlapLevel) + (getWidth() * zoomLevel)), imageHeight);
            // Create the rect that defines what section of canvas we will draw to
            dst.set(getScrollX(), 0, getScrollX() + canvas.getWidth(), canvas.getHeight());

            // Draw to canvas
            canvas.drawBitmap(savedBitmap, src, dst, null);
        }
    }

    private int sizeOf(Bitmap data) {
        return data.getByteCount();
    }

    /**
     * Called by setBackgroundAsset, setMaxPages and onLayout only
     */
    private void setNewBackground() {
        // All four inputs must be known; setters and onLayout each call this, so whichever arrives
        // last does the load.
        if ( backgroundId != -1 && maxNumPages != 0 && getWidth() != 0 && getHeight() != 0) {
            // Check if we have different stuff than last time
            if ( !(savedHeight == getHeight() && savedWidth == getWidth() && savedBackgroundId == backgroundId && savedMaxNumPages == maxNumPages) ) {

                InputStream is = null;
                try {
                    is = getContext().getResources().openRawResource(backgroundId);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true; // Get the value without allocating actual memory for bitmap

                    // Save the width and height before it gets replaced by the scaled width and height
                    BitmapFactory.decodeStream(is, null, options);
                    // Read from the header-only pass; no pixels have been allocated yet.
                    imageHeight = options.outHeight;
                    imageWidth = options.outWidth;

                    // Scaling to save memory and not crash out of memory
                    options.inSampleSize = 2;
                    // Must be false again or the second decode returns only bounds and no bitmap.
                    options.inJustDecodeBounds = false;

                    // Check if we actually scaled it down
                    if (options.inSampleSize > 1) {
                        // Keeps the stored size in line with the sampled bitmap: 2000x1200 becomes
                        // 1000x600.
                        imageHeight = imageHeight/options.inSampleSize;
                        imageWidth = imageWidth/options.inSampleSize;
                    }

                    // Estimated bitmap size in kB, at 4 bytes per pixel
                    int heightToWidthRatio = 4;
                    // Example: 1000 * 600 * 4 / 1024 = 2343 kB.
                    int sizeOfBitmap = imageHeight * imageWidth * heightToWidthRatio / 1024;

                    // On this path the saved size is not updated and the flag is set, so the load
                    // is not retried.
                    if ( doesImageConsumeTooMuchRemainingMemory(sizeOfBitmap) ) {
                        insufficientMemory = true;
                        return;
                    }

                    // Set zoom- and overlap levels
                    zoomLevel = imageHeight / (float) getHeight();
                    // Example: image 1000x600 in a 720x1200 view gives zoomLevel 0.5; the image
                    // spans 2000 view px, 1280 beyond the view, 320 per step over 5 pages, capped
                    // at half the width (360), so overlapLevel is 0.5 * 320 = 160 image px per
                    // page.
                    overlapLevel = zoomLevel * Math.min(
                            (Math.max(((imageWidth / zoomLevel) - getWidth()), 0) / (maxNumPages - 1)),
                            (getWidth() / 2)
                    );

                    // Rewind the stream for the actual decode
                    is.reset();
                    // The decoded bitmap becomes savedBitmap, which onDraw reads.
                    options.inBitmap = (savedBitmap = BitmapFactory.decodeStream(is, null, options));
                    is.close();

                } catch (IOException e) {
                    // Clearing the id stops further attempts until setBackgroundAsset is called
                    // again.
                    backgroundId = -1;
                    return;
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                }

                // Saved only after a successful decode, so an unchanged size, asset and page count
                // skips the next reload.
                savedHeight = getHeight();
                savedWidth = getWidth();
                savedBackgroundId = backgroundId;
                savedMaxNumPages = maxNumPages;
            } /* else do nothing */
        }
    }

    /*
    Returns whether an image of the given size (in kB) takes more than a fifth of the remaining memory.
     */
    private boolean doesImageConsumeTooMuchRemainingMemory(int imageSizeInKb) {

        int actuallyRemainingMemory;  // Remaining memory in kBs

        // Absolutely total memory in bytes
        double max = Runtime.getRuntime().maxMemory();

        // Memory that has been allocated so far by the heap
        double heapSize = Runtime.getRuntime().totalMemory();

        // Currently free in the heap and available for new objects (bytes)
        double heapRemaining = Runtime.getRuntime().freeMemory();

        // Currently used by native objects (C++)
        double nativeUsage = Debug.getNativeHeapAllocatedSize();

        // Subtract used memory from heap and total remaining memory from total memory
        double remaining = max - heapSize + heapRemaining - nativeUsage;

        // Casting from a double to an int will only give whole numbers
        actuallyRemainingMemory = ((int) remaining)/1024;

        // True when the image needs more than a fifth of the estimate. Example: 50,000 kB
        // remaining allows 10,000 kB. A negative estimate rejects every image.
        if ( imageSizeInKb > actuallyRemainingMemory / 5) {
            return true;
        } else {
            return false;
        }

    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout is where width and height first become non-zero, and a size change triggers a
        // reload here.
        if ( !insufficientMemory && this.isParallaxEnabled ) {
            setNewBackground();
        }
    }

    @Override
    public void setCurrentItem( int item ) {
        super.setCurrentItem(item);
        // Keeps onDraw on the new page even before any onPageScrolled callback arrives.
        this.currentPosition = item;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        /* Only intercept when paging is enabled and no 'fake drag' is in progress. */
        return !this.isFakeDragging() && this.isPagingEnabled && super.onInterceptTouchEvent(event);
    }

    public boolean isPagingEnabled() {
        return this.isPagingEnabled;
    }

    public void setPagingEnabled(boolean enabled) {
        // When false, touches are neither intercepted nor consumed, so swiping does nothing.
        this.isPagingEnabled = enabled;
    }

    public boolean isParallaxEnabled() {
        return this.isParallaxEnabled;
    }

    public void setParallaxEnabled(boolean isParallaxEnabled) {
        // When false, onDraw skips the background and onLayout skips loading it.
        this.isParallaxEnabled = isParallaxEnabled;
    }

    /**
     * When this view is detached from a window we want to nullify the
     * reference to the image
     */
    @Override
    protected void onDetachedFromWindow() {
        // Recycling releases the pixels; nulling the field makes onDraw skip drawing.
        if (savedBitmap != null) {
            savedBitmap.recycle();
            savedBitmap = null;
            savedWidth = -1;
        }
        super.onDetachedFromWindow();
    }

    public void setMaxPages(int numPages) {
        this.maxNumPages = numPages;
        setNewBackground();
    }

    /**
     * This is where we call set the background to this resource id
     * @param resourceId The background image
     */
    public void setBackgroundAsset(int resourceId) {
        this.backgroundId = resourceId;
        setNewBackground();
    }

    /**
     * Fired when the user lifts a finger left of where it went down while on the last page.
     */
    public interface OnSwipeOutListener {
        void onSwipeOutAtEnd();
    }

    public void setOnSwipeOutListener( OnSwipeOutListener listener ) {
        this.mListener = listener;
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        if (isPagingEnabled) {
            // Requires an adapter to be set before touch events arrive while paging is enabled.
            if (this.getCurrentItem() == this.getAdapter().getCount() - 1) {
                // only if we're at the end!
                float x = event.getX();
                int action = event.getAction();
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        startDragX = x;
                        break;
                    case MotionEvent.ACTION_UP:
                        // startDragX is zeroed on other pages, so a drag that started before
                        // reaching the last page rarely fires the listener.
                        if (x < startDragX) { // swiped towards the left
                            if (mListener != null) {
                                mListener.onSwipeOutAtEnd();
                            }
                        } else {
                            startDragX = 0;
                        }
                }
            } else {
                startDragX = 0;
            }

            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }

}
