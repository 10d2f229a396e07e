package com.evlerio.imadsdk.cache;

/**
 * {@link Serializer} for arbitrary objects.
 */
public class ObjectSerializer implements Serializer<Object> {

}
