/*
 * Dialog button handler that finishes the login activity, whichever button was pressed.
 */
package com.app.login;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener
{
  final LoginActivity activity;

  ExitClickListener(LoginActivity activity) { this.activity = activity; }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.finish();
  }
}
