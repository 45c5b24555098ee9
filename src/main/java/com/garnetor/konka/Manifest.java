/*
 * Holds one constant, the app's custom permission string for push messages.
 */
package com.garnetor.konka;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "com.garnetor.konka.permission.JPUSH_MESSAGE";
    }
}
