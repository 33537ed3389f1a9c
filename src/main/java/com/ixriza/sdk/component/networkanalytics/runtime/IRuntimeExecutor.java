package com.ixriza.sdk.component.networkanalytics.runtime;

/** A task that runs system commands on an executor thread; stop() ends it before its next command. */
public interface IRuntimeExecutor extends Runnable {

    void stop();
}
