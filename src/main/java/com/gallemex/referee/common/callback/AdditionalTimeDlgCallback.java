/*
 * Receives the extra time chosen in the additional-time dialog.
 */
package com.gallemex.referee.common.callback;

public interface AdditionalTimeDlgCallback {
    void onAdditionalTime(int additionalTime);
}
