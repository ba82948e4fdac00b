/*
 * Builds an ExpappConfig from five string values gathered by a fluent builder, with dev mode
 * always forced off. Each setter stores its value and returns the same Builder so calls can be
 * chained. build() passes the Builder to the private constructor, which copies every value onto
 * the Builder's ExpappConfig and keeps that instance.
 */
package com.dranotix.amgr.sdk.app;

import com.zenritor.android.model.ExpappConfig;

public class ExperienceConfigWrapper {
    /**
     * Configuration object used to initialize the EXPP SDK.
     */
    private ExpappConfig expappConfig;

    /**
     * Builder class for the {@link ExperienceConfigWrapper}
     */
    public static class Builder {
        private String apiKey;
        private String appId;
        private String appName;
        private String appSource;
        private String subdomain;
        /**
         * This instance is created once per Builder and reused by every build() call. Wrappers
         * built from the same Builder therefore share one ExpappConfig, and a later build
         * overwrites its fields.
         */
        private ExpappConfig expappConfig = new ExpappConfig();

        public Builder setApiKey(String key) {
            this.apiKey = key;
            return this;
        }

        public Builder setAppId(String id) {
            this.appId = id;
            return this;
        }

        public Builder setAppName(String name) {
            this.appName = name;
            return this;
        }

        public Builder setAppSource(String source) {
            this.appSource = source;
            return this;
        }

        public Builder setSubdomain(String subdomain) {
            this.subdomain = subdomain;
            return this;
        }

        public ExperienceConfigWrapper build() {
            return new ExperienceConfigWrapper(this);
        }
    }

    private ExperienceConfigWrapper(final Builder builder) {
        this.expappConfig = builder.expappConfig;
        // Any value never set on the Builder reaches the config as null.
        expappConfig.setApiKey(builder.apiKey);
        expappConfig.setAppId(builder.appId);
        expappConfig.setAppName(builder.appName);
        expappConfig.setAppSource(builder.appSource);
        expappConfig.setSubdomain(builder.subdomain);
        // Explicitly set as false.
        expappConfig.setDevMode(false);
    }

    public ExpappConfig getExpappConfig() {
        return expappConfig;
    }

}
