package com.ixriza.sdk.callback.social.game;

import java.util.Map;

/** Receives the player's questionnaires: the data the support backend holds, and its type. */
public interface GameQuestionnaireDataListener {
    void onQuestionnaireData(Map<String, Object> map, int type);
}
