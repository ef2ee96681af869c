/*
 * Implements aq for an ar owner: each h call is run at once against its client, and flag b records
 * that b() found g.i() true and called a() on every bv in g.h. While b is set, b() returns false
 * without doing anything. c() clears the flag by posting a z, and d() clears it, runs g.i.a() and
 * calls b() again.
 */
package com.google.android.gms.b;

import android.os.Bundle;
import android.os.DeadObjectException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;

import java.util.Iterator;

public class x implements aq {
   final ar a;
   private boolean b = false;

   public x(ar owner) {
      this.a = owner;
   }

   private void c(h call) throws DeadObjectException {
      this.a.g.i.a(call);
      com.google.android.gms.common.api.k client = this.a.g.b(call.b());
      com.google.android.gms.common.api.h target = client;
      // A client whose b() is false, but whose key is in the owner's b map, fails the call with
      // Status(17) instead of running it.
      if(!client.b() && this.a.b.containsKey(call.b())) {
         call.a(new Status(17));
      } else {
         call.a(target instanceof com.google.android.gms.common.internal.h
               ? ((com.google.android.gms.common.internal.h)target).k() : target);
      }
   }

   @Override
   public h a(h call) {
      return this.b(call);
   }

   @Override
   public void a() {
   }

   @Override
   public void a(int cause) {
      this.a.a((ConnectionResult)null);
      this.a.h.a(cause, this.b);
   }

   @Override
   public void a(Bundle bundle) {
   }

   @Override
   public void a(ConnectionResult result, com.google.android.gms.common.api.a api, int value) {
   }

   @Override
   public h b(h call) {
      try {
         this.c(call);
      } catch (DeadObjectException e) {
         // A DeadObjectException is not rethrown: the owner is handed a y, and the same call is
         // still returned.
         this.a.a(new y(this, this));
      }

      return call;
   }

   @Override
   public boolean b() {
      boolean result;
      if(this.b) {
         result = false;
      } else if(this.a.g.i()) {
         this.b = true;
         Iterator iterator = this.a.g.h.iterator();

         while(iterator.hasNext()) {
            ((bv)iterator.next()).a();
         }

         result = false;
      } else {
         this.a.a((ConnectionResult)null);
         result = true;
      }

      return result;
   }

   @Override
   public void c() {
      if(this.b) {
         this.b = false;
         this.a.a(new z(this, this));
      }

   }

   void d() {
      if(this.b) {
         this.b = false;
         ar owner = this.a;
         owner.g.i.a();
         this.b();
      }

   }
}
