// Stand-in for the Google consent SDK (not served here): the location counts as unknown, the status is
// UNKNOWN until the user answers the form (a plain dialog with the two choices), then it is remembered.
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void onConsentFormLoaded() {
    }

    public void onConsentFormOpened() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
