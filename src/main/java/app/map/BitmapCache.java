/*
 * Keeps one shared, byte-limited LRU cache of CountingBitmapDrawable values keyed by string.
 * Storing an entry raises the drawable's use count, and any removal (eviction, replacement or
 * evictAll) lowers it. The drawable's own counting then decides when its bitmap may be recycled.
 */
package app.map;

public class BitmapCache {
    private static BitmapCache instance = null;
    private androidx.collection.LruCache cache;

    public static BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
            instance.initCache();
        }
        return instance;
    }

    private void initCache() {
        // Entries are weighed by bitmap byte count, so the 6 MiB limit holds six 512 by 512
        // bitmaps at 4 bytes per pixel (1,048,576 bytes each).
        cache = new androidx.collection.LruCache(6 * 1024 * 1024) {
            @Override
            protected int sizeOf(Object key, Object value) {
                return sizeOfBitmap((String) key, (CountingBitmapDrawable) value);
            }

            @Override
            protected void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
                releaseOnRemove(evicted, (String) key, (CountingBitmapDrawable) oldValue, (CountingBitmapDrawable) newValue);
            }

            protected int sizeOfBitmap(String key, CountingBitmapDrawable value) {
                return value.getBitmap().getByteCount();
            }

            protected void releaseOnRemove(boolean evicted, String key, CountingBitmapDrawable oldValue, CountingBitmapDrawable newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                oldValue.setInUse(false);
            }
        };
    }

    /**
     * Only an absent key is stored, so a repeat put neither replaces the entry nor changes any
     * count; exceptions are swallowed.
     */
    public void put(String key, CountingBitmapDrawable value) {
        try {
            CountingBitmapDrawable cachedDrawable = get(key);
            if (cachedDrawable == null) {
                value.setInUse(true);
                cache.put(key, value);
            }
        } catch (Exception ex) {
        }
    }

    public void clear() {
        try {
            cache.evictAll();
        } catch (Exception ex) {
        }
    }

    public CountingBitmapDrawable get(String key) {
        return (CountingBitmapDrawable) cache.get(key);
    }
}
