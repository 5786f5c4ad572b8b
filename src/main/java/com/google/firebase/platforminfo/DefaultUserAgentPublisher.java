package com.google.firebase.d;

import com.google.firebase.components.n;

import java.util.Iterator;
import java.util.Set;

public class b_2 implements g {
   private final String a;
   private final d b;
   
   b_2(Set<e> versions, d registrar) {
      // The version string is joined once here. Later calls to a() reuse it.
      this.a = a(versions);
      this.b = registrar;
   }
   
   public static com.google.firebase.components.b_2<g> b() {
      return com.google.firebase.components.b_2.a(g.class).a(n.c(e.class)).a(c.a()).c();
   }
   
   // joins each entry as "first/second", separated by spaces
   private static String a(Set<e> versions) {
      StringBuilder builder = new StringBuilder();
      Iterator iterator = versions.iterator();
      
      while(iterator.hasNext()) {
         e entry = (e)iterator.next();
         builder.append(entry.a()).append('/').append(entry.b());
         if(iterator.hasNext()) {
            builder.append(' ');
         }
      }
      
      return builder.toString();
   }
   
   @Override
   public String a() {
      String result;
      // When b.a() is non-empty, its joined form is appended after this.a and a single space.
      if(this.b.a().isEmpty()) {
         result = this.a;
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append(this.a).append(" ");
         result = a(this.b.a());
         result = builder.append(result).toString();
      }
      
      return result;
   }

   static g access$1300(com.google.firebase.components.e container) {
      return new b_2(container.b(e.class), d.b());
   }
}
