/*
 * Draws an image as one of five carousel slots, with its size and pivot following a horizontal
 * scroll offset. Each setImage call clears the held bitmap and captures the view's drawing cache
 * again, and initImageViewBitmap pairs it with the layout width read from Image3DSwitchView.
 * Before a redraw, the caller passes a slot index and scroll offset through setRotateData. onDraw
 * checks whether the slot is in view, works out scale and pivot from those values, optionally
 * stamps title text onto the captured bitmap, and draws it through a scaling matrix. A static
 * helper rewrites a bitmap's alpha.
 */
package com.lorvatro.view.switchimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lorvatro.jn100.lemeng.utils.LSUtil;
import com.ixrelix.core.R;

public class Image3DView extends ImageView {

	/**
	 * Horizontal pivot for the scale: either mWidth (just past the right edge) or -20 (just left
	 * of the left edge), set per slot in computeRotateData.
	 */
	private float mDx;
	private float mRotateDegree;
	private Bitmap mBitmap;
	private float mDeep;
	/**
	 * Current draw scale, overwritten by computeRotateData on each visible draw. Slots at rest use
	 * 0.6, and the centre slot uses 1.0.
	 */
	private float mScale = 0.2f;
	private Paint paintTitle = new Paint();
	private Paint paintDsc = new Paint();
	private Canvas tmpCanvas = new Canvas();
	private String textTitle;
	private String textDsc;
	Bitmap roundCornerBitmap;
	private boolean isCreated = false;

	/**
	 * Degrees of rotation per view-width of scroll; computeRotateData divides it by mWidth.
	 */
	private static final float BASE_DEGREE = 50.0f;
	private static final float BASE_DEEP = 150f;
	private static final float BASE_TEST_DEEP = 200f;
	/**
	 * Resting scale of the side slots; the centre slot shrinks to it at full scroll.
	 */
	private static final float BASE_SCALE = 0.6f;
	/**
	 * Fraction of mWidth over which the scale change completes; with mWidth 200 the range is 180
	 * pixels.
	 */
	private static final float BASE_SCALE_SPEED = 0.9f;
	/**
	 * Carousel slot from 0 to 4, with 2 as the centre. Any other value makes isImageVisible return
	 * false, so a captured bitmap is not drawn.
	 */
	private int mIndex;
	private int mWidth;
	private int mScrollX;
	private Camera mCamera = new Camera();
	private Matrix mMatrix = new Matrix();
	private Matrix mMatrixOra = new Matrix();
	/**
	 * Width of the whole switch view, copied from Image3DSwitchView.mWidth at capture time.
	 */
	private int mLayoutWidth;
	private float testDeep;

	public Image3DView(Context context) {
		super(context);
	}

	public Image3DView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Image3DView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Captures the drawing cache only when no bitmap is held, which is why each setImage override
	 * clears mBitmap first to force a fresh capture. Both widths are refreshed on every call, with
	 * 20 pixels added to the view width.
	 */
	public void initImageViewBitmap() {
		if (mBitmap == null) {
			this.setDrawingCacheEnabled(true);
			buildDrawingCache();
			mBitmap = getDrawingCache();
		}
		mLayoutWidth = Image3DSwitchView.mWidth;
		mWidth = getWidth() + 20;
	}

	public void setRotateData(int index, int scrollX) {
		mIndex = index;
		mScrollX = scrollX;
	}

	/**
	 * Frees the captured bitmap's pixel memory unless it was already recycled.
	 */
	public void recycleBitmap() {
		if (mBitmap != null && !mBitmap.isRecycled())
			mBitmap.recycle();
	}

	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// 将当前的bitmap赋值为null，以便重新生成当前img的bitmap
		mBitmap = null;
		initImageViewBitmap();
	}

	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		mBitmap = null;
		initImageViewBitmap();
	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mBitmap = null;
		initImageViewBitmap();
	}

	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		mBitmap = null;
		initImageViewBitmap();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no captured bitmap the view draws as a plain ImageView; a captured one is drawn
		// only while its slot is in view.
		if (mBitmap == null) {
			super.onDraw(canvas);

		} else if (isImageVisible()) {
			computeRotateData();
			mCamera.save();
			mCamera.getMatrix(mMatrix);
			mCamera.restore();
			// setScale followed by the pre and post translations scales about the point (mDx, half
			// the height), so the image shrinks toward that point beside one of its edges.
			mMatrix.setScale(mScale, mScale);
			mMatrix.preTranslate(-mDx, -getHeight() / 2);
			mMatrix.postTranslate(mDx, getHeight() / 2);

			// Text is drawn into mBitmap itself, so it stays in the captured bitmap on later
			// draws. The title baseline is centred at 55% of the height, and the fixed description
			// line sits at half the sum of the height and the title's line height.
			if (textTitle != null && textTitle.length() > 0) {
				initPaint();
				tmpCanvas.save();
				tmpCanvas.restore();
				tmpCanvas.setBitmap(mBitmap);
				float ytitle = getHeight() * 0.55f;
				float xtitle = getWidth() / 2;
				paintTitle.setTextAlign(Paint.Align.CENTER);
				tmpCanvas.drawText(textTitle, xtitle, ytitle, paintTitle);
				float ydsc = (getHeight() + getTextHeight(paintTitle)) / 2;
				float xdsc = getWidth() / 2;
				paintDsc.setTextAlign(Paint.Align.CENTER);
				tmpCanvas.drawText("个月", xdsc, ydsc, paintDsc);
			}
			canvas.drawBitmap(mBitmap, mMatrix, null);
		}
	}

	public void clear(Canvas canvas) {
		canvas.setBitmap(roundCornerBitmap);
		this.invalidate();
	}

	/**
	 * Sizes text from the view width, with the title at 45% and the description at 15%. Both are
	 * white, and the title uses the typeface from LSUtil.
	 */
	private void initPaint() {
		paintTitle.setColor(getResources().getColor(R.color.white));
		paintTitle.setTextSize(getWidth() * 0.45f);
		paintTitle.setTypeface(LSUtil.getTypefaceLsnum(getContext()));
		paintTitle.setAntiAlias(true);
		paintDsc.setColor(getResources().getColor(R.color.white));
		paintDsc.setTextSize(getWidth() * 0.15f);
		paintDsc.setAntiAlias(true);
	}

	/**
	 * Turns slot index and scroll offset into pivot, scale, rotation and depth. With mWidth 200
	 * and mLayoutWidth 1000, degreePerPix is 0.25, scaleRange is 180, and deepPerPix is 150 / 400
	 * = 0.375, where the divisor uses integer division.
	 */
	private void computeRotateData() {
		float degreePerPix = BASE_DEGREE / mWidth;
		// 缩放变化所对应的滚动距离
		float scaleRange = mWidth * BASE_SCALE_SPEED;
		float deepPerPix = BASE_DEEP / ((mLayoutWidth - mWidth) / 2);

		switch (mIndex) {

		case 1:
			if (mScrollX > 0) {// 第一个(右变左)
				mDx = mWidth;
				mRotateDegree = 310 - mScrollX * degreePerPix;
				mDeep = mScrollX * deepPerPix;
			} else {
				if (mScrollX < -mWidth) {
					mDx = -20;
					mRotateDegree = (-mScrollX - mWidth) * degreePerPix;
				} else {

					mDx = mWidth;
					mRotateDegree = 360 - (mWidth + mScrollX) * degreePerPix;
				}
				mDeep = 0;
			}
			// This side slot grows when scrolled left and shrinks when scrolled right. scrollX -90
			// gives scaleX -0.2 and scale 0.8; scrollX 90 gives scaleY 0.3 and scale 0.3. The
			// clamps keep the scale between 0 and 1.0.
			if (mScrollX == 0) {
				mScale = BASE_SCALE;
				testDeep = BASE_TEST_DEEP;
			} else {
				float scaleX = mScrollX / scaleRange * (1 - BASE_SCALE);
				float scaleY = mScrollX / scaleRange * BASE_SCALE;
				if (scaleX > 0) {
					if (scaleY > BASE_SCALE)
						scaleY = BASE_SCALE;
					mScale = BASE_SCALE - scaleY;
				}

				if (scaleX < 0) {
					if (scaleX < -(1 - BASE_SCALE))
						scaleX = -(1 - BASE_SCALE);
					mScale = BASE_SCALE - scaleX;
				}
			}
			break;
		case 2:
			if (mScrollX > 0) {// 中间
				mDx = mWidth;
				mRotateDegree = 360 - mScrollX * degreePerPix;
				mDeep = 0.0f;
				if (mScrollX > mWidth) {
					mDeep = (mScrollX - mWidth) * deepPerPix;
				}
			} else {
				mDx = -20;
				mRotateDegree = -mScrollX * degreePerPix;
				mDeep = 0.0f;
				if (mScrollX < -mWidth) {
					mDeep = -(mWidth + mScrollX) * deepPerPix;
				}
			}
			// Centre slot is 1.0 at rest and drops by up to 0.4 in either direction. scrollX 90
			// gives value 0.2 and scale 0.8; scrollX -270 clamps to -0.4 and gives 0.6.
			if (mScrollX == 0) {
				mScale = 1.0f;
			} else {
				float value = mScrollX / scaleRange * (1 - BASE_SCALE);
				if (value > 0) {
					if (value > 1 - BASE_SCALE)
						value = 1 - BASE_SCALE;
					mScale = 1 - value;
				}
				if (value < 0) {
					if (value < -(1 - BASE_SCALE))
						value = -(1 - BASE_SCALE);
					mScale = 1 + value;
				}
			}
			break;
		case 3:
			if (mScrollX < 0) {// 第五个(左变右)
				mDx = -20;
				mRotateDegree = BASE_DEGREE - mScrollX * degreePerPix;
				mDeep = -mScrollX * deepPerPix;

			} else {
				if (mScrollX > mWidth) {
					mDx = mWidth;
					mRotateDegree = 360 - (mScrollX - mWidth) * degreePerPix;
				} else {
					mDx = -20;
					mRotateDegree = BASE_DEGREE - mScrollX * degreePerPix;
				}
				mDeep = 0;
			}
			// Clamped to ±0.4, so the scale runs from 0.2 to 1.0: scrollX 90 gives 0.8, and
			// scrollX -90 gives 0.4.
			if (mScrollX == 0) {
				mScale = 0.6f;
			} else {
				float scaleX = mScrollX / scaleRange * (1 - BASE_SCALE);
				if (scaleX > 1 - BASE_SCALE)
					scaleX = 1 - BASE_SCALE;
				else if (scaleX < -(1 - BASE_SCALE))
					scaleX = -(1 - BASE_SCALE);
				if (mScrollX < 0) {
					if (scaleX > BASE_SCALE)
						scaleX = BASE_SCALE;
					mScale = BASE_SCALE + scaleX;

				} else {
					mScale = BASE_SCALE + scaleX;
				}
			}

			break;
		case 4:
			mDx = -20;
			mRotateDegree = (mWidth * 2 - mScrollX) * degreePerPix;
			if (mScrollX > mWidth) {
				mDeep = 0;
			} else {
				mDeep = (mWidth - mScrollX) * deepPerPix;
			}
			// Positive scroll gives 0.2 plus up to 0.4, and negative scroll gives 1.0 minus up to
			// 0.4. scrollX 90 gives 0.4, and scrollX -90 gives 0.8.
			if (mScrollX == 0) {
				mScale = 0.6f;
			} else {
				float scaleX = mScrollX / scaleRange * (1 - BASE_SCALE);
				if (scaleX > 0) {
					if (scaleX > 1 - BASE_SCALE)
						scaleX = 1 - BASE_SCALE;
					mScale = 0.2f + scaleX;
				}
				if (scaleX < 0) {
					if (scaleX < -(1 - BASE_SCALE))
						scaleX = -(1 - BASE_SCALE);
					mScale = 1 + scaleX;
				}

			}

			break;
		case 0:
			mDx = mWidth;
			mRotateDegree = 360 - (mWidth * 2 + mScrollX) * degreePerPix;
			if (mScrollX < -mWidth) {
				mDeep = 0;
			} else {
				mDeep = (mWidth + mScrollX) * deepPerPix;
			}
			// Mirror of slot 4: scrollX 90 gives 1 - 0.2 = 0.8, and scrollX -90 gives 0.2 + 0.2 =
			// 0.4.
			if (mScrollX == 0) {
				mScale = 0.6f;
			} else {
				float scaleX = mScrollX / scaleRange * (1 - BASE_SCALE);
				if (scaleX > 0) {
					if (scaleX > 1 - BASE_SCALE)
						scaleX = 1 - BASE_SCALE;
					mScale = 1 - scaleX;
				}

				if (scaleX < 0) {
					if (scaleX < -(1 - BASE_SCALE))
						scaleX = -(1 - BASE_SCALE);
					mScale = -scaleX + 0.2f;
				}

			}
			break;
		}
	}

	/**
	 * Per-slot scroll thresholds are built from half the free space, (mLayoutWidth - mWidth) / 2.
	 * With widths 200 and 1000 that is 400: slot 0 shows below 200, slot 1 up to 400, slot 2 from
	 * -600 to 600, slot 3 from -400 up, and slot 4 above -200.
	 */
	private boolean isImageVisible() {
		boolean isVisible = false;

		switch (mIndex) {
		case 0:
			isVisible = mScrollX < (mLayoutWidth - mWidth) / 2 - mWidth;
			break;
		case 1:
			isVisible = mScrollX > (mLayoutWidth - mWidth) / 2 ? false : true;
			break;
		case 2:
			isVisible = (mScrollX > mLayoutWidth / 2 + mWidth / 2)
					|| (mScrollX < -mLayoutWidth / 2 - mWidth / 2) ? false : true;
			break;
		case 3:
			isVisible = mScrollX < -(mLayoutWidth - mWidth) / 2 ? false : true;
			break;
		case 4:
			isVisible = mScrollX > mWidth - (mLayoutWidth - mWidth) / 2 ? true : false;
			break;
		}

		return isVisible;
	}

	/**
	 * Returns a new ARGB_8888 bitmap in which every pixel keeps its RGB and gets a new alpha.
	 * number is a percentage, so 50 gives alpha 50 * 255 / 100 = 127 and 100 gives fully opaque.
	 */
	public static Bitmap getTransparentBitmap(Bitmap sourceImg, int number) {
		int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
		sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0,
				sourceImg.getWidth(), sourceImg.getHeight());// 像素的颜色信息全部会保存在一个int数组里面，然后就可以对该数组里面的像素进行处理
		number = number * 255 / 100;
		for (int i = 0; i < argb.length; i++) {
			argb[i] = (number << 24) | (argb[i] & 0x00FFFFFF);// 设置透明的要点所在
		}
		sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(),
				sourceImg.getHeight(), Bitmap.Config.ARGB_8888);
		return sourceImg;
	}

	/**
	 * ascent is negative, so this is the full line height, truncated to an int.
	 */
	private int getTextHeight(Paint paint) {
		return (int) (-paint.ascent() + paint.descent());
	}

	/**
	 * Takes effect at the next onDraw; a null or empty title skips text drawing.
	 */
	public void setText(String str) {
		this.textTitle = str;
	}

}
