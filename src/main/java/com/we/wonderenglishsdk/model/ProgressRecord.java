/*
 * Holder for one content item's progress values, filled field by field through setters that store
 * values unchanged with no checks. Fields never set keep Java defaults: 0, 0.0, false, or null for
 * the title.
 */
package com.we.wonderenglishsdk.model;

public class ProgressRecord {
    private int contentId;
    private String title;
    private int level;
    private int position;
    private int pageSize;
    private int score;
    private float rate;
    private int count;
    /**
     * duration and timestamp are long, so large values such as millisecond counts fit; no unit is
     * fixed by this class.
     */
    private long duration;
    private long timestamp;
    private int attempts;
    private int streak;
    private boolean finished;

    public void setContentId(int contentId) { this.contentId = contentId; }
    public void setScore(int score) { this.score = score; }
    public void setLevel(int level) { this.level = level; }
    public void setCount(int count) { this.count = count; }

    public void setDuration(long duration) { this.duration = duration; }
    public void setFinished(boolean finished) { this.finished = finished; }
    public void setTitle(String title) { this.title = title; }
    public void setRate(float rate) { this.rate = rate; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public void setPosition(int position) { this.position = position; }
    public void setPageSize(int pageSize) { this.pageSize = pageSize; }
    public void setAttempts(int attempts) { this.attempts = attempts; }
    public void setStreak(int streak) { this.streak = streak; }
}
