// Stand-in for Vpon's VponObstructView: a view registered as a friendly obstruction, with its purpose and description.
package com.vpon.pojo;

import android.view.View;

import com.iab.omid.library.vpon.adsession.FriendlyObstructionPurpose;

public class VponObstructView {
    private final View obstructView;
    private final FriendlyObstructionPurpose purpose;
    private final String description;

    public VponObstructView(View obstructView, FriendlyObstructionPurpose purpose, String description) {
        this.obstructView = obstructView;
        this.purpose = purpose;
        this.description = description;
    }

    public View getObstructView() {
        return obstructView;
    }

    public FriendlyObstructionPurpose getPurpose() {
        return purpose;
    }

    public String getDescription() {
        return description;
    }
}
