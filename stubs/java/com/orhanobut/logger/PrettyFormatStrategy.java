/*
 * Stand-in for com.orhanobut:logger (not served here): carries the tag that the adapter logs
 * under.
 */
package com.orhanobut.logger;

public class PrettyFormatStrategy {

    final String tag;

    private PrettyFormatStrategy(String tag) {
        this.tag = tag;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String tag = "PRETTY_LOGGER";

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public PrettyFormatStrategy build() {
            return new PrettyFormatStrategy(tag);
        }
    }
}
