/*
 * An AsyncTask base with helpers for one POST exchange over m_conn. They have to be called in
 * order: createHttpConn, makeOutStream, getResString, endHttpConn. Each helper after the first
 * relies on the connection that createHttpConn stored.
 */
package com.belmevik.comlib;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpConn extends AsyncTask<URL, Void, Boolean> {
    private HttpURLConnection m_conn = null;

    @Override
    protected Boolean doInBackground(URL... params) {
        // This class does no background work itself. It returns null from doInBackground.
        return null;
    }

    protected void createHttpConn(URL url) throws IOException {
        // Opens the connection with a 15-second connect timeout and connects immediately, before
        // any body is written.
        m_conn = (HttpURLConnection) url.openConnection();
        m_conn.setDoInput(true);
        m_conn.setDoOutput(true);
        m_conn.setUseCaches(false);
        m_conn.setConnectTimeout(15000);
        m_conn.setRequestProperty("Content-type",
                "application/x-java-serialized-object");
        m_conn.setRequestMethod("POST");
        m_conn.setRequestProperty("Charset", "utf-8");
        m_conn.connect();
    }

    protected void makeOutStream(String out) throws IOException {
        DataOutputStream m_dOS = new DataOutputStream(m_conn.getOutputStream());
        // The string first goes through ComFunc.Str2Utf and is then sent as UTF-8 bytes.
        m_dOS.write(ComFunc.Str2Utf(out).getBytes("utf-8"));
        m_dOS.flush();
        m_dOS.close();
    }

    protected String getResString() throws IOException {
        String httpStr = "";
        if (m_conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            BufferedReader m_br = new BufferedReader(new InputStreamReader(
                    m_conn.getInputStream()));
            String line;
            // Lines are joined without separators, so line breaks in the response are lost.
            while ((line = m_br.readLine()) != null)
                httpStr = httpStr + line;
            m_br.close();
            return httpStr;
        }
        // Any status other than 200 returns the literal "failed", which cannot be told apart from
        // a body that says exactly that.
        return "failed";
    }

    protected void endHttpConn() {
        m_conn.disconnect();
    }
}
