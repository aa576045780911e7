package me.dalrotix.shiftfcmd.libs.folialib.enums;

/**
 * The result of an entity scheduler task.
 */
public enum EntityTaskResult {
    /**
     * The task was scheduled successfully.
     */
    SUCCESS,
    /**
     * The entity was retired.
     */
    ENTITY_RETIRED,
    /**
     * The scheduler was retired.
     */
    SCHEDULER_RETIRED
}
