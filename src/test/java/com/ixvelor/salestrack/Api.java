package com.ixvelor.salestrack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import stubserver.StubServer;

/** Feeds the stand-in server through the same HTTP calls the app makes, to set up a test's data. */
public final class Api {
    private Api() {
    }

    /** POSTs form fields (name, value, name, value ...) and returns the answer's element [0]. */
    public static JSONObject post(String path, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(StubServer.BASE + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        return new JSONArray(read(c.getInputStream())).getJSONObject(0);
    }

    public static JSONArray get(String path) throws Exception {
        return new JSONArray(read(new URL(StubServer.BASE + path).openStream()));
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
        in.close();
        return bytes.toString("UTF-8");
    }

    /** A company signed up with the given email and password "secret1"; returns its companyId. */
    public static String company(String email) throws Exception {
        post("addCompany", "companyName", "Acme", "name", "Ann Admin", "email", email, "mobileNo", "9000000000",
                "address", "1 Main St", "password", "secret1");
        return StubServer.companyIdOf(email);
    }

    /** An employee of the company with password "pass1"; needs the company to have credit (setCompanyPlan). */
    public static JSONObject employee(String companyId, String mobileNo, String name) throws Exception {
        return post(companyId + "/addEmployee", "employeeName", name, "mobileNo", mobileNo, "email", "",
                "address", "2 Side St", "department", "Sales", "designation", "Rep", "password", "pass1", "empStatus", "Enabled");
    }
}
