/*
 * Decodes a photo from one of three sources (a drawable resource id with Resources, a byte array,
 * or an input stream) and scales it to a target size through ScalingUtilities with FIT or CROP
 * logic. Each constructor stores one source and the target size, then raises the size to the
 * minimum. Call only the fit/crop pair that matches the constructor used, because the other
 * sources stay 0 or null. Every method decodes, scales the decoded bitmap, recycles the decoded
 * one and returns the scaled one.
 */
package com.ixrarex.quickcall.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;

import java.io.InputStream;

public class BitmapUtils {
	
	private int mSourceId = 0;
	private int mDstWidth = 0;
	private int mDstHeight = 0;
	private Resources resources = null;
	private byte[] photoBytes = null;
	private InputStream photoStream = null;
	
	/**
	 * Lower bound applied to both target sides by checkMinDimensions; smaller requests are raised
	 * and larger ones are kept.
	 */
	private int minDstHeight = 64;
	private int minDstWidth = 64;
	
	public BitmapUtils(int sourceId, int dstWidth, int dstHeight, Resources objResources) {
		mSourceId = sourceId;
		mDstWidth = dstWidth;
		mDstHeight = dstHeight;
		resources = objResources;
		checkMinDimensions();
	}
	
	public BitmapUtils(int dstWidth, int dstHeight, InputStream extPhotoStream) {
		mDstWidth = dstWidth;
		mDstHeight = dstHeight;
		photoStream = extPhotoStream;
		checkMinDimensions();
	}
	
	public BitmapUtils(int dstWidth, int dstHeight, byte[] extPhotoBytes) {
		mDstWidth = dstWidth;
		mDstHeight = dstHeight;
		photoBytes = extPhotoBytes;
		checkMinDimensions();
	}
	
	/**
	 * Example: a 40 by 100 request becomes 64 wide and 100 high, and 0 by 0 becomes 64 by 64.
	 */
	private void checkMinDimensions() {
		if(mDstHeight < minDstHeight) mDstHeight = minDstHeight;
		if(mDstWidth < minDstWidth) mDstWidth = minDstWidth;
	}
	
    /**
     * Requires the resource constructor, since it reads mSourceId and the stored Resources.
     * Decoding and scaling both get FIT, so the decode step and the final scale use the same
     * logic.
     */
    public Bitmap fitScale() {
    	
        Bitmap unscaledBitmap = ScalingUtilities.decodeResource(getResources(), mSourceId, mDstWidth, mDstHeight, 
        		ScalingUtilities.ScalingLogic.FIT);
        Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, mDstWidth, mDstHeight, 
        		ScalingUtilities.ScalingLogic.FIT);
        // Recycling frees the decoded bitmap's pixel memory, so only the returned bitmap may be
        // used afterwards.
        unscaledBitmap.recycle();
       
        return scaledBitmap;
    }
	
    public Bitmap cropScale() {
    	
        Bitmap unscaledBitmap = ScalingUtilities.decodeResource(getResources(), mSourceId, mDstWidth, mDstHeight, 
        		ScalingUtilities.ScalingLogic.CROP);
        Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, mDstWidth, mDstHeight, 
        		ScalingUtilities.ScalingLogic.CROP);
        unscaledBitmap.recycle();
       
        return scaledBitmap;
    }    

    /**
     * Byte-array counterpart of fitScale; needs the byte-array constructor, otherwise photoBytes
     * is null.
     */
    public Bitmap fitScaleByte() {
    	
        Bitmap unscaledBitmap = ScalingUtilities.decodeByteArray(photoBytes, mDstWidth, mDstHeight, 
        		ScalingUtilities.ScalingLogic.FIT);
        Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, mDstWidth, mDstHeight, 
        		ScalingUtilities.ScalingLogic.FIT);
        unscaledBitmap.recycle();
       
        return scaledBitmap;
    }
    
    public Bitmap cropScaleByte() {
    	
        Bitmap unscaledBitmap = ScalingUtilities.decodeByteArray(photoBytes, mDstWidth, mDstHeight, 
        		ScalingUtilities.ScalingLogic.CROP);
        Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, mDstWidth, mDstHeight, 
        		ScalingUtilities.ScalingLogic.CROP);
        unscaledBitmap.recycle();
       
        return scaledBitmap;
    }    

    public Bitmap fitScaleStream() {
    	
        Bitmap unscaledBitmap = ScalingUtilities.decodeInputStream(photoStream, mDstWidth, mDstHeight, 
        		ScalingUtilities.ScalingLogic.FIT);
        Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, mDstWidth, mDstHeight, 
        		ScalingUtilities.ScalingLogic.FIT);
        unscaledBitmap.recycle();
       
        return scaledBitmap;
    }
    
    /**
     * Stream counterpart of cropScaleByte; needs the stream constructor, otherwise photoStream is
     * null.
     */
    public Bitmap cropScaleStream() {
    	
        Bitmap unscaledBitmap = ScalingUtilities.decodeInputStream(photoStream, mDstWidth, mDstHeight, 
        		ScalingUtilities.ScalingLogic.CROP);
        Bitmap scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, mDstWidth, mDstHeight, 
        		ScalingUtilities.ScalingLogic.CROP);
        unscaledBitmap.recycle();
       
        return scaledBitmap;
    }

    /**
     * Null unless the resource constructor set it.
     */
    public Resources getResources() {
    	return resources;
    }
    
}
