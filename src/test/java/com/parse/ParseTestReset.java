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

    /** A picture that the server does not hold, so its download fails, after retries made short here. */
    public static ParseFile missingFile() {
        ParseRequest.setDefaultInitialRetryDelay(1);
        return new ParseFile(new ParseFile.State.Builder().name("missing.png").url("http://localhost:1337/parse/files/dormevan/missing.png").build());
    }
}
