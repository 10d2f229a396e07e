package com.pelvarix.ads;

import pelvarix.AdMarker;

/**
 * An ad that a PelvarixAdListener hears about.
 */
public interface PelvarixAd extends AdMarker {}
