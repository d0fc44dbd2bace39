/*
 * Base for binder proxies: it keeps the remote IBinder and its interface descriptor, and builds
 * request parcels stamped with that descriptor.
 */
package com.google.android.gms.internal.base;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zaa
  implements IInterface
{
  private final IBinder remote;
  private final String descriptor;
  
  protected zaa(IBinder binder, String descriptor)
  {
    remote = binder;
    this.descriptor = descriptor;
  }
  
  @Override
  public IBinder asBinder()
  {
    return remote;
  }
  
  protected final Parcel obtainAndWriteInterfaceToken()
  {
    Parcel request = Parcel.obtain();
    request.writeInterfaceToken(descriptor);
    return request;
  }
  
  protected final void transactAndReadExceptionReturnVoid(int code, Parcel data)
    throws RemoteException
  {
    Parcel reply = Parcel.obtain();
    try
    {
      remote.transact(code, data, reply, 0);
      // Rethrows any exception the remote side wrote into the reply.
      reply.readException();
    }
    finally
    {
      // Recycling happens in finally, so the data parcel is released even on failure and must not
      // be reused by the caller.
      data.recycle();
      reply.recycle();
    }
  }
}
