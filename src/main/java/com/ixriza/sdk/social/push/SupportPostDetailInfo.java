/*
 * Gson target for a support push's detail JSON. parseSupportInfo deserializes it into id and msgId
 * only for the three support actions. It returns null for empty detail, for any other action, or
 * for JSON that Gson rejects, in which case the error is logged.
 */
package com.ixriza.sdk.social.push;

import com.google.gson.Gson;
import com.ixriza.sdk.component.logger.IxriZaLogger;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.user.facebook.SocialActionEvent;

public class SupportPostDetailInfo {
    private int id;
    private String msgId;

    public static SupportPostDetailInfo parseSupportInfo(String action, String detailInfo) {
        // Repeats the caller's action check so that detail payloads of other push types are never
        // parsed.
        if (!StringUtil.isEmpty(detailInfo) && (StringUtil.equals(SocialActionEvent.SUPPORT_CS_SESSION, action) || StringUtil.equals(SocialActionEvent.SUPPORT_ISSUE, action) || StringUtil.equals(SocialActionEvent.SUPPORT_PENDING_QUESTION, action))) {
            try {
                // Fields missing from the JSON keep their defaults, id 0 and msgId null; callers
                // treat id 0 as no session.
                return new Gson().fromJson(detailInfo, SupportPostDetailInfo.class);
            } catch (Exception e) {
                IxriZaLogger.logError("common", e);
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
