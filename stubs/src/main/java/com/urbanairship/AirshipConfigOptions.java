// Stand-in for the Urban Airship push SDK, which no registry serves: the app keys and mode, read from the airshipconfig.properties asset.
package com.urbanairship;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Carries only the two key pairs, the GCM sender and the production flag, and its Builder sets
 * only the flag directly, unlike Urban Airship's class, which also holds options such as log
 * levels, analytics and server URLs and has a setter for each.
 */
public class AirshipConfigOptions {
    public static final String DEFAULT_PROPERTIES_FILENAME = "airshipconfig.properties";

    public final String developmentAppKey;
    public final String developmentAppSecret;
    public final String productionAppKey;
    public final String productionAppSecret;
    public final String gcmSender;
    public final boolean inProduction;

    private AirshipConfigOptions(Builder builder) {
        developmentAppKey = builder.mDevelopmentAppKey;
        developmentAppSecret = builder.mDevelopmentAppSecret;
        productionAppKey = builder.mProductionAppKey;
        productionAppSecret = builder.mProductionAppSecret;
        gcmSender = builder.mGcmSender;
        inProduction = builder.mInProduction;
    }

    public static class Builder {
        private String mDevelopmentAppKey;
        private String mDevelopmentAppSecret;
        private String mProductionAppKey;
        private String mProductionAppSecret;
        private String mGcmSender;
        private boolean mInProduction;

        public Builder applyDefaultProperties(Context context) {
            Properties properties = new Properties();
            InputStream in = null;
            try {
                in = context.getAssets().open(DEFAULT_PROPERTIES_FILENAME);
                properties.load(in);
            } catch (IOException e) {
                Log.e("AirshipConfigOptions", "Unable to read " + DEFAULT_PROPERTIES_FILENAME, e);
                return this;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            mDevelopmentAppKey = properties.getProperty("developmentAppKey", mDevelopmentAppKey);
            mDevelopmentAppSecret = properties.getProperty("developmentAppSecret", mDevelopmentAppSecret);
            mProductionAppKey = properties.getProperty("productionAppKey", mProductionAppKey);
            mProductionAppSecret = properties.getProperty("productionAppSecret", mProductionAppSecret);
            mGcmSender = properties.getProperty("gcmSender", mGcmSender);
            if (properties.getProperty("inProduction") != null) {
                mInProduction = Boolean.parseBoolean(properties.getProperty("inProduction").trim());
            }
            return this;
        }

        public Builder setInProduction(boolean inProduction) {
            mInProduction = inProduction;
            return this;
        }

        public AirshipConfigOptions build() {
            return new AirshipConfigOptions(this);
        }
    }
}
