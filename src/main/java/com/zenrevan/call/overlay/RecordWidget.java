/*
 * Floating control for recording a call, with a record/pause button, a stop button, a status line
 * and a strategy line. onPress checks which button the touch landed on and hands that to
 * updateControls. updateControls moves a local state between waiting, recording, paused and
 * finished, and calls the CallRecorderService obtained from App. showState sets the state, the
 * icons and the status text from a code. allowIconPress and blockPause decide which presses count,
 * and when a service call fails, the catch blocks put the icons and state back. detach releases
 * the ad and removes the window only once.
 */
package com.zenrevan.call.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.talvelia.totalrecall.s2.trial.R;
import com.zenrevan.call.App;
import com.zenrevan.call.callrecorder.CallRecorderService;
import support.strings.decoder.StringDecoder;

public class RecordWidget extends FloatingView {
	/**
	 * Makes detach remove the window only on its first call.
	 */
	private boolean destroyed;
	/**
	 * Decides whether the waiting state shows an enabled or a disabled record icon.
	 */
	private boolean canRecord;
	private ImageView recordButton, stopButton, cancelAd;
	private TextView statusText, strategyText;
	private LinearLayout strategyLayout;
	private AdView adView;
	private View paddingAd;
	
	static {
		// The decoded value is not used.
		StringDecoder.decode("");
	}
	
	/**
	 * These are the values of the state field. They are not the codes accepted by showState: for
	 * example, showState(0) sets STATE_RECORDING, which is 1.
	 */
	public static int STATE_WAITING = -1;
	public static int STATE_FINISHED = 0;
	public static int STATE_RECORDING = 1;
	public static int STATE_PAUSED = 3;
	
	private boolean blockPause;
	/**
	 * Field initializers run after the super constructor returns, so they overwrite whatever
	 * onViewsInflated's showState call already set.
	 */
	private int state = STATE_WAITING;
	private boolean allowIconPress = true;
	
	public RecordWidget(Context context, boolean canRecord, int layoutResId) {
		super(context, layoutResId);
		this.canRecord = canRecord;
		this.blockPause = false;
		// onViewsInflated ran in the super constructor, before canRecord was set
		showState(-1);
	}
	
	@Override
	protected void onViewsInflated()
	{
		// The record/pause field is bound to the view with id CSStop and the stop field to the
		// view with id CSPause.
		this.recordButton = (ImageView)this.findViewById(R.id.CSStop);
		this.stopButton = (ImageView)this.findViewById(R.id.CSPause);
		this.statusText = (TextView)this.findViewById(R.id.status);
		this.strategyText = (TextView)this.findViewById(R.id.recstrat);
		this.strategyLayout = (LinearLayout)this.findViewById(R.id.strategyChanged);
		this.statusText.setTextColor(Color.rgb(118,115,226));
		this.strategyText.setTextColor(Color.rgb(118, 115, 226));
		this.adView = (AdView) this.findViewById(R.id.adView);
		this.paddingAd = this.findViewById(R.id.padding_ad);
		this.cancelAd = (ImageView) this.findViewById(R.id.cancel_ad);
		// The layout may have no ad view.
		if (this.adView != null) {
			setupAd();
		}
		// canRecord is still false here, so this call always shows the disabled record icon.
		showState(-1);
	}
	
	private void setupAd() {
	}

	public void setStrategyText(String flvFileName, String videoFileName, String str) {
		if (videoFileName.length() > 30) {
			videoFileName = videoFileName.substring(0, 30) + StringDecoder.decode("");
		}
		
		// The strategy line shows the strategy_ prefix followed by str.
		this.strategyText.setText(getContext().getString(R.string.strategy_) + str);
	}
	
	@Override
	public boolean onLongPress() {
		// Consuming every long press stops any further long-click handling.
		return true;
	}
	
	public void hideStrategy() {
		if (this.strategyLayout.getVisibility() == View.VISIBLE) { this.strategyLayout.setVisibility(View.GONE); }
	}

	@Override
	protected void onMove(MotionEvent event) {

	}
	
	public void pauseRecording() {
		// If no service is available, no call is made and the status text still changes to paused.
		CallRecorderService service = App.getInstance().getCallRecorderService();
		
		if (service != null) {
			try {
				// On failure, showState(0) restores the recording state, its icons and presses.
				service.setPaused(true);
			}
			catch (Exception ex)
			{
				// still recording
				showState(0);
				return;
			}
		}
		
		this.statusText.setText(R.string.status_paused);
	}
	
	public void startRecording() {
		CallRecorderService service = App.getInstance().getCallRecorderService();
		
		if (service != null) {
			try {
				// On success nothing changes here: the state stays STATE_WAITING with the disabled
				// record icon until showState is called.
				service.startRecording();
			}
			catch (Exception ex)
			{
				// still waiting: the record button is offered again
				showState(-1);
			}
		}
	}
	
	public void stopRecording() {
		CallRecorderService service = App.getInstance().getCallRecorderService();
		
		if (service != null) {
			try {
				// On success, presses stay disabled until showState(0) turns them on again.
				service.stopRecording();
			}
			catch (Exception ex)
			{
				// still recording: the stop button is offered again
				this.allowIconPress = true;
				this.stopButton.setImageResource(R.drawable.widget_record_stop);
			}
		}		
	}
	
	public void showStrategy() {
		if (this.strategyLayout.getVisibility() != View.VISIBLE) { this.strategyLayout.setVisibility(View.VISIBLE); }
	}

	public void resumeRecording() {
		CallRecorderService service = App.getInstance().getCallRecorderService();
		
		if (service != null) {
			try {
				service.setPaused(false);
			}
			catch (Exception ex)
			{
				// still paused
				this.state = STATE_PAUSED;
				this.recordButton.setImageResource(R.drawable.widget_record_record);
				return;
			}
		}
		this.statusText.setText(R.string.status_recording);
	}
	
	@Override
	protected void onPress(MotionEvent event) {
		// getX and getY are relative to this view. isPointInView uses window coordinates, and
		// these match because this view is the root of its own window.
		boolean stopButtonPressed = isPointInView(event.getX(), event.getY(), this.stopButton);
		boolean recordButtonPressed = isPointInView(event.getX(), event.getY(), this.recordButton);
		this.updateControls(stopButtonPressed, recordButtonPressed);
	}

	@Override
	protected void onRelease(MotionEvent event) {
	}
	
	private boolean isPointInView(float x, float y, View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		int left = location[0];
		int top = location[1];
		
		// The comparison is strict, so edges do not count. Example: with left 10 and width 40, x =
		// 11 is inside, while x = 10 and x = 50 are not.
		return (x > left && x < left + view.getWidth() && y > top && y < top + view.getHeight());
	}
	
	public void updateControls(boolean stopPressed, boolean recordPressed) {
		// Waiting starts a recording. Recording pauses it unless blockPause is set. Paused resumes
		// it. The state and icon are set before each service call, and the catch blocks undo them
		// on failure.
		if (this.allowIconPress && recordPressed)
		{
				if (this.state == STATE_WAITING) 
				{
					this.recordButton.setImageResource(R.drawable.widget_record_record_disabled);
					this.startRecording();
				}
				else if (this.state == STATE_RECORDING) 
				{
					// This return also skips the stop-button check below for this press.
					if (this.blockPause == true) { return; }
					else
					{
						this.recordButton.setImageResource(R.drawable.widget_record_record);
					}
					this.state = STATE_PAUSED;
					this.pauseRecording();
				}
				else if (this.state == STATE_PAUSED)
				{
					this.state = STATE_RECORDING;
					this.recordButton.setImageResource(R.drawable.widget_record_pause);
					this.resumeRecording();
				}
		}
		
		// A stop press counts only while recording or paused. It disables further presses until
		// showState(0) or a failed stop turns them back on.
		if (this.allowIconPress && stopPressed) {
			if (this.state == STATE_RECORDING || this.state == STATE_PAUSED) 
			{
				this.allowIconPress = false;
				this.stopButton.setImageResource(R.drawable.widget_record_stop_disabled);
				this.stopRecording();
			}
		}
	}
	
	@Override
	public synchronized void detach() {
		if (this.adView != null)
		{
			this.adView.destroy();
			this.adView = null;
		}
		if (this.destroyed == false) 
		{
			super.detach();
			this.destroyed = true;
		}
	}
	
	public void setAllowIconPress(boolean allow) {
		this.allowIconPress = allow;
	}
	
	public void setBlockPause(boolean block) {
		this.blockPause = block;
	}
	
	// -1 waiting, 0 recording, 1 error, 2 completed
	public void showState(int strategyState) {
		
		// The text starts with the status_ prefix and gets one word appended below. Codes outside
		// the four listed set the state to finished and leave the icons and press flag unchanged.
		String text = this.getContext().getString(R.string.status_);
		
		if (strategyState == -1)
		{
			this.state = STATE_WAITING;
			if (this.canRecord) {
				this.recordButton.setImageResource(R.drawable.widget_record_record);				
			}
			else {
				this.recordButton.setImageResource(R.drawable.widget_record_record_disabled);
			}
			this.stopButton.setImageResource(R.drawable.widget_record_stop_disabled);
			text += this.getContext().getString(R.string.waiting);
		}
		else if (strategyState == 0)
		{
			this.state = STATE_RECORDING;
			// Re-enables presses that a stop press turned off.
			this.setAllowIconPress(true);
			// The disabled icon matches updateControls, which ignores pause presses while
			// blockPause is set.
			if (this.blockPause == true) {
				this.recordButton.setImageResource(R.drawable.widget_record_record_disabled);
			}
			else {
				this.recordButton.setImageResource(R.drawable.widget_record_pause);
			}
			this.stopButton.setImageResource(R.drawable.widget_record_stop);
			text += this.getContext().getString(R.string.recording);
		}
		else if (strategyState == 1) 
		{
			// Finished states ignore presses on both buttons.
			this.allowIconPress = false;
			this.state = STATE_FINISHED;
			this.recordButton.setImageResource(R.drawable.widget_record_record_disabled);
			this.stopButton.setImageResource(R.drawable.widget_record_stop_disabled);
			text += this.getContext().getString(R.string.error);
		}
		else if (strategyState == 2) 
		{
			this.allowIconPress = false;
			this.state = STATE_FINISHED;
			this.recordButton.setImageResource(R.drawable.widget_record_record_disabled);
			this.stopButton.setImageResource(R.drawable.widget_record_stop_disabled);
			text += this.getContext().getString(R.string.completed);
		}
		else {
			this.state = STATE_FINISHED;
			text += this.getContext().getString(R.string.unknown);
		}
		
		this.statusText.setText(text);
	}
}
