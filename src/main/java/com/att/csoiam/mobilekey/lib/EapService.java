/*
 * Declares a Binder IPC interface for getting the IMSI, getting the response to a challenge
 * string, and setting the SIM subscription id. A caller turns an IBinder into an EapService with
 * Stub.asInterface, which returns the local object in the same process and a Proxy otherwise. Each
 * Proxy method writes the interface token and arguments into a Parcel, transacts with a fixed
 * code, then reads back any exception and the result. On the service side, Stub.onTransact checks
 * the token, reads the arguments in the same order, calls the implementation and writes the reply.
 */
package com.att.csoiam.mobilekey.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface EapService extends IInterface {
  public abstract String loadChallengeResponse(String challenge) throws RemoteException;
  
  public abstract String loadImsi() throws RemoteException;
  
  public abstract void setSIMSubscriptionId(int subscriptionId) throws RemoteException;
  
  public static abstract class Stub extends Binder implements EapService {
    private static final String DESCRIPTOR = "com.att.csoiam.mobilekey.lib.EapService";
    
    /**
     * onTransact and the Proxy transact calls use these codes; the service side must use the same.
     */
    public static final int TRANSACTION_loadChallengeResponse = 2;
    
    public static final int TRANSACTION_loadImsi = 1;
    
    public static final int TRANSACTION_setSIMSubscriptionId = 3;
    
    public Stub() {
      attachInterface(this, "com.att.csoiam.mobilekey.lib.EapService");
    }
    
    public static EapService asInterface(IBinder binder) {
      if (binder == null)
        return null; 
      IInterface iInterface = binder.queryLocalInterface("com.att.csoiam.mobilekey.lib.EapService");
      // A local match lets calls reach the object directly with no parceling; otherwise a Proxy
      // marshals every call across the binder.
      return (iInterface != null && iInterface instanceof EapService) ? (EapService)iInterface : new Proxy(binder);
    }
    
    @Override
    public IBinder asBinder() {
      return this;
    }
    
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String result;
      // Dispatches by code: TRANSACTION_loadImsi returns the IMSI,
      // TRANSACTION_loadChallengeResponse answers a challenge, TRANSACTION_setSIMSubscriptionId
      // sets the id, INTERFACE_TRANSACTION returns the descriptor, and any other code goes to
      // Binder's default handling.
      if (code != TRANSACTION_loadImsi) {
        if (code != TRANSACTION_loadChallengeResponse) {
          if (code != TRANSACTION_setSIMSubscriptionId) {
            if (code != INTERFACE_TRANSACTION)
              return super.onTransact(code, data, reply, flags); 
            reply.writeString("com.att.csoiam.mobilekey.lib.EapService");
            return true;
          } 
          // enforceInterface throws when the parcel's token is not this descriptor, so data
          // written for another interface using the same code is not read as this one.
          data.enforceInterface("com.att.csoiam.mobilekey.lib.EapService");
          setSIMSubscriptionId(data.readInt());
          reply.writeNoException();
          return true;
        } 
        data.enforceInterface("com.att.csoiam.mobilekey.lib.EapService");
        result = loadChallengeResponse(data.readString());
        // writeNoException has to come before the result, because the Proxy calls readException
        // before it reads the string.
        reply.writeNoException();
        reply.writeString(result);
        return true;
      } 
      data.enforceInterface("com.att.csoiam.mobilekey.lib.EapService");
      String imsi = loadImsi();
      reply.writeNoException();
      reply.writeString(imsi);
      return true;
    }
    
    public static final class Proxy implements EapService {
      public IBinder remote;
      
      public Proxy(IBinder binder) {
        this.remote = binder;
      }
      
      @Override
      public final IBinder asBinder() {
        return this.remote;
      }
      
      @Override
      public final String loadChallengeResponse(String challenge) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.att.csoiam.mobilekey.lib.EapService");
          data.writeString(challenge);
          this.remote.transact(Stub.TRANSACTION_loadChallengeResponse, data, reply, 0);
          // Rethrows any exception the service side wrote, before the result is read.
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public final String loadImsi() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.att.csoiam.mobilekey.lib.EapService");
          this.remote.transact(Stub.TRANSACTION_loadImsi, data, reply, 0);
          reply.readException();
          return reply.readString();
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
      
      @Override
      public final void setSIMSubscriptionId(int subscriptionId) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.att.csoiam.mobilekey.lib.EapService");
          data.writeInt(subscriptionId);
          this.remote.transact(Stub.TRANSACTION_setSIMSubscriptionId, data, reply, 0);
          // No result is read; the reply only carries the exception status.
          reply.readException();
          return;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
  }
}
