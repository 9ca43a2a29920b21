/*
 * Value key for the bitmap cache: two keys are equal exactly when icon id, color and size all
 * match, and equal keys hash alike.
 */
package app.core;

public class BitmapCacheKey {
    public final int iconId;
    public final int color;
    public final int size;

    public BitmapCacheKey(int iconId, int color, int size){
        this.iconId = iconId;
        this.color = color;
        this.size = size;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BitmapCacheKey that = (BitmapCacheKey) o;
        return color == that.color && iconId == that.iconId && size == that.size;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual 31 multiplier and wraps silently on overflow; iconId
        // 1, color 2, size 3 gives (1·31+2)·31+3 = 1026.
        int hash = iconId;
        hash = 31 * hash + color;
        hash = 31 * hash + size;
        return hash;
    }
}
