package com.ixriza.sdk.social.gamesupport.lottery;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.ixriza.sdk.social.web.SocialJsInterface;
import com.ixriza.sdk.social.web.SocialWebViewActivity;

import java.util.UUID;

/**
 * The script interface of a lottery page: besides the social page's calls, the page hands the game
 * an action (e.g. a prize to claim), which ends the page with result GAME_ACTION_RESULT_CODE and
 * the action's data as "data".
 */
public class LotteryJsInterface extends SocialJsInterface {

    public LotteryJsInterface() {
        super(UUID.randomUUID().toString());
    }

    @JavascriptInterface
    public void gameAction(String data) {
        Activity page = activity;
        if (page != null) {
            page.runOnUiThread(() -> {
                page.setResult(SocialWebViewActivity.GAME_ACTION_RESULT_CODE, new Intent().putExtra("data", data));
                page.finish();
            });
        }
    }
}
