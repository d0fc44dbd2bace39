package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza
  implements IInterface
{
  private final IBinder b;
  private final String c;
  
  protected zza(IBinder binder, String descriptor)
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
   * Recycles data; the returned reply belongs to the caller, who recycles it after reading.
   */
  protected final Parcel a(int code, Parcel data)
    throws RemoteException
  {
    Parcel reply = Parcel.obtain();
    try
    {
      b.transact(code, data, reply, 0);
      reply.readException();
    }
    catch (RemoteException | RuntimeException e)
    {
      reply.recycle();
      throw e;
    }
    finally
    {
      data.recycle();
    }
    return reply;
  }
}
