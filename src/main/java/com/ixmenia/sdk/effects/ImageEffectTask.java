/*
 * Applies one chosen edit to the activity's full-resolution bitmap on a background thread, with
 * the effect chosen by the integer passed to execute. LUT and frame edits are skipped while the
 * activity's matching choice is -1. Slider edits run only when the activity's seekBarValue is not
 * -1000. Each edit turns the raw level into the effect's parameter, and most run a RenderScript
 * script over allocations made from the full-resolution bitmap. The activity's loading indicator
 * stays up for the whole task.
 */
package com.ixmenia.sdk.effects;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

import com.ixmenia.script.ContrastScript;
import com.ixmenia.script.ExposureScript;
import com.ixmenia.script.PixelateScript;
import com.ixmenia.script.SaturationScript;
import com.ixmenia.script.SharpenScript;
import com.ixmenia.script.VignetteScript;
import com.ixmenia.script.WarmthScript;
import com.ixmenia.sdk.activity.IxmeNiaActivity;
import com.ixmenia.sdk.filter.FilterProcessor;

public class ImageEffectTask extends AsyncTask<Integer, Void, Void> {
	/**
	 * LUT drawable resource used for effect 1; the check uses the activity's filterLutIdValue, but
	 * the overlay uses this value.
	 */
	private int lutId;
	/**
	 * Raw slider value; each branch rescales it to the range its effect expects.
	 */
	private int level;
	private int frameResId;
	private IxmeNiaActivity activity;

	public ImageEffectTask(IxmeNiaActivity activity, int lutId, int frameResId, int level) {
		this.activity = activity;
		this.lutId = lutId;
		this.frameResId = frameResId;
		this.level = level;
	}

	@Override
	protected Void doInBackground(Integer... indices) {
		// 1 LUT, 2 frame, 3 rounded corners, 4 exposure, 5 contrast, 6 vignette, 9 saturation, 10
		// blur/sharpen, 11 warmth, 12 pixelate. Any other value changes nothing but still creates
		// and destroys the RenderScript objects.
		int idx = indices[0];
		// With no full-resolution bitmap the task does nothing, and onPostExecute still dismisses
		// the indicator.
		if (activity.getHdBitmap() != null) {
			final RenderScript rs = RenderScript.create(activity);
			final Allocation input = Allocation.createFromBitmap(rs, activity.getHdBitmap());
			// Both allocations are made before the branch; the LUT, frame and rounded-corner paths
			// ignore them and replace the bitmap through setHdBitmap instead.
			final Allocation output = Allocation.createTyped(rs, input.getType());

			if (idx == 1) {
				//Apply lut
				if (activity.filterLutIdValue != -1) {
					Bitmap filteredBitmap = FilterProcessor.applyOverlay(activity, activity.getHdBitmap(), lutId);
					activity.setHdBitmap(filteredBitmap);
				}

			} else if (idx == 2) {
				//Apply frame
				if (activity.frameIdValue != -1) {
					Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), frameResId);
					Bitmap out = FilterProcessor.applyDisplacement(activity, activity.getHdBitmap(), frame);
					activity.setHdBitmap(out);
					frame.recycle();
				}

			} else if (activity.seekBarValue != -1000) {

				if (idx == 3) {
					//RoundedCorner
					Bitmap out = activity.getHdBitmap().copy(Bitmap.Config.ARGB_8888, true);
					int width = out.getWidth();
					int height = out.getHeight();

					int[] pix = new int[width * height];
					out.getPixels(pix, 0, width, 0, 0, width, height);
					// The radius is scaled from preview to full-resolution pixels, multiplying
					// before the integer division: level 20, full width 4000, preview width 1000
					// gives 20*4000/1000 = 80.
					FilterProcessor.applyRoundedCorners(out, pix, width, height, level * activity.getHdBitmap().getWidth() / activity.getPreview().getWidth());
					activity.setHdBitmap(out);


				} else if (idx == 5) {
					//Contrast
					ContrastScript contrast = new ContrastScript(rs);
					// Contrast is centred on 180, so level 180 passes 0; the other sliders below
					// are centred on 100.
					int contrastLevel = level - 180;
					FilterProcessor.applyContrast(contrast, input, output, activity.getHdBitmap(), contrastLevel);
					contrast.destroy();

				} else if (idx == 6) {
					//Vignette
					VignetteScript vignette = new VignetteScript(rs);
					int vignetteLevel = level - 100;
					FilterProcessor.applyVignette(vignette, input, output, activity.getHdBitmap(), vignetteLevel);
					vignette.destroy();

				} else if (idx == 9) {
					//Saturation
					SaturationScript saturation = new SaturationScript(rs);
					int saturationLevel = level - 100;
					FilterProcessor.applySaturation(saturation, input, output, activity.getHdBitmap(), saturationLevel);
					saturation.destroy();

				} else if (idx == 4) {
					//Exposure
					ExposureScript exposure = new ExposureScript(rs);
					int exposureLevel = level - 100;
					FilterProcessor.applyExposure(exposure, input, output, activity.getHdBitmap(), exposureLevel);
					exposure.destroy();

				} else if (idx == 11) {
					//Warmth
					WarmthScript warmth = new WarmthScript(rs);
					int warmthLevel = level - 100;
					FilterProcessor.applyWarmth(warmth, input, output, activity.getHdBitmap(), warmthLevel);
					warmth.destroy();

				} else if (idx == 12) {
					//Pixelate
					PixelateScript pixelate = new PixelateScript(rs);
					// Scaled the same way as the corner radius: level 10, widths 4000 and 1000
					// give 40.
					int pixelLevel = level * activity.getHdBitmap().getWidth() / activity.getPreview().getWidth();
					FilterProcessor.applyPixelate(pixelate, input, output, activity.getHdBitmap(), pixelLevel);
					pixelate.destroy();

				} else if (idx == 10) {
					//Blur
					final Allocation blurOut = Allocation.createTyped(rs, input.getType());

					final ScriptIntrinsicBlur scriptBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
					scriptBlur.setInput(input);
					SharpenScript sharper = new SharpenScript(rs);

					// Below 15 the slider blurs, from 15 up it sharpens. Example: level 5 with
					// ratio 4 gives blurLevel -10, radius 40 clamped to 25; level 27 gives
					// blurLevel 12, a sharpen amount of 2.0 over an 8*ratio blur.
					int blurLevel = level - 15;
					// Integer division: widths 3000 and 1000 give 3, 1500 and 1000 give 1, and a
					// full image narrower than the preview gives 0, which the clamp then raises to
					// a radius of 1.
					int ratio = activity.getHdBitmap().getWidth() / activity.getPreview().getWidth();
					if (blurLevel < 0) {
						// ScriptIntrinsicBlur accepts radii up to 25, hence the clamp to between 1
						// and 25.
						scriptBlur.setRadius(Math.max(Math.min(-blurLevel * ratio, 25), 1));
						scriptBlur.forEach(blurOut);
						// Copies into the same Bitmap object in place, so no setHdBitmap call is
						// needed.
						blurOut.copyTo(activity.getHdBitmap());
					} else {
						scriptBlur.setRadius(Math.max(Math.min(8.0f * ratio, 25f), 1f));
						scriptBlur.forEach(blurOut);
						sharper.setBlurredInput(blurOut);
						sharper.setAmount(blurLevel / 6f);
						sharper.apply(input, output);
						output.copyTo(activity.getHdBitmap());
					}

					blurOut.destroy();
					scriptBlur.destroy();
					sharper.destroy();

				}
			}

			// Reached by every path once the bitmap exists, so the allocations and the
			// RenderScript context are freed whichever effect ran.
			input.destroy();
			output.destroy();
			rs.destroy();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showLoadingIndicator();
	}

	@Override
	protected void onPostExecute(Void result) {
		activity.dismissLoadingIndicator();
		super.onPostExecute(result);
	}
}
