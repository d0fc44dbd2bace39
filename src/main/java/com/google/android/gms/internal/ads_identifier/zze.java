/*
 * Binder interface with three remote calls that return a string or a boolean, each able to throw
 * RemoteException.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IInterface;
import android.os.RemoteException;

public abstract interface zze
  extends IInterface
{
  public abstract String y()
    throws RemoteException;
  
  public abstract boolean g()
    throws RemoteException;
  
  public abstract boolean a(boolean flag)
    throws RemoteException;
}
