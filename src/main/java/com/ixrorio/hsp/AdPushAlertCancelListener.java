/*
 * Reports a cancelled ad-push agreement alert to the callback. It passes the stored ad and
 * night-push flags with a PUSH result code 16389.
 */
package com.ixrorio.hsp;

import android.content.DialogInterface;

import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;

class AdPushAlertCancelListener implements DialogInterface.OnCancelListener {

  AdPushAlertCancelListener(final HSPMessage.HSPAlertAdPushAgreementCB callback)
  { this.callback = callback; }

  private final HSPMessage.HSPAlertAdPushAgreementCB callback;

  public void onCancel(DialogInterface dialog) {
    Log.d("HSPMessage", "setAdPushAgreement() dismiss : " + callback);
    // Nothing is saved here; unlike the disagree listener, IS_CALL_PUSH_AGREE_ALERT stays unset.
    callback.onCheckResult(PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_PUSH_KEY),
                           PreferenceUtil.getBooleanValPreferenceWithPackg(HSPMessage.AD_NIGHT_PUSH_KEY),
                           HSPResult.getResult("PUSH", 16389, "user cancel"));
  }
}
