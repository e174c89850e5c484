// Stand-in for the Google consent SDK (not served here): the location counts as unknown, the status is
// UNKNOWN until the user answers the form (a plain dialog with the two choices), then it is remembered.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
