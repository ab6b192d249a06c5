package com.app.login;

import java.util.ArrayList;

public abstract interface GameEventListener
{
  public abstract void onUpdate(StringBuffer[] buffers, ArrayList list, int isUpdate);

  public abstract void onScoreUpdate(short value);

  public abstract void onDataReceived(byte[] data);

  public abstract void onRoundStart();

  public abstract void onPauseChanged(boolean paused);

  public abstract void onTileDiscard();

  public abstract void onTileSelected(byte tile);

  public abstract void onRoundEnd();

  public abstract void onReset();
}
