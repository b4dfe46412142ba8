/*
 * Checks shared pieces under Robolectric. SignOutUser must clear only the user's fields and page
 * statics while keeping device settings. Encryption must return null for null, unreadable or
 * altered input. RestClient must hand out both services and reach the local SchoolServer without
 * logging under the Retrofit tag.
 */
package com.syvivia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.syvivia.common.config.PrefManager;
import com.syvivia.common.dbModel.MessageParametersModel;
import com.syvivia.common.utility.Encryption;
import com.syvivia.common.utility.RestClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import retrofit.client.Response;
import retrofit.http.GET;
import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    private final PrefManager config = new PrefManager(RuntimeEnvironment.getApplication());

    @Test
    public void signOutClearsTheUserAndKeepsTheRest() {
        // Starts from a first launch, so reading false after sign-out shows that the flag was kept
        // rather than reset to its default.
        assertTrue(config.isFirstTimeLaunch());
        config.setFirstTimeLaunch(false);
        config.SetGcmToken("gcm-token");
        config.SetBoolConfg("ShowHelp", "true");
        config.SetApnTokenRegistred(true);
        config.setToken("token");
        config.setPersonId("1001");
        config.setRoleValues("[]");
        config.setRoleType("Student");
        config.setRoleValue("دانش‌آموز");
        config.setEducationYear("1403");
        PrefManager.SelectedPage = 2;
        PrefManager.CurrentPosition = 3;
        PrefManager.MessageParams = new MessageParametersModel();

        config.SignOutUser();

        assertFalse(config.isFirstTimeLaunch());
        assertEquals("gcm-token", config.GetGcmToken());
        assertTrue(config.GetBoolConfg("ShowHelp"));
        assertTrue(config.ApnTokenRegistred());
        assertNull(config.UserToken());
        assertNull(config.PersonId());
        assertNull(config.RoleValues());
        assertNull(config.RoleType());
        assertNull(config.RoleValue());
        assertNull(config.UserEducationYear());
        assertEquals(0, PrefManager.SelectedPage);
        assertEquals(0, PrefManager.CurrentPosition);
        assertNull(PrefManager.MessageParams);
    }

    @Test
    public void encryptionGivesNullForWhatDoesNotDecrypt() {
        Encryption encryption = Encryption.GetInstance();
        assertNull(encryption.encryptOrNull(null));
        assertNull(encryption.decryptOrNull(null));
        // Text that this class did not produce must give null, not an exception.
        assertNull(encryption.decryptOrNull("plain text"));
        String sealed = encryption.encryptOrNull("توکن");
        assertEquals("توکن", encryption.decryptOrNull(sealed));
        // The value is 8 bytes in UTF-8, so the output is 12 + 8 + 16 = 36 bytes and 48 Base64
        // characters. Character 20 carries bits 120 to 125, which lie in byte 15, the fourth
        // ciphertext byte, so changing it breaks the tag.
        String tampered = (sealed.charAt(20) == 'A' ? "B" : "A");
        assertNull(encryption.decryptOrNull(sealed.substring(0, 20) + tampered + sealed.substring(21)));
    }

    /**
     * Declared here so the test can call the token endpoint through the client's adapter.
     * Returning the raw Response leaves the body unparsed.
     */
    interface TakeToken {
        @GET("/MobileVersion/Account/TakeTokenWithRoletypes")
        Response takeToken();
    }

    @Test
    public void restClientHandsOutBothServicesAndLogsNoRequests() throws Exception {
        HttpServer server = SchoolServer.start(0);
        try {
            // The base URL has no trailing slash, since the endpoint path starts with one.
            RestClient client = new RestClient("http://127.0.0.1:" + server.getAddress().getPort());
            assertNotNull(client.getService());
            assertNotNull(client.getErrorSendingService());
            // With no Email or Password the local server finds no user and answers -1, still with
            // status 200, so the 200 shows only that the call got through.
            assertEquals(200, client.adapter.create(TakeToken.class).takeToken().getStatus());
            assertTrue(ShadowLog.getLogsForTag("Retrofit").isEmpty());
        } finally {
            server.stop(0);
        }
    }
}
