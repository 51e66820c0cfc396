/*
 * Builds the exhibition description from a JSON object: identity, date range, image, three colour
 * strings and three HTML sections (artist, work, partners), each with its own image. Dates are
 * parsed with the formatter shared through GFHelper. Each HTML section has the server base URL put
 * in front of its src attributes. Keys that are absent leave their fields null.
 */
package com.welremex.gf.beans;

import com.welremex.gf.helpers.GFData;
import com.welremex.gf.helpers.GFHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Exhibition {

    public String id;
    public String name;
    public Date startDate;
    public Date endDate;
    public String image;
    public String description;

    public String mainColor;
    public String altColor;
    public String selectedColor;

    public String artist;
    public String artistImage;
    public String work;
    public String workImage;
    public String partners;
    public String partnersImage;

    public Exhibition(JSONObject json)  {

        // Shares the GFHelper formatter, so these dates use the same pattern as Event and Offer.
        SimpleDateFormat formatter = GFHelper.gfDateFormatter;

        try {
            if (json.has("id"))
                this.id = json.getString("id");

            if (json.has("name"))
                this.name = json.getString("name");

            // A date that does not fit the pattern is returned as null by this parse overload
            // rather than throwing, so startDate or endDate can be null even when the key exists.
            if (json.has("start_date"))
                this.startDate = formatter.parse(json.getString("start_date"), new ParsePosition(0));

            if (json.has("end_date"))
                this.endDate = formatter.parse(json.getString("end_date"), new ParsePosition(0));

            if (json.has("image"))
                this.image = json.getString("image");

            if (json.has("description"))
                this.description = json.getString("description");

            // The colour values are kept as raw strings; nothing here checks their format.
            if (json.has("main_color"))
                this.mainColor = json.getString("main_color");

            if (json.has("alt_color"))
                this.altColor = json.getString("alt_color");

            if (json.has("selected_color"))
                this.selectedColor = json.getString("selected_color");

            if (json.has("name"))
                this.name = json.getString("name");

            if (json.has("artist")) {
                this.artist = json.getString("artist");
                this.artist = this.artist.replace("src=\"", "src=\"" + GFData.urlBase);
            }

            // The separate image fields are copied unchanged, without the base URL.
            if (json.has("artist_image"))
                this.artistImage = json.getString("artist_image");

            if (json.has("work")) {
                this.work = json.getString("work");
                this.work = this.work.replace("src=\"", "src=\"" + GFData.urlBase);
            }

            if (json.has("work_image"))
                this.workImage = json.getString("work_image");

            if (json.has("partners")) {
                this.partners = json.getString("partners");
                this.partners = this.partners.replace("src=\"", "src=\"" + GFData.urlBase);
            }

            if (json.has("partners_image"))
                this.partnersImage = json.getString("partners_image");


        } catch (JSONException e) {
            // A wrong-typed value ends parsing at that key, so fields after it keep their
            // defaults.
            e.printStackTrace();
        }
    }
}
