/*
 * Gives the preload engine its connections, each with an OkHttp client built anew from the builder
 * GlobalHttpConfig supplies at that call.
 */
package com.ixriza.sdk.user.facebook;

import com.ixriza.sdk.component.http.config.GlobalHttpConfig;
import com.ixriza.sdk.component.preload.connection.ConnectionFactory;
import com.ixriza.sdk.component.preload.connection.PreloadConnection;

/** Preload downloads through the SDK's OkHttp client settings. */
public class DefaultConnectionFactory implements ConnectionFactory {

    @Override
    public PreloadConnection create() {
        return new OkHttpPreloadConnection(GlobalHttpConfig.getInstance().getOkHttpClientBuilder().build());
    }
}
