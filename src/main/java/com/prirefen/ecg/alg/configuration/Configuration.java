/*
 * Mutable, serializable settings: the filter choice, noise-handling flags, izoline calculation, an
 * optional interval and threading. Every boolean starts false, both interval ends start at 0, and
 * filterType stays null until it is set. hasInterval has no setter of its own. It becomes true
 * only when a setInterval call succeeds and never goes back to false.
 */
package com.prirefen.ecg.alg.configuration;

import com.prirefen.common.alg.ecg.api.enums.FilterType;

import java.io.Serializable;

public class Configuration implements Serializable {

    /**
     * Has no default value; getFilterType returns null until setFilterType has been called.
     */
    private FilterType filterType;
    private boolean removeNoisedPoints = false;
    private boolean skipNoisedRegions = false;
    private boolean calculateIzoline = false;
    /**
     * Changed only by setInterval; while false, startInterval and endInterval are still 0.
     */
    private boolean hasInterval = false;
    private int startInterval = 0;
    private int endInterval = 0;
    private boolean useThreads = false;

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        this.filterType = filterType;
    }

    public boolean getRemoveNoisedPoints() {
        return removeNoisedPoints;
    }

    public void setRemoveNoisedPoints(boolean removeNoisedPoints) {
        this.removeNoisedPoints = removeNoisedPoints;
    }

    public boolean getSkipNoisedRegions() {
        return skipNoisedRegions;
    }

    public void setSkipNoisedRegions(boolean skipNoisedRegions) {
        this.skipNoisedRegions = skipNoisedRegions;
    }

    public boolean getCalculateIzoline() {
        return calculateIzoline;
    }

    public void setCalculateIzoline(boolean calculateIzoline) {
        this.calculateIzoline = calculateIzoline;
    }

    /**
     * Checks the order before any field changes, so a rejected call such as (100, 100) or (200,
     * 100) keeps the previous interval and flag. A call such as (100, 200) stores both ends and
     * sets hasInterval.
     */
    public void setInterval(int startInterval, int endInterval) throws IllegalArgumentException {
        if (startInterval >= endInterval)
            throw new IllegalArgumentException("Start interval cannot be later or at the same time as endInterval");
        this.startInterval = startInterval;
        this.endInterval = endInterval;
        hasInterval = true;
    }

    public int getStartInterval() {
        return startInterval;
    }

    public int getEndInterval() {
        return endInterval;
    }

    public boolean getHasInterval() {
        return hasInterval;
    }

    public boolean getUseThreads() {
        return useThreads;
    }

    public void setUseThreads(boolean useThreads) {
        this.useThreads = useThreads;
    }
}
