package com.velnofen.android.classes;

import android.graphics.drawable.AnimationDrawable;

/**
 * The Class CustomAnimation.
 */
public class CustomAnimation {

    /** The animation. */
    private AnimationDrawable animation;
    
    /** The stop image. */
    private int stopImage;
    
    /** The duration. */
    private int duration;
    
    /** The min next run. */
    private int minNextRun;
    
    /** The max next run. */
    private int maxNextRun;

    /**
     * Gets the animation.
     *
     * @return the animation
     */
    public AnimationDrawable getAnimation() {
        // The animation starts as null until set, so callers must set it before starting or
        // stopping it.
        return animation;
    }

    /**
     * Sets the animation.
     *
     * @param animation the new animation
     */
    public void setAnimation(AnimationDrawable animation) {
        this.animation = animation;
    }

    /**
     * Gets the stop image.
     *
     * @return the stop image
     */
    public int getStopImage() {
        // All int fields start at zero, so an unset duration or run range reads as zero rather
        // than being flagged.
        return stopImage;
    }

    /**
     * Sets the stop image.
     *
     * @param stopImage the new stop image
     */
    public void setStopImage(int stopImage) {
        this.stopImage = stopImage;
    }

    /**
     * Gets the duration.
     *
     * @return the duration
     */
    public int getDuration() {
        return duration;
    }

    /**
     * Sets the duration.
     *
     * @param duration the new duration
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Gets the min next run.
     *
     * @return the min next run
     */
    public int getMinNextRun() {
        // Nothing here keeps the minimum at or below the maximum; callers that pick a random delay
        // between them must handle an inverted or equal pair.
        return minNextRun;
    }

    /**
     * Sets the min next run.
     *
     * @param minNextRun the new min next run
     */
    public void setMinNextRun(int minNextRun) {
        this.minNextRun = minNextRun;
    }

    /**
     * Gets the max next run.
     *
     * @return the max next run
     */
    public int getMaxNextRun() {
        return maxNextRun;
    }

    /**
     * Sets the max next run.
     *
     * @param maxNextRun the new max next run
     */
    public void setMaxNextRun(int maxNextRun) {
        // The value is stored as given, with no check against the minimum.
        this.maxNextRun = maxNextRun;
    }
}
