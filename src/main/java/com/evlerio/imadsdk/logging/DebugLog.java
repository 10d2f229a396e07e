/*
 * Logging entry points whose bodies are empty, so every call does nothing.
 */
package com.evlerio.imadsdk.logging;

public abstract class DebugLog {
    public static void log(String classname, String msg) {
    }

    public static void log(String classname, String message, Throwable throwable) {
    }
}
