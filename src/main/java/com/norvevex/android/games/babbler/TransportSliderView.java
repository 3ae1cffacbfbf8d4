/*
 * Draws a horizontal transport slider and turns touch drags on it into a seek position. The owner
 * sets the track name, head position and total count through the setters. onDraw shows the track
 * name, a thumb bitmap at the head position and, above the thumb, a time label for the head. While
 * a finger is down, the thumb follows the touch instead. On release, the touch is turned into a
 * 0..1 fraction and passed to the reposition listener. m_TouchX is the state shared between touch
 * handling and drawing: nonzero means a drag is in progress. init must run first, since the
 * paints, bitmap and paddings come from it.
 */
package com.norvevex.android.games.babbler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norvevex.TimeUtils;

public class TransportSliderView extends View {
	private Paint m_TrackNamePaint, m_StatusTextPaint, m_StatusBoxPaint;
	private Bitmap m_ThumbBitmap;
	private String m_TrackName;
	/**
	 * With m_TotalCount at 0 or below, onDraw leaves the thumb at the left padding whatever
	 * m_HeadPos holds.
	 */
	private int m_TotalCount, m_HeadPos;
	/**
	 * Zero means no drag. During a drag the value is clamped to at least m_ThumbPadding, which is
	 * positive for any positive display density, so zero stays free to mean idle.
	 */
	private int m_TouchX;
	/**
	 * Pixel paddings converted from dip in init; the usable track runs from m_ThumbPadding to
	 * width minus both paddings.
	 */
	int m_ThumbPadding, m_ExtraRightThumbPadding;
	/**
	 * Baseline of the track name as a fraction of the view height.
	 */
	private static final float TRACK_NAME_BASE = 0.54f;
	private static final int TRACK_NAME_SIZE_DIP = 16;
	private static final int THUMB_PADDING_DIP = 10;
	private static final int EXTRARIGHT_THUMB_PADDING_DIP = 6;
	
	public static interface RepositionListener {
		public void onPositionChanged(float pos);
	}
	/**
	 * Public so TransportView can set it directly; null means releases are not reported.
	 */
	public RepositionListener m_RepositionListener;
	
	public TransportSliderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	public TransportSliderView(Context context) {
		super(context);
		init();
	}
	public TransportSliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public int getTotalCount() {
		return m_TotalCount;
	}
	public void setTotalCount(int count) {
		m_TotalCount = count;
	}
	public int getHeadPosition() {
		return m_HeadPos;
	}
	public void setHeadPosition(int pos) {
		m_HeadPos = pos;
	}
	public String getTrackName() {
		return m_TrackName;
	}
	public void setTrackName(String name) {
		m_TrackName = name;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				m_TouchX = (int)event.getX();
				// With width 300, padding 10 and extra 6, the touch is clamped to the range
				// 10..284.
				int right = getWidth()-m_ThumbPadding-m_ExtraRightThumbPadding;
				if (m_TouchX < m_ThumbPadding) m_TouchX = m_ThumbPadding;
				else if (m_TouchX > right) m_TouchX = right;
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				if (m_RepositionListener != null) {
					// Divides the offset from the left padding by the usable width. With width
					// 300, a touch at 147 gives 137/274 = 0.5. The result is clamped to 0..1 in
					// case the width changed since the last move.
					float pos = (float)(m_TouchX - m_ThumbPadding) / (getWidth()-(m_ThumbPadding*2+m_ExtraRightThumbPadding));
					m_RepositionListener.onPositionChanged((pos < 0)?0:((pos > 1)?1:pos));
				}
				// Resetting to zero ends the drag, so the thumb returns to the head position; a
				// cancelled drag reports nothing and only does this.
			case MotionEvent.ACTION_CANCEL:
				m_TouchX = 0;
				invalidate();
				break;
		}
		// Returning true for every action keeps the move and up events of a gesture coming to this
		// view after the down.
		return true;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int ctlH = getHeight();
		if (m_TrackName != null) {
			canvas.save();
			// Clips the name at the right padding so long names do not run into the thumb's right
			// margin.
			canvas.clipRect(new Rect(0, 0, getWidth()-m_ThumbPadding-m_ExtraRightThumbPadding, ctlH));
			canvas.drawText(m_TrackName, m_ThumbPadding, ctlH*TRACK_NAME_BASE, m_TrackNamePaint);
			canvas.restore();
		}
		
		int bw = m_ThumbBitmap.getWidth(), bh = m_ThumbBitmap.getHeight();
		int posx = m_ThumbPadding;
		boolean dragging = (m_TouchX > 0);
		// When not dragging, the thumb sits at the padding plus usable width times head/total. The
		// product is taken in long so large sample counts cannot overflow int. With usable 274,
		// head 16000 and total 32000, the result is 10 + 137 = 147.
		if (dragging) posx = m_TouchX;
		
		else if (m_TotalCount > 0)
			posx += (int)((long)(getWidth()-m_ThumbPadding*2-m_ExtraRightThumbPadding) * m_HeadPos / m_TotalCount);
		
		int baseLineY = ctlH/2+8;
		int bx = posx - bw/2, by = baseLineY - bh/2;
		canvas.drawBitmap(m_ThumbBitmap, bx, by, null);
		
		// The label is hidden at position 0 and while dragging, since the head value is then not
		// what the thumb shows.
		if (m_HeadPos > 0 && !dragging) {
			// The head position counts samples; 32000 shows as two seconds.
			String txt = TimeUtils.msToShortTimeCode((int)(m_HeadPos/(double)SoundIn.AUDIO_SAMPLE_FREQ*1000));
			
			// Adds 10 pixels of box width, 5 on each side, matching the text offset of txtx+5.
			float tw = m_StatusTextPaint.measureText(txt)+10;
			float txtx = posx-tw/2f;
			// Keeps the box inside the view. A thumb at x=20 with a 60-pixel box would start at
			// -10, so it is moved to 0.
			if (txtx < 0) txtx = 0;
			else if (txtx+tw > getWidth()) txtx = getWidth()-tw;
			// The box is 12 pixels tall at the top edge, and the 12-pixel text sits on baseline 10
			// inside it.
			canvas.drawRoundRect(new RectF(txtx, 0, txtx+tw, 12), 4, 4, m_StatusBoxPaint);
			canvas.drawText(txt, txtx+5, 10, m_StatusTextPaint);
		}
	}
	
	/**
	 * Called by every constructor to build the paints, load the thumb bitmap and compute the pixel
	 * paddings.
	 */
	private void init() {
		setClickable(true);
		float density = getContext().getResources().getDisplayMetrics().density;
		
		m_ThumbBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.transportthumb);
		
		m_StatusTextPaint = new Paint();
		m_StatusTextPaint.setColor(Color.argb(208, 32, 32, 64));
		m_StatusTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		m_StatusTextPaint.setAntiAlias(true);
		m_StatusTextPaint.setTextSize(12);
		
		m_StatusBoxPaint = new Paint();
		m_StatusBoxPaint.setColor(Color.argb(144, 255, 255, 16));
		m_StatusBoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		m_StatusBoxPaint.setAntiAlias(true);
		
		m_TrackNamePaint = new Paint();
		m_TrackNamePaint.setColor(Color.argb(240, 0, 0, 0));
		m_TrackNamePaint.setStyle(Paint.Style.STROKE);
		m_TrackNamePaint.setAntiAlias(true);
		m_TrackNamePaint.setStrokeWidth(1);
		// Dip sizes become pixels by density with +.5 rounding; at density 2, 16 dip gives
		// (int)32.5 = 32.
		m_TrackNamePaint.setTextSize((int)(TRACK_NAME_SIZE_DIP*density+.5f));
		m_ThumbPadding = (int)(THUMB_PADDING_DIP * density + .5f);
		m_ExtraRightThumbPadding = (int)(EXTRARIGHT_THUMB_PADDING_DIP * density + .5f);
	}
}
