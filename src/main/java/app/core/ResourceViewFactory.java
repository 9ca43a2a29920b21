/*
 * Builds a new toggle button through UserButtons from a fixed resource name and id each time a
 * view is requested; no created view is kept.
 */
package app.core;

import android.content.Context;
import android.view.View;

public class ResourceViewFactory implements ViewProvider{

    private final String resourceName;

    private final int resourceId;

    public ResourceViewFactory(String resourceName, int resourceId) {
        this.resourceName = resourceName;
        this.resourceId = resourceId;
    }

    @Override
    public View createView(Context context) {
        return UserButtons.createUserToggleButton(resourceName, resourceId, context);
    }
}
