/*
 * Wires one file row into a FileFieldViewHolder.FileViewHolder. The constructor finds four display
 * views and the delete button by id, assigns them to the holder, and sets debounced click
 * listeners that call the holder's delete and item handlers. The binding keeps the holder and both
 * clicked views so that unbind can clear them. Unbind may run only once; after it the holder's
 * view fields are null.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

/**
 * Binds the views of one file row of FileFieldViewHolder and its clicks (internal Kotlin functions, called by
 * their module-mangled names).
 */
public class FileFieldViewHolder$FileViewHolder_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which makes this field the marker that a second unbind call throws on.
   */
  private FileFieldViewHolder.FileViewHolder target;

  private View listItemView;

  private View deleteButtonView;

  public FileFieldViewHolder$FileViewHolder_ViewBinding(final FileFieldViewHolder.FileViewHolder target, View source) {
    this.target = target;

    View view;
    target.fileName = Utils.findRequiredViewAsType(source, R.id.fileName, "field 'fileName'", TextView.class);
    target.fileInfo = Utils.findRequiredViewAsType(source, R.id.fileInfo, "field 'fileInfo'", TextView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.fileStatus = Utils.findRequiredViewAsType(source, R.id.fileStatus, "field 'fileStatus'", TextView.class);
    // One lookup serves two purposes: the button is stored on the holder and also receives the
    // delete listener.
    view = Utils.findRequiredView(source, R.id.deleteButton, "field 'deleteButton' and method 'onDeleteClicked$app_gdemoiRelease'");
    target.deleteButton = view;
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked$app_gdemoiRelease();
      }
    });
    // The row view is not stored on the holder; only this binding keeps it, so unbind can detach
    // its listener.
    view = Utils.findRequiredView(source, R.id.list_item, "method 'onItemClicked$app_gdemoiRelease'");
    listItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked$app_gdemoiRelease();
      }
    });
  }

  @Override
  public void unbind() {
    FileFieldViewHolder.FileViewHolder target = this.target;
    // The target is read and cleared before anything else, so a repeated call throws before it
    // touches any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileName = null;
    target.fileInfo = null;
    target.thumbnail = null;
    target.fileStatus = null;
    target.deleteButton = null;

    // Detaching the listeners stops the row views from calling into the holder after it is
    // released.
    listItemView.setOnClickListener(null);
    listItemView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
  }
}
