package com.mivorio.dev916422.app1062602;

import com.bumptech.glide.request.Request;

/**
 * Holds the image request last started for a view, so that a new bind can clear it.
 */
public interface RequestHolder {
    Request getRequest();

    void setRequest(Request request);
}
