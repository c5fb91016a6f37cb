/*
 * Data holder for a list of fitness activity items, whose equality depends only on uri.
 */
package com.cynevia.darioandroid.fragments.settings.fitness.sync.response;

import java.util.Date;
import java.util.List;

public class RunKeeperFitnessActivitiesResponse {
    public List<FitnessActivityItem> items;

    public static class FitnessActivityItem {
        public float total_calories;
        public String source;
        public boolean has_path;
        public Date start_time;
        public float total_distance;
        public String type;
        public float duration;
        public String uri;

        @Override
        public boolean equals(Object o) {
            // Two items match when their uri strings are equal, whatever the other fields hold;
            // this item's uri must be non-null or equals throws NullPointerException.
            return (o instanceof FitnessActivityItem) && uri.equals(((FitnessActivityItem) o).uri);
        }
    }
}
