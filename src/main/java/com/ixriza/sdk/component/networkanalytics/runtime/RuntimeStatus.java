package com.ixriza.sdk.component.networkanalytics.runtime;

/** How a command for one target ended. */
public enum RuntimeStatus {
    /** The command ran and its output was read. */
    CMD_STATUS_SUCCESSFUL,
    /** The command could not run, or ended with an error. */
    CMD_STATUS_ERROR,
    /** The target's host name could not be resolved; no command ran. */
    CMD_STATUS_ERROR_UNKNOW_HOST
}
