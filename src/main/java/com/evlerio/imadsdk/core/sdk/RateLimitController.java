package com.evlerio.imadsdk.core.sdk;

/**
 * Rate limit state shared by the loads of one SDK instance; no limit is applied.
 */
public class RateLimitController {
}
