/*
 * Draws a VU-style meter: callers push a 0–100 level, a noise level, an AGC level, status text and
 * an input type, and each onDraw paints them over a scaled background bitmap. setLevel writes each
 * clamped level into a ring buffer whose size onDraw sets from the view width, so the history
 * graph shows the newest level at the right edge. setInputType picks one of four icons, which is
 * drawn centred until a later draw finds its timeout has passed. init loads the bitmaps and builds
 * the paints once per constructor, and its telephony check decides whether call inputs are
 * allowed.
 */
package com.norvevex.android.games.babbler;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.MediaRecorder.AudioSource;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.view.View;

import com.norvevex.geometry.Point;
import com.norvevex.geometry.PolarPoint;

/**
 * This implements a VU-meter display.
 */
public class MeterView extends View
{
	// 0 is the microphone, 1 is the call's received audio, 2 is the call's sent audio, 3 is the call in both directions
	public static final int INPUT_MIC = 0;
	public static final int INPUT_PHONE_RECEIVE = 1;
	public static final int INPUT_PHONE_SEND = 2;
	public static final int INPUT_PHONE_BOTH = 3;

	
	private static final int BMP_PX_W = 314; // bitmap width
	private static final int BMP_PX_H = 180; // bitmap height
	
	/**
	 * Added to the right and bottom of the meter's destination rect in onDraw; at 0 the meter
	 * fills the view exactly.
	 */
	private static final int BMP_PX_X_OFFSET = 0; // offset into the bitmap
	private static final int BMP_PX_Y_OFFSET = 0; // offset into the bitmap
	
	/**
	 * The test is strictly greater-than, so the LED shows from level 76 up.
	 */
	private static final int LED_CLIP = 75; // level beyond which the LED lights up
	
	
	private static final int INPUT_BMP_PX_W = 72; // bitmap width
	private static final int INPUT_BMP_PX_H = 72; // bitmap height
	/**
	 * Measured with elapsedRealtime from setInputType but only checked in onDraw, so the icon
	 * lasts until the first redraw after 2.5 s.
	 */
	private static final long INPUT_BMP_TIMEOUT_MS = 2500; // how long the input bitmap shows
	

	public MeterView (Context context)
	{
		super(context);
		init();
	}

	public MeterView (Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public MeterView (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	public int getLevel()
	{
		return m_Level;
	}
	/**
	 * Clamps to 0..100, so 130 becomes 100 and -5 becomes 0. It then advances the ring index
	 * before writing, so m_LevelLogIdx always points at the newest entry, which onDraw reads
	 * first. Before the first draw the log is null and levels are not recorded. No redraw is
	 * requested here.
	 */
	public void setLevel (int level)
	{
		if (level < 0)
			level = 0;
		else if (level > 100)
			level = 100;
		m_Level = level;
		if (m_LevelLog != null) {
			m_LevelLogIdx++;
			if (m_LevelLogIdx >= m_LevelLog.length)
				m_LevelLogIdx = 0;
			m_LevelLog[m_LevelLogIdx] = level;
		}
	}

	public int getNoiseLevel()
	{
		return m_NoiseLevel;
	}
	/**
	 * Not clamped, unlike setLevel; onDraw scales it with the same 0..100 mapping used for the
	 * history bars.
	 */
	public void setNoiseLevel (int noiseLevel)
	{
		m_NoiseLevel = noiseLevel;
	}
	
	public int getAGCLevel()
	{
		return m_AGCLevel;
	}
	/**
	 * Not clamped; onDraw maps it onto the same sweep as the main hand.
	 */
	public void setAGCLevel (int agcLevel)
	{
		m_AGCLevel = agcLevel;
	}

	public String getStatusText()
	{
		return m_StatusText;
	}

	public void setStatusText (String s)
	{
		m_StatusText = s;
	}

	public int getInputType()
	{
		return m_InputType;
	}

	/**
	 * Drawn in the upper left by onDraw; any unknown value, including the initial -10, reads as
	 * Microphone.
	 */
	public String getInputTypeAsString()
	{
		String s;
		switch (m_InputType) {
		case INPUT_PHONE_BOTH:
			s = "Call";
			break;
		case INPUT_PHONE_RECEIVE:
			s = "Call Speaker";
			break;
		case INPUT_PHONE_SEND:
			s = "Call Microphone";
			break;
		case INPUT_MIC:
		default:
			s = "Microphone";
			break;
		}
		
		return s;
	}
	
	// Audio sources: the microphone MIC, the call's sent audio VOICE_UPLINK, its received audio
	// VOICE_DOWNLINK, and both directions VOICE_CALL
	public int getInputTypeAsAudioSource()
	{
		int source;
		// Inverse of setInputTypeAsAudioSource for the four valid types.
		switch (m_InputType) {
		case INPUT_PHONE_BOTH:
			source = AudioSource.VOICE_CALL;
			break;
		case INPUT_PHONE_RECEIVE:
			source = AudioSource.VOICE_DOWNLINK;
			break;
		case INPUT_PHONE_SEND:
			source = AudioSource.VOICE_UPLINK;
			break;
		case INPUT_MIC:
		default:
			source = AudioSource.MIC;
			break;
		}
		
		return source;
	}
	
	/**
	 * Any source other than VOICE_UPLINK, VOICE_DOWNLINK or VOICE_CALL selects the microphone; the
	 * result still goes through setInputType, so call sources need telephony.
	 */
	public void setInputTypeAsAudioSource (int src)
	{
		int inputType;
		switch (src) {
		case AudioSource.VOICE_CALL:
			inputType = INPUT_PHONE_BOTH;
			break;
		case AudioSource.VOICE_DOWNLINK:
			inputType = INPUT_PHONE_RECEIVE;
			break;
		case AudioSource.VOICE_UPLINK:
			inputType = INPUT_PHONE_SEND;
			break;
		default:
			inputType = INPUT_MIC;
			break;
		}
		
		setInputType(inputType);
	}
	
	/**
	 * Out-of-range values are first pulled to the nearer end, so 7 becomes INPUT_PHONE_BOTH and
	 * -10 becomes INPUT_MIC. Call types then fall back to the microphone when init found no phone
	 * radio.
	 */
	public void setInputType (int type)
	{
		if (type < INPUT_MIC)
			type = INPUT_MIC;
		if (type > INPUT_PHONE_BOTH)
			type = INPUT_PHONE_BOTH;
		switch (type) {
		case INPUT_PHONE_BOTH:
		case INPUT_PHONE_RECEIVE:
		case INPUT_PHONE_SEND:
			m_InputType = m_IsTelephone ? type : INPUT_MIC;
			break;
		case INPUT_MIC:
		default:
			m_InputType = INPUT_MIC;
			break;
		}
		
		// Uses the resolved type, so a refused call type shows the microphone icon.
		switch (m_InputType) {
		case INPUT_PHONE_BOTH:
			m_InputBitmap = m_PhoneBothBitmap;
			break;
		case INPUT_PHONE_RECEIVE:
			m_InputBitmap = m_PhoneReceiveBitmap;
			break;
		case INPUT_PHONE_SEND:
			m_InputBitmap = m_PhoneSendBitmap;
			break;
		case INPUT_MIC:
		default:
			m_InputBitmap = m_MicBitmap;
			break;
		}
		
		// Restarts the icon timeout even when the type is unchanged.
		m_InputBitmapShowTime = SystemClock.elapsedRealtime();
	}
	
	@Override
	protected void onDraw (Canvas canvas)
	{
		final int w = getWidth();
		final int h = getHeight();
		// Number of 7-pixel history columns; a 320 px wide view gives 45.
		final int dotSpace = w / (DOT_SIZE_X + DOT_SPACE_X);

		// Creates the log on the first draw and reallocates it, losing history, whenever the width
		// changes the column count.
		if (m_LevelLog == null || m_LevelLog.length != dotSpace) {
			m_LevelLog = new int[dotSpace];
			m_LevelLogIdx = 0;
		}
		
		final int mx = w / 2;
		final int my = h / 2;

		final int x_offset = BMP_PX_X_OFFSET;
		final int y_offset = BMP_PX_Y_OFFSET;
		
		// Rescales only when the view size differs from the cached copy.
		if (m_ScaledMeterBitmap == null || m_ScaledMeterBitmap.getWidth() != w || m_ScaledMeterBitmap.getHeight() != h) {
			m_ScaledMeterBitmap = Bitmap.createScaledBitmap(m_MeterBitmap, w, h, true);
		}
		canvas.drawBitmap(m_ScaledMeterBitmap, null, new Rect(0, 0, w + x_offset, h + y_offset), null);
		
		// Walks backwards from the newest entry while x steps left, wrapping the index at zero, so
		// older levels appear further left.
		int i = m_LevelLogIdx;
		// Bars stand on a baseline 22 px above the bottom and reach y = 6 at level 100; with h =
		// 180, gMaxY is 158, gMaxH is 152, and level 50 tops out at y = 82.
		final int gMaxY = h - 14 - 8;
		final int gMaxH = gMaxY - 6;
		// Each step draws a 5 px bar ending at x, then moves 7 px left.
		for (int x = w; x > 0; x -= (DOT_SPACE_X + DOT_SIZE_X)) {
			int y = gMaxY - (int) (m_LevelLog[i] * gMaxH / 100.0f);
			canvas.drawRect(x - DOT_SIZE_X, y, x, gMaxY, m_GreenDotPaint);
			i--;
			if (i < 0) {				
				i = m_LevelLog.length - 1;
			}
		}
		{
			int y = gMaxY - (int) (m_NoiseLevel * gMaxH / 100.0f);
			canvas.drawLine(16, y, w - 16, y, m_NoisePaint);
		}
		
		Point handBase = new Point(mx - 5, h - 10);
		// Maps 0..100 onto a 120° sweep starting at π/6: level 0 gives π/6, 50 gives π/2 and 100
		// gives 5π/6. The radius handed to PolarPoint is negative, at 0.75 of the view height.
		double angle = m_Level / 100.0 * (Math.PI * 2 / 3) + GAP_ANGLE;
		PolarPoint pp = new PolarPoint(-0.75 * h, angle);
		Point hand = pp.toPoint().offset(handBase);
		canvas.drawLine(handBase.getX(), handBase.getY(),
						hand.getX(), hand.getY(), m_HandPaint);

		// The AGC hand uses the same mapping with a slightly shorter radius and a thin stroke.
		angle = m_AGCLevel / 100.0 * (Math.PI * 2 / 3) + GAP_ANGLE;
		pp.set(-0.72 * h, angle);
		hand = pp.toPoint().offset(handBase);
		canvas.drawLine(handBase.getX(), handBase.getY(),
				hand.getX(), hand.getY(), m_AGCHandPaint);
		
		// Panel drawn after the hands so it covers their base; the status text then sits on it,
		// right-aligned 25 px from the edge.
		canvas.drawRect(10, h - 20, w - 10, h - 5, m_PanelPaint);
		
		if (m_StatusText != null)
			canvas.drawText(m_StatusText, w - 25 - m_StatusPaint.measureText(m_StatusText), h - 8, m_StatusPaint);
		canvas.drawText(getInputTypeAsString(), w * 0.1f, h * 0.16f, m_InputPaint);
		
		// Position is given as fractions of the view size from the hand base, so it follows the
		// scaled background.
		if (m_Level > LED_CLIP)
			canvas.drawCircle(handBase.getX() + 0.351f * w, handBase.getY() - 0.289f * h,
						6.f, m_LEDPaint);
		
		// The plastic overlay goes over the graph, hands, panel and LED; only the input icon is
		// drawn above it.
		if (m_ScaledPlasticBitmap == null || m_ScaledPlasticBitmap.getWidth() != w || m_ScaledPlasticBitmap.getHeight() != h) {
			m_ScaledPlasticBitmap = Bitmap.createScaledBitmap(m_PlasticBitmap, w, h, true);
		}
		canvas.drawBitmap(m_ScaledPlasticBitmap, null, new Rect(0, 0, w, h), null);
		
		// The icon keeps a fixed 72x72 px size, centred, whatever the view size; it is cleared
		// here once expired, so it vanishes on the following draw.
		if (m_InputBitmap != null) {
			int l = mx - INPUT_BMP_PX_W / 2;
			int t = my - INPUT_BMP_PX_H / 2;
			canvas.drawBitmap(m_InputBitmap, null, new Rect(l, t, l + INPUT_BMP_PX_W, t + INPUT_BMP_PX_H), null);
			if (SystemClock.elapsedRealtime() - m_InputBitmapShowTime > INPUT_BMP_TIMEOUT_MS)
				m_InputBitmap = null;
		}
	}

	public boolean getIsTelephone()
	{
		return m_IsTelephone;
	}
	
	/**
	 * Start angle of the 120° sweep used by both hands; package-visible.
	 */
	static final double GAP_ANGLE = Math.PI / 6;
	
	private static final int DOT_SIZE_X = 5;
	private static final int DOT_SPACE_X = 2;

	/**
	 * Runs from every constructor; m_InputBitmap stays null until setInputType is called, so no
	 * icon shows before then.
	 */
	private void init()
	{
		
		TelephonyManager tm = (TelephonyManager)getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// PHONE_TYPE_NONE marks a device without a phone radio, which limits setInputType to the
		// microphone.
		m_IsTelephone = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		
		Resources res = getContext().getResources();
		m_MeterBitmap = BitmapFactory.decodeResource(res, R.drawable.vumeter);
		m_PlasticBitmap = BitmapFactory.decodeResource(res, R.drawable.vumeterplastic);
		m_MicBitmap = BitmapFactory.decodeResource(res, R.drawable.inputmic);
		m_PhoneReceiveBitmap = BitmapFactory.decodeResource(res, R.drawable.inputphonereceive);
		m_PhoneSendBitmap = BitmapFactory.decodeResource(res, R.drawable.inputphonesend);
		m_PhoneBothBitmap = BitmapFactory.decodeResource(res, R.drawable.inputphoneboth);
		
		m_HandPaint = new Paint();
		m_HandPaint.setColor(Color.argb(160, 0x00, 0x00, 0x80));
		m_HandPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		m_HandPaint.setAntiAlias(true);
		m_HandPaint.setStrokeWidth(3.f);
		m_HandPaint.setStrokeCap(Paint.Cap.ROUND);
		m_HandPaint.setShadowLayer(2.f, 3.f, 5.f, Color.DKGRAY);
		
		m_AGCHandPaint = new Paint();
		m_AGCHandPaint.setColor(Color.argb(128, 0x90, 0x00, 0x80));
		m_AGCHandPaint.setStyle(Paint.Style.STROKE);
		m_AGCHandPaint.setAntiAlias(true);
		m_AGCHandPaint.setStrokeWidth(1.f);
		
		m_NoisePaint = new Paint();
		m_NoisePaint.setColor(Color.argb(160, 0x20, 0x80, 0x00));
		m_NoisePaint.setStyle(Paint.Style.STROKE);
		m_NoisePaint.setAntiAlias(false);
		m_NoisePaint.setStrokeWidth(1.f);
		m_NoisePaint.setPathEffect(new DashPathEffect(new float[] {2, 2}, 0));
		m_NoisePaint.setShadowLayer(2.f, 3.f, 5.f, Color.DKGRAY);
		
		m_LEDPaint = new Paint();
		m_LEDPaint.setColor(Color.argb(224, 0xff, 0x50, 0x00));
		m_LEDPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		m_LEDPaint.setAntiAlias(false);
		m_LEDPaint.setStrokeWidth(1.f);
		// SOLID blur keeps the circle opaque and adds an 8 px glow around it.
		m_LEDPaint.setMaskFilter(new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.SOLID));
		
		m_PanelPaint = new Paint();
		m_PanelPaint.setColor(Color.argb(240, 0xa5, 0xa5, 0x90));
		m_PanelPaint.setStyle(Paint.Style.FILL);
		m_PanelPaint.setAntiAlias(false);
		m_PanelPaint.setStrokeWidth(1.f);
		m_PanelPaint.setMaskFilter(new BlurMaskFilter(2.0f, BlurMaskFilter.Blur.SOLID));
		
		m_StatusPaint = new Paint();
		m_StatusPaint.setColor(Color.argb(224, 0x00, 0x00, 0xe0));
		m_StatusPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		m_StatusPaint.setAntiAlias(true);
		m_StatusPaint.setTextSize(14.f);
		
		m_InputPaint = new Paint();
		m_InputPaint.setColor(Color.argb(176, 0x40, 0x00, 0x00));
		m_InputPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		m_InputPaint.setAntiAlias(true);
		m_InputPaint.setTextSize(10.f);
		
		m_GreenDotPaint = new Paint();
		m_GreenDotPaint.setColor(Color.argb(128, 0x40, 0xff, 0x00));
		m_GreenDotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		m_GreenDotPaint.setAntiAlias(false);
		m_GreenDotPaint.setStrokeWidth(1.f);
		// DARKEN keeps the darker of bar and background per channel, so the green bars tint the
		// meter face instead of covering it.
		m_GreenDotPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
		
	}

	private Bitmap m_MeterBitmap;
	private Bitmap m_ScaledMeterBitmap;
	private Bitmap m_PlasticBitmap;
	private Bitmap m_ScaledPlasticBitmap;
	private Paint m_HandPaint;
	private Paint m_AGCHandPaint;
	private Paint m_NoisePaint;
	private Paint m_LEDPaint;
	private Paint m_PanelPaint;
	private Paint m_StatusPaint;
	private Paint m_InputPaint;
	private Paint m_GreenDotPaint;
	
	private String m_StatusText;

	private int m_Level = 0;
	private int m_NoiseLevel = 0;
	private int m_AGCLevel = 0;
	
	/**
	 * Ring buffer of recent levels, sized by onDraw to the view width; null until the first draw.
	 */
	private int [] m_LevelLog;
	/**
	 * Index of the newest entry in m_LevelLog.
	 */
	private int m_LevelLogIdx;
	
	
	// Input stuff
	private boolean m_IsTelephone;
	/**
	 * Not a valid type: getInputType returns it as is, while the string and audio-source getters
	 * treat it as the microphone until setInputType runs.
	 */
	private int m_InputType = -10;
	
	/**
	 * elapsedRealtime of the last setInputType call, used for the icon timeout.
	 */
	private long m_InputBitmapShowTime;
	private Bitmap m_InputBitmap;
	private Bitmap m_MicBitmap;
	private Bitmap m_PhoneSendBitmap;
	private Bitmap m_PhoneReceiveBitmap;
	private Bitmap m_PhoneBothBitmap;
}
