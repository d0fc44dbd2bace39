/*
 * Client-side binder proxy that carries out each zze call as a numbered transaction on the remote
 * service. Each method gets a request parcel stamped with the interface token, writes any
 * argument, sends it, reads one value from the reply, and recycles the reply.
 */
package com.google.android.gms.internal.ads_identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class zzg
  extends zza
  implements zze
{
  zzg(IBinder binder)
  {
    super(binder, "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
  }
  
  @Override
  public final String y()
    throws RemoteException
  {
    Parcel request = obtainAndWriteInterfaceToken();
    // Transaction codes 1 for y, 6 for g and 2 for a must match the numbering the remote service
    // uses.
    Parcel reply = transactAndReadException(1, request);
    String str = reply.readString();
    reply.recycle();
    return str;
  }
  
  @Override
  public final boolean g()
    throws RemoteException
  {
    Parcel request = obtainAndWriteInterfaceToken();
    Parcel reply = transactAndReadException(6, request);
    boolean bool = zzc.readBoolean(reply);
    reply.recycle();
    return bool;
  }
  
  @Override
  public final boolean a(boolean flag)
    throws RemoteException
  {
    Parcel request = obtainAndWriteInterfaceToken();
    zzc.writeBoolean(request, flag);
    Parcel reply = transactAndReadException(2, request);
    boolean bool = zzc.readBoolean(reply);
    reply.recycle();
    return bool;
  }
}
