package com.melneza.magnezio;

import com.melneza.epg.EventMetaData;

/**
 * What the player's web views ask of the activity: the current event and the handling of a link.
 */
public interface WebCommandHandler {
    EventMetaData getCurrentEvent();
    /**
     * The result tells the web view whether the activity handled the link.
     */
    boolean handleUrl(String url);
}
