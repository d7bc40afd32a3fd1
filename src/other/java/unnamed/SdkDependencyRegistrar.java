/*
 * Registers core dependency factories into a DI registry handed to accept, using two flags, the
 * Application and the expected manifest entries captured at construction. Boolean and String
 * entries are keyed by name plus type, the rest by class, and six of the seven class-keyed entries
 * go through registerSingletonFactory.
 */
package unnamed;

import android.app.Application;

import com.smaato.sdk.core.SdkConfiguration;
import com.smaato.sdk.core.appconfigcheck.AppConfigChecker;
import com.smaato.sdk.core.appconfigcheck.ExpectedManifestEntries;
import com.smaato.sdk.core.di.DiRegistry;
import com.smaato.sdk.core.util.AppMetaData;
import com.smaato.sdk.core.util.HeaderUtils;
import com.smaato.sdk.core.util.SdkConfigHintBuilder;
import com.smaato.sdk.core.util.appbackground.AppBackgroundDetector;
import com.smaato.sdk.core.util.fi.Consumer;

public final class SdkDependencyRegistrar implements Consumer {

    public final boolean httpsOnly;
    public final boolean loggingEnabled;

    public final Application application;
    public final ExpectedManifestEntries manifestEntries;

    public SdkDependencyRegistrar(boolean httpsOnly, boolean loggingEnabled, Application application, ExpectedManifestEntries manifestEntries) {
        this.httpsOnly = httpsOnly;
        this.loggingEnabled = loggingEnabled;
        this.application = application;
        this.manifestEntries = manifestEntries;
    }

    @Override
    public final void accept(Object o) {
        // The argument must be a DiRegistry; anything else throws ClassCastException.
        DiRegistry diRegistry = (DiRegistry) o;

        // A lookup must use both this exact name and Boolean.class to reach the captured flag.
        diRegistry.registerFactory("https_only", Boolean.class, new BooleanFactory(httpsOnly, 0));

        diRegistry.registerFactory("name_is_logging_enabled", Boolean.class, new BooleanFactory(loggingEnabled, 1));

        diRegistry.registerFactory(Application.class, new ValueFactory(application, 4));

        diRegistry.registerFactory("SOMA_API_URL", String.class, new CoreFactory(24));

        diRegistry.registerSingletonFactory(AppMetaData.class, new CoreFactory(25));

        diRegistry.registerSingletonFactory(SdkConfigHintBuilder.class, new CoreFactory(26));

        // AppConfigChecker is the only singleton built from captured state, namely the manifest
        // entries given to the constructor.
        diRegistry.registerSingletonFactory(AppConfigChecker.class, new ValueFactory(manifestEntries, 5));

        diRegistry.registerSingletonFactory(AppBackgroundDetector.class, new CoreFactory(27));

        diRegistry.registerSingletonFactory(HeaderUtils.class, new CoreFactory(28));

        diRegistry.registerSingletonFactory(SdkConfiguration.class, new CoreFactory(23));
    }
}
