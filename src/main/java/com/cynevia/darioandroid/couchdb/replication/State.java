/*
 * Forward-only progress of a replication handler: next marks a start, fail marks a failure, and
 * each applies to only two constants.
 */
package com.cynevia.darioandroid.couchdb.replication;

public enum State {
    IDLE {
        @Override
        public State next() {
            return PROXY_STARTED;
        }
    },
    PROXY_STARTED {
        @Override
        public State fail() {
            return PROXY_FAILED;
        };
    },
    PROXY_FAILED {

        @Override
        public State next() {
            return DEFAULT_STARTED;
        }
    },
    DEFAULT_STARTED {
        @Override
        public State fail() {
            return DEFAULT_FAILED;
        }
    },
    DEFAULT_FAILED,
    DISABLED;


    /**
     * Both defaults return the same constant, so calls in other states change nothing.
     */
    public State next(){
        return this;
    }

    public State fail(){
        return this;
    }
}
