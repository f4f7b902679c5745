/*
 * Picks the hashtag event that lies within a program's airtime, and normalises hashtag strings so
 * each carries exactly one leading '#'.
 */
package com.sollevia.netgem.eetv.core.helper;

import com.sollevia.netgem.eetv.core.model.HashTagEvent;
import com.sollevia.netgem.eetv.core.model.Program;

import java.util.ArrayList;
import java.util.List;

public class TwitterHelper {

    public static List<String> getHashTagsForProgram(final Program program, final List<HashTagEvent> hashTagEvents) {
        HashTagEvent selectedHashTagEvent = null;
        if (hashTagEvents != null && !hashTagEvents.isEmpty()) {
            selectedHashTagEvent = getHashTagEventForProgram(program, hashTagEvents);
        }
        return selectedHashTagEvent != null ? selectedHashTagEvent.getHashTags() : null;
    }

    /**
     * Returns the first event, in list order, lying wholly inside the program: start >= program
     * start and end <= program end. With a program at 1000–5000 ms, an event at 2000–4000 matches
     * but one at 500–3000 doesn't.
     */
    public static HashTagEvent getHashTagEventForProgram(final Program program, final List<HashTagEvent> hashTagEvents) {
        if (hashTagEvents != null && !hashTagEvents.isEmpty()) {
            for (final HashTagEvent hashTagEvent : hashTagEvents) {
                if (hashTagEvent.getStartTime().getTime() >= program.getStartTime().getTime()
                        && hashTagEvent.getEndTime().getTime() <= program.getEndTime().getTime()) {
                    return hashTagEvent;
                }
            }
        }
        return null;
    }

    public static List<String> createHashTagsList(List<String> hashTags) {
        List<String> hashTagsList = new ArrayList<>();
        for (String tag : hashTags) {
            // All '#' characters are stripped before one is prefixed, so "##news" gives "#news"
            // and "a#b" gives "#ab".
            hashTagsList.add("#" + tag.replace("#", ""));
        }

        return hashTagsList;
    }
}
