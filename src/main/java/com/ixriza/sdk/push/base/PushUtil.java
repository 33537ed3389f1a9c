/*
 * Holds the action strings that push messages carry, and exact-match predicates that
 * PushDispatcher uses to pick a handler for each action. Every predicate calls equals on a
 * constant, so a null action is simply not matched. Separate device helpers read an Android system
 * property by running the getprop command and test a vendor ROM property. Another helper compares
 * Build.BRAND with a fixed brand name.
 */
package com.ixriza.sdk.push.base;

import android.os.Build;
import android.text.TextUtils;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PushUtil {

    /**
     * Public, unlike the other action constants, so code outside this class can refer to it.
     */
    public static final String ACTION_LOCAL_PUSH = "PUSH_LOCAL";

    private static final String ACTION_IM = "IM";
    /**
     * These four strings select the unread-count and questionnaire fetches in
     * PushDispatcher.handlePushData; comparisons are exact and case-sensitive.
     */
    private static final String ACTION_NOTICE_UNREAD = "notice_msg";
    private static final String ACTION_COMMUNITY_UNREAD = "co_msg";
    private static final String ACTION_FAQ_UNREAD = "cs_msg";
    private static final String ACTION_QUESTIONNAIRE_DATA = "questionnaire_msg";
    private static final String ACTION_UPLOAD_LOG = "upload_log";

    private static String ACTION_GAME_INFO_CENTER = "GameInfoCenter";
    private static String ACTION_GAME_EVENT_CENTER = "GameEventCenter";
    private static String ACTION_GAME_MALL = "GameMall";
    private static String ACTION_GAME_MAIL_LIST = "GameMailList";
    private static String ACTION_SUPPORT_POST_DETAIL = "SupportPostDetail";
    private static String ACTION_QUESTION_ISSUE_DETAIL = "QuestionIssueDetail";
    private static String ACTION_QUESTION_PENDING_DETAIL = "QuestionPendingDetail";

    /**
     * Actions accepted by isSocialAction, which PushDispatcher turns into a SocialActionEvent. The
     * array copies the values the fields hold when the class is initialised.
     */
    private static String[] SOCIAL_ACTIONS = new String[]{
            ACTION_GAME_INFO_CENTER, ACTION_GAME_EVENT_CENTER, ACTION_GAME_MALL, ACTION_GAME_MAIL_LIST,
            ACTION_SUPPORT_POST_DETAIL, ACTION_QUESTION_ISSUE_DETAIL, ACTION_QUESTION_PENDING_DETAIL};


    public static boolean isIMAction(String action) {
        return ACTION_IM.equals(action);
    }

    public static boolean isNoticeAction(String action) {
        return ACTION_NOTICE_UNREAD.equals(action);
    }

    /**
     * Linear scan over the seven entries; a null action returns false, because equals on a
     * non-null string rejects null.
     */
    public static boolean isSocialAction(String action) {
        for (String socialAction : SOCIAL_ACTIONS) {
            if (socialAction.equals(action)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isCommunityAction(String action) {
        return ACTION_COMMUNITY_UNREAD.equals(action);
    }

    public static boolean isFAQAction(String action) {
        return ACTION_FAQ_UNREAD.equals(action);
    }

    public static boolean isQuestionnaireDataAction(String action) {
        return ACTION_QUESTIONNAIRE_DATA.equals(action);
    }

    public static boolean isLocalPushAction(String action) {
        return ACTION_LOCAL_PUSH.equals(action);
    }

    public static boolean isUploadLogsAction(String action) {
        return ACTION_UPLOAD_LOG.equals(action);
    }

    /**
     * 判断华为EMUI系统
     * @return true 华为机器  false 其他机型
     */
    public static boolean isHuaWeiEmui() {
        // A non-empty value for this property is taken as the sign of that ROM. A failed command
        // gives null and so false.
        String emui_api_level = getSystemProperty("ro.build.hw_emui_api_level");
        if (!TextUtils.isEmpty(emui_api_level)) {
            return true;
        }
        return false;
    }

    /**
     * Runs getprop as a child process and returns the first line of its output, or null if the
     * command cannot be started or read.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            // readLine returns null when the process prints nothing, and that null is returned to
            // the caller.
            line = input.readLine();
            input.close();
        } catch (Exception ex) {
            IxriZaLogger.logError("common", ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    IxriZaLogger.logError("common", e);
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    /**
     * 判断乐视机器
     *
     * @return true 是乐视机器 false 不是
     */
    public static boolean isLeEco() {
        // TextUtils.equals handles null, so a null brand gives false; the match is case-sensitive.
        return TextUtils.equals(Build.BRAND, "LeEco");
    }
}
