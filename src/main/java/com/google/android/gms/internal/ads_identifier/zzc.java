package com.google.android.gms.internal.ads_identifier;

import android.os.Parcel;

/**
 * A boolean crosses the binder as an int: 1 for true, 0 for false.
 */
public class zzc
{
  public static boolean readBoolean(Parcel parcel)
  {
    return parcel.readInt() != 0;
  }
  
  public static void writeBoolean(Parcel parcel, boolean value)
  {
    parcel.writeInt(value ? 1 : 0);
  }
}
