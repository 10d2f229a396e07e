package com.evlerio.imadsdk.cache;

/**
 * Marks how the values of a {@link DiskCache} are stored.
 */
public interface Serializer<T> {
}
