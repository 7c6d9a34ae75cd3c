/*
 * Registers HTTP-backed implementations of the client services in the shared Container. A static
 * map pairs each service interface's KClass with a factory, and doRegister walks the map and
 * registers a freshly built instance under each key. The map is built once when the class loads,
 * but every doRegister call runs the factories again. Repeated calls therefore create new objects
 * and pass them to register again, and the effect on existing keys depends on Container.
 */
package com.dalvolia.bedrock.v4.client;

import com.dalvolia.bedrock.v4.client.authentication.AuthenticationService;
import com.dalvolia.bedrock.v4.client.authentication.AuthenticationServiceImpl;
import com.dalvolia.bedrock.v4.client.authentication.TokenRefreshService;
import com.dalvolia.bedrock.v4.client.authentication.TokenRefreshServiceImpl;
import com.dalvolia.bedrock.v4.client.newsletter.NewsletterService;
import com.dalvolia.bedrock.v4.client.newsletter.NewsletterServiceImpl;
import com.dalvolia.bedrock.v4.client.password.PasswordService;
import com.dalvolia.bedrock.v4.client.password.PasswordServiceImpl;
import com.dalvolia.bedrock.v4.client.profile.ProfileService;
import com.dalvolia.bedrock.v4.client.profile.ProfileServiceImpl;
import com.dalvolia.bedrock.v4.client.social.SocialService;
import com.dalvolia.bedrock.v4.client.social.SocialServiceImpl;
import com.dalvolia.bedrock.v4.client.subscriptions.SubscriptionService;
import com.dalvolia.bedrock.v4.client.subscriptions.SubscriptionServiceImpl;
import com.dalvolia.bedrock.v4.core.HttpClientAuthenticator;
import com.dalvolia.bedrock.v4.core.HttpClientAuthenticatorImpl;
import com.dalvolia.bedrock.v4.core.locator.Container;
import com.dalvolia.bedrock.v4.core.locator.ServiceProvider;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class HttpServiceProvider implements ServiceProvider
{
    /**
     * Single shared provider; the private constructor below prevents other instances.
     */
    public static final HttpServiceProvider INSTANCE;

    // Service interface -> factory creating its HTTP implementation
    private static final Map<KClass, Function0<Object>> serviceMap;

    private HttpServiceProvider() {
    }

    static {
        INSTANCE = new HttpServiceProvider();
        // Each key is the Kotlin class of a service interface, and each value is a lambda that
        // builds the matching implementation with its no-argument constructor. The map also holds
        // HttpClientAuthenticator, which is not among the interfaces BedrockClientContract
        // extends. Kotlin's mapOf keeps insertion order, so registration follows the order written
        // here. A repeated key would keep only its last factory.
        serviceMap = MapsKt.mapOf(
                TuplesKt.to(Reflection.getOrCreateKotlinClass(AuthenticationService.class), new Function0<Object>() {
                    // Instances are created only when doRegister invokes a factory, not when this
                    // map is built.
                    public final Object invoke() {
                        return new AuthenticationServiceImpl();
                    }
                }),
                TuplesKt.to(Reflection.getOrCreateKotlinClass(TokenRefreshService.class), new Function0<Object>() {
                    public final Object invoke() {
                        return new TokenRefreshServiceImpl();
                    }
                }),
                TuplesKt.to(Reflection.getOrCreateKotlinClass(NewsletterService.class), new Function0<Object>() {
                    public final Object invoke() {
                        return new NewsletterServiceImpl();
                    }
                }),
                TuplesKt.to(Reflection.getOrCreateKotlinClass(PasswordService.class), new Function0<Object>() {
                    public final Object invoke() {
                        return new PasswordServiceImpl();
                    }
                }),
                TuplesKt.to(Reflection.getOrCreateKotlinClass(ProfileService.class), new Function0<Object>() {
                    public final Object invoke() {
                        return new ProfileServiceImpl();
                    }
                }),
                TuplesKt.to(Reflection.getOrCreateKotlinClass(HttpClientAuthenticator.class), new Function0<Object>() {
                    public final Object invoke() {
                        return new HttpClientAuthenticatorImpl();
                    }
                }),
                TuplesKt.to(Reflection.getOrCreateKotlinClass(SocialService.class), new Function0<Object>() {
                    public final Object invoke() {
                        return new SocialServiceImpl();
                    }
                }),
                TuplesKt.to(Reflection.getOrCreateKotlinClass(SubscriptionService.class), new Function0<Object>() {
                    public final Object invoke() {
                        return new SubscriptionServiceImpl();
                    }
                }));
    }

    /**
     * Goes through the entries in insertion order and calls each factory once per doRegister call.
     * Each resulting object is handed to Container under its interface key. A factory that throws
     * ends the loop, leaving earlier entries registered and later ones not.
     */
    @Override
    public void doRegister() {
        for (Map.Entry<KClass, Function0<Object>> entry : serviceMap.entrySet()) {
            KClass key = entry.getKey();
            Function0<Object> value = entry.getValue();
            // invoke() runs before register, so each registration receives a new instance rather
            // than a shared one.
            Container.INSTANCE.register(key, value.invoke());
        }
    }
}
