/*
 * Wires a ChatFragment to its layout: the constructor finds the message input and the send button
 * in the source view, stores the input on the fragment and routes debounced clicks to
 * onSendPressed. unbind can run once; it clears the fragment field and the button listener.
 */
package com.elralix.android.tracker.chat;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  private View sendButton;

  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from source, so the layout must contain both
    // views.
    target.editText = Utils.findRequiredViewAsType(source, R.id.edit_text_out, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.button_send, "method 'onSendPressed'");
    sendButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendPressed();
      }
    });
  }

  @Override
  public void unbind() {
    ChatFragment target = this.target;
    // A second call lands here because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editText = null;

    sendButton.setOnClickListener(null);
    sendButton = null;
  }
}
