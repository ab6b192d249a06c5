/*
 * Fetches notice text from a URL on a background thread and reports it to LoginActivity's handler
 * as message 101. If every download fails, the activity's progress dialog is closed instead and no
 * message is sent. The text is split on "###". A first field of "0", or text that cannot be read,
 * yields a fixed fallback string; otherwise all the fields are joined line by line.
 */
package com.app.login;

import android.os.Message;

import com.h.BitmapLoader;

import java.io.InputStream;

final class NoticeThread extends Thread
{
  final LoginActivity activity;
  private final String url;

  NoticeThread(LoginActivity activity, String url)
  {
    this.activity = activity;
    this.url = url;
  }

  @Override
  public final void run()
  {
    InputStream stream;
    // Retry the download a few times before giving up
    for (byte attempt = 0; ; attempt = (byte)(attempt + 1))
    {
      stream = BitmapLoader.get(this.url);
      if (stream != null)
        break;
      if (attempt > 5)
        break;
    }
    if (stream == null)
    {
      if (this.activity.progressDialog != null)
      {
        this.activity.progressDialog.cancel();
        this.activity.progressDialog.dismiss();
        this.activity.clearProgressDialog();
      }
    }
    else
    {
      this.activity.noticeText = BitmapLoader.readString(stream);
      if (this.activity.noticeText != null)
      {
        // E.g. "A###B" becomes "A\nB\n"; the first field is included in the joined text.
        String[] lines = this.activity.noticeText.split("###");
        StringBuffer buffer = new StringBuffer();
        if (!lines[0].equals("0"))
        {
          for (byte i = 0; i < lines.length; i = (byte)(i + 1))
            buffer.append(lines[i] + "\n");
          Message message = new Message();
          message.what = 101;
          message.obj = buffer.toString();
          this.activity.handler.sendMessage(message);
          return;
        }
        // A first field of "0" marks that there is no notice, so the fallback text is sent.
        if (lines[0].equals("0"))
        {
          Message message = new Message();
          message.what = 101;
          message.obj = "暂无公告";
          this.activity.handler.sendMessage(message);
        }
      }
      else
      {
        Message message = new Message();
        message.what = 101;
        message.obj = "暂无公告";
        this.activity.handler.sendMessage(message);
      }
    }
  }
}
