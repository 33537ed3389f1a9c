package com.ixriza.sdk.service.provider;

import com.alibaba.android.arouter.facade.template.IProvider;

/** The IM (chat) module's service, found through ServiceLocator (none when it is not packaged). */
public interface IMProviderService extends IProvider {

    /** A push for the IM module: its data as the push carried it. */
    void push(String data);
}
