package com.dratetia.support.ad.gdt.data;

import com.dratetia.support.ad.data.AdData;

/** An ad served by GDT. */
public class GDTAdData extends AdData {
    public GDTAdData(String id, String placementId, String imageUrl) {
        super(id, placementId, imageUrl);
    }
}
