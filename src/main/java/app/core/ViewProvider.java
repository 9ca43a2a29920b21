/*
 * Control item that builds its own view from a given Context whenever asked.
 */
package app.core;

import android.content.Context;
import android.view.View;

public interface ViewProvider extends ControlItem{

    View createView(Context context);
}
