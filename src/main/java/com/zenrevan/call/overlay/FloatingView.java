/*
 * Shows a view in its own window on top of other apps. The constructor adds a long-press listener
 * and calls setup, which inflates the layout into this view, builds the window parameters and adds
 * the window while it is still hidden. Subclasses plug in through hooks, called in this order:
 * onViewsInflated, onLayoutParamsReady, then onPress, onMove and onRelease for touches. Dragging
 * moves the window by changing layoutParams.x and y and saves them to PrefsStore, which also
 * supplies the start position. After detach, windowManager is null and drags no longer move the
 * window.
 */
package com.zenrevan.call.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.zenrevan.call.PrefsStore;

public abstract class FloatingView extends RelativeLayout {
	private int layoutResId;
	private WindowManager windowManager;
	/**
	 * Shared with subclasses. It stays null until attach runs createLayoutParams.
	 */
	protected WindowManager.LayoutParams layoutParams;
	/**
	 * The finger's raw position minus the window origin, captured on ACTION_DOWN so that the
	 * grabbed point stays under the finger while dragging.
	 */
	private float touchOffsetX, touchOffsetY;
	
	public FloatingView(Context context, int layoutResId) {
		super(context);
		
		this.layoutResId = layoutResId;
		
		this.windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);

		this.setLongClickable(true);
		this.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Whatever onLongPress returns tells the framework whether the long press was
				// consumed.
				return onLongPress();
			}
		});
		// setup runs inside this constructor, so a subclass's overrides of onViewsInflated and
		// onLayoutParamsReady run before the subclass's field initializers and constructor body.
		this.setup();
	}
	
	protected void setup() {
		this.inflateLayout();
		this.attach();
	}
	
	private void inflateLayout() {
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Because this view is passed as the root, the inflated children are attached directly to
		// this RelativeLayout.
		layoutInflater.inflate(this.layoutResId, this);
		
		this.onViewsInflated();
	}	
	
	protected void onViewsInflated()
	{
		
	}
	
	private void createLayoutParams() {
		
		// Android O and later require TYPE_APPLICATION_OVERLAY for such windows, while older
		// versions use TYPE_PHONE. With these flags the window takes no key focus, touches outside
		// it reach whatever is underneath, and outside touches are still reported to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			this.layoutParams = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,		
				PixelFormat.TRANSLUCENT);
		}
		else{
			this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.TYPE_PHONE,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
					WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,		
					PixelFormat.TRANSLUCENT);
		}

		// x and y are offsets measured from the gravity edge, so with the default top-left gravity
		// they are distances from the top-left corner.
		this.layoutParams.gravity = this.getLayoutGravity();
		this.layoutParams.x = PrefsStore.getOverlayX();
		this.layoutParams.y = PrefsStore.getOverlayY();
		this.onLayoutParamsReady();
	}

	protected void onLayoutParamsReady()
	{
		
	}
	
	public int getLayoutGravity() {
		return Gravity.TOP | Gravity.LEFT;
	}
	
	public boolean onLongPress() {
		return false;
	}
	
	protected void attach() {
		
		this.createLayoutParams();
		
		// The window is added first and then hidden. super.setVisibility skips this class's
		// override and its canChangeVisibility check.
		this.windowManager.addView(this, this.layoutParams);
		
		super.setVisibility(View.GONE);
	}
	
	protected void detach() {
		// This must be called at most once, because a second call would reach the null
		// windowManager.
		this.windowManager.removeView(this);
		this.windowManager = null;
	}
	
	public void makeVisible()
	{
		// This bypasses canChangeVisibility, so the view is always shown.
		super.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void setVisibility(int visibility) {
		// A request for the current visibility returns without asking canChangeVisibility.
		if (this.getVisibility() == visibility) {
			return;
		}
		else if (this.canChangeVisibility(visibility)) {
			super.setVisibility(visibility);
		}  
	}

	protected boolean canChangeVisibility(int visibility) {
		return true;
	}
	
	protected int getLeftOnScreen() {
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		return location[0];		
	}

	protected int getTopOnScreen() {
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		return location[1]; 		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			if (this.windowManager != null) {
				// Example: a touch at raw (300, 500) with the window at (100, 200) stores an
				// offset of (200, 300). A later move to (350, 560) then places the window at (150,
				// 260).
				this.touchOffsetX = event.getRawX() - this.layoutParams.x;
				this.touchOffsetY = event.getRawY() - this.layoutParams.y;
			}
			this.onPress(event);
		}
		else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			this.onRelease(event);
		}
		else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			if (this.windowManager != null) {
				this.layoutParams.x = Math.round(event.getRawX() - this.touchOffsetX);
				this.layoutParams.y = Math.round(event.getRawY() - this.touchOffsetY);

				// The window is moved and the position saved on every move event, not only when
				// the finger is released.
				this.windowManager.updateViewLayout(this, this.layoutParams);
				PrefsStore.setOverlayX(this.layoutParams.x);
				PrefsStore.setOverlayY(this.layoutParams.y);
			}
			this.onMove(event);
		}
		
		// Passing the event to the superclass keeps click and long-click detection working, and
		// its result is returned.
		return super.onTouchEvent(event);
	}

	protected void onPress(MotionEvent event) {
		
	}

	protected void onRelease(MotionEvent event) {
		
	}
	
	protected void onMove(MotionEvent event) {
		
	}
}
