/*
 * Holds top-level settings read from a JSON object. Each field is set only when its key is
 * present, so a missing key leaves the field null, or false for deviceAllowed.
 */
package com.welremex.gf.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class Data {

    public String locale;
    public boolean deviceAllowed;
    public String visitorId;
    public String pdf;

    public Data(JSONObject json) {

        try {

            if (json.has("locale"))
                this.locale = json.getString("locale");

            if (json.has("device_allowed"))
                this.deviceAllowed = json.getBoolean("device_allowed");

            if (json.has("visitor_id"))
                this.visitorId = json.getString("visitor_id");

            if (json.has("pdf_path"))
                this.pdf = json.getString("pdf_path");

        } catch (JSONException e) {
            // A value of the wrong type stops parsing here: fields read before it keep their
            // values and later ones stay unset.
            e.printStackTrace();
        }
    }
}
