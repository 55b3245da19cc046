package com.fendaro.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import java.io.InputStream;

public class Utils {
  private static final String TAG = "*** Utils";

	

	/**
	 * Get the bitmap from the assets, scaled down so that neither side exceeds the given size.
	 *
	 * @param ctx the ctx
	 * @param strName the asset name
	 * @param size the maximum width and height
	 *
	 * @return bitmap, or null if it could not be loaded
	 */
	public static Bitmap getBitmapFromAsset(Context ctx, String strName , int size) {
		// A null context yields null without touching the assets.
		if (ctx != null) {
			AssetManager mngr = ctx.getAssets();
			Bitmap bitmap = null;
			InputStream istr = null;

			try {
				istr = mngr.open(strName);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPurgeable = true;
				// RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inJustDecodeBounds = false;
				opt.inDither = false;
				// No density scaling, so size is compared against the asset's real pixel
				// dimensions.
				opt.inScaled = false;

				Bitmap rawPic = BitmapFactory.decodeStream(istr,
						null, opt);

				// Images within size are returned as decoded; they are never enlarged.
				if (rawPic.getWidth() > size
						|| rawPic.getHeight() > size) {
					int height;
					int width;

					// keep the aspect ratio, fitting the longer side to size
					if (rawPic.getWidth() >= rawPic.getHeight()) {
						width = size;
						// E.g. 800x600 with size 400 gives 400x300; the cast truncates.
						height = (int) (size * (rawPic.getHeight()
								* 1.0f / rawPic.getWidth()));
					} else {
						height = size;
						width = (int) (size * (rawPic.getWidth()
								* 1.0f / rawPic.getHeight()));
					}
					bitmap = Bitmap.createScaledBitmap(rawPic, width,
							height, true);
					// createScaledBitmap can return the source itself, which must then stay
					// unrecycled.
					if (bitmap != rawPic) {
						rawPic.recycle();
					}
				} else {
					bitmap = rawPic;
				}
			} catch (Exception ex) {
				Log.e(TAG,
						"Could not load bitmap from asset " + ex.getMessage());
				bitmap = null;
			} catch (OutOfMemoryError e) {
				Log.e(TAG,
						"Error during processing of getting image response: "
								+ e.getMessage());
				bitmap = null;
				System.gc();
			} finally {
				if (istr != null) {
					try {
						istr.close();
					} catch (Exception ex) {
						Log.e(TAG,
								"Exception while closing stream: "
										+ ex.getMessage());
					}
				}
			}
			return bitmap;
		} else {
			return null;
		}
	}
	
	public static void showToastMessage(Context ctx,String message){
    	Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }
    
    public static void showToastMessage(Context ctx,int stringId){
    	Toast.makeText(ctx, ctx.getString(stringId), Toast.LENGTH_LONG).show();
    }

}
