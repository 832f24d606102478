/*
 * Checks two network paths against StandInServer. The first is the translations API, fetched
 * synchronously through ApiProvider's Retrofit and streamed to a file. The second is the
 * psychometrics selfie post, which needs the service token from sign-in.
 */
package com.tallatia.mobile.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tallatia.mobile.StandIn;
import com.tallatia.mobile.StandIn.Reply;
import com.tallatia.mobile.core.AuthV3ApiManager;
import com.tallatia.mobile.core.StreamFileWriter;
import com.tallatia.mobile.core.http.PsychometricsApiClient;
import com.tallatia.stubs.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.ResponseBody;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class TranslationAndPsychometricsTest {

    @Test
    public void translationFileIsDownloadedToAFile() throws Exception {
        StandIn.server();
        Context context = RuntimeEnvironment.getApplication();
        // execute runs the call on this thread, so the response is complete before its body is
        // streamed.
        Response<ResponseBody> response = ApiProvider.RetrofitSingleton.getRetrofit()
                .create(TranslationApi.class).fetchTranslations("es").execute();
        File file = new File(context.getFilesDir(), "es.json");
        StreamFileWriter.writeStreamToFile(response.body().byteStream(), file);
        // Reading the file back shows the streamed body reached disk with the expected entry.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("\"welcome\":\"Bienvenido\""));

        // An unknown language comes back as a plain 404 response, not as an exception.
        assertEquals(404, ApiProvider.RetrofitSingleton.getRetrofit()
                .create(TranslationApi.class).fetchTranslations("xx").execute().code());
    }

    @Test
    public void selfiesArePostedWithTheServiceToken() throws Exception {
        StandInServer server = StandIn.server();
        AuthV3ApiManager manager = StandIn.signedIn(RuntimeEnvironment.getApplication());
        Reply selfies = new Reply();
        PsychometricsApiClient.postPsychometricsServiceSelfies("{\"selfie\":\"abc\"}", manager.getServiceToken().token, selfies);
        assertTrue(selfies.await().json().get("success").getAsBoolean());
        // The server's record of posted bodies shows the JSON string arrived unchanged.
        assertEquals("abc", server.posted("/service/selfies").get(0).getAsJsonObject().get("selfie").getAsString());

        Reply refused = new Reply();
        // A token the server never issued is refused with 401 through onError.
        PsychometricsApiClient.postPsychometricsServiceSelfies("{}", "no-such-token", refused);
        assertEquals(401, refused.await().status);
    }
}
