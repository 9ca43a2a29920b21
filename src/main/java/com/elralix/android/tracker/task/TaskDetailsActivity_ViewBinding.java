/*
 * Connects the views of a task details screen to fields of TaskDetailsActivity, using ButterKnife,
 * and routes clicks on three of them to the activity's handler methods. The constructor looks up
 * each view by id in the given source view and assigns it to the activity, then attaches debounced
 * click listeners. unbind reverses both steps. The three views that carry listeners are also kept
 * in this object's own fields, so unbind can still remove their listeners after the activity's
 * fields are cleared. Construct one per layout, and call unbind at most once afterwards.
 */
package com.elralix.android.tracker.task;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class TaskDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null value therefore marks that the bindings have already been
   * cleared.
   */
  private TaskDetailsActivity target;

  private View viewFormContainer;

  private View viewAddressLayout;

  private View viewDirectionsButton;

  /**
   * Every lookup is required: a missing id or a view of the wrong class fails at once, and the
   * error names the quoted field or method. The layout must therefore contain all of these ids.
   */
  public TaskDetailsActivity_ViewBinding(final TaskDetailsActivity target, View source) {
    this.target = target;

    View view;
    target.taskName = Utils.findRequiredViewAsType(source, R.id.taskName, "field 'taskName'", TextView.class);
    target.taskStatus = Utils.findRequiredViewAsType(source, R.id.taskStatus, "field 'taskStatus'", TextView.class);
    target.taskStatusIcon = Utils.findRequiredViewAsType(source, R.id.taskStatusIcon, "field 'taskStatusIcon'", ImageView.class);
    target.taskPeriod = Utils.findRequiredViewAsType(source, R.id.taskPeriod, "field 'taskPeriod'", TextView.class);
    target.taskAddress = Utils.findRequiredViewAsType(source, R.id.taskAddress, "field 'taskAddress'", TextView.class);
    target.taskDistance = Utils.findRequiredViewAsType(source, R.id.textViewDistance, "field 'taskDistance'", TextView.class);
    target.directionIcon = Utils.findRequiredViewAsType(source, R.id.directionIcon, "field 'directionIcon'", ImageView.class);
    target.taskDistanceLayout = Utils.findRequiredViewAsType(source, R.id.distanceLayout, "field 'taskDistanceLayout'", RelativeLayout.class);
    target.taskExternalId = Utils.findRequiredViewAsType(source, R.id.taskExternalId, "field 'taskExternalId'", TextView.class);
    target.taskMaxDelay = Utils.findRequiredViewAsType(source, R.id.taskMaxDelay, "field 'taskMaxDelay'", TextView.class);
    target.taskMinStayDuration = Utils.findRequiredViewAsType(source, R.id.taskMinStayDuration, "field 'taskMinStayDuration'", TextView.class);
    target.taskStayDuration = Utils.findRequiredViewAsType(source, R.id.taskStayDuration, "field 'taskStayDuration'", TextView.class);
    target.taskDescription = Utils.findRequiredViewAsType(source, R.id.taskDescription, "field 'taskDescription'", TextView.class);
    target.descriptionIcon = Utils.findRequiredView(source, R.id.descriptionIcon, "field 'descriptionIcon'");
    target.descriptionContainer = Utils.findRequiredViewAsType(source, R.id.descriptionContainer, "field 'descriptionContainer'", ViewGroup.class);
    // formContainer is both stored on the activity and given a click handler, so the same view is
    // referenced from two places.
    view = Utils.findRequiredView(source, R.id.formContainer, "field 'formContainer' and method 'onFormClick'");
    target.formContainer = view;
    viewFormContainer = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // delivered. A quick double tap therefore calls onFormClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFormClick();
      }
    });
    target.formLabel = Utils.findRequiredViewAsType(source, R.id.formLabel, "field 'formLabel'", TextView.class);
    target.formStatus = Utils.findRequiredViewAsType(source, R.id.formStatus, "field 'formStatus'", TextView.class);
    // The address layout is not stored on the activity; only its click is bound. This field is the
    // only reference to it.
    view = Utils.findRequiredView(source, R.id.taskAddressLayout, "method 'onAddressClick'");
    viewAddressLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.directionsButton, "method 'onDirectionsClick'");
    viewDirectionsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDirectionsClick();
      }
    });
  }

  /**
   * Throws on a second call because target is already null. Otherwise it nulls the activity's view
   * fields, then removes the three click listeners, so the views stop holding anonymous listeners
   * that capture the activity.
   */
  @Override
  public void unbind() {
    TaskDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field resets so that any repeated call hits the exception above.
    this.target = null;

    target.taskName = null;
    target.taskStatus = null;
    target.taskStatusIcon = null;
    target.taskPeriod = null;
    target.taskAddress = null;
    target.taskDistance = null;
    target.directionIcon = null;
    target.taskDistanceLayout = null;
    target.taskExternalId = null;
    target.taskMaxDelay = null;
    target.taskMinStayDuration = null;
    target.taskStayDuration = null;
    target.taskDescription = null;
    target.descriptionIcon = null;
    target.descriptionContainer = null;
    target.formContainer = null;
    target.formLabel = null;
    target.formStatus = null;

    viewFormContainer.setOnClickListener(null);
    viewFormContainer = null;
    viewAddressLayout.setOnClickListener(null);
    viewAddressLayout = null;
    viewDirectionsButton.setOnClickListener(null);
    viewDirectionsButton = null;
  }
}
