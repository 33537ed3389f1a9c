package com.ixriza.sdk.social;

import android.app.Activity;
import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixriza.notice.IxrizaNotice;
import com.ixriza.sdk.entry.IxriZaCommunity;
import com.ixriza.sdk.entry.IxriZaSupport;
import com.ixriza.sdk.entry.OneMTFAQ;
import com.ixriza.sdk.service.provider.SocialActionProviderService;

/**
 * The social module's actions for the rest of the SDK: the account deletion page (user center),
 * and the fetches a silent push asks for, whose answers reach the listeners the game registered
 * with the page facades.
 */
@Route(path = "/omt_sdk_social/provider")
public class SocialActionProviderServiceImpl implements SocialActionProviderService {

    @Override
    public void init(Context context) {
    }

    @Override
    public void showAccountLogout(Activity activity, String tag) {
        OneMTFAQ.showAccountLogout(activity, tag);
    }

    @Override
    public void getCommunityUnreadMsgCount() {
        IxriZaCommunity.getCommunityUnreadMessage(count -> { });
    }

    @Override
    public void getFAQUnreadMsgCount() {
        OneMTFAQ.getFaqUnreadMessage(count -> { });
    }

    @Override
    public void getEventNoticeUnreadMsgCount() {
        IxrizaNotice.refreshUnreadCount();
    }

    @Override
    public void getQuestionnaireData() {
        IxriZaSupport.refreshQuestionnaireData();
    }
}
