/*
 * Lifecycle states of an inbox item, each with the name it is stored under. getStatus maps unknown
 * names to NEW. DRAFT and ARCHIVED override isActual to false.
 */
package com.cynevia.darioandroid.slidingpane.notifications.couchdb.inbox.components;

public enum InboxItemStatus {
    DRAFT {
        @Override
        public String getStatusName() {
            return STATUS_DRAFT;
        }

        @Override
        public boolean isActual() {
            return false;
        }
    }, NEW {
        @Override
        public String getStatusName() {
            return STATUS_NEW;
        }
    }, READ {
        @Override
        public String getStatusName() {
            return STATUS_READ;
        }
    }, ARCHIVED {
        @Override
        public String getStatusName() {
            return STATUS_ARCHIVED;
        }

        @Override
        public boolean isActual() {
            return false;
        }
    };

    public abstract String getStatusName();

    /**
     * NEW and READ keep this default and so report true.
     */
    public boolean isActual() {
        return true;
    }

    private static final String STATUS_DRAFT = "draft";
    private static final String STATUS_NEW = "new";
    private static final String  STATUS_READ = "read";
    private static final String STATUS_ARCHIVED = "archived";

    /**
     * Matching is case-sensitive; for example, "Read" yields NEW.
     */
    public static InboxItemStatus getStatus(String name) {
        switch (name) {
            case STATUS_DRAFT:
                return DRAFT;
            case STATUS_NEW:
                return NEW;
            case STATUS_READ:
                return READ;
            case STATUS_ARCHIVED:
                return ARCHIVED;
            default:
                return NEW;
        }
    }
}
