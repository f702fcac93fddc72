/*
 * Handles the negative button of the ad-push agreement alert. It marks the alert as answered, then
 * submits a refusal of both ad and night push through HSPMessage.setAdPushAgreement with the
 * result alert shown.
 */
package com.ixrorio.hsp;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;

class AdPushAlertDisagreeListener implements DialogInterface.OnClickListener {

  AdPushAlertDisagreeListener(final HSPMessage.HSPAlertAdPushAgreementCB callback,
                              final Activity activity)
  { this.callback = callback;
    this.activity = activity;
  }

  private final HSPMessage.HSPAlertAdPushAgreementCB callback;
  private final Activity activity;

  public void onClick(DialogInterface dialog, int which) {
    Log.d("HSPMessage", "alertAdPushAgreement()");
    // Saved before the request is sent, so alertAdPushAgreement will not show the alert again even
    // if the submission later fails.
    PreferenceUtil.savePreferenceWithPackg(HSPMessage.IS_CALL_PUSH_AGREE_ALERT, true);
    // setAdPushAgreement also parks the callback here when no push token is stored, and clears it
    // when a reply arrives.
    HSPMessage.mAdPushAgreementCB  = callback;
    HSPMessage.setAdPushAgreement(activity, false, false, true, callback);
  }
}
