package com.pelvarix.mediation;

import com.vpon.pojo.VponObstructView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The friendly-obstruction views registered per license key.
 */
public class VponObstruction {
    private final HashMap<String, List<VponObstructView>> viewsByLicenseKey = new HashMap<>();

    public void addObstructView(String licenseKey, VponObstructView view) {
        List<VponObstructView> views = viewsByLicenseKey.get(licenseKey);
        if (views == null) {
            views = new ArrayList<>();
            viewsByLicenseKey.put(licenseKey, views);
        }
        views.add(view);
    }

    /**
     * The views registered for the key, or null when there are none.
     */
    public List<VponObstructView> getViewsByLicenseKey(String licenseKey) {
        return viewsByLicenseKey.get(licenseKey);
    }
}
