/*
 * Replacement for org.appforce.ui.LogicalRadioGroup (outside UI library, not available): keeps
 * checkable views that need not share a parent mutually exclusive, like a RadioGroup. Only the
 * members that AudioSettings calls; written from its callers.
 */
package org.appforce.ui;

import android.view.View;
import android.widget.Checkable;

public class LogicalRadioGroup {

	public interface LogicalChangeListener {
		/**
		 * fromUpdate is true for check(int) calls, false for a user's click.
		 */
		void onCheckedChanged(int check, boolean fromUpdate);
	}

	private final View[] buttons;
	private LogicalChangeListener listener;
	private int checkedId = View.NO_ID;

	public LogicalRadioGroup(View... buttons) {
		this.buttons = buttons;
		for (View button : buttons) {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					select(v.getId(), false);
				}
			});
		}
	}

	public void setLogicalChangeListener(LogicalChangeListener listener) {
		this.listener = listener;
	}

	public void check(int id) {
		select(id, true);
	}

	public void clearCheck() {
		select(View.NO_ID, true);
	}

	/**
	 * As with RadioGroup, the listener hears only of a change of the checked id.
	 */
	private void select(int id, boolean fromUpdate) {
		for (View button : buttons)
			((Checkable) button).setChecked(button.getId() == id);
		if (id == checkedId)
			return;
		checkedId = id;
		if (listener != null)
			listener.onCheckedChanged(id, fromUpdate);
	}
}
