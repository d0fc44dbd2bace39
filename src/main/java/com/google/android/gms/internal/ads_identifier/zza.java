/*
 * Wraps a remote binder for proxy calls. The caller gets a request parcel headed by the interface
 * descriptor from obtainAndWriteInterfaceToken, fills in the arguments, then hands it to
 * transactAndReadException, which sends it and rethrows any exception the remote side wrote into
 * the reply.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class zza
  implements IInterface
{
  private final IBinder remote;
  private final String descriptor;
  
  protected zza(IBinder binder, String descriptor)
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
  
  /**
   * Recycles data; the returned reply belongs to the caller, who recycles it after reading.
   */
  protected final Parcel transactAndReadException(int code, Parcel data)
    throws RemoteException
  {
    Parcel reply = Parcel.obtain();
    try
    {
      // Flag 0 makes the call wait for the reply. readException then rethrows here any exception
      // that the remote side wrote into that reply.
      remote.transact(code, data, reply, 0);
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
