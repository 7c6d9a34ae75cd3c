package start;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.asm.Advice;
import net.bytebuddy.dynamic.ClassFileLocator;
import net.bytebuddy.dynamic.loading.ClassReloadingStrategy;

import static net.bytebuddy.matcher.ElementMatchers.named;
import static net.bytebuddy.matcher.ElementMatchers.none;
import static net.bytebuddy.matcher.ElementMatchers.takesArguments;

/**
 * comScore's streaming core is a native library for Android, which the JVM cannot load. The SDK
 * catches the missing native methods everywhere (UnsatisfiedLinkError, logged) but in one place:
 * StreamingConfiguration.b(long), reached by every new StreamingAnalytics(). Robolectric cannot
 * answer it (instrumenting the SDK's classes fails in ASM), so that one method gets the SDK's own
 * catch here (it is a synthetic method, so ignore(none())), for the test JVM only.
 */
public final class ComscoreNatives {
    private static boolean done;

    public static class Catch {
        @Advice.OnMethodExit(onThrowable = UnsatisfiedLinkError.class)
        static void exit(@Advice.Thrown(readOnly = false) Throwable thrown) {
            thrown = null;
        }
    }

    public static synchronized void answerMissing() throws ClassNotFoundException {
        if (done) return;
        ClassLoader loader = ComscoreNatives.class.getClassLoader();
        Class<?> config = Class.forName("com.comscore.streaming.StreamingConfiguration", false, loader);
        ByteBuddyAgent.install();
        new ByteBuddy().ignore(none()).redefine(config, ClassFileLocator.ForClassLoader.of(loader))
            .visit(Advice.to(Catch.class).on(named("b").and(takesArguments(long.class))))
            .make()
            .load(loader, ClassReloadingStrategy.fromInstalledAgent());
        done = true;
    }
}
