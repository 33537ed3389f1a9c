package com.ixriza.sdk.user.facebook;

/**
 * Posted on the EventBus for a push with a social action (the push's action and its data as JSON);
 * the push module hands it to SocialPushHelper. The actions are the pushes' own action names.
 */
public class SocialActionEvent {

    public static final String OPEN_INFO_CENTER = "GameInfoCenter";
    public static final String OPEN_EVENT_CENTER = "GameEventCenter";
    public static final String OPEN_GAME_MALL = "GameMall";
    public static final String OPEN_MAIL_LIST = "GameMailList";
    public static final String SUPPORT_CS_SESSION = "SupportPostDetail";
    public static final String SUPPORT_ISSUE = "QuestionIssueDetail";
    public static final String SUPPORT_PENDING_QUESTION = "QuestionPendingDetail";

    private final String action;
    private final String data;

    public SocialActionEvent(String action, String data) {
        this.action = action;
        this.data = data;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
