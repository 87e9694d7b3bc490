package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for the Meta Audience Network SDK: no ad server can be reached here. Initialising completes later, on the main thread. */
public final class AudienceNetworkAds {
    /** The application that the SDK was initialised for: one a process. */
    private static Context initializedFor;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initializedFor == context.getApplicationContext();
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder(context.getApplicationContext());
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static final class InitResult {
        private final String message;

        InitResult(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    public static final class InitSettingsBuilder {
        private final Context application;
        private InitListener listener;

        InitSettingsBuilder(Context application) {
            this.application = application;
        }

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike the real SDK, which can report failure, this always records the application and
         * hands the listener a result; a null listener is skipped.
         */
        public void initialize() {
            new Handler(Looper.getMainLooper()).post(() -> {
                initializedFor = application;
                if (listener != null) {
                    listener.onInitialized(new InitResult("Initialized; no ad server can be reached"));
                }
            });
        }
    }
}
