/*
 * Carries what an SVG render needs: a context, the target ImageView, an image resource id and an
 * optional colour swap. The three constructors differ in how the image is given: by resource name,
 * by id, or by id with no colour swap.
 */
package com.dranotix.amgr.sdk.objects;

import android.content.Context;
import android.widget.ImageView;

public class TmSvgBitmapWorkerData{
	public Context mContext;
	public ImageView mImageView;
	public int mImageId;
	public int mColorToReplace;
	public int mReplacementColor;
	public String mImageName;
 
	/** Main construct for rendering your svg. */
	public TmSvgBitmapWorkerData(Context _context, ImageView _imageView, String _imageName, int _colorToReplace, int _replacementColor) {
		mContext = _context;
		mImageView = _imageView;
		mImageName = _imageName;
		mColorToReplace = _colorToReplace;
		mReplacementColor = _replacementColor;
		try {
			// getIdentifier returns 0 for an unknown name, and with a null type the name must
			// include one, e.g. drawable/icon; if it throws, mImageId keeps 0.
			mImageId = mContext.getResources().getIdentifier(_imageName, null, mContext.getPackageName());
		} catch (Exception e){
			e.printStackTrace();
		}
	}
 
	/** Main construct for rendering your svg. */
	public TmSvgBitmapWorkerData(Context _context, ImageView _imageView, int _imageId, int _colorToReplace, int _replacementColor) {
		mContext = _context;
		mImageView = _imageView;
		mImageId = _imageId;
		mColorToReplace = _colorToReplace;
		mReplacementColor = _replacementColor;
	}
 
	/** Helper construct for rendering non-modified svg. */
	public TmSvgBitmapWorkerData(Context _context, ImageView _imageView, int _imageId) {
		mContext = _context;
		mImageView = _imageView;
		mImageId = _imageId;
		mColorToReplace = -1;
		mReplacementColor = -1;
	}
 
}
