/*
 * Request callbacks: onPreExecute before running, then a typed response or an exception.
 */
package com.galladex.android.apps.mobile.core;

public interface IProcessResponse<T> {
  void processResponse(T t);
  void processException(Exception e);
  void onPreExecute();
}
