/*
 * Builds a point of interest from a JSON object: name, image, coordinates, optional contact
 * details and HTML content whose src attributes get the server base URL. It is Serializable and
 * has a toString that lists every field. GFHelper.getPoiByName looks these objects up by name in
 * GF.pois.
 */
package com.welremex.gf.beans;

import com.welremex.gf.helpers.GFData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class POI implements Serializable {
    /**
     * Fixed serial version, so serialized instances stay readable as long as the fields are
     * unchanged.
     */
    private static final long serialVersionUID = 6842522840419952431L;

    public String name;
    public String image;
    public double latitude;
    public double longitude;
    public String phone;
    public String email;
    public String website;
    public String content;

    public POI(JSONObject json) {

        try {
            if (json.has("name"))
                this.name = json.getString("name");

            if (json.has("image"))
                this.image = json.getString("image");

            // Coordinates default to 0.0 when missing; the code does not tell that apart from a
            // real zero.
            if (json.has("latitude"))
                this.latitude = json.getDouble("latitude");

            if (json.has("longitude"))
                this.longitude = json.getDouble("longitude");

            // Phone, email and website are set to null explicitly when absent, so callers can test
            // for null to hide the matching contact option.
            if (json.has("phone"))
                this.phone = json.getString("phone");
            else
                this.phone = null;

            if (json.has("email"))
                this.email = json.getString("email");
            else
                this.email = null;

            if (json.has("website"))
                this.website = json.getString("website");
            else
                this.website = null;

            if (json.has("content")){
                this.content = json.getString("content");
                this.content = this.content.replace("src=\"", "src=\"" + GFData.urlBase);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Prints every field, including the full content HTML.
        return "POI [name=" + name + ", image=" + image + ", latitude=" + latitude + ", longitude="
                + longitude + ", phone=" + phone + ", email=" + email + ", website=" + website
                + ", content=" + content + "]";
    }
}
