package com.dratetia.support.ad.data;

import android.view.View;

import com.dratetia.support.ad.track.AdTracker;
import com.dratetia.support.ad.view.AdContainer;
import com.dratetia.support.ad.view.AdStateListener;

/**
 * One ad the host registers: its id, the network's placement id and the image shown when the
 * network's own ad can't be.
 */
public class AdData {
    private final String id;
    private final String placementId;
    private final String imageUrl;
    /** null while loading or before any load, then whether the last load succeeded. */
    private Boolean loadState;

    public AdData(String id, String placementId, String imageUrl) {
        this.id = id;
        this.placementId = placementId;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Boolean getLoadState() {
        return loadState;
    }

    public void setLoadState(Boolean loadState) {
        this.loadState = loadState;
    }

    public void reportShow(View view) {
        AdTracker.INSTANCE.track(view.getContext(), "ad_show", id);
    }

    public void reportClick(View view) {
        AdTracker.INSTANCE.track(view.getContext(), "ad_click", id);
    }

    /** A click on the container now counts as a click on this ad. */
    public void bindContainer(AdContainer container) {
        container.setOnClickListener(v -> {
            reportClick(v);
            AdStateListener listener = container.getStateListener();
            if (listener != null) listener.onClicked(this);
        });
    }
}
