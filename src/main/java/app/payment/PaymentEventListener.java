/*
 * Routes view callbacks into the owning payment activity, reading its controller, request,
 * callback and config fields when each call arrives. Payment actions show dialog 0 and start a
 * payment, and other actions go to the controller. String events show, refresh or remove managed
 * dialogs, restart or finish the payment, or open a web link. It also builds the Braintree
 * encryptor from the config key.
 */
package app.payment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.braintreegateway.encryption.Braintree;

import mp.lib.MpLog;
import mp.lib.ViewEventListener;
import mp.lib.model.Action;
import mp.lib.model.PaymentAction;

class PaymentEventListener
  implements ViewEventListener
{
  final MpActivity activity;

  PaymentEventListener(MpActivity paymentActivity)
  {
    this.activity = paymentActivity;
  }

  @Override
  public void onAction(Action action)
  {
    MpLog.logger.debug("Action: " + action.getName());
    if (action instanceof PaymentAction) {
      this.activity.showDialog(0);
      this.activity.paymentController.startPayment((PaymentAction)action, this.activity.paymentRequest, this.activity.callback);
      return;
    }
    // Non-payment actions first discard managed dialog 1 before the controller handles them.
    this.activity.removeDialog(1);
    this.activity.paymentController.handleAction(action);
  }

  @Override
  public void onEvent(String event)
  {
    MpLog.logger.debug("Event: " + event);
    if (event.equalsIgnoreCase("fortumo:dialog/terms")) {
      // Built and shown directly, so the activity's showDialog machinery does not manage or cache
      // this dialog.
      Dialog termsDialog = MpActivity.createDialog(this.activity, -1);
      termsDialog.setOnKeyListener(MpActivity.dialogKeyListener);
      termsDialog.show();
      return;
    }
    if (event.equalsIgnoreCase("fortumo:dialog/help")) {
      this.activity.showDialog(4);
      return;
    }
    if (event.equalsIgnoreCase("fortumo:dialog/action")) {
      // Removing before showing drops the cached instance, so the activity creates dialog 1 afresh
      // instead of reusing it.
      this.activity.removeDialog(1);
      this.activity.showDialog(1);
      return;
    }
    if (event.equalsIgnoreCase("fortumo:dialog/restart")) {
      this.activity.removeDialog(1);
      this.activity.restartPayment();
      return;
    }
    if (event.equalsIgnoreCase("fortumo:finish")) {
      this.activity.finishWithResult(this.activity.paymentRequest);
      return;
    }
    if (event.equalsIgnoreCase("fortumo:dialog/state")) {
      this.activity.showDialog(16);
      return;
    }
    if ((event.indexOf("http://") == 0) || (event.indexOf("https://") == 0))
      try
      {
        // Any failure to start a viewer, such as no app able to handle the URL, is logged and
        // swallowed.
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event)));
        return;
      }
      catch (Exception exception)
      {
        MpLog.logger.error("Bad url", exception);
        return;
      }
  }

  @Override
  public Braintree createBraintree()
  {
    // Returns null when there is no config or no key, or when the Braintree constructor rejects
    // the key.
    if ((this.activity.serviceConfig != null) && (this.activity.serviceConfig.getEncryptionKey() != null)) {
      try
      {
        return new Braintree(this.activity.serviceConfig.getEncryptionKey());
      }
      catch (Exception exception)
      {
        MpLog.logger.error("Bad key", exception);
      }
    }
    return null;
  }
}
