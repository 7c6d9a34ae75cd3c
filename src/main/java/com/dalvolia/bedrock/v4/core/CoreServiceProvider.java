/*
 * Registers three core services in the shared Container: an HTTP client authenticator, an HTTP
 * client builder and a JWT decoder. A static map, built once at class load, pairs each service's
 * Kotlin class with a factory. doRegister walks that map and stores one new instance per key. The
 * private constructor leaves INSTANCE as the only instance.
 */
package com.dalvolia.bedrock.v4.core;

import com.dalvolia.bedrock.v4.core.locator.Container;
import com.dalvolia.bedrock.v4.core.locator.ServiceProvider;
import com.dalvolia.bedrock.v4.core.util.InternalAccessJWTDecoder;
import com.dalvolia.bedrock.v4.core.util.InternalAccessJWTDecoderImpl;

import java.util.Iterator;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class CoreServiceProvider implements ServiceProvider {
   public static final CoreServiceProvider INSTANCE = new CoreServiceProvider();
   private static final Map serviceMap;

   private CoreServiceProvider() {
   }

   static Object createAuthenticator() {
      return new HttpClientAuthenticatorImpl();
   }

   static Object createClientBuilder() {
      return new HttpClientBuilder();
   }

   static Object createJwtDecoder() {
      return new InternalAccessJWTDecoderImpl();
   }

   public void doRegister() {
      Iterator iterator = serviceMap.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry entry = (Map.Entry)iterator.next();
         KClass key = (KClass)entry.getKey();
         Function0 factory = (Function0)entry.getValue();
         // Factories run again on every doRegister call, so repeated calls hand the Container
         // fresh instances.
         Container.INSTANCE.register(key, factory.invoke());
      }

   }

   static {
      // Keys are the Kotlin classes used for registration; values are references to the static
      // create methods above.
      serviceMap = MapsKt.mapOf(new Pair[]{TuplesKt.to(Reflection.getOrCreateKotlinClass(HttpClientAuthenticator.class), (Function0)CoreServiceProvider::createAuthenticator), TuplesKt.to(Reflection.getOrCreateKotlinClass(HttpClientBuilder.class), (Function0)CoreServiceProvider::createClientBuilder), TuplesKt.to(Reflection.getOrCreateKotlinClass(InternalAccessJWTDecoder.class), (Function0)CoreServiceProvider::createJwtDecoder)});
   }
}
