// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), which no registry serves
// here: the test devices and keywords an ad is asked for with.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest {

    final List<String> testDevices;
    final List<String> keywords;

    private AdRequest(Builder builder) {
        testDevices = new ArrayList<String>(builder.testDevices);
        keywords = new ArrayList<String>(builder.keywords);
    }

    public static final class Builder {

        private final List<String> testDevices = new ArrayList<String>();
        private final List<String> keywords = new ArrayList<String>();

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addKeyword(String keyword) {
            keywords.add(keyword);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
