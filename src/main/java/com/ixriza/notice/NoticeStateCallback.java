package com.ixriza.notice;

/** Told when no maintenance notice can be shown (none, or the notice backend failed). */
public interface NoticeStateCallback {
    void onMaintenanceNoticeError();
}
