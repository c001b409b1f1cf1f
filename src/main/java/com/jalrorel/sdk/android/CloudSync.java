/*
 * Keeps a user account and its saved data in step with a remote HTTP service. `init` reads
 * endpoint URLs, the HTTP method and feature bits from Settings into static fields, which every
 * instance shares; login, session and registration state belong to each instance. Most network
 * operations go through `request` and then `sendRequest`, which makes sure a session and, where
 * needed, a login exist, and retries on some error codes. It then calls `postRequest` to build the
 * query and `requestStream` to check the leading status int. Replies end in a semicolon-separated
 * key:value string that `readResponse` stores. `dispatch` maps numeric commands onto these
 * operations and reports each outcome to an overridable callback.
 */
package com.jalrorel.sdk.android;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclasses must implement `onSynced` and `onAuth`; every other callback does nothing by default.
 * `sync` and `getRanking` cast this to ProgressTracker to read scores, so concrete instances must
 * also be ProgressTracker objects or those calls fail with a ClassCastException.
 */
public abstract class CloudSync extends SdkBase {
    private static final byte[] emptyBytes = {};
    private static final String urlPrefix = new String(emptyBytes);
    private static final String loginParamKey = urlPrefix + "";
    private static final String passwordParamKey = urlPrefix + "";
    private static final String fieldsUrlKey = urlPrefix + "";
    /**
     * Settings keys that `init` reads the endpoint URLs from, each built on urlPrefix.
     */
    private static final String usersUrlKey = urlPrefix + "url_users";
    private static final String sessionUrlKey = urlPrefix + "url_sess";
    private static final String achievementsUrlKey = urlPrefix + "";
    private static final String rankingUrlKey = urlPrefix + "";
    private static final String statsUrlKey = urlPrefix + "";
    private static final String changeLoginUrlKey = urlPrefix + "url_ch_login";
    private static final String systemKey = urlPrefix + "";
    private static final String infoKey = urlPrefix + "info";
    private static final String editPasswordKey = urlPrefix + "edpass";
    private static final String tableFlagKey = urlPrefix + "";
    private static final String shareFlagKey = urlPrefix + "";
    private static final String lookupFlagKey = urlPrefix + "";
    private static final String saveFlagKey = urlPrefix + "";
    private static final String smsKey = urlPrefix + "sms";
    private static final String offlineCodeKey = urlPrefix + "olcrd";
    private static final String modeKey = urlPrefix + "mode";
    private static final String getMethodKey = urlPrefix + "get";
    private static final String extendedModeKey = urlPrefix + "";
    private static final String emailKey = "" + Util.decodeString(new byte[]{}, true);
    private static final String phoneKey = "" + Util.decodeString(new byte[]{}, true);
    private static final String loggedInFlag = "" + Util.decodeString(new byte[]{}, true);
    static final String loginKey = "" + Util.decodeString(new byte[]{}, true);
    static final String passwordKey = "" + Util.decodeString(new byte[]{}, true);
    private static final String accountKey = "" + Util.decodeString(new byte[]{}, true);
    private static final String userIdKey = "" + Util.decodeString(new byte[]{}, true);
    /**
     * Action codes sent as the action parameter. `sendRequest` and `postRequest` compare several
     * of them with ==, so callers must pass these exact array objects; an equal copy would not
     * match.
     */
    private static final byte[] queryOp = {};
    private static final byte[] getRecordOp = {};
    private static final byte[] saveAchievementOp = {};
    private static final byte[] downloadDataOp = {};
    private static final byte[] uploadDataOp = {};
    private static final byte[] getRankOp = {};
    private static final byte[] queryTableOp = {};
    private static final byte[] submitOp = {};
    private static final byte[] submitLevelOp = {};
    private static final byte[] priceOp = {};
    private static final byte[] fetchAchievementsOp = {};
    private static final byte[] uploadAchievementsOp = {};
    private static final byte[] uploadContactOp = {};
    private static final byte[] checkLoginOp = {};
    private static final byte[] pingOp = {};
    /**
     * `sendRequest` matches this with `equals`, which for arrays is identity. Only this exact
     * array, as `pollSync` passes it, forces the login or registration path.
     */
    private static final byte[] emptyRequest = {};
    private static final byte[] fallbackUrlBytes = {};
    private static boolean extendedMode = false;
    /**
     * Feature bits set in `init`. Bit 1 gates `downloadAchievements` and part of `sync`; bit 2
     * gates `fetchTableRows`, `getRanking` and ranking in `sync`; bit 4 gates `getRecord`; 4 or 8
     * gates `queryRecords`; 8 gates `saveAchievement`. Bit 64 lets `pollSync` run after login.
     * Bits 128 and 256 follow whether achievementsUrl and rankingUrl are configured. Bit 512 picks
     * the message shown before the first login.
     */
    private static long flagBits = 0L;
    /**
     * Defaults to 1. `isAlternateMode` is true for any other value. A value of 2 locks the login
     * field in `authenticate`, blocks `CredentialStore` saving, and makes `init` clear all flags
     * when no credentials are configured.
     */
    private static byte modeValue = 1;
    private static String fieldsUrl = null;
    private static String baseUrl = null;
    private static String sessionUrl = null;
    private static String achievementsUrl = null;
    private static String rankingUrl = null;
    private static String statsUrl = null;
    private static String changeLoginUrl = null;
    private static String systemValue = null;
    private static boolean hasCredentials = false;
    /**
     * `init` sets this to the literal GET or POST. `postRequest` tests it by reference against the
     * literal GET; any other value, including this default, sends the query as the request body.
     */
    private static String httpMethod = "";
    private static String initialLogin = null;
    private static String initialPassword = null;
    private static String promoKey = null;
    static String localText = null;
    private static boolean debugFlag = false;
    /**
     * `sessionLock` guards `readResponse`, `init` and the save, load and clear operations.
     * `credentialLock` guards reads and writes of the stored login and password so the two always
     * change together.
     */
    private static final Object sessionLock = new Object();
    static final Object credentialLock = new Object();
    static final Object stateLock = new Object();
    private static final byte[] emptyHashBytes = {};
    /**
     * Static, so `sayHello` fires at most once per process, whichever instance calls it.
     */
    private static boolean helloSent = false;
    /**
     * Set by `onLoginSuccess` and cleared by `clearSession`. `ensureSession` with authAction 1
     * will not return while it is false.
     */
    boolean sessionValid = false;
    /**
     * Chooses the registration form and `uploadContactInfo` over the login form and
     * `fetchAchievements`. `loadCredentials`, `onLoginSuccess` and some `sendRequest` paths reset
     * it to false.
     */
    private boolean isRegistration = true;
    /**
     * When true and no credentials are configured, `authenticate` first shows the login prompt
     * message before its form.
     */
    private boolean needsLogin = true;
    /**
     * Holds the value typed into the `checkLogin` dialog. `postRequest` sends it as the login
     * parameter only for checkLoginOp.
     */
    private String serverToken = null;

    /**
     * Runs only when the app started in mode 1 and `CredentialStore` holds saved credentials. It
     * waits for the app to be ready, copies the stored login and password into a fresh instance,
     * forces a new session and fetches achievements. It then waits for an activity and hands off
     * to SyncTask. Being static synchronized, two calls cannot run at once.
     */
    static final synchronized void autoLogin() {
        if (App.getStartMode() == 1) {
            String[] credentials = CredentialStore.load();
            if (credentials != null) {
                while (!App.isReady()) {
                    Util.sleep(30L);
                }
                CloudSync cloud = AppContext.createCloudSync();
                synchronized (credentialLock) {
                    cloud.setValues(new String[]{"-99", ""});
                    cloud.putSecureString(loginKey, credentials[0], false);
                    cloud.putSecureString(passwordKey, credentials[1], false);
                }
                try {
                    // Passing true makes `resolveSession` drop any cached session and post to
                    // sessionUrl for a new one.
                    String session = cloud.resolveSession(true);
                    if (session != null) {
                        cloud.fetchAchievements(session);
                    }
                } catch (Exception e) {
                }
                // Polls every 30 ms until an activity exists. It gives up silently if the app
                // stops being active, so SyncTask never starts without an activity.
                while (AppContext.getActivity() == null) {
                    if (!App.isActive()) {
                        return;
                    }
                    Util.sleep(30L);
                }
                Util.runTask(new SyncTask(credentials), cloud);
            }
        }
    }

    static boolean hasCredentialsSet() {
        return hasCredentials;
    }

    /**
     * Clears the static feature bits and extended mode, then the base class state; the URLs read
     * by `init` are left as they are.
     */
    static final void resetAll() {
        resetFlags();
        SdkBase.clearAll();
    }

    /**
     * With the cached session removed, the next `resolveSession` call posts to sessionUrl for a
     * new one. With sessionValid false, the next authAction 1 request logs in again.
     */
    final void clearSession() {
        putString("sess", null);
        sessionValid = false;
    }

    /**
     * Copies the credentials configured in `init` into secure storage and switches to login rather
     * than registration. It returns true only when both the stored login and password are
     * non-empty; for example, a configured login with a blank password gives false.
     */
    private final boolean loadCredentials() {
        boolean result = false;
        synchronized (credentialLock) {
            putSecureString(loginKey, initialLogin, false);
            putSecureString(passwordKey, initialPassword, false);
            isRegistration = false;
            if (getLogin() != null && getLogin().length() > 0 && getSecureString(passwordKey) != null && getSecureString(passwordKey).length() > 0) {
                result = true;
            }
            return result;
        }
    }

    /**
     * Shows a one-field form prefilled with the current login and keeps the entry in serverToken.
     * It returns false when the dialog is cancelled (`awaitResult` gives null) or the entry is
     * empty, and true otherwise.
     */
    private boolean checkLogin() {
        boolean result = false;
        synchronized (uiLock) {
            try {
                Util.setDialogMode(true);
                String title = Settings.getText(Settings.checkLoginTitle);
                FormField[] formField = {new FormField(Settings.getText(Settings.loginLabel) + "*", getLogin(), true, false, null, Validator.create(5, true), 24)};
                FormResult formResult = new FormResult();
                App.getDialogs().showForm(title, null, formField, new FormHandler(Settings.getText(Settings.okText), null, null, null), new FormHandler(Settings.getText(Settings.cancelText), null, null, null), formResult);
                FormField[] fields = (FormField[]) Util.awaitResult(formResult);
                if (fields == null) {
                    return result;
                }
                serverToken = fields[0].value;
                if (serverToken != null && serverToken.length() > 0) {
                    return true;
                }
                return false;
            } finally {
                // Resetting dialog mode in finally keeps it from staying on when the form or
                // `awaitResult` throws.
                Util.setDialogMode(false);
            }
        }
    }

    // The stored account value is XOR-masked; the default reads back as 0.
    private int getStoredAccount() {
        return getInt(accountKey, -145044902) ^ 0xf75aca5a;
    }

    /**
     * Always hands `sendRequest` encode mode 2, so `postRequest` adds no password parameter for
     * calls made through here. An ApiException that is neither cancelled nor silent is shown to
     * the user first, then the original exception is rethrown unchanged.
     */
    private final DataInputStream request(String url, byte[] action, String extraData, int encodeMode, int authAction) {
        try {
            return sendRequest(url, action, extraData, 2, authAction);
        } catch (Exception e) {
            if (e instanceof ApiException) {
                ApiException apiError = (ApiException) e;
                if (!apiError.isCancelled() && !apiError.isSilent()) {
                    Util.showMessage(Settings.getText(Settings.titleText), apiError.getMessage(), Settings.getText(Settings.okText));
                }
            }
            throw sneakyThrow(e);
        }
    }

    /**
     * Posts the request and reads the leading status int. Any non-zero status is thrown as an
     * ApiException with that code, and the returned stream sits just after the status. A failed
     * post throws code -1 before `afterNetwork` runs; a missing or short status throws code 9.
     */
    private final DataInputStream requestStream(String url, byte[] action, String extraData, int encodeMode, String sessionToken) {
        DataInputStream dataInput;
        try {
            byte[] response = postRequest(url, action, extraData, encodeMode, sessionToken);
            dataInput = new DataInputStream(new ByteArrayInputStream(response));
        } catch (Exception e) {
            throwIfError(-1);
            // Never reached, because `throwIfError(-1)` always throws; it only lets dataInput
            // count as assigned.
            dataInput = null;
        }
        Util.afterNetwork();
        int errorCode;
        try {
            errorCode = dataInput.readInt();
        } catch (Exception e) {
            throwIfError(9);
            errorCode = 0;
        }
        throwIfError(errorCode);
        return dataInput;
    }

    /**
     * Builds the password parameter for encode mode 1. It takes the current session (posting for
     * one if none is cached), appends the stored password and returns the hex of the hash of that
     * text. It returns null only if `resolveSession` does.
     */
    private String fetchSession(boolean forceNew) {
        String session = resolveSession(false);
        if (session != null) {
            return Hasher.toHex(Util.toBytes(session + getSecureString(passwordKey), false));
        }
        return null;
    }

    /**
     * For example, with flagBits at 1, `setFlag(4, true)` gives 5, and then `setFlag(1, false)`
     * gives 4.
     */
    private static final void setFlag(long bit, boolean enabled) {
        if (enabled) {
            flagBits |= bit;
        } else {
            flagBits &= ~bit;
        }
    }

    /**
     * Reads one UTF string and closes the stream, so this must be the last read on any reply. The
     * string is split on ';' and then ':'. For example, "account: 42;price:10" stores account=42
     * and price=10. A piece like "a:b:c" has three parts and is skipped. Read errors are
     * swallowed, so callers cannot tell whether the trailing values arrived.
     */
    private void readResponse(DataInputStream in) {
        boolean updated = false;
        synchronized (sessionLock) {
            try {
                String value = in.readUTF();
                Util.closeQuietly(in);
                if (value != null) {
                    String[] pairs = Util.split(value, ';');
                    for (int i = 0; i < pairs.length; i++) {
                        try {
                            String[] pair = Util.split(pairs[i], ':');
                            if (pair != null && pair.length == 2) {
                                String key = pair[0].trim();
                                // Writing the trimmed key back means the comparisons below see "
                                // account " and "account" as the same key.
                                pair[0] = key;
                                String val = pair[1].trim();
                                pair[1] = val;
                                putString(key, val);
                                // Account and user id are mirrored into their own stored slots
                                // only while logged in. This is why the login paths call
                                // `onLoginSuccess` before `readResponse`.
                                if (isLoggedIn()) {
                                    if ("account".equals(pair[0])) {
                                        int accountVal = Util.parseInt(getString("account"), 0);
                                        if (accountVal != getStoredAccount()) {
                                            storeAccount(accountVal);
                                            updated = true;
                                        }
                                    } else if ("user_id".equals(pair[0])) {
                                        int userIdVal = Util.parseInt(getString("user_id"), 0);
                                        if (userIdVal != getStoredUserId()) {
                                            putInt(userIdKey, userIdVal, false);
                                            updated = true;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                    // A single `save` covers both the account and the user id changes in one
                    // reply.
                    if (updated) {
                        save();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * A null payload becomes an empty array, which is how `clearLocal` blanks the slot. The bytes
     * go through `Compressor.encode` and URL encoding into the data parameter. Index -1 is the
     * slot that `saveLocal`, `loadLocal`, `hasSavedData` and `clearLocal` all use.
     */
    private void uploadData(byte[] data, int id) {
        if (data == null) {
            data = new byte[0];
        }
        readResponse(request(baseUrl, uploadDataOp, "&data=" + Util.urlEncode(new String(Compressor.encode(data))) + "&index=" + id, 2, 1));
    }

    /**
     * True if any bit of the mask is set. For example, `hasFlag(3)` is true when either bit 1 or
     * bit 2 is on.
     */
    public static final boolean hasFlag(long bit) {
        return (flagBits & bit) != 0L;
    }

    /**
     * Decodes the table entry with the given offset and compares it, as a String, against
     * emptyHashBytes. A missing key, a non-String value or a decode failure all give false rather
     * than throwing.
     */
    private static boolean isHashMatch(Hashtable table, String keyStr, int offset) {
        boolean match = false;
        try {
            String value = (String) table.get(keyStr);
            match = new String(Util.decodeBytes(value, offset, false)).equals(new String(emptyHashBytes));
        } catch (Exception e) {
        }
        return match;
    }

    // Authenticates as needed and retries the request until the server returns a final status.
    private final DataInputStream sendRequest(String url, byte[] action, String extraData, int encodeMode, int authAction) {
        // Without extended mode, only table and rank queries get through; every other action fails
        // with code 1002 before any network use.
        if (!isEnabled() && action != queryTableOp && action != getRankOp) {
            throwIfError(1002);
        }
        boolean skipAuth = emptyRequest.equals(action);
        // -999 is the keep-going value: the loop repeats while errorCode holds it. After 50
        // retries it stops, and -999 is then reported as -1.
        int errorCode = -999;
        boolean needReauth = false;
        boolean needCredentials = true;
        int retryCount = 0;
        while (errorCode == -999) {
            int attempt = retryCount + 1;
            if (retryCount >= 50) {
                break;
            }
            ApiException apiError;
            try {
                // The login block runs when forced by emptyRequest or a retry, or when the call
                // needs a login (authAction 1) and none is stored yet.
                if (skipAuth || (authAction == 1 && !isLoggedIn())) {
                    if (!isEnabled()) {
                        throwIfError(1002);
                    }
                    // Without configured credentials the user must go through a login dialog. With
                    // them, the credentials are loaded from config and the prompt message is
                    // suppressed.
                    if (!hasCredentials) {
                        skipAuth = true;
                    } else {
                        needsLogin = false;
                    }
                    if (hasCredentials && !isLoggedIn() && getLogin() == null && getSecureString(passwordKey) == null) {
                        loadCredentials();
                    }
                    if (skipAuth) {
                        // needCredentials is true only on the first pass, so the choice dialog
                        // appears at most once per call; retries go straight to the form.
                        if (needCredentials) {
                            if (!isLoggedIn() && !hasCredentials && !needReauth) {
                                String message = hasFlag(512L) ? Settings.getText(Settings.infoText) : Settings.getText(Settings.titleText);
                                int choice = Util.showChoice(Settings.getText(Settings.titleText), message, new String[]{}, Settings.getText(Settings.okText), Settings.getText(Settings.cancelText));
                                // A negative choice means cancel and fails with code 1001. A
                                // result of 1 picks registration, and any other non-negative
                                // result picks login.
                                if (choice < 0) {
                                    throwIfError(1001);
                                } else {
                                    isRegistration = choice == 1;
                                }
                            } else {
                                isRegistration = false;
                            }
                        }
                        if (!authenticate(needReauth)) {
                            throwIfError(1001);
                        }
                    }
                    // After the form, registration sends contact data and login fetches
                    // achievements. Both end in `onLoginSuccess`, which marks the session valid.
                    String session = resolveSession(false);
                    if (session == null) {
                        // A plain Exception is not an ApiException, so the catch below breaks the
                        // loop and it surfaces as code -1.
                        throw new Exception("sess err 22");
                    }
                    if (isRegistration) {
                        uploadContactInfo(session);
                    } else {
                        fetchAchievements(session);
                    }
                }
                // A null url is used by `pollSync` and `resolveTokens` to run only the login and
                // session steps; it returns null without sending a data request.
                String sessionToken = ensureSession(authAction);
                if (url == null) {
                    return null;
                }
                return requestStream(url, action, extraData, encodeMode, sessionToken);
            } catch (Exception e) {
                if (!(e instanceof ApiException)) {
                    break;
                }
                apiError = (ApiException) e;
            }
            try {
                errorCode = apiError.getCode();
                if (errorCode != -999) {
                    // Server codes 2, 3 and 10 clear the session, show the error and retry with a
                    // forced login, but only for attempts 1 to 4. On attempt 5 the code is kept
                    // and thrown. For example, a third failure with code 3 still shows the message
                    // and loops again.
                    switch (errorCode) {
                        case 2:
                        case 3:
                        case 10:
                            clearSession();
                            if (attempt < 5) {
                                Util.showMessage(Settings.getConfig(Settings.titleText), describeError(errorCode), Settings.getConfig(Settings.okText));
                                errorCode = -999;
                            }
                            skipAuth = true;
                            needReauth = false;
                            break;
                        // Codes 12 and 15 clear the session and retry silently up to attempt 4
                        // without forcing the login dialog.
                        case 12:
                        case 15:
                            clearSession();
                            if (attempt < 5) {
                                errorCode = -999;
                            }
                            needReauth = false;
                            skipAuth = false;
                            break;
                        // Code 14 grants the default item and then ends the loop by reporting code
                        // 1.
                        case 14:
                            grantDefaultItem();
                            errorCode = 1;
                            needReauth = false;
                            skipAuth = false;
                            break;
                        // Code 17 clears the session, offers to open changeLoginUrl when one is
                        // configured, and forces a fresh login form with exchangeToken set. It
                        // retries with no limit other than the 50-attempt cap.
                        case 17:
                            clearSession();
                            skipAuth = true;
                            needReauth = true;
                            errorCode = -999;
                            if (changeLoginUrl != null && Util.showConfirm(Settings.getConfig(Settings.titleText), Settings.getConfig(Settings.changeLoginText), Settings.getConfig(Settings.okText), Settings.getConfig(Settings.cancelText))) {
                                Util.openUrl(changeLoginUrl);
                            }
                            needsLogin = true;
                            break;
                        // Any other code ends the loop and is thrown. needsLogin makes the next
                        // login form start with the prompt message.
                        default:
                            needsLogin = true;
                            needReauth = false;
                            skipAuth = false;
                            break;
                    }
                } else {
                    needReauth = false;
                    skipAuth = false;
                }
                Thread.yield();
                retryCount = attempt;
                needCredentials = false;
                continue;
            } catch (Exception e) {
                break;
            }
        }
        // errorCode is still -999 here only after the retry cap or a non-ApiException; both are
        // reported as -1.
        throwIfError(errorCode == -999 ? -1 : errorCode);
        return null;
    }

    static String getPassword(CloudSync cloud) {
        return cloud.getSecureString(passwordKey);
    }

    /**
     * Returns the cached session. When forced, or when none is cached, it posts to sessionUrl with
     * no action and stores the raw reply text as the new session, without reading a status int.
     */
    private String resolveSession(boolean forceNew) {
        String session = getString("sess");
        if (forceNew || session == null) {
            clearSession();
            byte[] data = postRequest(sessionUrl, null, null, 2, null);
            session = new String(data);
            putString("sess", session);
        }
        return session;
    }

    /**
     * Builds the query and performs the HTTP call. A login parameter is sent only for the two
     * login calls, or serverToken for checkLoginOp. Encode mode 0 sends the raw URL-encoded
     * password, mode 1 the hash from `fetchSession`, and any other mode none. Network mode is on
     * only for the duration of the call.
     */
    private byte[] postRequest(String url, byte[] action, String extraData, int encodeMode, String sessionToken) {
        try {
            byte[] body = null;
            try {
                Util.setNetworkMode(true);
                String encodedLogin;
                if (action != uploadAchievementsOp && action != uploadContactOp) {
                    if (action == checkLoginOp && serverToken != null) {
                        encodedLogin = Util.urlEncode(serverToken);
                    } else {
                        encodedLogin = null;
                    }
                } else {
                    encodedLogin = Util.urlEncode(getLogin());
                }
                String encodedPassword;
                if (encodeMode == 0) {
                    encodedPassword = Util.urlEncode(getSecureString(passwordKey));
                } else if (encodeMode == 1) {
                    encodedPassword = fetchSession(false);
                    if (encodedPassword == null) {
                        throw new Exception("p_err");
                    }
                } else {
                    encodedPassword = null;
                }
                String actionStr = action == null ? "" : "&action=" + new String(action);
                String extraParams = "";
                // Compared by reference, so partner parameters are added only when the caller
                // passed the baseUrl field itself.
                if (url == baseUrl) {
                    extraParams = getExtraParams();
                    if (extraParams == null) {
                        extraParams = "";
                    }
                }
                // App, language, device, game and password parameters are left out for sessionUrl
                // requests. For example, a baseUrl call with no login, mode 2, action A and
                // extraData "&index=-1" starts "&app=…", has "&action=A" and then "&index=-1"
                // after it, and ends with the port and product parameters.
                String requestData = (encodedLogin != null && encodedLogin.length() != 0 ? "login=" + encodedLogin : "") + (url == sessionUrl ? "" : "&app=" + Util.urlEncode(App.getAppId()) + "&language=" + App.getLanguage() + "&uid=" + App.device.getUid() + "&game_id=" + App.getGameId() + (encodedPassword == null ? "" : "&password=" + encodedPassword) + (isAlternateMode() ? "" : "" + getUserId())) + actionStr + extraParams + (systemValue == null ? "" : "&system=" + systemValue) + (extraData == null ? "" : extraData);
                String query = requestData + "" + App.getExtraQuery() + "&b_port=" + App.getPort() + "&b_prod=" + App.getProduct();
                if (sessionToken != null) {
                    query = query + "&session=" + sessionToken;
                }
                // Drops the leading '&' that appears whenever no login parameter was added first.
                if (query.startsWith("&")) {
                    query = query.substring(1);
                }
                // For GET the query is appended after '?' or, if the URL already has one, after
                // '&'. Otherwise it becomes the POST body.
                if (httpMethod == "GET") {
                    url = url + (url.indexOf("?") == -1 ? "?" : "&") + query;
                } else {
                    body = query.getBytes();
                }
                return Util.httpRequest(url, httpMethod, body);
            } finally {
                Util.setNetworkMode(false);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Must run before any request, since the URLs are null until it does. Endpoints are read only
     * when the app is configured. The method and feature bits are set only when baseUrl is longer
     * than one character; otherwise the bits stay cleared by `resetFlags`.
     */
    static final void init(int mode, int options) {
        synchronized (sessionLock) {
            resetFlags();
            ProgressTracker.setup(mode, options);
            ProgressTracker.getInstance().getEntries()[2].setKey(App.decrypt(Util.parseInt(App.getAppId(), 13), Settings.keyTable[3]));
            if (App.isConfigured()) {
                fieldsUrl = nullIfBlank(Settings.getConfig(fieldsUrlKey));
                baseUrl = nullIfBlank(Settings.getConfig(usersUrlKey));
                sessionUrl = nullIfBlank(Settings.getConfig(sessionUrlKey));
                achievementsUrl = nullIfBlank(Settings.getConfig(achievementsUrlKey));
                rankingUrl = nullIfBlank(Settings.getConfig(rankingUrlKey));
                statsUrl = nullIfBlank(Settings.getConfig(statsUrlKey));
                changeLoginUrl = nullIfBlank(Settings.getConfig(changeLoginUrlKey));
                promoKey = nullIfBlank(Settings.getConfig(new String(new byte[]{})));
                localText = nullIfBlank(Settings.getConfig(new String(new byte[]{})));
                if (baseUrl != null && baseUrl.length() > 1) {
                    httpMethod = Settings.getConfigFlag(getMethodKey, false) ? "GET" : "POST";
                    // The assignment inside the condition both records extended mode and chooses
                    // the branch. Only extended mode reads the per-feature bits, the mode value
                    // and the configured credentials.
                    if (extendedMode = Settings.getConfigFlag(extendedModeKey, false)) {
                        modeValue = (byte) Settings.getConfigInt(modeKey, 1);
                        setFlag(1L, Settings.getConfigFlag(tableFlagKey, false));
                        setFlag(4L, Settings.getConfigFlag(lookupFlagKey, false));
                        setFlag(8L, Settings.getConfigFlag(saveFlagKey, false));
                        setFlag(16L, nullIfBlank(Settings.getConfig(smsKey)) != null);
                        setFlag(32L, Settings.getConfigFlag(offlineCodeKey, false));
                        setFlag(128L, achievementsUrl != null);
                        setFlag(256L, rankingUrl != null);
                        setFlag(512L, Settings.getConfigFlag(infoKey, false));
                        setFlag(64L, Settings.getConfigFlag(editPasswordKey, false));
                        initialLogin = nullIfBlank(Settings.getConfig(loginParamKey));
                        initialPassword = nullIfBlank(Settings.getConfig(passwordParamKey));
                        // A configured login and password together skip the login dialog and turn
                        // off bit 512.
                        if (initialLogin != null && initialPassword != null) {
                            hasCredentials = true;
                            setFlag(512L, false);
                        }
                        // Mode 2 without configured credentials clears all bits and extended mode
                        // again, so `isEnabled` ends up false.
                        if (modeValue == 2 && !hasCredentials) {
                            resetFlags();
                        } else {
                            setFlag(2L, Settings.getConfigFlag(shareFlagKey, false));
                            systemValue = nullIfBlank(Settings.getConfig(systemKey));
                        }
                    } else {
                        setFlag(2L, Settings.getConfigFlag(shareFlagKey, false));
                        systemValue = nullIfBlank(Settings.getConfig(systemKey));
                    }
                }
            }
            SdkBase.configure();
            if (debugFlag = Settings.getConfigFlag("", false)) {
                DebugTools.start((byte) 1, null);
            }
        }
    }

    /**
     * Lets code in this package mark a login complete, with the same persistence and credential
     * saving as the built-in login paths.
     */
    static void completeLogin(CloudSync cloud) {
        cloud.onLoginSuccess();
    }

    /**
     * Shows the login or registration form until it gets acceptable input, or returns false when
     * cancelled. lockLogin stays true when already logged in without exchangeToken, and always in
     * mode 2. Registration adds confirm-password, email and phone fields, so indexes 2 to 4 of the
     * result exist only then.
     */
    private boolean authenticate(boolean exchangeToken) {
        synchronized (uiLock) {
            try {
                Util.setDialogMode(true);
                while (true) {
                    if (needsLogin && !hasCredentials) {
                        Util.showMessage(Settings.getText(Settings.titleText), Settings.getText(Settings.loginPromptText), Settings.getText(Settings.okText));
                    }
                    needsLogin = false;
                    boolean registration = isRegistration;
                    String title = Settings.getText(registration ? Settings.registerTitle : Settings.loginTitle);
                    boolean lockLogin = true;
                    if (!isLoggedIn() || exchangeToken) {
                        if (modeValue == 2) {
                            lockLogin = true;
                        } else {
                            lockLogin = false;
                        }
                    }
                    Vector formFields = new Vector();
                    Validator loginValidator = Validator.create(registration ? 3 : 5, true);
                    formFields.addElement(new FormField(Settings.getText(Settings.loginLabel) + "*", getLogin(), !lockLogin, false, null, loginValidator, 24));
                    Validator passwordValidator = Validator.create(registration ? 4 : 5, true);
                    formFields.addElement(new FormField(Settings.getText(Settings.passwordLabel) + "*", getSecureString(passwordKey), true, true, null, passwordValidator, 50));
                    if (registration) {
                        formFields.addElement(new FormField(Settings.getText(Settings.confirmPasswordLabel) + "*", "", true, true, null, Validator.create(4, true), 50));
                        formFields.addElement(new FormField(Settings.getText(Settings.emailLabel), getSecureString(emailKey), true, false, null, null, 25));
                        formFields.addElement(new FormField(Settings.getText(Settings.phoneLabel), getSecureString(phoneKey), true, false, null, null, 12));
                    }
                    FormField[] formField = new FormField[formFields.size()];
                    for (int i = 0; i < formField.length; i++) {
                        formField[i] = (FormField) formFields.elementAt(i);
                    }
                    FormResult formResult = new FormResult();
                    App.getDialogs().showForm(title, null, formField, new FormHandler(Settings.getText(Settings.okText), null, null, null), new FormHandler(Settings.getText(Settings.cancelText), null, null, null), formResult);
                    FormField[] fields = (FormField[]) Util.awaitResult(formResult);
                    if (fields == null) {
                        return false;
                    }
                    // The typed values are stored before validation, so a rejected attempt
                    // reappears prefilled in the next form.
                    synchronized (credentialLock) {
                        putSecureString(loginKey, fields[0].value, false);
                        putSecureString(passwordKey, fields[1].value, false);
                    }
                    if (isRegistration) {
                        putSecureString(emailKey, fields[3].value, false);
                        putSecureString(phoneKey, fields[4].value, false);
                        boolean loginValid = Validator.create(3, true).validate(getLogin()) == null;
                        boolean passwordValid = Validator.create(4, true).validate(getSecureString(passwordKey)) == null;
                        if (loginValid && passwordValid) {
                            // A confirm field that differs from the password, such as "abc"
                            // against "abd", shows the mismatch message and redisplays the form.
                            if (!fields[1].value.equals(fields[2].value)) {
                                Util.showMessage(null, Settings.getText(Settings.passwordMismatchText), Settings.getText(Settings.okText));
                                continue;
                            }
                            return true;
                        }
                        // Invalid input sets needsLogin so the next pass shows the prompt message
                        // again, unless credentials are configured.
                        needsLogin = true;
                    } else {
                        String user = getLogin();
                        String pass = getSecureString(passwordKey);
                        if (user != null && user.length() != 0 && pass != null && pass.length() != 0) {
                            return true;
                        }
                        needsLogin = true;
                    }
                }
            } finally {
                Util.setDialogMode(false);
            }
        }
    }

    /**
     * Fetches one slot's bytes. The reply carries a length-checked byte block followed by the
     * trailing key:value string, and any read failure is reported as code 9.
     */
    private byte[] downloadData(int id) {
        DataInputStream in = request(baseUrl, downloadDataOp, "&index=" + id, 2, 1);
        byte[] result = new byte[0];
        try {
            result = new byte[readLength(in)];
            in.readFully(result);
            readResponse(in);
        } catch (Exception e) {
            throwIfError(9);
        }
        return result;
    }

    /**
     * Fills a URL template in up to four passes. The first two insert the URL-encoded login and
     * password, or nothing when logged out. The last two insert the hash from `fetchSession` and
     * the session from `ensureSession(1)`, running a login first through `sendRequest` with a null
     * URL when the session is not yet valid. Failures in the last two passes insert an empty
     * string instead of throwing.
     */
    private String resolveTokens(String template) {
        if (template == null) {
            return null;
        }
        String result = Util.replace(Util.replace(new String(template), "", isLoggedIn() ? Util.urlEncode(getLogin()) : ""), "", isLoggedIn() ? Util.urlEncode(getSecureString(passwordKey)) : "");
        if (result != null && result.indexOf("") >= 0) {
            String session = "";
            try {
                if (isLoggedIn()) {
                    session = fetchSession(false);
                }
            } catch (Exception e) {
            }
            result = Util.replace(result, "", session);
        }
        if (result != null && result.indexOf("") >= 0) {
            String achievements;
            try {
                if (isLoggedIn()) {
                    if (!sessionValid) {
                        sendRequest(null, null, null, 2, 1);
                    }
                    achievements = ensureSession(1);
                } else {
                    achievements = "";
                }
            } catch (Exception e) {
                achievements = "";
            }
            result = Util.replace(result, "", achievements);
        }
        return result;
    }

    /**
     * Returns null for an empty or whitespace-only string and passes null through. Other text is
     * returned untrimmed; for example "  " gives null and " a " gives " a ".
     */
    private static final String nullIfBlank(String str) {
        if (str == null || str.trim().length() != 0) {
            return str;
        }
        return null;
    }

    /**
     * A code of zero or below uses the unknown-error text. Otherwise the decimal code is the
     * Settings key, and a missing entry falls back to the generic error text with the code, such
     * as that text plus " 17".
     */
    static final String describeError(int code) {
        String msg = code <= 0 ? Settings.getConfig(Settings.unknownErrorText) : Settings.getConfig("" + code);
        if (msg == null) {
            return Settings.getConfig(Settings.errorText) + " " + code;
        }
        return msg;
    }

    /**
     * The login call. It sends the local achievement bytes (or just the request flag when there
     * are none), with the login and the hashed password from encode mode 1. A positive length
     * larger than the remaining bytes is rejected as code 9. A length of zero or less keeps the
     * local bytes. `onLoginSuccess` runs before `readResponse` so account and user id get stored.
     */
    private void fetchAchievements(String sessionToken) {
        byte[] existing = getAchievementBytes();
        String extra = (existing == null || existing.length <= 0) ? "&get_achievements" : "&get_achievements&achievements=" + Util.urlEncode(new String(Compressor.encode(existing)));
        DataInputStream in = requestStream(baseUrl, uploadAchievementsOp, extra, 1, sessionToken);
        try {
            int length = in.readInt();
            if (length > 0) {
                if (length > in.available()) {
                    throw new IOException();
                }
                byte[] achievements = new byte[length];
                for (int i = 0; i < length; i++) {
                    achievements[i] = (byte) in.read();
                }
                setAchievementBytes(achievements);
            }
            onLoginSuccess();
            readResponse(in);
        } catch (Exception e) {
            throwIfError(9);
        }
    }

    /**
     * authAction 2 skips the session entirely and returns null, so no session parameter is sent.
     * authAction 1 also requires a valid login session, running `fetchAchievements` or
     * `uploadContactInfo` when needed. It throws if sessionValid is still false afterwards. Other
     * values just return the session.
     */
    private final String ensureSession(int authAction) {
        try {
            String session = null;
            if (authAction != 2) {
                session = resolveSession(false);
                if (session == null) {
                    throw new Exception("nosses");
                }
            }
            if (authAction == 1 && !sessionValid) {
                if (isLoggedIn()) {
                    fetchAchievements(session);
                } else {
                    uploadContactInfo(session);
                }
                if (!sessionValid) {
                    throw new Exception("noausses");
                }
            }
            return session;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The registration call. Email and phone are added only when non-empty, plus the compressed
     * local achievements if any. It uses encode mode 0, so the raw password is sent. Unlike
     * `fetchAchievements`, it reads no achievement block from the reply.
     */
    private void uploadContactInfo(String sessionToken) {
        String extra;
        String email = getSecureString(emailKey);
        String phone = getSecureString(phoneKey);
        String contact = (email != null && email.length() > 0 ? "&email=" + Util.urlEncode(email) : "") + (phone != null && phone.length() > 0 ? "&phone=" + Util.urlEncode(phone) : "");
        byte[] existing = getAchievementBytes();
        if (existing != null && existing.length > 0) {
            extra = contact + "&achievements=" + Util.urlEncode(new String(Compressor.encode(existing)));
        } else {
            extra = contact;
        }
        DataInputStream in = requestStream(baseUrl, uploadContactOp, extra, 0, sessionToken);
        onLoginSuccess();
        readResponse(in);
    }

    /**
     * Zero means success and does nothing; every other code, negative ones included, is thrown as
     * an unchecked ApiException.
     */
    private static void throwIfError(int code) {
        if (code != 0) {
            throw sneakyThrow(new ApiException(code));
        }
    }

    /**
     * Rejects a negative length or one larger than the bytes still available. For example, with 10
     * bytes left, a length of 20 throws, which stops a bad length from allocating a large array.
     */
    private static int readLength(DataInputStream in) throws IOException {
        int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException();
        }
        return length;
    }

    /**
     * Uses the same mask as `getStoredAccount`, and XOR with the same value twice cancels, so
     * `storeAccount(n)` followed by `getStoredAccount` gives n.
     */
    private void storeAccount(int account) {
        putInt(accountKey, 0xf75aca5a ^ account, false);
    }

    /**
     * Persists the logged-in flag, marks the session valid, switches to login mode and saves. The
     * login and password go to `CredentialStore`, which `autoLogin` reads at the next start, only
     * in extended mode, outside mode 2, without configured credentials and while lib.use_lycp is
     * not turned off.
     */
    private final void onLoginSuccess() {
        putBoolean(loggedInFlag, true, false);
        sessionValid = true;
        isRegistration = false;
        save();
        if (isEnabled() && getMode() != 2 && !hasCredentials && Settings.getConfigFlag("lib.use_lycp", true)) {
            CredentialStore.save(new String[]{getLogin(), getSecureString(passwordKey)});
        }
    }

    public static final byte getMode() {
        return modeValue;
    }

    public static final boolean isEnabled() {
        return extendedMode;
    }

    /**
     * Leaves modeValue unchanged; only the bits and the extended-mode switch are cleared.
     */
    public static final void resetFlags() {
        flagBits = 0L;
        extendedMode = false;
    }

    public static final boolean isAlternateMode() {
        return modeValue != 1;
    }

    /**
     * Reads and discards one int after the status, then stores the trailing key:value pairs.
     */
    public void pingServer() {
        DataInputStream in = request(baseUrl, pingOp, null, 2, 1);
        try {
            in.readInt();
            readResponse(in);
        } catch (Exception e) {
            throwIfError(9);
        }
    }

    /**
     * Requires bit 1. It sends the compressed local achievement bytes and replaces them with the
     * server's block, which must pass the `readLength` check, and returns the stored copy.
     */
    public byte[] downloadAchievements() {
        if (!hasFlag(1L)) {
            throwIfError(1002);
        }
        byte[] existing = getAchievementBytes();
        DataInputStream in = request(baseUrl, fetchAchievementsOp, "&achievements=" + Util.urlEncode(new String(Compressor.encode(existing))), 2, 1);
        try {
            byte[] data = new byte[readLength(in)];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) in.read();
            }
            setAchievementBytes(data);
            readResponse(in);
        } catch (Exception e) {
            throwIfError(9);
        }
        putBoolean("", true, false);
        return getAchievementBytes();
    }

    /**
     * Caches the check as a string. A missing or unparseable value (-1) downloads slot -1, treats
     * fewer than 4 bytes as no save, and stores "1" or "0". For example, a 2-byte reply gives
     * false and caches "0". A cached value other than 1 gives false without any network call.
     */
    public final boolean hasSavedData() {
        boolean result = true;
        synchronized (sessionLock) {
            int saveStatus = Util.parseInt(getString(""), -1);
            if (saveStatus == -1) {
                byte[] savedData = downloadData(-1);
                if (savedData == null || savedData.length < 4) {
                    result = false;
                }
                putString("", result ? "1" : "0");
            } else if (saveStatus != 1) {
                result = false;
            }
            return result;
        }
    }

    /**
     * Serializes under dataLock as a version int, `writeData`, the length-prefixed achievement
     * bytes and `writeState`, then uploads outside dataLock but still under sessionLock. A
     * serialization failure leaves localData null and throws code 11.
     */
    public final void saveLocal() {
        synchronized (sessionLock) {
            byte[] localData = null;
            synchronized (dataLock) {
                try {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    DataWriter dataOut = new DataWriter(baos);
                    dataOut.writeInt(dataVersion);
                    writeData(dataOut, true);
                    byte[] extra = getAchievementBytes();
                    dataOut.writeInt(extra.length);
                    dataOut.write(extra);
                    writeState(dataOut);
                    Util.closeQuietly(dataOut);
                    localData = baos.toByteArray();
                } catch (Exception e) {
                }
            }
            if (localData != null) {
                uploadData(localData, -1);
                putString("", "1");
            } else {
                throwIfError(11);
            }
        }
    }

    /**
     * Needs at least 4 bytes, enough for the version int. Data written by a newer dataVersion is
     * ignored and gives false, as does any parse error. Network and status errors from
     * `downloadData` still propagate.
     */
    public final boolean loadLocal() {
        boolean loaded = false;
        synchronized (sessionLock) {
            byte[] data = downloadData(-1);
            if (data != null && data.length >= 4) {
                synchronized (dataLock) {
                    try {
                        ByteArrayInputStream bais = new ByteArrayInputStream(data);
                        DataReader dataIn = new DataReader(bais);
                        int version = dataIn.readInt();
                        if (version <= dataVersion) {
                            readResponse(dataIn);
                            byte[] extra = new byte[readLength(dataIn)];
                            dataIn.readFully(extra);
                            setAchievementBytes(extra);
                            readState(dataIn, version);
                            Util.closeQuietly(dataIn);
                            loaded = true;
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
        return loaded;
    }

    /**
     * Clears one cached string, uploads an empty payload to slot -1, and then records "0" in the
     * cached status string.
     */
    public final void clearLocal() {
        synchronized (sessionLock) {
            putString("", null);
            uploadData(null, -1);
            putString("", "0");
        }
    }

    /**
     * First calls `pollSync` until logged in; a cancelled login throws code 1001 and ends the
     * loop. The server save is loaded into a separate instance that shares this session, so this
     * instance's data is untouched until `onSynced` merges it. The merged state is then uploaded.
     * Errors in the achievement and ranking steps that follow are ignored.
     */
    public final void sync() {
        while (!isLoggedIn()) {
            pollSync();
        }
        synchronized (sessionLock) {
            CloudSync otherCloud;
            synchronized (dataLock) {
                save();
                otherCloud = AppContext.createCloudSync();
                otherCloud.importState(exportState());
                if (sessionValid) {
                    otherCloud.sessionValid = true;
                    otherCloud.putString("sess", getString("sess"));
                }
            }
            if (otherCloud.loadLocal()) {
                setAchievementBytes(otherCloud.getAchievementBytes());
                synchronized (dataLock) {
                    onSynced(otherCloud);
                    save();
                }
            }
            Util.sleep(100L);
            saveLocal();
            try {
                // Downloads achievements only when bit 1 is on and the local-save flag is off. It
                // fetches rankings only for tables not yet downloaded that have a positive score.
                if (hasFlag(1L) && !hasLocalSave()) {
                    downloadAchievements();
                    save();
                }
                if (hasFlag(2L)) {
                    String[] tableIds = getTableIds();
                    for (int i = 0; i < tableIds.length; i++) {
                        if (!isDownloaded(tableIds[i]) && ((ProgressTracker) this).getScore(tableIds[i]) > 0) {
                            getRanking(tableIds[i]);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null unless the app is configured, active, online, not in offline mode, has an
     * activity and has the Settings switch on. The prefix comes from config or fallbackUrlBytes,
     * and the signature hashes the app id, game id, language, version, timestamp and extra query
     * together. Any exception also gives null.
     */
    public final String buildShareUrl() {
        if (App.isConfigured() && App.isActive() && App.isNetworkAvailable() && Settings.getConfigFlag("", false) && AppContext.getActivity() != null && !App.isOfflineMode()) {
            try {
                String configuredPrefix = Settings.getConfig("SPRTURL");
                String sharePrefix = configuredPrefix == null ? new String(fallbackUrlBytes) : configuredPrefix;
                String appId = new String(App.getAppId());
                long timestamp = System.currentTimeMillis();
                long signature = Hasher.hash(appId + App.getGameId() + App.getLanguage() + App.getVersion() + timestamp + App.getExtraQuery());
                return sharePrefix + Compressor.encode("" + App.getGameId() + "&lng=" + App.getLanguage() + "" + App.getVersion() + "&port=" + signature + "" + timestamp + "" + App.getExtraQuery());
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * In offline mode it uses the local text template. Otherwise it resolves promoKey when one is
     * configured, and gives null in every other case.
     */
    public final String getBannerText() {
        String text = null;
        if (App.isConfigured()) {
            if (App.isOfflineMode()) {
                text = getLocalText();
            } else if (promoKey != null && promoKey.length() != 0) {
                text = resolveTokens(promoKey);
            }
        }
        return text;
    }

    /**
     * Bit 256 is set in `init` only when rankingUrl is configured, so a null template is never
     * resolved here.
     */
    public final String getRankingUrl() {
        if (!hasFlag(256L)) {
            return null;
        }
        return resolveTokens(rankingUrl);
    }

    /**
     * Locks on the Settings key object so concurrent callers cannot both pass the helloSent check.
     * It sends only when Settings are loaded, a login exists and lib.say_hello is not turned off.
     */
    final void sayHello() {
        synchronized (Settings.helloUrlKey) {
            if (!helloSent && Settings.isLoaded() && isLoggedIn() && getLogin() != null && Settings.getConfigFlag("lib.say_hello", true)) {
                helloSent = true;
                Util.requestUrl(Util.replace(Settings.getConfig(Settings.helloUrlKey), "", getLogin()), true);
            }
        }
    }

    /**
     * Called only for requests to baseUrl. It returns the partner parameters when the partner
     * entry in Settings decodes to a match, and nothing otherwise; subclasses may override it.
     */
    protected String getExtraParams() {
        if (isHashMatch(Settings.getAll(), new String(App.partnerKey), App.partner.getOffset())) {
            return "" + App.partnerId + "" + App.partnerSuffix;
        }
        return "";
    }

    /**
     * Called for server code 14. A stored counter that is already positive is left alone. A
     * missing, non-Counter or non-positive one is replaced with a counter seeded from the shifted
     * seed's absolute value; for example, seed -10 gives 5.
     */
    protected void grantDefaultItem() {
        if (App.isActive()) {
            try {
                if (((Counter) Settings.getObject(new String(App.storeKeys[4]))).getValue() > 0) {
                    return;
                }
            } catch (Exception e) {
            }
            Settings.putObject(new String(App.storeKeys[4]), Counter.create(Math.abs(App.getSeed() >> 1)));
        }
    }

    final String getLocalText() {
        return (localText == null || localText.length() == 0) ? null : resolveTokens(localText);
    }

    /**
     * Runs one command and passes its result, or null, and any ApiException to the matching
     * callback. Exceptions other than ApiException, including the one for an unknown command such
     * as 4, 8, 15 or 18, are rethrown and no callback runs.
     */
    final Object dispatch(int command, Object arg, Object listener) {
        Object[] args = null;
        try {
            // Multi-argument commands need an Object[]. When the cast fails args stays null, which
            // only matters for those commands; single-argument ones cast arg directly.
            args = (Object[]) arg;
        } catch (Exception e) {
        }
        ApiException apiError;
        Object result;
        try {
            switch (command) {
                case 1:
                    pollSync();
                    result = null;
                    break;
                case 2:
                    clearLocal();
                    result = null;
                    break;
                case 3:
                    result = getRecord(((Integer) arg).intValue());
                    break;
                case 5:
                    result = downloadData(((Integer) arg).intValue());
                    break;
                case 6:
                    pingServer();
                    result = null;
                    break;
                case 7:
                    result = new Integer(getPrice(((Integer) arg).intValue()));
                    break;
                case 9:
                    result = fetchTableRows((String) args[0], ((Integer) args[1]).intValue(), ((Integer) args[2]).intValue(), ((Integer) args[3]).intValue(), ((Integer) args[4]).intValue());
                    break;
                case 10:
                    result = new Boolean(hasSavedData());
                    break;
                case 11:
                    result = queryRecords((String) args[0], (String) args[1], ((Integer) args[2]).intValue(), ((Integer) args[3]).intValue());
                    break;
                case 12:
                    result = new Boolean(loadLocal());
                    break;
                case 13:
                    submitLevel(((Integer) args[0]).intValue(), ((Integer) args[1]).intValue());
                    result = null;
                    break;
                case 14:
                    requestToken();
                    result = null;
                    break;
                case 16:
                    saveLocal();
                    result = null;
                    break;
                case 17:
                    uploadData((byte[]) args[0], ((Integer) args[1]).intValue());
                    result = null;
                    break;
                case 19:
                    result = getRanking((String) arg);
                    break;
                case 20:
                    result = downloadAchievements();
                    break;
                case 21:
                    sync();
                    result = null;
                    break;
                case 22:
                    saveAchievement((String) args[0], (String) args[1], (byte[]) args[2]);
                    result = null;
                    break;
                default:
                    throw new IllegalArgumentException(new String(new byte[]{}) + command);
            }
            apiError = null;
        } catch (Exception e) {
            if (!(e instanceof ApiException)) {
                throw sneakyThrow(e);
            }
            apiError = (ApiException) e;
            result = null;
        }
        switch (command) {
            case 1:
                onSyncPolled(listener, apiError);
                break;
            case 2:
                onLocalCleared(listener, apiError);
                break;
            case 3:
                onRecordLoaded((byte[]) result, listener, apiError);
                break;
            case 5:
                onDataDownloaded((byte[]) result, listener, apiError);
                break;
            case 6:
                onServerPinged(listener, apiError);
                break;
            case 7:
                // A failed price request is reported as 0, and failed boolean checks below as
                // false.
                onPriceLoaded(result == null ? 0 : ((Integer) result).intValue(), listener, apiError);
                break;
            case 9:
                onTableRowsFetched((String[][]) result, listener, apiError);
                break;
            case 10:
                onSavedDataChecked(result != null && ((Boolean) result).booleanValue(), listener, apiError);
                break;
            case 11:
                onRecordsQueried((String[]) result, listener, apiError);
                break;
            case 12:
                onLocalLoaded(result != null && ((Boolean) result).booleanValue(), listener, apiError);
                break;
            case 13:
                onLevelSubmitted(listener, apiError);
                break;
            case 14:
                onTokenRequested(listener, apiError);
                break;
            case 16:
                onLocalSaved(listener, apiError);
                break;
            case 17:
                onDataUploaded(listener, apiError);
                break;
            case 19:
                onRankingLoaded((int[]) result, listener, apiError);
                break;
            case 20:
                onAchievementsDownloaded((byte[]) result, listener, apiError);
                break;
            case 21:
                onSyncFinished(listener, apiError);
                break;
            case 22:
                onAchievementSaved(listener, apiError);
                break;
            default:
                break;
        }
        return result;
    }

    protected void onPriceLoaded(int result, Object source, ApiException e) {
    }

    protected abstract void onSynced(CloudSync other);

    protected void onSyncPolled(Object source, ApiException e) {
    }

    protected abstract void onAuth(String state, String password, String email, String phone, String shareLink);

    /**
     * Requires bit 8. The name, description and compressed data are sent URL-encoded.
     */
    public void saveAchievement(String title, String notes, byte[] imageData) {
        if (!hasFlag(8L)) {
            throwIfError(1002);
        }
        readResponse(request(baseUrl, saveAchievementOp, "&name=" + Util.urlEncode(title) + "&description=" + Util.urlEncode(notes) + "&data=" + Util.urlEncode(new String(Compressor.encode(imageData))), 2, 1));
    }

    protected void onSavedDataChecked(boolean result, Object source, ApiException e) {
    }

    protected void onRecordLoaded(byte[] result, Object source, ApiException e) {
    }

    protected void onRankingLoaded(int[] result, Object source, ApiException e) {
    }

    protected void onRecordsQueried(String[] result, Object source, ApiException e) {
    }

    protected void onTableRowsFetched(String[][] result, Object source, ApiException e) {
    }

    /**
     * Compares the new bytes with the current ones. A length difference, any differing byte, or a
     * null on either side (through the caught exception) counts as a change and clears a stored
     * flag before delegating. For example, {1,2} against {1,3} is a change.
     */
    @Override
    public byte[] setAchievementBytes(byte[] bytes) {
        boolean changed = false;
        synchronized (dataLock) {
            try {
                byte[] current = getAchievementBytes();
                if (current.length == bytes.length) {
                    for (int i = 0; i < current.length; i++) {
                        if (current[i] != bytes[i]) {
                            throw new Exception();
                        }
                    }
                } else {
                    changed = true;
                }
            } catch (Exception e) {
                changed = true;
            }
            if (changed) {
                putBoolean("", false, false);
            }
            return super.setAchievementBytes(bytes);
        }
    }

    /**
     * Requires bit 4 or bit 8. A count of 0 leaves out the paging parameters, and the reply is a
     * length-checked list of UTF strings.
     */
    public String[] queryRecords(String fields, String sort, int offset, int count) {
        if (!hasFlag(4L) && !hasFlag(8L)) {
            throwIfError(1002);
        }
        DataInputStream in = request(fieldsUrl, queryOp, "&fields=" + Util.urlEncode(fields) + "&sort=" + Util.urlEncode(sort) + (count == 0 ? "" : "&offset=" + offset + "&count=" + count), 2, 1);
        String[] data = null;
        try {
            data = new String[readLength(in)];
            for (int i = 0; i < data.length; i++) {
                data[i] = in.readUTF();
            }
            readResponse(in);
        } catch (Exception e) {
            throwIfError(9);
        }
        return data;
    }

    /**
     * Requires bit 2. The stored record id for the table is sent only when positive. The call runs
     * anonymously (authAction 2) unless extended mode is on. Each row is split on '|' and its
     * first four parts kept; for example "1|name|500|x|y" keeps "1", "name", "500" and "x".
     * Shorter rows fail with code 9.
     */
    public String[][] fetchTableRows(String tableId, int topOffset, int topCount, int aboveCount, int belowCount) {
        if (!hasFlag(2L)) {
            throwIfError(1002);
        }
        int recordId = getInt("" + tableId, 0);
        DataInputStream in = request(baseUrl, queryTableOp, "&table_id=" + tableId + "&top_offset=" + topOffset + "&top_count=" + topCount + (recordId > 0 ? "&record_id=" + recordId : "") + "&above_count=" + aboveCount + "&below_count=" + belowCount, 2, isEnabled() ? 1 : 2);
        String[][] rankingData = null;
        try {
            int rowCount = readLength(in);
            rankingData = new String[rowCount][];
            for (int i = 0; i < rowCount; i++) {
                String[] rows = Util.split(Util.replace(in.readUTF(), "", ""), '|');
                if (rows.length >= 4) {
                    rankingData[i] = new String[4];
                    for (int j = 0; j < 4; j++) {
                        rankingData[i][j] = rows[j];
                    }
                } else {
                    throwIfError(9);
                }
            }
            readResponse(in);
        } catch (Exception e) {
            throwIfError(9);
        }
        return rankingData;
    }

    /**
     * Type 2 uses the level action with a level_id parameter; every other type uses the plain
     * submit action.
     */
    public void submitLevel(int type, int levelId) {
        readResponse(request(baseUrl, type == 2 ? submitLevelOp : submitOp, "" + type + (type == 2 ? "&level_id=" + levelId : ""), 2, 1));
    }

    protected void writeState(DataWriter out) throws IOException {
        writeExtra(out);
    }

    protected void readState(DataReader in, int version) throws IOException {
        readExtra(in, version);
    }

    protected void onTokenRequested(Object source, ApiException e) {
    }

    protected void onLocalLoaded(boolean result, Object source, ApiException e) {
    }

    protected void onDataDownloaded(byte[] result, Object source, ApiException e) {
    }

    protected void onAchievementSaved(Object source, ApiException e) {
    }

    protected void onAchievementsDownloaded(byte[] result, Object source, ApiException e) {
    }

    protected void onLevelSubmitted(Object source, ApiException e) {
    }

    public boolean isDownloaded(String resource) {
        return getBoolean("" + resource, false);
    }

    protected void onDataUploaded(Object source, ApiException e) {
    }

    /**
     * Requires bit 4 and reads a length-checked byte block followed by the trailing key:value
     * pairs.
     */
    public byte[] getRecord(int recordId) {
        if (!hasFlag(4L)) {
            throwIfError(1002);
        }
        DataInputStream in = request(fieldsUrl, getRecordOp, "" + recordId, 2, 1);
        byte[] data = null;
        try {
            data = new byte[readLength(in)];
            in.readFully(data);
            readResponse(in);
        } catch (Exception e) {
            throwIfError(9);
        }
        return data;
    }

    /**
     * Requires bit 2, and in extended mode blocks until logged in. It builds a binary payload of
     * marker 4, game id, level, identity (the login or, when logged out, the device id), score,
     * stored record id and a hex hash over those values. It sends the payload compressed and
     * URL-encoded and parses the "a|b|c|d" reply into four ints.
     */
    public int[] getRanking(String levelId) {
        if (!hasFlag(2L)) {
            throwIfError(1002);
        }
        if (isEnabled()) {
            while (!isLoggedIn()) {
                pollSync();
            }
        }
        byte[] payload = null;
        try {
            String idArg;
            if (isLoggedIn()) {
                idArg = getLogin();
            } else {
                idArg = getDeviceId();
            }
            int recordId = getInt("" + levelId, 0);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(baos);
            out.writeInt(4);
            out.writeInt(App.getGameId());
            out.writeUTF(levelId);
            out.writeUTF(idArg);
            out.writeInt(((ProgressTracker) this).getScore(levelId));
            out.writeInt(recordId);
            out.writeUTF(Hasher.toHex(Util.toBytes(levelId + App.getGameId() + idArg + ((ProgressTracker) this).getScore(levelId) + recordId, false)));
            out.close();
            payload = baos.toByteArray();
        } catch (Exception e) {
            // Payload serialization failures are reported as code 1980, separate from code 9 for
            // reply parsing.
            throwIfError(1980);
        }
        DataInputStream in = request(baseUrl, getRankOp, "" + Util.urlEncode(new String(Compressor.encode(payload))), 2, isEnabled() ? 1 : 2);
        int[] ranking = null;
        try {
            String[] parts = Util.split(in.readUTF(), '|');
            if (parts.length >= 4) {
                ranking = new int[4];
                for (int i = 0; i < 4; i++) {
                    ranking[i] = Integer.parseInt(parts[i]);
                }
                // A positive first value, such as 12 from "12|3|500|40", is stored as the level's
                // record id and saved, so later queries send it back.
                if (ranking[0] > 0) {
                    putInt("" + levelId, ranking[0], false);
                    save();
                }
            } else {
                throwIfError(9);
            }
            readResponse(in);
        } catch (Exception e) {
            throwIfError(9);
        }
        if (ranking != null) {
            putBoolean("" + levelId, true, false);
        }
        return ranking;
    }

    /**
     * Reads the price from the pairs that `readResponse` stored. A missing or non-numeric value
     * gives 0.
     */
    public int getPrice(int type) {
        readResponse(request(baseUrl, priceOp, "" + type, 2, 1));
        int price = 0;
        try {
            price = Integer.parseInt(getString("price"));
        } catch (Exception e) {
        }
        return price;
    }

    protected void onServerPinged(Object source, ApiException e) {
    }

    /**
     * Reads a string of per-link switches for the current language. A '1' at the given index
     * returns the SSURL entry for that index. An index past the end, or a missing language list,
     * throws inside the try and gives null.
     */
    public final String getShareLink(int index) {
        if (App.isConfigured()) {
            boolean active = App.isActive();
            try {
                if (active) {
                    String sharedLinks = Settings.getConfig("".equals(Settings.getLanguages()[Settings.getLanguageIndex()]) ? "SSLSTRU" : "");
                    if (sharedLinks != null && "1".equals("" + sharedLinks.charAt(index))) {
                        return Settings.getConfig("SSURL" + index);
                    }
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    protected void onLocalSaved(Object source, ApiException e) {
    }

    protected void onLocalCleared(Object source, ApiException e) {
    }

    protected void onSyncFinished(Object source, ApiException e) {
    }

    public final String getLogin() {
        synchronized (credentialLock) {
            return getSecureString(loginKey);
        }
    }

    /**
     * Returns the unmasked account number while logged in, and 0 otherwise.
     */
    public int getUserId() {
        if (isLoggedIn()) {
            return getStoredAccount();
        }
        return 0;
    }

    /**
     * Returns -1 when logged out or when no user id has been stored.
     */
    public int getStoredUserId() {
        if (isLoggedIn()) {
            return getInt(userIdKey, -1);
        }
        return -1;
    }

    /**
     * Reads the persisted flag that `onLoginSuccess` sets, so it stays true across restarts.
     */
    public final boolean isLoggedIn() {
        return getBoolean(loggedInFlag, false);
    }

    public boolean hasLocalSave() {
        return getBoolean("", false);
    }

    /**
     * Once logged in it needs bit 64, failing with code 1002 otherwise. Sending emptyRequest with
     * a null URL forces the login or registration flow and returns once a session exists, without
     * a data request.
     */
    public void pollSync() {
        if (isLoggedIn() && !hasFlag(64L)) {
            throwIfError(1002);
        }
        request(null, emptyRequest, null, 2, 1);
    }

    /**
     * Sends the value typed into `checkLogin` as the login. authAction 2 needs no session or prior
     * login. A cancelled or empty dialog fails with code 1001.
     */
    public void requestToken() {
        if (checkLogin()) {
            readResponse(request(baseUrl, checkLoginOp, null, 2, 2));
        } else {
            throwIfError(1001);
        }
    }

    /**
     * The generic cast is erased, so any Throwable, checked ones included, is rethrown unchanged
     * without a throws clause. The RuntimeException return type lets callers write `throw
     * sneakyThrow(e)` so the compiler treats that path as ending.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
