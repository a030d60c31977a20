/*
 * An ImageView that fits its bitmap to the view and supports pinch zoom through a Matrix. The
 * setImage overrides record the bitmap size, onMeasure uses that size to centre the image at zoom
 * 1, and ScaleListener changes currentZoom within [minZoom, maxZoom]. canScrollHorizontally reads
 * the matrix translation so a parent scroller only takes horizontal drags when the zoomed image
 * can still move in that direction.
 */
package com.mivorio.dev86290.app255458;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class TouchImageView extends ImageView {

	/**
	 * ScaleListener sets this to 2 when a pinch begins.
	 */
	int mode = 0;

	// Remember some things for zooming
	PointF lastTouch = new PointF();
	PointF startTouch = new PointF();

	Matrix matrix;

	float minZoom = 1.0f, maxZoom = 3.0f;
	float currentZoom = 1.0f;

	Context context;

	float offsetX, offsetY;
	float viewWidth, viewHeight;
	/**
	 * These store the translation bounds derived from the view, the offsets and the zoom; each
	 * onMeasure recomputes them at zoom 1.
	 */
	float minTransX, minTransY;
	float imageWidth, imageHeight;
	float bitmapWidth, bitmapHeight;

	ScaleGestureDetector scaleDetector;
	
	float[] matrixValues;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setClickable(true);
		this.context = context;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		matrix = new Matrix();
 
		matrix.setTranslate(1f, 1f);
		
		matrixValues = new float[9];
		
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new TouchListener(this));
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		float translateX;

		matrix.getValues(matrixValues);
		// The absolute x translation is how far the image is panned left. Example: imageWidth 400,
		// zoom 2, so totalZoom is 800 against viewWidth 400. At translateX 200 and direction 1,
		// 199 > 0 and 599 < 800, so it returns true. At 0 the left check fails.
		translateX = Math.abs(matrixValues[Matrix.MTRANS_X]);

		float totalZoom = Math.round( imageWidth * currentZoom );
		
		if (totalZoom < viewWidth) {
			return false;
		} else if (translateX - direction <= 0) {
			return false;
		} else if (translateX + viewWidth - direction >= totalZoom) {
			return false;
		}

		return true;
	}
	
	  @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
	    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  
      viewWidth = MeasureSpec.getSize(widthMeasureSpec);
      viewHeight  = MeasureSpec.getSize(heightMeasureSpec);
      
      // The uniform fit scale keeps the aspect ratio. bitmapWidth and bitmapHeight must already be
      // set by a setImage call for it to be finite. Example: a 400x800 view and a 200x100 bitmap
      // give min(2, 8) = 2.
      float scale = Math.min(viewWidth/bitmapWidth, viewHeight/bitmapHeight );

      matrix.setScale(scale, scale);
      setImageMatrix(matrix);
      
      currentZoom = 1.0f;
      
      // The leftover space is split evenly between the two sides; for the example above, offsetY
      // is (800 - 200) / 2 = 300 and offsetX is 0, giving imageWidth 400 and imageHeight 200.
      offsetY =  viewHeight - ( bitmapHeight * scale  );
      offsetX =  viewWidth - ( bitmapWidth * scale	   );

      offsetY /= 2.0;
      offsetX /= 2.0;
      
      matrix.postTranslate( offsetX, offsetY );

      imageWidth = viewWidth - (offsetX*2) ;
      imageHeight = viewHeight - (offsetY*2) ;

      minTransX = (viewWidth*currentZoom) - viewWidth - (2*offsetX*currentZoom);
      minTransY = (viewHeight*currentZoom) - viewHeight - (2*offsetY*currentZoom);
      
      setImageMatrix(matrix);
    }

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);

		if (bm != null) {
			bitmapWidth = bm.getWidth();
			bitmapHeight = bm.getHeight();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);

		// Only a BitmapDrawable with a bitmap updates the stored size; other drawables keep the
		// previous dimensions.
		if ( drawable instanceof BitmapDrawable ) {
			BitmapDrawable bd = (BitmapDrawable) drawable;

			if (bd.getBitmap() != null) {
				bitmapWidth = bd.getBitmap().getWidth();
				bitmapHeight = bd.getBitmap().getHeight();
			}
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		// The drawable is passed back through setImageDrawable so its bitmap size is recorded for
		// onMeasure.
		setImageDrawable(getDrawable());
	}

	public void setMaxZoom(float x) {
		maxZoom = x;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// zoom mode
			mode = 2;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor is clamped so that currentZoom stays within [minZoom, maxZoom]. Example:
			// at zoom 2.5 with maxZoom 3, a raw 1.5 is cut to 1.2, which ends at exactly 3.0.
			float scaleFactor = Math.min( Math.max( detector.getScaleFactor(), minZoom / currentZoom), maxZoom / currentZoom);
			currentZoom *= scaleFactor;

			// Scaling about the pinch focus point keeps the point under the fingers in place.
			matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

			return true;
		}
	}
}
