package org.lh2015.meeting.conf.defines;

/**
 * Process performance figures: CPU use in percent and memory use in kilobytes.
 */
public class PerMonitor {
    public int cpu_usage;
    public long memory_usage;
}
