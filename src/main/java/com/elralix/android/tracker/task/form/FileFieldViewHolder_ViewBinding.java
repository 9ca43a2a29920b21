/*
 * Extends the base field bindings for FileFieldViewHolder with the restrictions text, the file and
 * upload lists, and the add-file button, whose debounced clicks call
 * onAddFileClick$app_gdemoiRelease. unbind clears these fields and the listener first, then lets
 * the base binding clear the shared ones.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public final class FileFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  /**
   * Kept apart from the base binding's own target, so each level checks and clears its reference
   * on its own.
   */
  private FileFieldViewHolder target;

  private View addFileButtonView;

  public FileFieldViewHolder_ViewBinding(final FileFieldViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.restrictionText = Utils.findRequiredViewAsType(source, R.id.restrictions, "field 'restrictionText'", TextView.class);
    target.fileList = Utils.findRequiredViewAsType(source, R.id.fileList, "field 'fileList'", LinearLayout.class);
    target.uploadsList = Utils.findRequiredViewAsType(source, R.id.uploadsList, "field 'uploadsList'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.addFileButton, "field 'addFileButton' and method 'onAddFileClick$app_gdemoiRelease'");
    target.addFileButton = Utils.castView(view, R.id.addFileButton, "field 'addFileButton'", Button.class);
    addFileButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddFileClick$app_gdemoiRelease();
      }
    });
  }

  @Override
  public void unbind() {
    FileFieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.restrictionText = null;
    target.fileList = null;
    target.uploadsList = null;
    target.addFileButton = null;

    // The button's view is kept in a separate field, so the listener can still be removed even
    // though target.addFileButton was just set to null.
    addFileButtonView.setOnClickListener(null);
    addFileButtonView = null;

    super.unbind();
  }
}
