package org.lh2015.meeting;

public final class R {
    private R() { }
}
