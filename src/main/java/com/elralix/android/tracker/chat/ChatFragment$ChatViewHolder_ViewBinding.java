/*
 * Binds a chat row's date text, message text and container into the view holder, and unbind()
 * nulls them. The container is fetched as a plain View with no type check, while the two text
 * fields must be TextViews. A second unbind() throws.
 */
package com.elralix.android.tracker.chat;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elralix.android.tracker.R;

public class ChatFragment$ChatViewHolder_ViewBinding implements Unbinder {
  private ChatFragment.ChatViewHolder target;

  public ChatFragment$ChatViewHolder_ViewBinding(ChatFragment.ChatViewHolder target, View source) {
    this.target = target;

    target.messageDate = Utils.findRequiredViewAsType(source, R.id.message_date, "field 'messageDate'", TextView.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.message_text, "field 'messageText'", TextView.class);
    target.messageContainer = Utils.findRequiredView(source, R.id.message_container, "field 'messageContainer'");
  }

  @Override
  public void unbind() {
    ChatFragment.ChatViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.messageDate = null;
    target.messageText = null;
    target.messageContainer = null;
  }
}
