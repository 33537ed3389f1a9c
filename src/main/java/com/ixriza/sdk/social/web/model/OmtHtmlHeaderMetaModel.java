package com.ixriza.sdk.social.web.model;

/** The page's own meta settings (its "ixriza-sdk-field" tags): whether the SDK shows its header. */
public class OmtHtmlHeaderMetaModel {

    private boolean withHeader;

    public boolean isWithHeader() {
        return withHeader;
    }
}
