/*
 * Extends the base field bindings for PhotoFieldViewHolder with the file and upload lists, the
 * add-file layout and two buttons. The add-photo button calls onAddPhotoClick$app_gdemoiRelease
 * and the add-gallery button calls onAddGalleryButton$app_gdemoiRelease, each through its own
 * debouncing listener. unbind clears the subclass fields and both listeners before the base
 * binding clears the shared fields.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public final class PhotoFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  private PhotoFieldViewHolder target;

  private View addPhotoButtonView;

  private View addGalleryButtonView;

  public PhotoFieldViewHolder_ViewBinding(final PhotoFieldViewHolder target, View source) {
    super(target, source);

    this.target = target;

    target.fileList = Utils.findRequiredViewAsType(source, R.id.fileList, "field 'fileList'", LinearLayout.class);
    target.uploadsList = Utils.findRequiredViewAsType(source, R.id.uploadsList, "field 'uploadsList'", LinearLayout.class);
    // addFileLayout is kept as a plain View, so any view type with this id satisfies the lookup.
    target.addFileLayout = Utils.findRequiredView(source, R.id.addFileLayout, "field 'addFileLayout'");
    View view;
    view = Utils.findRequiredView(source, R.id.addPhotoButton, "field 'addPhotoButton' and method 'onAddPhotoClick$app_gdemoiRelease'");
    target.addPhotoButton = Utils.castView(view, R.id.addPhotoButton, "field 'addPhotoButton'", Button.class);
    addPhotoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddPhotoClick$app_gdemoiRelease();
      }
    });
    // The local view variable is reused here, so the add-photo button's view was saved to its own
    // field first for unbind.
    view = Utils.findRequiredView(source, R.id.addGalleryButton, "field 'addGalleryButton' and method 'onAddGalleryButton$app_gdemoiRelease'");
    target.addGalleryButton = Utils.castView(view, R.id.addGalleryButton, "field 'addGalleryButton'", Button.class);
    addGalleryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddGalleryButton$app_gdemoiRelease();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoFieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind throws here, before any field or listener is touched.
    this.target = null;

    target.fileList = null;
    target.uploadsList = null;
    target.addFileLayout = null;
    target.addPhotoButton = null;
    target.addGalleryButton = null;

    addPhotoButtonView.setOnClickListener(null);
    addPhotoButtonView = null;
    addGalleryButtonView.setOnClickListener(null);
    addGalleryButtonView = null;

    super.unbind();
  }
}
