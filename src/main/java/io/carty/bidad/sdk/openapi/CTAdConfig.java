/*
 * Holds an app id, a channel and a debug flag as final values, filled in by the nested Builder.
 * Callers chain setters on a Builder, then call build, which hands the builder to the constructor
 * to copy its fields.
 */
package io.carty.bidad.sdk.openapi;

public class CTAdConfig {
    
    public final String appId;
    public final String channel;
    public final boolean debug;
    
    /**
     * Reads the builder's fields once, so setter calls made on that builder afterwards leave this
     * instance unchanged; a null builder throws NullPointerException.
     */
    public CTAdConfig(Builder builder) {
        this.appId = builder.appId;
        this.channel = builder.channel;
        this.debug = builder.debug;
    }
    
    public String getAppId() {
        return appId;
    }
    
    public String getChannel() {
        return channel;
    }
    
    public boolean isDebug() {
        return debug;
    }

    @Override
    public String toString() {
        return "CTAdConfig{" +
                "appId='" + appId + '\'' +
                ", channel='" + channel + '\'' +
                ", debug=" + debug +
                '}';
    }

    public static class Builder {
        /**
         * Unset fields keep their defaults, null for the strings and false for debug, and build
         * copies them as they are.
         */
        public String appId;
        public String channel;
        public boolean debug;
        
        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }
        
        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }
        
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }
        
        /**
         * Each call returns a new instance, so one builder can produce several configs.
         */
        public CTAdConfig build() {
            return new CTAdConfig(this);
        }
    }
}
