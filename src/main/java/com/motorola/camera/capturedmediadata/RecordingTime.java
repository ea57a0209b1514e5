package com.motorola.camera.capturedmediadata;

/**
 * Data class which holds all of the timing data related to a video recording.
 */
public class RecordingTime {
    /**
     * -1 marks an unset time. Comparisons against this Long unbox it, so they are numeric, and a
     * real time of -1 reads as unset.
     */
    private final Long NOT_SET = Long.valueOf(-1);
    /**
     * The pause count and capture rate start at 0 in both constructors.
     */
    private int mPauseCount; // The total number of times the video time has been paused.
    private long mStartTime; // The beginning of the recording, in milliseconds.
    private long mPauseTime; // The time at which the most recent pause occurred.
    private long mPauseDuration; // Sum of the length of all paused periods.
    private long mEndTime; // The end of the recording, in milliseconds.
    public double mCaptureRate;

    /**
     * Default constructor.
     */
    public RecordingTime() {
        mStartTime = NOT_SET.longValue();
        mPauseTime = NOT_SET.longValue();
        mPauseDuration = 0;
        mEndTime = NOT_SET.longValue();
    }

    /**
     * Copy constructor.
     */
    public RecordingTime(RecordingTime src) {
        mStartTime = src.mStartTime;
        mCaptureRate = src.mCaptureRate;
        mPauseTime = src.mPauseTime;
        mPauseDuration = src.mPauseDuration;
        mEndTime = src.mEndTime;
        mPauseCount = src.mPauseCount;
    }

    /**
     * Getter for captureRate.
     * @return The capture rate
     */
    public double getCaptureRate() {
        return mCaptureRate;
    }

    /**
     * Getter for the accumulated amount of time the recording was paused.
     * @return The amount of time all of the pauses added up to, in milliseconds.
     */
    public long getPauseDuration() {
        return mPauseDuration;
    }

    /**
     * Getter for the time that recording started.
     * @return The time the recording first started.
     */
    public long getStartTime() {
        return mStartTime;
    }

    /**
     * Getter for the duration of the video recording.
     * @return The duration, in milliseconds, of the video recording (excluding any paused periods).
     */
    public Long getVideoDuration() {
        Long duration = 0L;
        // Duration is end minus start minus pauses. For example, start 1000, end 11000 and 2000 ms
        // paused give 8000. If either end is unset it returns 0.
        if (mEndTime != NOT_SET && mStartTime != NOT_SET) {
            duration = (mEndTime - mStartTime) - mPauseDuration;
        }
        return duration;
    }

    /**
     * Getter for the number of times the recording was paused.
     * @return The number of times the recording was paused.
     */
    public int getPauseCount() {
        return mPauseCount;
    }

    /**
     * Setter for the end time of the recording.
     * @param newEndTime The time the recording ended.
     */
    public void setEndTime(Long newEndTime) {
        // A pause still open at the end is closed at the end time, so its length counts. For
        // example, a pause at 9000 with an end at 11000 adds 2000. A null argument throws on
        // unboxing.
        mEndTime = newEndTime;
        if (mPauseTime != NOT_SET) {
            setResumeTime(newEndTime);
        }
    }

    /**
     * Setter for the pause time.
     * @param pauseTime The time the recording was paused.
     */
    public void setPauseTime(Long pauseTime) {
        // Every call increments the count. Expects a matching setResumeTime before the next pause,
        // since this overwrites the open pause's start.
        mPauseTime = pauseTime;
        mPauseCount++;
    }

    /**
     * Setter for resume time.
     * @param resumeTime The time recording was resumed.
     */
    public void setResumeTime(Long resumeTime) {
        // Precondition: a pause is open. Otherwise mPauseTime is -1 and resumeTime + 1 is added to
        // the total.
        mPauseDuration += (resumeTime - mPauseTime);
        // Marking no open pause keeps setEndTime from counting this pause again.
        mPauseTime = NOT_SET;
    }

    /**
     * Setter for start time.
     * @param startTime The time recording started.
     */
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    /**
     * Setter for captureRate.
     * @param captureRate The value to set.
     */
    public void setCaptureRate(double captureRate) {
        mCaptureRate = captureRate;
    }

}
