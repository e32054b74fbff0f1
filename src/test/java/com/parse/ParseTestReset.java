package com.parse;

/** Lets the next test's Application initialise Parse anew in Robolectric's one sandbox. */
public final class ParseTestReset {

    public static void reset() {
        try {
            Parse.destroy();
        } catch (NullPointerException e) {
            // the eventually queue may be gone already
        }
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
