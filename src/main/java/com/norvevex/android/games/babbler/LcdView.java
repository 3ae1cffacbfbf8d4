/*
 * A status-display view that draws one line of text over a fixed background drawable. Text size
 * and left padding are given in dip and converted to pixels once, at construction. The text is
 * clipped before the right-hand padding.
 */
package com.norvevex.android.games.babbler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class LcdView extends View {
	private static final float TEXT_BASE = 0.68f;
	private static final int TEXT_SIZE_DIP = 16;
	private static final int TEXT_PADDING_DIP = 12;
	private Paint m_TextPaint;
	private String m_Text;
	private int m_TextPadding;

	public LcdView(Context context) {
		super(context);
		init();
	}

	public LcdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LcdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public String getText() {
		return m_Text;
	}

	/**
	 * invalidate makes the new text appear on the next draw. Setting null leaves only the
	 * background.
	 */
	public void setText(String text) {
		this.m_Text = text;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (m_Text != null) {
			// save and restore keep the clip from affecting anything drawn on this canvas
			// afterwards.
			canvas.save();
			canvas.clipRect(new Rect(0, 0, getWidth() - m_TextPadding, getHeight()));
			// The baseline sits at 68% of the view's height.
			canvas.drawText(m_Text, m_TextPadding, getHeight() * TEXT_BASE, m_TextPaint);
			canvas.restore();
		}
	}

	private void init() {
		setBackgroundResource(R.drawable.statuslcd);
		float scale = getContext().getResources().getDisplayMetrics().density;
		m_TextPaint = new Paint();
		m_TextPaint.setColor(Color.argb(240, 0, 0, 0));
		m_TextPaint.setStyle(Paint.Style.STROKE);
		m_TextPaint.setAntiAlias(true);
		m_TextPaint.setStrokeWidth(1);
		// Adding 0.5 rounds to the nearest pixel; at density 1.5, the text size is 24 and the
		// padding 18.
		m_TextPaint.setTextSize((int) (TEXT_SIZE_DIP * scale + 0.5f));
		m_TextPadding = (int) (TEXT_PADDING_DIP * scale + 0.5f);
	}
}
