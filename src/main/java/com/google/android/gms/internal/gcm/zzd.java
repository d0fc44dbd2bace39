/*
 * Shared helper for binder client proxies: it holds the target IBinder and descriptor string, and
 * prepares request parcels that start with that descriptor token.
 */
package com.google.android.gms.internal.gcm;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzd
  implements IInterface
{
  private final IBinder remote;
  private final String descriptor;
  
  protected zzd(IBinder binder, String descriptor)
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
      // Turns an error written by the remote side into a thrown exception here.
      reply.readException();
    }
    finally
    {
      // Both parcels are recycled whether or not transact succeeds, so the caller gives up the
      // request parcel on every call.
      data.recycle();
      reply.recycle();
    }
  }
}
