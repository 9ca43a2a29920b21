package app.core;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A raw AsyncTaskLoader: subclasses give loadInBackground, and callers take it as the loader type
 * they need.
 */
@SuppressWarnings("rawtypes")
public abstract class MessageLoader extends AsyncTaskLoader {

	public MessageLoader(Context context) {
		super(context);
	}
}
