/*
 * Callbacks that StackAnimator fires when a dice roll, stack build or deal finishes, and one that
 * reports a stack position.
 */
package com.app.login;

public abstract interface StackListener
{
  public abstract void onStackPosition(short position);

  public abstract void onRollComplete();

  public abstract void onGiveComplete();

  public abstract void onStackReset();
}
