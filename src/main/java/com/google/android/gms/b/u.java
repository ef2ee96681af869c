/*
 * Each bh callback for an s owner runs between m.lock() and an m.unlock() in finally. a(Bundle)
 * passes the bundle to s.access$300 and stores ConnectionResult.a in j, a(ConnectionResult) stores
 * its argument, and both then call g().
 */
package com.google.android.gms.b;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

class u implements bh {
   final s a;

   u(s owner) {
      this.a = owner;
   }

   @Override
   public void a(int cause, boolean flag) {
      this.a.m.lock();

      try {
         // If l is clear and k.b() is true, only e_2 gets the cause; the next call clears l and
         // forwards it.
         if(!this.a.l && this.a.k != null && this.a.k.b()) {
            this.a.l = true;
            this.a.e_2.a(cause);
            return;
         }

         this.a.l = false;
         this.a.a(cause, flag);
      } finally {
         this.a.m.unlock();
      }

   }

   @Override
   public void a(Bundle bundle) {
      this.a.m.lock();

      try {
         s.access$300(this.a, bundle);
         this.a.j = ConnectionResult.a;
         this.a.g();
      } finally {
         this.a.m.unlock();
      }

   }

   @Override
   public void a(ConnectionResult result) {
      this.a.m.lock();

      try {
         this.a.j = result;
         this.a.g();
      } finally {
         this.a.m.unlock();
      }

   }
}
