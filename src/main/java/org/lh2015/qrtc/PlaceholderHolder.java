/*
 * Declares an empty final class with no fields or methods.
 */
package org.lh2015.qrtc;

final public class PlaceholderHolder {
}
