/*
 * Runs the app for a set number of seconds inside a Robolectric sandbox started from main(). It
 * builds the configuration, manifest, SDK choice, instrumentation, shadow map and class handler in
 * that order, each step feeding the next. The content server is started first, and system
 * properties feed the injector. On the sandbox's main thread the application is set up, Inside
 * runs through the sandbox class loader, and the application is torn down whether Inside ends
 * normally or not. The process then exits explicitly.
 */
package com.galdaro.tools;

import contentserver.ContentServer;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Properties;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.AndroidSdkShadowMatcher;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.annotation.ResourcesMode;
import org.robolectric.annotation.SQLiteMode;
import org.robolectric.config.AndroidConfigurer;
import org.robolectric.interceptors.AndroidInterceptors;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.DefaultManifestFactory;
import org.robolectric.internal.ManifestIdentifier;
import org.robolectric.internal.SandboxManager;
import org.robolectric.internal.bytecode.ClassHandler;
import org.robolectric.internal.bytecode.ClassHandlerBuilder;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowMap;
import org.robolectric.internal.bytecode.ShadowProviders;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.pluginapi.Sdk;
import org.robolectric.pluginapi.SdkPicker;
import org.robolectric.pluginapi.config.ConfigurationStrategy;
import org.robolectric.pluginapi.config.ConfigurationStrategy.Configuration;
import org.robolectric.util.inject.Injector;

/**
 * The program's start under Robolectric, its host here, from a plain {@code main()}: no JUnit runner.
 * It starts the content server stand-in, then does by hand what RobolectricTestRunner does per test
 * method (config, manifest, SDK, sandbox, application setup) and hands on to {@link Inside}, which
 * launches the manifest's launcher activity and follows the activities the app starts.
 *
 * <pre>mvn -q test-compile exec:exec@run [-Dseconds=20] [-Duri=visor://kiosk/tpu/pub]</pre>
 */
public final class RunApp {

  /** Stands in for a test class: its annotations are read like those on a test (plus robolectric.properties). */
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public static final class Defaults {
    /**
     * This method is empty; it exists only so getMethod("run") finds a method whose annotations,
     * together with the class's, form the configuration.
     */
    public void run() {}
  }

  public static void main(String[] args) throws Exception {
    // The arguments are the run length in seconds (default 20), a screenshot path prefix (default
    // target/run) and an optional deep link. An empty third argument counts as no link and gives
    // the plain launch.
    long seconds = args.length > 0 ? Long.parseLong(args[0]) : 20;
    String screenshots = args.length > 1 ? args[1] : "target/run";
    String uri = args.length > 2 && !args[2].isEmpty() ? args[2] : null;
    ContentServer.start(ContentServer.DEFAULT_PORT);

    // Binding the system properties lets -D options reach Robolectric's plugins, as they would
    // under the test runner.
    Injector injector =
        new Injector.Builder(RunApp.class.getClassLoader())
            .bind(Properties.class, System.getProperties())
            .build();

    Method method = Defaults.class.getMethod("run");
    Configuration configuration =
        injector.getInstance(ConfigurationStrategy.class).getConfig(Defaults.class, method);
    Config config = configuration.get(Config.class);

    Properties buildSystem = new Properties();
    // The build system's test_config.properties tells DefaultManifestFactory where the manifest,
    // resources and apk are. If the resource is absent, the stream is null and load fails.
    try (InputStream in = RunApp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
      buildSystem.load(in);
    }
    ManifestIdentifier id = new DefaultManifestFactory(buildSystem).identify(config);
    AndroidManifest manifest = RobolectricTestRunner.createAndroidManifest(id);

    List<Sdk> sdks = injector.getInstance(SdkPicker.class).selectSdks(configuration, manifest);
    // Only the first SDK that the picker returns is used.
    Sdk sdk = sdks.get(0);

    Interceptors interceptors = new Interceptors(AndroidInterceptors.all());
    ShadowProviders shadowProviders = injector.getInstance(ShadowProviders.class);
    InstrumentationConfiguration.Builder builder = new InstrumentationConfiguration.Builder();
    AndroidConfigurer androidConfigurer = injector.getInstance(AndroidConfigurer.class);
    // configure first sets up the instrumentation with the interceptors; withConfig then adds what
    // the Config asks for.
    androidConfigurer.configure(builder, interceptors);
    androidConfigurer.withConfig(builder, config);

    SQLiteMode.Mode sqliteMode = configuration.get(SQLiteMode.Mode.class);
    AndroidSandbox sandbox =
        injector.getInstance(SandboxManager.class).getAndroidSandbox(
            builder.build(), sdk,
            configuration.get(ResourcesMode.Mode.class),
            configuration.get(LooperMode.Mode.class),
            sqliteMode,
            configuration.get(GraphicsMode.Mode.class));
    // Applies the SQLite mode to the sandbox that the manager returned.
    sandbox.updateModes(sqliteMode);

    // This is the base shadows plus those named in the Config. The same map goes into the sandbox
    // and into the class handler that dispatches instrumented calls.
    ShadowMap shadowMap = shadowProviders.getBaseShadowMap().newBuilder().addShadowClasses(config.shadows()).build();
    sandbox.replaceShadowMap(shadowMap);
    ClassHandler classHandler =
        injector.getInstance(ClassHandlerBuilder.class)
            .build(shadowMap, new AndroidSdkShadowMatcher(sdk.getApiLevel()), interceptors, List.of());
    sandbox.configure(classHandler, interceptors);

    System.out.println("[run] sdk=" + sdk.getApiLevel() + " graphics="
        + configuration.get(GraphicsMode.Mode.class) + " resources="
        + configuration.get(ResourcesMode.Mode.class) + " apk=" + id.getApkFile());

    sandbox.runOnMainThread(() -> {
      // Reflection and resource lookups that use the context class loader then find the
      // instrumented classes.
      Thread.currentThread().setContextClassLoader(sandbox.getRobolectricClassLoader());
      // Creates the application from the manifest, as is done before a test method.
      sandbox.getTestEnvironment().setUpApplicationState("RunApp", configuration, manifest);
      try {
        // Inside must be loaded by the sandbox class loader, so that it sees instrumented android.*
        Class<?> inside = sandbox.bootstrappedClass(Inside.class);
        ((Runnable) inside.getConstructor(long.class, String.class, String.class)
            .newInstance(seconds, screenshots, uri)).run();
      } catch (ReflectiveOperationException e) {
        throw new RuntimeException(e);
      } finally {
        // These calls run in finally, so the application is torn down and the static state reset
        // even when Inside throws.
        sandbox.getTestEnvironment().tearDownApplication();
        sandbox.getTestEnvironment().resetState();
      }
    });
    System.exit(0); // the sandbox's main-thread executor is not a daemon
  }

  private RunApp() {}
}
