/*
 * Models a question topic as an ISavoItem, ordered by Name and equal to another topic by Id alone.
 * A static helper collects the topics of every library whose permissions allow viewing assets and
 * sorts them by name, ignoring case.
 */
package com.galladex.android.apps.mobile.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class Topics implements Comparable<Topics>, Serializable, ISavoItem{
    public int Id;
    public String Email;
    public String Name;
    public int QuestionsCount;
    public int RepliesCount;
    public int ApprovedAnswersCount;

    public boolean IsModerator;

    public boolean CanAskQuestion;

    public String Description;


    @Override
    public int compareTo(Topics another) {
        // The natural order compares Name with case, unlike the case-insensitive sort below; a
        // null Name on either side throws NullPointerException.
        return this.Name.compareTo(another.Name);
    }

    public static ArrayList<Topics> getTopicsInEachLibraryHavingViewPermissions(LibraryResults libraries) {
        ArrayList<Topics> topicsList = new ArrayList<Topics>();

        // Libraries are visited in list order, and their topics are added without any check for
        // repeats, so a topic listed under two viewable libraries appears twice.
        for (Library library : libraries.Items) {
            if(library.Permissions.CanViewAssets) {
                for (Topics topics : library.Topics) {
                    topicsList.add(topics);
                }
            }
        }

        Collections.sort(topicsList, new Comparator<Topics>() {
            @Override
            public int compare(Topics topics1, Topics topics2) {
                // Lowercasing both names puts "apple" before "Banana", while plain compareTo would
                // put "Banana" first because uppercase letters sort lower.
                return topics1.Name.toLowerCase().compareTo(topics2.Name.toLowerCase());
            }
        });

        return topicsList;
    }

    @Override
    public String getId() {
        return Id + "";
    }

    @Override
    public ThingType getThingType() {
        return ThingType.TOPICS;
    }

    @Override
    public String getSavoItemTitle() {
        return null;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

    @Override
    public String getRecentlyViewedSubTitle() {
        return null;
    }

    // Pseudo topic ids for the questions the current user asked or replied to
    public static final int QUESTION_ASKED_BY_ME_TOPIC_ID = -1;
    public static final int QUESTION_REPLIED_BY_ME_TOPIC_ID = -2;
    /**
     * This has the same value, -1, as QUESTION_ASKED_BY_ME_TOPIC_ID, so the two cannot be told
     * apart by value alone.
     */
    public static final int MY_QUESTIONS_INITIAL_COUNT = -1;

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        // Only Id is compared; an argument that is not a Topics throws ClassCastException at this
        // cast.
        return this.Id == ((Topics) o).Id;
    }

    @Override
    public int getIconRes() {
        return 0;
    }
}
