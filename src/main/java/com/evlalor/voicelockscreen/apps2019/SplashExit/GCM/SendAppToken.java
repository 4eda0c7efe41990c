package com.evlalor.voicelockscreen.apps2019.SplashExit.GCM;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.evlalor.voicelockscreen.apps2019.SplashExit.Global.Globals;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Posts the app id and a device_token form field, then sets the "token" preference to true only
 * when the reply parses as JSON with a true "status". The result is not passed on, so
 * onPostExecute has nothing to act on.
 */
public class SendAppToken extends AsyncTask<String, Void, Void> {

    int Scode;
    InputStream in;
    Context context;
    JSONObject jmainobj;

    public SendAppToken(Context context) {
        this.context = context;

    }

    @Override
    protected Void doInBackground(String... params) {
        // params[0] is the device token, so execute must be given at least one argument or this
        // line throws ArrayIndexOutOfBoundsException before any request is made.
        Log.i("Token", params[0]);

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(Globals.url_gcm);
        try {
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("app_id", Globals.APP_ID)); // app id
            pairs.add(new BasicNameValuePair("device_token", params[0]));
            httpPost.setEntity(new UrlEncodedFormEntity(pairs));
            // execute HTTP post request
            HttpResponse response = httpclient.execute(httpPost);
            // The status code is stored but never checked; a non-200 reply is still read and
            // parsed as JSON.
            Scode = response.getStatusLine().getStatusCode();
            try {
                in = response.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "iso-8859-1"), 8);
                StringBuilder strBuilder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    strBuilder.append(line);
                    System.out.println(strBuilder);
                }
                in.close();
                // An empty or non-JSON body throws here; the inner catch logs it, and the "token"
                // preference stays unchanged.
                jmainobj = new JSONObject(strBuilder.toString());
                Log.e("token: ", " " + jmainobj);
                if (jmainobj != null) {
                    // getBoolean throws if "status" is missing or not a boolean, which lands in
                    // the same catch.
                    if (jmainobj.getBoolean("status")) {
                        Globals.setPrefBoolean(context, "token", true);
                    }
                }

            } catch (Exception e) {
                Log.e("Fail bg2", e.toString());
            }


        } catch (Exception e) {
            // Failures from building or executing the request reach this log; failures while
            // reading the reply are logged above.
            Log.e("Fail bg1", e.toString());
            // writes error to catlog
        } finally {
            // Closes the connection, and with it the reply stream, however the read ended.
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);


    }
}
