/*
 * Produces a user-agent string of library name/version pairs for the component framework.
 * component() declares the LibraryVersion set as a dependency, newInstance builds the publisher
 * from that set plus the global registrar, and getUserAgent combines the fixed container versions
 * with whatever the registrar holds at call time.
 */
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class DefaultUserAgentPublisher implements UserAgentPublisher {
   private final String libraryVersions;
   private final GlobalLibraryVersionRegistrar globalRegistrar;
   
   DefaultUserAgentPublisher(Set<LibraryVersion> versions, GlobalLibraryVersionRegistrar registrar) {
      // The version string is joined once here. Later calls to getUserAgent() reuse it.
      this.libraryVersions = toUserAgent(versions);
      this.globalRegistrar = registrar;
   }
   
   public static Component<UserAgentPublisher> component() {
      return Component.builder(UserAgentPublisher.class).add(Dependency.setOf(LibraryVersion.class)).factory(DefaultUserAgentPublisherFactory.getInstance()).build();
   }
   
   // joins each entry as "first/second", separated by spaces
   private static String toUserAgent(Set<LibraryVersion> versions) {
      // For entries (a, 1) and (b, 2) the loop gives "a/1 b/2". An empty set gives an empty
      // string, because a space is added only when another entry follows.
      StringBuilder builder = new StringBuilder();
      Iterator<LibraryVersion> iterator = versions.iterator();
      
      while(iterator.hasNext()) {
         LibraryVersion entry = iterator.next();
         builder.append(entry.getLibraryName()).append('/').append(entry.getVersion());
         if(iterator.hasNext()) {
            builder.append(' ');
         }
      }
      
      return builder.toString();
   }
   
   @Override
   public String getUserAgent() {
      // The registrar is queried on every call, so versions registered after construction still
      // appear. If libraryVersions is empty and registered versions are not, the result starts
      // with a space.
      String result;
      // When the registered versions are non-empty, their joined form is appended after
      // libraryVersions and a single space.
      if(this.globalRegistrar.getRegisteredVersions().isEmpty()) {
         result = this.libraryVersions;
      } else {
         StringBuilder builder = new StringBuilder();
         builder.append(this.libraryVersions).append(" ");
         result = builder.append(toUserAgent(this.globalRegistrar.getRegisteredVersions())).toString();
      }
      
      return result;
   }

   static UserAgentPublisher newInstance(ComponentContainer container) {
      return new DefaultUserAgentPublisher(container.setOf(LibraryVersion.class), GlobalLibraryVersionRegistrar.getInstance());
   }
}
