package com.ixriza.sdk.user.facebook;

/** Posted on the EventBus when the game set its language: the IxriZaLanguage index. */
public class LanguageChangedEvent {

    public final int languageIndex;

    public LanguageChangedEvent(int languageIndex) {
        this.languageIndex = languageIndex;
    }
}
