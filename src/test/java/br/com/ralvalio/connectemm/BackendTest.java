package br.com.ralvalio.connectemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import br.com.ralvalio.connectemm.business.implementation.CompanyModelBusinessImpl;
import br.com.ralvalio.connectemm.business.implementation.PinModelBusinessImpl;
import br.com.ralvalio.connectemm.business.implementation.ProvisionModelBusinessImpl;
import br.com.ralvalio.connectemm.data.implementation.CompanyModelRequestImpl;
import br.com.ralvalio.connectemm.data.implementation.PinModelRequestImpl;
import br.com.ralvalio.connectemm.data.implementation.ProvisionModelRequestImpl;
import br.com.ralvalio.connectemm.model.AndroidConfigModel;
import br.com.ralvalio.connectemm.model.AuthTokenModel;
import br.com.ralvalio.connectemm.model.ProvisionModel;
import br.com.ralvalio.connectemm.util.SharedPreferencesUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    @Rule
    public BackendRule server = new BackendRule();

    private final Context context = ApplicationProvider.getApplicationContext();

    @Test
    public void pinCheckParsesTheCompanysRequiredFields() {
        PinModelBusinessImpl business = new PinModelBusinessImpl(context, new PinModelRequestImpl(context));
        AndroidConfigModel config = business.validPin("ABC1234").blockingFirst();
        assertEquals(Arrays.asList("FIRST_NAME", "LAST_NAME", "EMAIL"), config.getRequiredFieldTypes());
    }

    /** Registration issues credentials; the token calls log in with them, then renew by refresh, when expired or refused. */
    @Test
    public void registeredDeviceCallsWithTokenAndRenewsAnExpiredOrRefusedOne() throws Exception {
        ProvisionModel request = new ProvisionModel();
        request.setPin("ABC1234");
        request.setIdentification("device-1");
        ProvisionModel registered = new ProvisionModelBusinessImpl(context, new ProvisionModelRequestImpl(context))
                .updateModel(request).blockingFirst();
        SharedPreferencesUtil.saveLogin(context, registered.getLogin());
        SharedPreferencesUtil.savePassword(context, registered.getPassword());
        assertEquals("Empresa Exemplo", registered.getTradingName());

        server.backend.tokenLifetime = 1;
        assertTrue(new CompanyModelBusinessImpl(context, new CompanyModelRequestImpl(context))
                .getCompany("device-1").blockingFirst().isSuccessful());
        Thread.sleep(1100);

        // the token issued for 1 s has expired: it is renewed with the refresh token
        assertTrue(new CompanyModelBusinessImpl(context, new CompanyModelRequestImpl(context))
                .getCompany("device-1").blockingFirst().isSuccessful());
        assertEquals(Arrays.asList("password", "refresh_token"), server.backend.received("token"));

        // a token the backend refuses while it is unexpired here is renewed, and the call repeated
        AuthTokenModel refused = SharedPreferencesUtil.getAuthTokenModel(context);
        refused.setAccessToken("refused");
        refused.setExpiresIn("300");
        refused.setRefreshExpiresIn("300");
        SharedPreferencesUtil.saveAuthTokenModel(context, refused);
        assertTrue(new CompanyModelBusinessImpl(context, new CompanyModelRequestImpl(context))
                .getCompany("device-1").blockingFirst().isSuccessful());
        assertEquals(Arrays.asList("password", "refresh_token", "refresh_token"), server.backend.received("token"));
    }

    @Test
    public void refusedCredentialsReachTheCallersErrorPath() {
        SharedPreferencesUtil.saveLogin(context, "unknown");
        assertFalse(new CompanyModelBusinessImpl(context, new CompanyModelRequestImpl(context))
                .getCompany("unknown").blockingFirst().isSuccessful());
        assertEquals(Arrays.asList("password"), server.backend.received("token"));
    }
}
