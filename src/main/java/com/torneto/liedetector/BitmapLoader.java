/*
 * Decodes a drawable resource at reduced resolution, then stretches it to exactly the requested
 * width and height. A first bounds-only decode reads the raw size without loading pixels, that
 * size picks a subsampling factor, and a second decode applies the factor before the final scale.
 */
package com.torneto.liedetector;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader {
	public static Bitmap decodeScaled(Resources res,int bitmapRes, int width, int height)	{
		
		BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;	   
	    BitmapFactory.decodeResource(res, bitmapRes, options);        	    
	    // Raw height and width of image
	    final int rawHeight = options.outHeight;
	    final int rawWidth = options.outWidth;
	    int inSampleSize = 1;

	    // Subsample only when the image is larger than the target in some dimension. Example: raw
	    // 2000x1000 into 500x400 takes the wider branch and gives round(1000/400) = 3.
	    if (rawHeight > height || rawWidth > width) {
	        if (rawWidth > rawHeight) {
	            inSampleSize = Math.round((float)rawHeight / height);
	        } else {
	            inSampleSize = Math.round((float)rawWidth / width);
	        }
	    }
	    options.inSampleSize = inSampleSize;
	    options.inJustDecodeBounds = false;
	    
	    Bitmap bitmap = BitmapFactory.
	    		decodeResource(res, bitmapRes, options);
	    bitmap = Bitmap.createScaledBitmap(bitmap, width,height, true);
	    
	    return bitmap;
	}
}
