/*
 * Routes a push action to the screen it names. The three support actions parse the detail JSON
 * through SupportPostDetailInfo and open a support session in FAQManager by id. The four open-*
 * actions are mapped to a GameSupportAction and passed to the game's registered action callback.
 * Each branch calls IxriZaCore.release() only once it knows it will act, right before acting. An
 * empty action, an unknown action, a missing or zero id, or an unregistered callback returns with
 * no effect.
 */
package com.ixriza.sdk.social.push;

import android.text.TextUtils;

import com.ixriza.sdk.callback.social.game.GameSupportAction;
import com.ixriza.sdk.component.util.StringUtil;
import com.ixriza.sdk.core.IxriZaCore;
import com.ixriza.sdk.social.faq.FAQManager;
import com.ixriza.sdk.social.game.GameCallbackManager;
import com.ixriza.sdk.user.facebook.SocialActionEvent;

public class SocialPushHelper {

    /**
     * 处理message推送
     * @param action 推送动作
     * @param detailInfo 推送详情json
     */
    public static void handleSocialPush(String action, String detailInfo) {
        if (TextUtils.isEmpty(action)) { //push消息为空 返回
            return;
        }
        if (StringUtil.equals(SocialActionEvent.SUPPORT_CS_SESSION, action)) {
            //push有求助详情的id 打开详情页
            SupportPostDetailInfo supportPostDetailInfo = SupportPostDetailInfo.parseSupportInfo(action, detailInfo);
            // parseSupportInfo returns null for empty or malformed detail. An id absent from the
            // JSON stays at 0, so a payload carrying only msgId opens nothing.
            if (supportPostDetailInfo != null && supportPostDetailInfo.getId() > 0) {
                IxriZaCore.release();
                FAQManager.getInstance().showCsSession(IxriZaCore.getGameActivity(), supportPostDetailInfo.getId());
            }
        } else if (StringUtil.equals(SocialActionEvent.SUPPORT_ISSUE, action)) {
            //打开issue会话
            SupportPostDetailInfo supportPostDetailInfo = SupportPostDetailInfo.parseSupportInfo(action, detailInfo);
            if (supportPostDetailInfo != null && supportPostDetailInfo.getId() > 0) {
                IxriZaCore.release();
                // Issue and pending-question pushes both open a pending session; only the source
                // tag passed here tells them apart.
                FAQManager.getInstance().showPendingSession(IxriZaCore.getGameActivity(), supportPostDetailInfo.getId(), "fromIssue");
            }
        } else if (StringUtil.equals(SocialActionEvent.SUPPORT_PENDING_QUESTION, action)) {
            //有求助详情的id
            SupportPostDetailInfo supportPostDetailInfo = SupportPostDetailInfo.parseSupportInfo(action, detailInfo);
            if (supportPostDetailInfo != null && supportPostDetailInfo.getId() > 0) {
                IxriZaCore.release();
                FAQManager.getInstance().showPendingSession(IxriZaCore.getGameActivity(), supportPostDetailInfo.getId(), "fromPendingQuestion");
            }
        } else {
            // Stays null for any action outside the four below, which makes the check at the end
            // skip the callback.
            GameSupportAction gameSupportAction = null;
            if (StringUtil.equals(SocialActionEvent.OPEN_EVENT_CENTER, action)) {
                gameSupportAction = GameSupportAction.OpenEventCenter;

            } else if (StringUtil.equals(SocialActionEvent.OPEN_GAME_MALL, action)) {
                gameSupportAction = GameSupportAction.OpenGameMall;
            } else if (StringUtil.equals(SocialActionEvent.OPEN_INFO_CENTER, action)) {
                //打开信息中心
                gameSupportAction = GameSupportAction.OpenInfoCenter;
            } else if (StringUtil.equals(SocialActionEvent.OPEN_MAIL_LIST, action)) {
                //打开游戏邮件
                gameSupportAction = GameSupportAction.OpenMailList;
            }
            // The callback is checked before release() so that nothing is released when the game
            // has registered no callback.
            if (gameSupportAction != null && GameCallbackManager.getInstance().getGameActionCallBack() != null) {
                IxriZaCore.release();
                GameCallbackManager.getInstance().getGameActionCallBack().action(gameSupportAction);
            }
        }
    }
}
