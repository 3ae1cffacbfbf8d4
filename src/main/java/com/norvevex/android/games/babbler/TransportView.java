/*
 * Compound transport bar that inflates a layout holding a TransportSliderView and a play/stop
 * toggle. It forwards count, position, name and the reposition listener to the slider. The count
 * and position setters also re-derive the toggle's checked state from the slider's values.
 */
package com.norvevex.android.games.babbler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

public class TransportView extends LinearLayout {
	private TransportSliderView m_Slider;
	private ToggleButton m_btnPlayStop;
	
	public TransportView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public TransportView(Context context) {
		super(context);
		init();
	}
	
	public int getTotalCount() {
		return m_Slider.getTotalCount();
	}
	public void setTotalCount(int count) {
		m_Slider.setTotalCount(count);
		updateState(m_Slider.getHeadPosition(), count);
	}
	public int getHeadPosition() {
		return m_Slider.getHeadPosition();
	}
	public void setHeadPosition(int pos) {
		m_Slider.setHeadPosition(pos);
		updateState(pos, m_Slider.getTotalCount());
	}
	public String getTrackName() {
		return m_Slider.getTrackName();
	}
	public void setTrackName(String name) {
		m_Slider.setTrackName(name);
	}
	
	public void setOnRepositionListener(TransportSliderView.RepositionListener listener) {
		// Writes the slider's public field, replacing any earlier listener; null stops release
		// reports.
		m_Slider.m_RepositionListener = listener;
	}
	public void setOnPlayStopClickListener(View.OnClickListener listener) {
		m_btnPlayStop.setOnClickListener(listener);
	}
    
	private void updateState(int headPos, int total) {
		// Checked only while the head is strictly inside the track. Head 0, or head equal to or
		// past total, unchecks the button.
		boolean checked = (headPos > 0 && headPos < total);
		m_btnPlayStop.setChecked(checked);
	}

	private void init() {
        // Only the inflated children draw, so this layout's own drawing is skipped.
        setWillNotDraw(true);
        View.inflate(getContext(), R.layout.transport, this);
    	// Both ids must exist in the inflated layout, or the forwarding methods fail on a null
    	// reference.
    	m_Slider = (TransportSliderView)findViewById(R.id.transport_sliderView);
    	m_btnPlayStop = (ToggleButton)findViewById(R.id.transport_btnPlayStop);
	}
}
