/*
 * Works like u but for field k, which u's suspension check reads: each bh callback runs between
 * m.lock() and an m.unlock() in finally, and a(Bundle) stores ConnectionResult.a while
 * a(ConnectionResult) stores its argument, before g() runs.
 */
package com.google.android.gms.b;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

class v implements bh {
   final s a;

   v(s owner) {
      this.a = owner;
   }

   @Override
   public void a(int cause, boolean flag) {
      this.a.m.lock();

      try {
         // Calls alternate: one sets l and goes to d, the next clears l and forwards.
         if(this.a.l) {
            this.a.l = false;
            this.a.a(cause, flag);
            return;
         }

         this.a.l = true;
         this.a.d.a(cause);
      } finally {
         this.a.m.unlock();
      }

   }

   @Override
   public void a(Bundle bundle) {
      this.a.m.lock();

      try {
         this.a.k = ConnectionResult.a;
         this.a.g();
      } finally {
         this.a.m.unlock();
      }

   }

   @Override
   public void a(ConnectionResult result) {
      this.a.m.lock();

      try {
         this.a.k = result;
         this.a.g();
      } finally {
         this.a.m.unlock();
      }

   }
}
