package com.google.android.gms.internal.ads_identifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzgTest {

    @Test
    public void theFlagIsSentAsGiven() throws Exception {
        final int[] sent = new int[1];
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
                sent[0] = data.readInt();
                reply.writeNoException();
                reply.writeInt(sent[0]);
                return true;
            }
        };

        assertFalse(new zzg(service).a(false));
        assertEquals(0, sent[0]);
    }
}
