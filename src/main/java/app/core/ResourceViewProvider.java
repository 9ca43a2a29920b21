/*
 * Builds a new plain user button through UserButtons from a fixed resource name and id on each
 * request, and exposes that id to callers.
 */
package app.core;

import android.content.Context;
import android.view.View;

public class ResourceViewProvider implements ViewProvider{

    private final int resourceId;

    private final String resourceName;

    public ResourceViewProvider(String resourceName, int resourceId) {
        this.resourceName = resourceName;
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }

    @Override
    public View createView(Context context) {
        return UserButtons.createUserButton(resourceName, resourceId, context);
    }
}
