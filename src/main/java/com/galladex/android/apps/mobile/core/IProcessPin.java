/*
 * Callback contract for each step of PIN handling: activation, login, and creating or changing a
 * passcode along with its confirmation.
 */
package com.galladex.android.apps.mobile.core;

public interface IProcessPin {
  void processPinActivation(String pin);

  void processPasscodeChange(String pin);

  void processPasscodeCreation(String pin);

  void confirmPasscodeChange(String pin);

  void confirmPasscodeCreation(String pin);

  void processLogin(String pin);
}
