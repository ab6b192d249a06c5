/*
 * Callbacks through which GameView hands desk events to its host: sounds, outgoing data, score
 * display, round setup, chat, settings, leaving, hiding and surface pause changes.
 */
package com.app.login;

import java.util.ArrayList;

public abstract interface GameEventListener
{
  public abstract void onShowScore(StringBuffer[] buffers, ArrayList list, int pending);

  public abstract void onPlaySound(short value);

  public abstract void onSend(byte[] data);

  public abstract void onPrepareRound();

  /**
   * Receives true from surfaceDestroyed and false from surfaceCreated.
   */
  public abstract void onPauseChanged(boolean paused);

  public abstract void onHide();

  public abstract void onChat(byte seat);

  public abstract void onOpenSettings();

  public abstract void onLeaveDesk();
}
