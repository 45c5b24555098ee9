/*
 * Compares device ids that may differ in dashes and letter case; a null on either side never
 * matches.
 */
package com.garnetor.vdp.utils;

/**
 * Device id helpers. Ids come back from the device and from pushes in different forms: pushes
 * carry the id with its dashes removed, and letter case may differ.
 */
public class IdUtil {

    /**
     * True when both ids are the same after dropping '-' and ignoring case, for example
     * "ABCD-123456-EFGHI" and "abcd123456efghi". A null id matches nothing.
     */
    public static boolean isSameId(String a, String b) {
        if (a == null || b == null) {
            return false;
        }
        // Dashes are stripped from both sides in any position, e.g. "AB-CD" equals "a-bcd".
        return a.replace("-", "").equalsIgnoreCase(b.replace("-", ""));
    }
}
