package org.lh2015.qbase;

public final class R {
    private R() {
    }
}
