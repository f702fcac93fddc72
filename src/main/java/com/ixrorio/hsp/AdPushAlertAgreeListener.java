/*
 * Handles the agree button of the ad push alert by turning the same builder into a second
 * two-button dialog that asks about night push. Either answer on that dialog marks the alert as
 * shown in package preferences. It then puts the caller's callback in HSPMessage's static slot and
 * calls HSPMessage.setAdPushAgreement with ad push true and the night-push choice, so the result
 * reaches the caller from there.
 */
package com.ixrorio.hsp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixrorio.hsp.ui.DialogManager;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;
import com.ixrorio.hsp.util.PreferenceUtil;

/**
 * Holds what the second dialog needs: the builder that drew the first alert, the caller's
 * callback, and the activity that is passed on to setAdPushAgreement.
 */
class AdPushAlertAgreeListener implements DialogInterface.OnClickListener {

  AdPushAlertAgreeListener(final AlertDialog.Builder builder,
                           final HSPMessage.HSPAlertAdPushAgreementCB callback,
                           final Activity activity)
  { this.builder = builder;
    this.callback = callback;
    this.activity = activity;
  }

  private final AlertDialog.Builder builder;
  private final HSPMessage.HSPAlertAdPushAgreementCB callback;
  private final Activity activity;

  /**
   * Agree on the first dialog reuses the builder to ask about night push. Both answers send ad
   * push true; night push follows the answer.
   */
  public void onClick(DialogInterface dialog, int which) {
    Log.d("HSPMessage", "alertAdPushAgreement()");
    // The title is null, and the message and both labels are looked up by resource key. The agree
    // label goes with the listener that sends night push true, and the disagree label with the one
    // that sends false.
    DialogManager.showAlertDialogWithTwoButtonWithBuilder(builder,
                                                          null,
                                                          ResourceUtil.getString("hsp.push.ui.alert.msg.nightpush"),
                                                          ResourceUtil.getString("hsp.push.last.alert.msg.agree"),
                                                          new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                              Log.d("HSPMessage", "alertAdPushAgreement()");
                                                              // Saved before the request, so the alert is not
                                                              // offered again even if the request fails.
                                                              PreferenceUtil.savePreferenceWithPackg(HSPMessage.IS_CALL_PUSH_AGREE_ALERT, true);
                                                              // Set before the call; setAdPushAgreement keeps it
                                                              // while no push token is stored and clears it when
                                                              // an answer arrives.
                                                              HSPMessage.mAdPushAgreementCB  = callback;
                                                              // Arguments in order are the activity, ad push true,
                                                              // night push true, and true for the fourth flag.
                                                              // HSPPushManager.onRegistered passes that flag as
                                                              // false when it replays a deferred call.
                                                              HSPMessage.setAdPushAgreement(activity, true, true, true, callback);
                                                            }
                                                          },
                                                          ResourceUtil.getString("hsp.push.ui.alert.msg.disagree"),
                                                          new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialog, int which) {
                                                              Log.d("HSPMessage", "alertAdPushAgreement()");
                                                              PreferenceUtil.savePreferenceWithPackg(HSPMessage.IS_CALL_PUSH_AGREE_ALERT, true);
                                                              HSPMessage.mAdPushAgreementCB = callback;
                                                              // Same call as the agree branch except that night
                                                              // push is false. Ad push stays true because this
                                                              // dialog only opens after agreeing on the first one.
                                                              HSPMessage.setAdPushAgreement(activity, true, false, true, callback);
                                                            }
                                                          });
  }
}
