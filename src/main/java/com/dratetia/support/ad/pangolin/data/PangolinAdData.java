/*
 * Subtype of AdData with no state of its own; passes id, placement id and image through.
 */
package com.dratetia.support.ad.pangolin.data;

import com.dratetia.support.ad.data.AdData;

/** An ad served by Pangolin. */
public class PangolinAdData extends AdData {
    public PangolinAdData(String id, String placementId, String imageUrl) {
        super(id, placementId, imageUrl);
    }
}
