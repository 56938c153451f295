package uk.co.calvivio.multiplestopwatchwithads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 
 * Scale the font size to fit the available space.
 */
public class ScalingTextView extends TextView {

	private Rect bounds = new Rect();
	/**
	 * -1 marks the size as not yet computed. After the first draw with text, it is never
	 * recomputed.
	 */
	private float textSize = -1.0f;

	// TODO - are these actually used?
	public ScalingTextView(Context context) {
		super(context);
	}

	public ScalingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// TODO - override `onSizeChanged` too?

	@Override
	protected void onDraw(Canvas canvas) {
		if (getText().length() > 0 && textSize == -1.0f) {
			setScale();
		}
		super.onDraw(canvas);
	}

	// TODO - set textSize in xml layout to
	// "?android:attr/textAppearanceLarge"?
	private void setScale() {
		float width = getWidth();
		textSize = 10.0f;
		// Expect that the widest possible time text is HH:MM:SS.CC
		String timeText = "88:88:88.88";
		// Grows the size by one from 10 until the sample time fills the width or the size reaches
		// 1000, then keeps the largest size that fits. The sample uses 8 as the widest digit.
		do {
			this.setTextSize(textSize);
			Paint paint = this.getPaint();

			paint.getTextBounds(timeText, 0, timeText.length(), bounds);
			textSize += 1.0f;
		} while (textSize < 1000.0f && bounds.right - bounds.left < width);
		// The last size tried is too wide, so the one before it is kept.
		if (bounds.right - bounds.left > width) {
			this.setTextSize(textSize - 2.0f);
		}

	}

}
