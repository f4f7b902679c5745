/*
 * Holds the identifiers and options of an unskip-occurrence request, with setters that return the
 * same instance for chaining. The identifiers mix types: timerId is a string while seriesTimerId
 * is a long, and force is a string rather than a boolean flag. Every field keeps its Java default
 * until its setter runs.
 */
package com.sollevia.netgem.eetv.core.network.request;

public class UnskipOccurrenceRequest {
    private boolean ignoreConflict;
    /**
     * Left at 0 until setOccurrenceDate is called.
     */
    private long occurrenceDate;
    private String occurrenceId;
    private String timerId;
    private String type;
    private String target;
    /**
     * Defaults to 0, which cannot be told apart from an explicitly set 0.
     */
    private long seriesTimerId;
    private String programId;
    /**
     * Kept as a string, so whatever the caller passes is stored unchanged, null included.
     */
    private String force;

    /**
     * Returns the same field as isIgnoreConflict below; both getter styles exist for this one
     * value.
     */
    public boolean getIgnoreConflict() {
        return ignoreConflict;
    }

    public UnskipOccurrenceRequest setIgnoreConflict(boolean ignoreConflict) {
        this.ignoreConflict = ignoreConflict;
        return this;
    }

    public long getOccurrenceDate() {
        return occurrenceDate;
    }

    public UnskipOccurrenceRequest setOccurrenceDate(long occurrenceDate) {
        this.occurrenceDate = occurrenceDate;
        return this;
    }

    public String getOccurrenceId() {
        return occurrenceId;
    }

    public UnskipOccurrenceRequest setOccurrenceId(String occurrenceId) {
        this.occurrenceId = occurrenceId;
        return this;
    }

    public String getTimerId() {
        return timerId;
    }

    public UnskipOccurrenceRequest setTimerId(String timerId) {
        this.timerId = timerId;
        return this;
    }

    public String getType() {
        return type;
    }

    public UnskipOccurrenceRequest setType(String type) {
        this.type = type;
        return this;
    }

    public String getTarget() {
        return target;
    }

    public UnskipOccurrenceRequest setTarget(String target) {
        this.target = target;
        return this;
    }

    public long getSeriesTimerId() {
        return seriesTimerId;
    }

    public UnskipOccurrenceRequest setSeriesTimerId(long seriesTimerId) {
        this.seriesTimerId = seriesTimerId;
        return this;
    }

    public String getForce() {
        return force;
    }

    public UnskipOccurrenceRequest setForce(String force) {
        this.force = force;
        return this;
    }

    public boolean isIgnoreConflict() {
        return ignoreConflict;
    }

    public String getProgramId() {
        return programId;
    }

    public UnskipOccurrenceRequest setProgramId(String programId) {
        this.programId = programId;
        return this;
    }
}
