// Stand-in for Chromium base's org.chromium.base.PathUtils (outside code): keeps the private data
// directory's suffix.
package org.chromium.base;

public class PathUtils {
    private static String sDataDirectorySuffix;

    public static void setPrivateDataDirectorySuffix(String suffix) {
        sDataDirectorySuffix = suffix;
    }
}
