package com.ixriza.sdk.core;

/** The game languages by index (the game's setGameLanguage(int)): lang is the language code. */
public enum IxriZaLanguage {
    EN("en"),
    AR("ar"),
    DE("de"),
    ES("es"),
    FR("fr"),
    IT("it"),
    JA("ja"),
    KO("ko"),
    PT("pt"),
    RU("ru"),
    TR("tr"),
    ZH("zh");

    public final String lang;

    IxriZaLanguage(String lang) {
        this.lang = lang;
    }

    /** The language at the index; an index out of range gives en. */
    public static IxriZaLanguage getLanguageByIndex(int index) {
        IxriZaLanguage[] languages = values();
        return index >= 0 && index < languages.length ? languages[index] : EN;
    }
}
