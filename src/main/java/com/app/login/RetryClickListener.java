/*
 * Dialog button handler that asks the login activity to retry, whichever button was pressed.
 */
package com.app.login;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener
{
  final LoginActivity activity;

  RetryClickListener(LoginActivity activity)
  {
    this.activity = activity;
  }
 
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.retry();
  }
}
