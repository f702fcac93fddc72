package com.ixrorio.hsp;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;

class HSPMessage$11$3 implements DialogInterface.OnClickListener {

  HSPMessage$11$3(final HSPMessage.HSPAlertAdPushAgreementCB callback,
                  final Activity activity)
  { this.callback = callback;
    this.activity = activity;
  }

  private final HSPMessage.HSPAlertAdPushAgreementCB callback;
  private final Activity activity;

  /**
   * Disagree sends false for both ad push and night push.
   */
  public void onClick(DialogInterface arg0, int arg1) {
    Log.d("HSPMessage", "alertAdPushAgreement()");
    // Saved before the request, so the alert is not offered again even if the request fails.
    PreferenceUtil.savePreferenceWithPackg(HSPMessage.IS_CALL_PUSH_AGREE_ALERT, true);
    HSPMessage.mAdPushAgreementCB  = callback;
    HSPMessage.setAdPushAgreement(activity, false, false, true, callback);
  }
}
