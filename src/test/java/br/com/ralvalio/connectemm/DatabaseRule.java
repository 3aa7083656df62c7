package br.com.ralvalio.connectemm;

import br.com.ralvalio.connectemm.database.EMMDatabase;
import br.com.ralvalio.connectemm.repository.EmmRepository;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Clears the database singletons and the file provider's cached paths after a test: each test is
 * a new process for Robolectric, but the JVM keeps static fields. The old database is left open
 * for the app's threads that still finish their work on it.
 */
public class DatabaseRule extends ExternalResource {

    @Override
    protected void after() {
        try {
            reset();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void reset() throws ReflectiveOperationException {
        Field database = EMMDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        database.set(null, null);
        Field repository = EmmRepository.class.getDeclaredField("instance");
        repository.setAccessible(true);
        repository.set(null, null);
        // the file provider's paths, which name the last test's folders
        Field fileProviderPaths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        fileProviderPaths.setAccessible(true);
        ((java.util.Map<?, ?>) fileProviderPaths.get(null)).clear();
    }
}
