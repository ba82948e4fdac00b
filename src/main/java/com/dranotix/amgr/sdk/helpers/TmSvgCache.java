package com.dranotix.amgr.sdk.helpers;

import android.graphics.drawable.PictureDrawable;
import android.support.v4.util.LruCache;

/**
 * An LRU cache for SVG drawables, keyed by resource id.
 */
public class TmSvgCache {
  /**
   * LruCache counts entries by default, so at most 20 drawables are kept and the least recently
   * used is evicted. A miss returns null.
   */
  LruCache<Integer, PictureDrawable> mCache = new LruCache<Integer, PictureDrawable>(20);
  
  public PictureDrawable getDrawable(int resourceId) {
    return mCache.get(resourceId);
  }
  
  public void putDrawable(int resourceId, PictureDrawable pictureDrawable) {
    mCache.put(resourceId, pictureDrawable);
  }

}
