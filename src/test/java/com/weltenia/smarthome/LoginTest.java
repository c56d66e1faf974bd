/*
 * Exercises the login, registration, password-reset and agreement screens under Robolectric
 * against the `cloud` server inherited from AppTestBase, checking which screen opens next, what
 * lands in the preferences and which toasts appear. Each test builds its activities, types and
 * taps through the base-class helpers, then waits for a toast text or for a screen to finish,
 * because the replies arrive asynchronously. The last test instead starts its own local HTTP
 * server to check how Rest ends a call whose token has expired, whose token is refused, or whose
 * reply is not JSON.
 */
package com.weltenia.smarthome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.weltenia.smarthome.activity.AgreemeetActivity;
import com.weltenia.smarthome.activity.LoginActivity;
import com.weltenia.smarthome.activity.RegesterActivity;
import com.weltenia.smarthome.activity.RegisterStep2Activity;
import com.weltenia.smarthome.activity.SlideMenuActivity;
import com.weltenia.smarthome.network.Callback;
import com.weltenia.smarthome.network.Rest;
import com.weltenia.smarthome.utils.Md5Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Builds LoginActivity with the package's own launch intent, so the screen receives the same
     * intent a launcher tap would deliver; `setup()` runs it through create, start and resume
     * before it is returned.
     */
    private LoginActivity startLauncher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.weltenia.smarthome");
        return (LoginActivity) Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    /**
     * Fills in a verification code the way a user would: ask for it, wait until the screen
     * confirms it was sent, then type the code the server now holds for that account.
     */
    private void getCode(RegesterActivity reg, String account) {
        type(reg, R.id.username, account);
        click(reg, R.id.getCode);
        // The code exists only once the server has answered the request, so reading
        // `cloud.codeFor` before this toast could find nothing.
        waitFor(() -> "The verification code was sent by e-mail".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.vcode, cloud.codeFor(account));
    }

    @Test
    public void launcherShowsLoginForm() {
        LoginActivity login = startLauncher();
        assertEquals("Log in", ((TextView) login.findViewById(R.id.title)).getText().toString());
        assertNotNull(login.findViewById(R.id.username));
        assertNotNull(login.findViewById(R.id.password));
        assertEquals("Register", ((TextView) login.findViewById(R.id.submit_action)).getText().toString());
    }

    @Test
    public void registerWithCodeThenLogsInByItself() {
        LoginActivity login = startLauncher();
        click(login, R.id.submit_action);
        RegesterActivity reg = next(login, RegesterActivity.class);
        // New account, so the code request succeeds and the account is created only when
        // `R.id.reg` is tapped below.
        getCode(reg, "ann@example.org");
        type(reg, R.id.password, "secret7");
        click(reg, R.id.reg);
        // The registration screen finishing is the signal that the server accepted it; the account
        // map is checked only afterwards.
        waitFor(reg::isFinishing);
        assertTrue(cloud.users.containsKey("ann@example.org"));
        // Login receives com.weltenia.login and logs in; a new user has no area yet
        waitFor(login::isFinishing);
        next(login, RegisterStep2Activity.class);
        assertEquals("ann@example.org", GlobalApplication.PREF_MANAGER.getString("username", ""));
        // The stored value sits under the key "account" followed by the address and must equal the
        // MD5 digest of the typed password.
        assertEquals(Md5Util.MD5Encode("secret7"), GlobalApplication.PREF_MANAGER.getString("accountann@example.org", "")); // not the password itself
    }

    @Test
    public void wrongCodeIsRefusedAndResetPasswordWorks() {
        cloud.addUser("bob@example.org", Md5Util.MD5Encode("oldpass1"));
        // The `forget` extra opens the registration screen in password-reset mode for an existing
        // account.
        Intent forget = new Intent().putExtra("forget", true);
        RegesterActivity reg = Robolectric.buildActivity(RegesterActivity.class, forget).setup().get();
        getCode(reg, "bob@example.org");
        // A wrong code "x" is sent first; the real code is still valid afterwards, so retyping it
        // at the next step succeeds.
        type(reg, R.id.vcode, "x");
        type(reg, R.id.password, "newpass1");
        click(reg, R.id.reg);
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        type(reg, R.id.vcode, cloud.codeFor("bob@example.org"));
        click(reg, R.id.reg);
        waitFor(reg::isFinishing);
        assertEquals("Password reset", ShadowToast.getTextOfLatestToast());

        // After the reset, the old password must be refused and the new one accepted, proving the
        // server stored the new digest.
        LoginActivity login = startLauncher();
        login.login("bob@example.org", "oldpass1");
        waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        login.login("bob@example.org", "newpass1");
        waitFor(login::isFinishing);
    }

    @Test
    public void loginGoesToMainScreenWhenProfileIsComplete() {
        // Giving the user an `area1` property makes the profile complete, which sends login to the
        // main screen instead of the second registration step.
        cloud.addUser("cy@example.org", Md5Util.MD5Encode("pass123")).addProperty("area1", "110000");
        LoginActivity login = startLauncher();
        type(login, R.id.username, "cy@example.org");
        type(login, R.id.password, "pass123");
        click(login, R.id.login);
        waitFor(login::isFinishing);
        next(login, SlideMenuActivity.class);
        assertNotNull(GlobalApplication.getInstance().getToken());
        assertTrue(cloud.tokens.containsKey(GlobalApplication.getInstance().getToken()));
        // Checks every stored preference value, so the plain password must not appear under any
        // key.
        assertFalse(GlobalApplication.PREF_MANAGER.getAll().containsValue("pass123")); // only its digest is kept
    }

    @Test
    public void agreementLinkOpensTheAgreement() {
        RegesterActivity reg = Robolectric.buildActivity(RegesterActivity.class).setup().get();
        TextView agreement = reg.findViewById(R.id.agreement);
        Spannable text = (Spannable) agreement.getText();
        // Takes the first clickable span in the agreement text and clicks it directly, as a tap on
        // the link would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(agreement);
        AgreemeetActivity shown = next(reg, AgreemeetActivity.class);
        assertTrue(((TextView) shown.findViewById(R.id.agreement_text)).getText().toString().startsWith("This agreement"));
        assertEquals("User agreement", ((TextView) shown.findViewById(R.id.title)).getText().toString());
    }

    /** A 402 with code 402001 renews the token and sends the call again, whole; any other 402, or a reply that isn't JSON, ends as an error. */
    @Test
    public void expiredTokenIsRenewedAndTheCallSentAgain() throws Exception {
        List<String> seen = new ArrayList<>();
        // Port 0 lets the system pick a free port; the real one is read back below when building
        // the base URL.
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", ex -> {
            // Each request is logged as "path token body", which the test later compares against
            // the resent call.
            String path = ex.getRequestURI().getPath(), token = ex.getRequestHeaders().getFirst("token");
            seen.add(path + " " + token + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // Chooses the reply by path first, then by token: `refresh_token` hands out the token
            // "new", `gone` always answers code 402002, and any other path succeeds only when sent
            // with token "new", else answers 402001.
            String body = path.endsWith("refresh_token") ? "{\"status\":1,\"data\":{\"token\":\"new\"}}"
                    : path.endsWith("gone") ? "{\"code\":402002}"
                    : "new".equals(token) ? "{\"status\":1,\"data\":{}}" : "{\"code\":402001}";
            // `broken` overrides whatever was chosen above with an HTML page, the non-JSON case.
            body = path.endsWith("broken") ? "<html>Internal error</html>" : body;
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Any body containing "code" goes out as 402, the HTML body as 500, the rest as 200;
            // for example `{"code":402001}` yields 402 and `{"status":1,"data":{}}` yields 200.
            ex.sendResponseHeaders(body.contains("code") ? 402 : body.startsWith("<") ? 500 : 200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        api.start();
        System.setProperty("weltenia.api", "http://127.0.0.1:" + api.getAddress().getPort() + "/");
        List<String> ends = new ArrayList<>();
        // Records only which of the three endings each call reached, in order, so each step can
        // wait on the list's size.
        Callback record = new Callback() {
            public void onSuccess(JSONObject raw, int state, String msg) { ends.add("success"); }
            public void onFailure(JSONObject raw, int state, String msg) { ends.add("failure"); }
            public void onError() { ends.add("error"); }
        };
        try {
            // Starting with token "old" makes the first call get 402001, forcing a refresh before
            // it can succeed.
            GlobalApplication.getInstance().setToken("old");
            new Rest("user/nick").addParam("nick", "Ann").post(record);
            waitFor(() -> ends.size() == 1);
            assertEquals("success", ends.get(0));
            // The last request seen must be the same path and JSON body sent again with the
            // renewed token "new", so the whole call was repeated, not just retried without its
            // body.
            assertEquals("/user/nick new {\"nick\":\"Ann\"}", seen.get(seen.size() - 1));
            // `gone` answers 402002 even though the token is now "new", so this call ends in
            // `onError` rather than `onFailure`.
            new Rest("gone").get(record);
            waitFor(() -> ends.size() == 2);
            assertEquals("error", ends.get(1));
            // The 500 reply with an HTML body cannot be read as JSON and also ends in `onError`.
            new Rest("broken").get(record);
            waitFor(() -> ends.size() == 3);
            assertEquals("error", ends.get(2));
        } finally {
            // Stopping in `finally` frees the port even when an assertion above fails.
            api.stop(0);
        }
    }
}
