/*
 * Subtype of AdData with no added state; passes all three values through.
 */
package com.dratetia.support.ad.ks.data;

import com.dratetia.support.ad.data.AdData;

/** An ad served by Kuaishou. */
public class KsAdData extends AdData {
    public KsAdData(String id, String placementId, String imageUrl) {
        super(id, placementId, imageUrl);
    }
}
