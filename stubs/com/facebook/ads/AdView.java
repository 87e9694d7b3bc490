package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Meta banner: a plain view. No ad server can be reached here, so every load
 * fails later, on the main thread, with a network error for the config's listener.
 */
public class AdView extends View implements Ad {
    /**
     * The placement ID and size are ignored here; the real banner requests an ad for them.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(final AdViewLoadConfig config) {
        post(() -> config.adListener.onError(this, new AdError("Network Error: no ad server can be reached")));
    }

    public static final class AdViewLoadConfig {
        final AdListener adListener;

        AdViewLoadConfig(AdListener adListener) {
            this.adListener = adListener;
        }
    }

    public static final class AdViewLoadConfigBuilder {
        private AdListener adListener;

        public AdViewLoadConfigBuilder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(adListener);
        }
    }
}
