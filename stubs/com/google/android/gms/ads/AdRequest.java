/* Stand-in for the ad SDK's ad request (see README, stubs/): whether the ads may be personalised. */
package com.google.android.gms.ads;

public class AdRequest {
    final boolean nonPersonalized;

    private AdRequest(boolean nonPersonalized) {
        this.nonPersonalized = nonPersonalized;
    }

    public static class Builder {
        private boolean nonPersonalized;

        public Builder setNonPersonalized(boolean nonPersonalized) {
            this.nonPersonalized = nonPersonalized;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(nonPersonalized);
        }
    }
}
