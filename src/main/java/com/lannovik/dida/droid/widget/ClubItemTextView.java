/*
 * Paints a filled band across the top-right corner in the shape color, then rotates the canvas 45
 * degrees about the center before TextView draws its text.
 */
package com.lannovik.dida.droid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lannovik.dida.droid.R;

public class ClubItemTextView extends TextView {

	public ClubItemTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Paint rectPaint = new Paint();
		rectPaint.setColor(getResources().getColor(R.color.shape));
		rectPaint.setAntiAlias(true);

		// For a 200x200 view the corners are (80,0), (160,0), (200,40) and (200,120), an 80-pixel
		// strip cutting across the corner.
		Path rightTrianglePath = new Path();
		rightTrianglePath.moveTo(getWidth() / 2 - 20, 0);
		rightTrianglePath.lineTo(getWidth() / 2 + 60, 0);
		rightTrianglePath.lineTo(getWidth(), getHeight() / 2 - 60);
		rightTrianglePath.lineTo(getWidth(), getHeight() / 2 + 20);
		rightTrianglePath.close();
		canvas.drawPath(rightTrianglePath, rectPaint);

		canvas.rotate(45, getWidth() / 2, getHeight() / 2);

		super.onDraw(canvas);
	}

}
