/*
 * Registers the device for one site's push notifications with the cloud back end, on the
 * IntentService worker thread, one intent at a time. onHandleIntent first stores the caller's
 * ResultReceiver and the prod or preprod choice in fields that every later step reads. getToken
 * then fetches an OAuth client_credentials access token, and sendRegistrationToServer posts the
 * Firebase device token and tags. Depending on whether those tags contain the alarm intrusion tag,
 * sendPreferencesToServer then creates an intrusion preference or deletePreferencesToServer
 * removes the stored one. Progress goes back through sendRegistrationResult as START, then FAIL on
 * errors or END and SUCCESS once the preference step succeeds. Every URL and credential comes from
 * a string resource decoded by SecureStorageManager.
 */
package com.telletor.tydom.app.notification;

import android.app.IntentService;
import android.content.Intent;
import android.os.ResultReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.telletor.tydom.app.NotificationUtils;
import com.telletor.tydom.app.viewmodel.AboutViewModel;
import com.telletor.tydom.authdd.secure.SecureStorageManager;
import com.telletor.tydom.endpointmodel.parser.TydomParser;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Cette classe sert lancer la procédure de suscribe entre le cloudTydom et Firebase.
 *
 */
public class RegistrationIntentService extends IntentService {

    //LOG
    private static final String TAG = "RegIntentService";
    //INTENT
    public static String SITE_ADDRESS = "SITE_ADDRESS";
    /**
     * Extra key for the ResultReceiver read in onHandleIntent; SITE_ADDRESS above is the key for
     * the site address.
     */
    public static String RECEIVE = "RECEIVE";

    /**
     * Set in onHandleIntent before any request; selects the prod or preprod resource for every URL
     * and credential below.
     */
    private boolean isProd = false;

    /**
     * Null until onHandleIntent reads it from the intent; while null, sendRegistrationResult does
     * nothing.
     */
    ResultReceiver registrationResultReceive = null;

    /**
     * IntentService uses TAG as the name of its worker thread.
     */
    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * Methode de gestion du service
     * @param intent
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null && intent.getExtras() != null)
        {
            String access_token = "";
            // A constant prefix from NotificationUtils comes first; when the extra is missing, the
            // literal text "null" is appended instead.
            String siteAddress = NotificationUtils.NOTIFICATION_MAC_ADDRESS_START_NUMBER + intent.getExtras().getString(SITE_ADDRESS,"null");
            // The receiver must be stored before the START call just below; a missing RECEIVE
            // extra leaves it null and silences every result.
            registrationResultReceive = (ResultReceiver)intent.getExtras().getParcelable(RECEIVE);
            sendRegistrationResult(RegistrationResultReceive.REGISTRATION_START);

            AboutViewModel aboutViewModel = new AboutViewModel(this);
            // Any config other than "proto" selects the prod resources; this must run before
            // getToken, since every choice below reads isProd.
            isProd = !aboutViewModel.getSiteInfo().config().equals("proto");

            try {
                access_token = getToken();
                // Registration runs only with a non-empty token; the failure paths inside getToken
                // report FAIL themselves.
                if(access_token != null && !access_token.isEmpty()) sendRegistrationToServer(access_token,siteAddress);
            } catch (Exception ex) {}

            // Exceptions from the steps above are swallowed just before this, so the broadcast
            // goes out after them either way; it carries no extras.
            Intent registrationComplete = new Intent("registrationComplete");
            LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
        }
    }

    /**
     * Récupération de l'access token (client_credentials) auprès du serveur d'authentification
     * Note: choix du serveur de prod ou preprod avec une variable isProd
     * @return
     */
    private String getToken()
    {
        String jsonData = null;
        try
        {
            // Form fields for the client_credentials grant; each value is a decoded string
            // resource picked by isProd.
            HashMap<String, String> data = new HashMap<>();
            data.put("grant_type", "client_credentials");
            data.put("client_id", SecureStorageManager.getInternalDataCleared(this.getString(isProd ? NotificationUtils.CLIENT_ID_PROD : NotificationUtils.CLIENT_ID_PREPROD)));
            data.put("client_secret", SecureStorageManager.getInternalDataCleared(this.getString(isProd ? NotificationUtils.CLIENT_SECRET_PROD : NotificationUtils.CLIENT_SECRET_PREPROD)));
            data.put("resource", SecureStorageManager.getInternalDataCleared(this.getString(isProd ? NotificationUtils.RESSOURCE_URL_PROD : NotificationUtils.RESSOURCE_URL_PREPROD)));

            URL url = new URL(SecureStorageManager.getInternalDataCleared(this.getString(isProd ? NotificationUtils.TOKEN_URL_PROD : NotificationUtils.TOKEN_URL_PREPROD)));
            // Wrapped by Firebase Performance so the request is traced, and still used as a plain
            // HttpURLConnection.
            HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            BufferedReader bufferedReader = null;
            BufferedInputStream inputStream = null;
            try
            {
                // The body is built here and again at the write; both calls iterate the same
                // unchanged HashMap, so they give the same string, and URL-encoded text is ASCII,
                // so its UTF-8 length equals the bytes writeBytes sends and Content-Length stays
                // exact.
                int postDataLength = getDataString(data).getBytes("UTF-8").length;
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setInstanceFollowRedirects(false);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                httpURLConnection.setRequestProperty("charset", "utf-8");
                httpURLConnection.setRequestProperty("Content-Length", Integer.toString(postDataLength));
                httpURLConnection.setUseCaches(false);

                DataOutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                outputStream.writeBytes(getDataString(data));
                httpURLConnection.connect();

                int code = httpURLConnection.getResponseCode();
                // Only 200 and 201 count as success; any other status, including a 3xx since
                // redirects are not followed, reports FAIL and leads to the null return.
                if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED)
                {
                    jsonData = "";
                    inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String inputLine;
                    // readLine strips line breaks and the lines are joined without separators,
                    // which leaves the JSON parseable.
                    while ((inputLine = bufferedReader.readLine()) != null)
                    {
                        jsonData += inputLine;
                    }
                    // Pulls the access token field out of the joined JSON; the finally block still
                    // runs before this value is returned.
                    return TydomParser.getStringValueFromJsonObject(jsonData, NotificationUtils.ACCESS_TOKEN);
                }
                else
                {
                    sendRegistrationResult(RegistrationResultReceive.REGISTRATION_FAIL);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                sendRegistrationResult(RegistrationResultReceive.REGISTRATION_FAIL);
            }
            finally {
                // Runs on every path, including the return above, so the connection is released
                // and the streams closed once they were opened.
                httpURLConnection.disconnect();
                if (inputStream != null) inputStream.close();
                if (bufferedReader != null) bufferedReader.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            sendRegistrationResult(RegistrationResultReceive.REGISTRATION_FAIL);
        }
        // Reached after any failure or a non-2xx status.
        return null;
    }

    /**
     * Encode les paramètres au format application/x-www-form-urlencoded
     * @param params
     * @return
     * @throws UnsupportedEncodingException
     */
    private String getDataString(HashMap<String, String> params) throws UnsupportedEncodingException{
        // Joins URL-encoded key=value pairs with "&" in HashMap iteration order; for example a map
        // with grant_type=client_credentials and client_id "a b" gives
        // grant_type=client_credentials&client_id=a+b in some order, and an empty map gives an
        // empty string.
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for(Map.Entry<String, String> entry : params.entrySet()){
            // The flag skips the separator before the first pair, so the result never starts with
            // "&".
            if (first) first = false;
            else result.append("&");
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            // A null value makes encode throw; getToken's catch turns that into FAIL.
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Methode pour envoyer l'enregistrement vers le serveur Tydom
     * @param accessToken
     * @param siteAddress
     */
    private void sendRegistrationToServer(String accessToken, String siteAddress) {
        String resultPost;

        try {
            InstanceID instanceID = InstanceID.getInstance(RegistrationIntentService.this);
            // Device token for the sender id from resources with the "GCM" scope;
            // sendPreferencesToServer fetches the same token again as the owner id.
            String tokenFirebase = instanceID.getToken(getString(NotificationUtils.CLOUD_MESSAGING_ID), "GCM");

            JSONObject datatoSend = new JSONObject();
            datatoSend.put(NotificationUtils.DEVICE_TOKEN,tokenFirebase);
            datatoSend.put(NotificationUtils.PLATEFORM,NotificationUtils.ANDROID);
            // Computed once and used both in the body and for the intrusion branch below, so the
            // server and the branch see the same tags.
            String tags = NotificationUtils.getTagsForRegistrations(this, siteAddress);
            datatoSend.put(NotificationUtils.TAGS,tags);

            URL url = new URL(SecureStorageManager.getInternalDataCleared(this.getString(isProd ? NotificationUtils.CLIENT_URL_PROD : NotificationUtils.CLIENT_URL_PREPROD)));
            HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            try {
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setInstanceFollowRedirects(false);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Authorization","Bearer " + accessToken);
                httpURLConnection.setUseCaches(false);

                // Write to server
                DataOutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                // Closing the stream ends the body; getResponseCode then completes the request and
                // reads the status.
                outputStream.writeBytes(datatoSend.toString());
                outputStream.close();

                httpURLConnection.connect();
                int code = httpURLConnection.getResponseCode();
                if(code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED)
                {
                    resultPost = "";
                    inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String inputLine;
                    while ((inputLine = bufferedReader.readLine()) != null)
                    {
                        resultPost += inputLine;
                    }
                    // The whole response body is stored as the registration ID without parsing;
                    // END and SUCCESS come only from the preference step that follows.
                    NotificationUtils.saveRegistrationID(this,resultPost);

                    // Check ALARM_INTRUSION
                    if(tags.contains(NotificationUtils.ALARM_INTRUSION)) sendPreferencesToServer(accessToken, siteAddress, NotificationUtils.EVT_ALARM_INTRUSION);
                    else deletePreferencesToServer(accessToken, siteAddress, NotificationUtils.EVT_ALARM_INTRUSION);

                }
                else
                {
                    // A rejected registration stops here: no preference request is made, and
                    // neither END nor SUCCESS is sent.
                    sendRegistrationResult(RegistrationResultReceive.REGISTRATION_FAIL);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                sendRegistrationResult(RegistrationResultReceive.REGISTRATION_FAIL);
            }
            finally {
                httpURLConnection.disconnect();
                if (inputStream != null) inputStream.close();
                if (bufferedReader != null) bufferedReader.close();
            }
        } catch (Exception ex) {
            // Catches errors from InstanceID, JSON building, the URL or closing the streams.
            ex.printStackTrace();
            sendRegistrationResult(RegistrationResultReceive.REGISTRATION_FAIL);
        }
    }

    /**
     * Methode qui assigne des préférences à la requêtes d'enregistrement
     * @param accessToken
     * @param siteAddress
     * @param eventType
     */
    private void sendPreferencesToServer(String accessToken, String siteAddress,String eventType) {
        // Falls back to "fr" and is replaced by the default locale's language code, for example
        // "en" on an English device.
        String language = "fr";
        if(Locale.getDefault() != null) language = Locale.getDefault().getLanguage();

        String resultPost;
        try {
            InstanceID instanceID = InstanceID.getInstance(RegistrationIntentService.this);
            String tokenFirebase = instanceID.getToken(getString(NotificationUtils.CLOUD_MESSAGING_ID), "GCM");

            // The body holds the event type, the device token as owner, the site address as
            // context and the push type; targets is a one-element array holding the tags and the
            // language.
            JSONObject datatoSend = new JSONObject();
            datatoSend.put(NotificationUtils.EVENT_TYPE_ID, eventType);
            datatoSend.put(NotificationUtils.OWNER_ID, tokenFirebase);
            datatoSend.put(NotificationUtils.CONTEXT, siteAddress);
            datatoSend.put(NotificationUtils.NOTIFICATION_TYPE, NotificationUtils.PUSH);

            JSONObject dataTargets = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Tags are recomputed here from the same site address used for registration.
            String tags = NotificationUtils.getTagsForRegistrations(this, siteAddress);
            dataTargets.put(NotificationUtils.TARGET,tags);
            dataTargets.put(NotificationUtils.LANGUAGE,language);
            jsonArray.put(dataTargets);
            datatoSend.put(NotificationUtils.TARGETS,jsonArray);

            URL url = new URL(SecureStorageManager.getInternalDataCleared(this.getString(isProd ? NotificationUtils.PREFRENCE_URL_PROD : NotificationUtils.PREFRENCE_URL_PREPROD)));
            HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
            InputStream inputStream = null;
            BufferedReader bufferedReader = null;
            try {
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setInstanceFollowRedirects(false);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Content-Type", "application/json");
                httpURLConnection.setRequestProperty("Authorization","Bearer " + accessToken);
                httpURLConnection.setUseCaches(false);

                // Write to server
                DataOutputStream outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
                outputStream.writeBytes(datatoSend.toString());
                outputStream.close();

                httpURLConnection.connect();
                int code = httpURLConnection.getResponseCode();
                if(code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED)
                {
                    resultPost = "";
                    inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                    bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    String inputLine;
                    while ((inputLine = bufferedReader.readLine()) != null)
                    {
                        resultPost += inputLine;
                    }
                    // Saved per site and event so that deletePreferencesToServer can later find
                    // this preference ID; END is then sent before SUCCESS.
                    NotificationUtils.savePreferenceID(this,resultPost,siteAddress, eventType);
                    sendRegistrationResult(RegistrationResultReceive.REGISTRATION_END);
                    sendRegistrationResult(RegistrationResultReceive.REGISTRATION_SUCCESS);
                }
                else
                {
                    sendRegistrationResult(RegistrationResultReceive.REGISTRATION_FAIL);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                sendRegistrationResult(RegistrationResultReceive.REGISTRATION_FAIL);
            }
            finally {
                httpURLConnection.disconnect();
                if (inputStream != null) inputStream.close();
                if (bufferedReader != null) bufferedReader.close();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendRegistrationResult(RegistrationResultReceive.REGISTRATION_FAIL);
        } catch (IOException e) {
            e.printStackTrace();
            sendRegistrationResult(RegistrationResultReceive.REGISTRATION_FAIL);
        }
    }

    /**
     * Supprime les préférences assigné au siteAddress
     * @param accessToken
     * @param siteAddress
     * @param eventType
     */
    private void deletePreferencesToServer(String accessToken, String siteAddress, String eventType) {
        String resultPost;
        String preferenceID = "";
        try {
            // A JSON error while reading the stored preferences leaves the ID empty, which takes
            // the same branch as having no stored preference.
            preferenceID = NotificationUtils.getPreferenceIDForEvent(this,siteAddress, eventType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // With no stored preference ID, no DELETE is sent and END then SUCCESS are reported.
        if (preferenceID != null && !preferenceID.isEmpty()) {
            try {
                // The ID is appended as a path segment; for ID 42 the request goes to the
                // preference URL followed by "/42".
                URL url = new URL(SecureStorageManager.getInternalDataCleared(this.getString(isProd ? NotificationUtils.PREFRENCE_URL_PROD : NotificationUtils.PREFRENCE_URL_PREPROD)) + "/" + preferenceID);
                HttpURLConnection httpURLConnection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                InputStream inputStream = null;
                BufferedReader bufferedReader = null;
                try {
                    // DELETE sends no body, so output stays off and no Content-Length is set.
                    httpURLConnection.setDoOutput(false);
                    httpURLConnection.setInstanceFollowRedirects(false);
                    httpURLConnection.setRequestMethod("DELETE");
                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    httpURLConnection.setRequestProperty("Authorization", "Bearer " + accessToken);
                    httpURLConnection.setUseCaches(false);

                    httpURLConnection.connect();
                    int code = httpURLConnection.getResponseCode();
                    // 200 and 201 count as deleted and lead to END then SUCCESS; any other status
                    // reports FAIL.
                    if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED) {
                        resultPost = "";
                        inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String inputLine;
                        while ((inputLine = bufferedReader.readLine()) != null) {
                            resultPost += inputLine;
                        }
                        sendRegistrationResult(RegistrationResultReceive.REGISTRATION_END);
                        sendRegistrationResult(RegistrationResultReceive.REGISTRATION_SUCCESS);
                    } else {
                        sendRegistrationResult(RegistrationResultReceive.REGISTRATION_FAIL);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    sendRegistrationResult(RegistrationResultReceive.REGISTRATION_FAIL);
                } finally {
                    httpURLConnection.disconnect();
                    if (inputStream != null) inputStream.close();
                    if (bufferedReader != null) bufferedReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                sendRegistrationResult(RegistrationResultReceive.REGISTRATION_FAIL);
            }
        } else {
            sendRegistrationResult(RegistrationResultReceive.REGISTRATION_END);
            sendRegistrationResult(RegistrationResultReceive.REGISTRATION_SUCCESS);
        }
    }

    /**
     * Méthode d'envoi de la réponse à l'activity étant à l'att du service
     * REGISTRATION_FAIL = 4,REGISTRATION_SUCCESS = 3;REGISTRATION_END = 2;REGISTRATION_START = 1
     * @param resultCode
     */
    public void sendRegistrationResult(int resultCode) {
        // resultData is always null, so listeners get only the code.
        if(registrationResultReceive != null) registrationResultReceive.send(resultCode,null);
    }
}
