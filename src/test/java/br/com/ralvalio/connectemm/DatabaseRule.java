package br.com.ralvalio.connectemm;

import br.com.ralvalio.connectemm.database.EMMDatabase;
import br.com.ralvalio.connectemm.repository.EmmRepository;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

import java.lang.reflect.Field;

/**
 * Runs a test off the main thread, where the app uses its database, and afterwards closes and
 * clears the database singletons: each test is a new process for Robolectric, but the JVM keeps
 * static fields.
 */
public class DatabaseRule implements TestRule {

    @Override
    public Statement apply(Statement base, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                Throwable[] failure = new Throwable[1];
                Thread worker = new Thread(() -> {
                    try {
                        base.evaluate();
                    } catch (Throwable t) {
                        failure[0] = t;
                    }
                });
                try {
                    worker.start();
                    worker.join();
                } finally {
                    reset();
                }
                if (failure[0] != null) throw failure[0];
            }
        };
    }

    public static void reset() throws ReflectiveOperationException {
        Field database = EMMDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        EMMDatabase db = (EMMDatabase) database.get(null);
        if (db != null) db.close();
        database.set(null, null);
        Field repository = EmmRepository.class.getDeclaredField("instance");
        repository.setAccessible(true);
        repository.set(null, null);
    }
}
