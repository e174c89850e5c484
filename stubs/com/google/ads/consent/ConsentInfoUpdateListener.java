// Stand-in for the Google consent SDK (not served here): the location counts as unknown, the status is
// UNKNOWN until the user answers the form (a plain dialog with the two choices), then it is remembered.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
