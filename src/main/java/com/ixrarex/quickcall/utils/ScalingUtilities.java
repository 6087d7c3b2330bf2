package com.ixrarex.quickcall.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures at a reduced sample size and scales them to a target size. CROP fills the
 * target and cuts the overflow, centred; FIT fits inside the target and keeps the aspect ratio.
 */
public class ScalingUtilities {

	public static enum ScalingLogic {
		CROP, FIT
	}

	/** One picture source, decoded twice: once for its bounds, then for the pixels. */
	private interface Decoder {
		Bitmap decode(BitmapFactory.Options options);
	}

	public static Bitmap decodeResource(final Resources res, final int resId, int dstWidth, int dstHeight, ScalingLogic logic) {
		return decode(new Decoder() {
			@Override
			public Bitmap decode(BitmapFactory.Options options) {
				return BitmapFactory.decodeResource(res, resId, options);
			}
		}, dstWidth, dstHeight, logic);
	}

	public static Bitmap decodeByteArray(final byte[] data, int dstWidth, int dstHeight, ScalingLogic logic) {
		return decode(new Decoder() {
			@Override
			public Bitmap decode(BitmapFactory.Options options) {
				return BitmapFactory.decodeByteArray(data, 0, data.length, options);
			}
		}, dstWidth, dstHeight, logic);
	}

	/**
	 * The caller marks the stream; it is reset before the second pass.
	 */
	public static Bitmap decodeInputStream(final InputStream stream, int dstWidth, int dstHeight, ScalingLogic logic) {
		return decode(new Decoder() {
			@Override
			public Bitmap decode(BitmapFactory.Options options) {
				if (!options.inJustDecodeBounds) {
					try {
						stream.reset();
					} catch (IOException e) {
						throw new IllegalStateException(e);
					}
				}
				return BitmapFactory.decodeStream(stream, null, options);
			}
		}, dstWidth, dstHeight, logic);
	}

	private static Bitmap decode(Decoder decoder, int dstWidth, int dstHeight, ScalingLogic logic) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decoder.decode(options);
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, dstWidth, dstHeight, logic);
		return decoder.decode(options);
	}

	/**
	 * The largest sample that still leaves the picture at least as large as the target along the
	 * side that bounds it: the overflowing side for FIT, the other one for CROP.
	 */
	private static int sampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight, ScalingLogic logic) {
		boolean wider = (float) srcWidth / srcHeight > (float) dstWidth / dstHeight;
		if (wider == (logic == ScalingLogic.FIT)) {
			return Math.max(1, srcWidth / dstWidth);
		}
		return Math.max(1, srcHeight / dstHeight);
	}

	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth, int dstHeight, ScalingLogic logic) {
		int srcWidth = unscaledBitmap.getWidth();
		int srcHeight = unscaledBitmap.getHeight();
		float srcAspect = (float) srcWidth / srcHeight;
		float dstAspect = (float) dstWidth / dstHeight;
		Rect src = new Rect(0, 0, srcWidth, srcHeight);
		Rect dst = new Rect(0, 0, dstWidth, dstHeight);
		if (logic == ScalingLogic.CROP) {
			if (srcAspect > dstAspect) {
				int width = (int) (srcHeight * dstAspect);
				src.left = (srcWidth - width) / 2;
				src.right = src.left + width;
			} else {
				int height = (int) (srcWidth / dstAspect);
				src.top = (srcHeight - height) / 2;
				src.bottom = src.top + height;
			}
		} else if (srcAspect > dstAspect) {
			dst.bottom = Math.max(1, (int) (dstWidth / srcAspect));
		} else {
			dst.right = Math.max(1, (int) (dstHeight * srcAspect));
		}
		Bitmap scaledBitmap = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
		new Canvas(scaledBitmap).drawBitmap(unscaledBitmap, src, dst, new Paint(Paint.FILTER_BITMAP_FLAG));
		return scaledBitmap;
	}
}
