package br.com.ralvalio.connectemm;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import br.com.ralvalio.connectemm.model.EnvironmentConfig;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import org.junit.rules.ExternalResource;

import java.nio.file.Path;

import server.ConnectEMMBackend;

/**
 * Starts the backend stand-in on a free port of 127.0.0.1 and points the app's environment
 * setting at it, as the provisioning extras would.
 */
public class BackendRule extends ExternalResource {

    public ConnectEMMBackend backend;

    @Override
    protected void before() throws Throwable {
        backend = new ConnectEMMBackend(0, Path.of("stubs/server"));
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
