/*
 * Posts a fixed set of form fields, plus a Hasher digest of a fixed string under "mstr", to a
 * registration endpoint and reports the outcome to LoginActivity's handler. A reply starting with
 * '3' stores the text after its first two characters as fetchedNickname and sends message 200. Any
 * other reply, or no response stream, sends 201.
 */
package com.app.login;

import com.h.BitmapLoader;
import com.h.Hasher;

import java.io.InputStream;
import java.util.HashMap;

final class RegisterThread extends Thread
{
  final LoginActivity activity;

  RegisterThread(LoginActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    HashMap params = new HashMap();
    params.put("uname", "2");
    params.put("username", "2");
    params.put("pwd", "2");
    params.put("newdata", "2");
    params.put("newdata2", "2");
    params.put("newdata3", "2");   
    params.put("type", "2");
    params.put("mstr", Hasher.hash("22222SECRET_SALT_PLACEHOLDER"));
    InputStream stream = BitmapLoader.request("https://m.game-server.example/reg/mobile_modify_recv_android.php", params, "UTF-8");
    if (stream != null)
    {
      String response = BitmapLoader.readString(stream);
      // The null and empty checks route a missing or empty reply to the failure message instead of
      // throwing.
      if (response != null && response.length() > 0 && '3' == response.charAt(0))
      {
        // E.g. a reply "3|abc" stores "abc".
        this.activity.fetchedNickname = response.substring(2);
        this.activity.handler.sendEmptyMessage(200);
      }
      else
      {
        this.activity.handler.sendEmptyMessage(201);
      }
    }
    else
      this.activity.handler.sendEmptyMessage(201);
  }
}
