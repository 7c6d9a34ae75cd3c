package com.cyratra.android.global_components.configuration;

import com.cyratra.lightnetwork.protocols.http.HttpResponse;

/** Outcome of a remote configuration fetch. */
interface TBLConfigResponse {
    void onSuccess(HttpResponse response);

    void onFail(TBLConfigError error);
}
