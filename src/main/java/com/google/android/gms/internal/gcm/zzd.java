package com.google.android.gms.internal.gcm;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zzd
  implements IInterface
{
  private final IBinder b;
  private final String c;
  
  protected zzd(IBinder binder, String descriptor)
  {
    b = binder;
    c = descriptor;
  }
  
  @Override
  public IBinder asBinder()
  {
    return b;
  }
  
  protected final Parcel c()
  {
    Parcel request = Parcel.obtain();
    request.writeInterfaceToken(c);
    return request;
  }
  
  /**
   * Both parcels are recycled in finally, so data is consumed even when the call fails. Do not
   * reuse it after this call.
   */
  protected final void a(int code, Parcel data)
    throws RemoteException
  {
    Parcel reply = Parcel.obtain();
    try
    {
      b.transact(code, data, reply, 0);
      // Must come after transact. It rethrows any exception the remote side wrote into the reply.
      reply.readException();
    }
    finally
    {
      data.recycle();
      reply.recycle();
    }
  }
}
