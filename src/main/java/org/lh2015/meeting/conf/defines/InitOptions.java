package org.lh2015.meeting.conf.defines;

/**
 * Engine start-up options, read from JSON. Empty paths leave the choice to native code.
 */
public class InitOptions {
    public String data_dir = "";
    public String log_dir = "";
    public int log_level = 0;
}
