package br.com.ralvalio.connectemm;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import br.com.ralvalio.connectemm.model.EnvironmentConfig;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import org.junit.rules.ExternalResource;

import java.nio.file.Files;
import java.nio.file.Path;

import server.ConnectEMMBackend;

/**
 * Starts the backend stand-in on a free port of 127.0.0.1 and points the app's environment
 * setting at it, as the provisioning extras would.
 */
public class BackendRule extends ExternalResource {

    public ConnectEMMBackend backend;
    /** The folder the stand-in serves files from, new for each test. */
    public Path files;

    @Override
    protected void before() throws Throwable {
        Path home = Files.createTempDirectory("backend");
        Files.copy(Path.of("stubs/server/companies.properties"), home.resolve("companies.properties"));
        files = Files.createDirectory(home.resolve("files"));
        backend = new ConnectEMMBackend(0, home);
        backend.start();
        Context context = ApplicationProvider.getApplicationContext();
        SharedPreferencesUtil.setEnvironmentConfig(context, new EnvironmentConfig("1",
                backend.baseUrl() + ConnectEMMBackend.AUTH, backend.baseUrl() + ConnectEMMBackend.API, "ABC1234"));
    }

    @Override
    protected void after() {
        backend.stop();
        new DatabaseRule().after();
    }
}
