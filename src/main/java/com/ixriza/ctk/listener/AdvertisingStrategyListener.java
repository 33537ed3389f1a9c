/*
 * Callback handed to the ad-strategy check for its result model.
 */
package com.ixriza.ctk.listener;

import com.ixriza.ctk.model.AdvertisingStrategyModel;

public interface AdvertisingStrategyListener {

    void advertisingStrategy(AdvertisingStrategyModel model);
}
