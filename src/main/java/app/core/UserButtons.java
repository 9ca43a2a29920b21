/*
 * Decodes a binary list of control items and fills the userButtons FlowLayout with views from the
 * items that provide one. parseMessages reads records while at least three bytes remain. Each
 * record holds an int size and a type byte, then type-specific fields and the length-prefixed
 * UTF-8 strings that readString decodes. The button factories pass clicks to TrackingService when
 * an instance exists.
 */
package app.core;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.elralix.android.tracker.R;
import com.elralix.android.tracker.TrackingService;
import com.elralix.android.tracker.view.FlowLayout;

import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;

/**
*
* Parses byte[] user buttons data and shows the buttons.
* 
*/
public class UserButtons {

	public static void showUserButtons(byte[] userButtons, View parent) {

		FlowLayout buttonsContainer = (FlowLayout) parent.findViewById(R.id.userButtons);

		// Cleared first so repeated calls replace the buttons instead of adding to them, even when
		// userButtons is null.
		buttonsContainer.removeAllViews();

		if (userButtons != null) {
			List<ControlItem> input = parseMessages(userButtons);

			for (ControlItem item : input) {
				if (item instanceof ViewProvider) {
					if (item instanceof ResourceViewProvider && ((ResourceViewProvider) item).getResourceId() == 83) {
						continue;
					}
					buttonsContainer.addView(((ViewProvider) item).createView(parent.getContext()));
				}
			}
		}

	}

	public static List<ControlItem> parseMessages(byte[] summary) {
		ByteStream stream = ByteStreamFactory.create(summary);
		List<ControlItem> result = new LinkedList<>();

		int type;
		while (stream.available() >= 3) {
			// size includes the type byte, hence the minus one. Only unknown types use it, to skip
			// their payload; known types read their own fields.
			int size = stream.readInt();
			size -= 1;

			type = stream.readByte();
			switch (type) {
			case 1: {
				int resourceId = stream.readInt();
				ControlItem item = new ResourceViewProvider(readString(stream), resourceId);

				result.add(item);
				break;
			}
			case 2: {
				short value = stream.readShort();
				ControlItem item = new ResourceViewFactory(readString(stream), value);

				result.add(item);
				break;
			}
			case 3: {
				ControlItem item = new BlankPage();
				result.add(item);
				break;
			}
			case 4: {
				ControlItem item = new StubPage();
				result.add(item);
				break;
			}
			default: {
				if (size > 0) {
					stream.skip(size);
				}
				break;
			}
			}
		}

		return result;
	}
	
	/**
	 * Reads a short byte count, then decodes that many bytes as UTF-8.
	 */
	private static String readString(ByteStream stream) {
		int size = stream.readShort();
		byte[] buf = new byte[size];
		stream.readBytes(buf);
		try {
			return new String(buf, 0, size, "UTF-8");
		} catch (UnsupportedEncodingException ignore) {
			ignore.printStackTrace();
			return "";
		}
	}

	public static Button createUserButton(final String label, final int event, Context context) {

		// The layout is inflated only to get its styled Button. The button is detached from the
		// container so it can be added to another parent.
		FlowLayout container = (FlowLayout) View.inflate(context, R.layout.user_button, null);

		Button b = (Button) container.getChildAt(0);
		container.removeAllViews();
		b.setText(label);
		b.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				TrackingService service = TrackingService.getInstance();
				if (service != null) {
					service.sendUserEvent(event, label);
				}
			}
		});
		return b;
	}


	public static ToggleButton createUserToggleButton(String label, final int bit, Context context) {

		final ToggleButton b = (ToggleButton) View.inflate(context, R.layout.user_toggle_button, null);
		final AppPreferences prefs = new AppPreferences(context);

		b.setTextOn(label);
		b.setTextOff(label);

		// The initial state comes from the stored bit. On click, updateInputStatus records the new
		// state and returns the status that is sent with the bit.
		b.setChecked(prefs.isInputStatusBitSet(bit));
		b.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ToggleButton button = (ToggleButton) v;

				TrackingService service = TrackingService.getInstance();

				int status = prefs.updateInputStatus(bit, button.isChecked());
				if (service != null) {
					service.getSender().sendInputStatus(bit, status);
				}
			}
		});
		return b;
	}
}
