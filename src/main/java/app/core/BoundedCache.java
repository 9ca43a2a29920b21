package app.core;

import android.util.LruCache;

/**
 * A cache bounded by the total size of its entries (see sizeOf); the least recently used go first.
 */
public class BoundedCache<K, V> extends LruCache<K, V> {
    public BoundedCache(int maxSize) {
        super(maxSize);
    }
}
