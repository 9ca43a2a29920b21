/*
 * Binds the dropdown holder's spinner on top of the base field bindings. On unbind it clears the
 * spinner before the base binding clears its own fields.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.Spinner;

import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class DropdownFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
	private DropdownFieldViewHolder target;
	
	public DropdownFieldViewHolder_ViewBinding(DropdownFieldViewHolder target, View source) {
		super(target, source);
		
		this.target = target;
		
		// A layout without fieldSpinner makes this lookup throw.
		target.spinner = Utils.findRequiredViewAsType(source, R.id.fieldSpinner, "field 'spinner'", Spinner.class);
	}
	
	@Override
	public void unbind() {
		DropdownFieldViewHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;
		
		target.spinner = null;
		
		super.unbind();
	}
}
