package com.cynevia.darioandroid.notifications;

public abstract class DarioNotification {
    boolean cancelled;

    /**
     * value is true only for SYNCHRONOUS; isSynchronous and cancel read it.
     */
    public static enum Mode {
        SYNCHRONOUS(true),
        ASYNCHRONOUS(false);

        public final boolean value;

        Mode(boolean v) {
            this.value = v;
        }

        @Override
        public String toString() {
            return value ? "SYNCHRONOUS" : "ASYNCHRONOUS";
        }

    }

    /**
     * Subclasses override this to get synchronous dispatch; with this default cancel() has no
     * effect.
     */
    public Mode getMode(){
        return Mode.ASYNCHRONOUS;
    }

    public abstract long getMask();

    public abstract DarioNotificationType getNotificationType();

    /**
     * 
     * @return
     *          'true' in case of synchronous behavior,
     *          'false' in case of asynchronous behavior.
     */
    public final synchronized boolean isSynchronous() {
        return getMode().value;
    }

    /**
     * Gets the notification title.
     */
    public abstract String getNotificationTitle();

    /**
     * Gets the state of interference with the
     * notification handling during its dispatching.
     * 
     * @return cancelled
     *          'true' if {@link #cancel()} has been called during
     *          notification dispatching, 'false' in any other case.
     */
    public final synchronized boolean isCancelled() {
        return cancelled;
    }

    /**
     * Allows an observer to interfere with the notification handling
     * during its dispatching.<br>
     * This is best done from within {@link DarioNotificationObserver#onNotify}.
     * 
     * <p>
     * 
     * A notification must be in synchronous mode before this method can be
     * called
     * 
     * @return result
     *          this notification's synchronous state, if result is 'false'
     *          the notification must be issued as an asynchronous one.
     */
    public final synchronized boolean cancel() {
        // Only a synchronous notification can be cancelled; an asynchronous one keeps the flag
        // false and false is returned.
        if(getMode().value){
            cancelled = true;
        }
        return getMode().value;
    }

}
