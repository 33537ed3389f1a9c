package com.ixriza.notice;

import androidx.annotation.NonNull;

import java.util.Map;

/** The unread notices, counted by navigation tab. */
public interface NoticeUnreadListener {
    void onUnreadUpdated(@NonNull Map<String, Integer> naviCountMap);
}
