/*
 * Holds a mutable list of targeting values and joins them with "|" into one string, e.g. [a, b]
 * gives "a|b".
 */
package com.evlerio.imadsdk.core.ad;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TargetProperties {
    public List<String> targets;

    public TargetProperties() {
        targets = new ArrayList<>();
    }

    public String getTargetingString() {
        return TextUtils.join("|", targets);
    }
}
