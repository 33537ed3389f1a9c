package com.ixriza.sdk.component.preload;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A preload manifest (JSON): the sub-resources every game loads ("common") and those of each game
 * by its app id ("games").
 */
public class ResourceConfig {

    private List<String> common;
    private Map<String, List<String>> games;

    /** The URLs to preload for the game; a new list each call. */
    public List<String> getSubResourceUrls(String gameAppId) {
        List<String> urls = new ArrayList<>();
        if (common != null) {
            urls.addAll(common);
        }
        if (games != null && games.get(gameAppId) != null) {
            urls.addAll(games.get(gameAppId));
        }
        return urls;
    }

    public int getSubResourceSize(String gameAppId) {
        return getSubResourceUrls(gameAppId).size();
    }
}
