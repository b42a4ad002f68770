/*
 * Runs tasks one after another: each added task gets this queue as its listener, and its
 * completion callback starts the next waiting task on a single-thread pool.
 */
package com.iab.omid.library.cartyio.walking.async;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class c implements b.a {
   private final ArrayDeque<b> c = new ArrayDeque<>();
   private final ThreadPoolExecutor b;
   private final BlockingQueue<Runnable> a;
   /**
    * Task currently running; null means idle.
    */
   private b d = null;

   public c() {
      LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
      this.a = queue;
      this.b = new ThreadPoolExecutor(1, 1, 1L, TimeUnit.SECONDS, queue);
   }

   private void a() {
      b next = this.c.poll();
      this.d = next;
      if (next != null) {
         next.a(this.b);
      }
   }

   public void b(b task) {
      task.a(this);
      this.c.add(task);
      // Starts at once only when idle; otherwise the task waits until the running one calls back.
      if (this.d == null) {
         this.a();
      }
   }

   @Override
   public void a(b task) {
      this.d = null;
      this.a();
   }
}
