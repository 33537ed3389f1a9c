package com.ixriza.notice;

import androidx.annotation.NonNull;

/** An action the player took on a notice page (code and data as the page gives them). */
public interface NoticeActionCallback {
    void doAction(int code, @NonNull String data);
}
