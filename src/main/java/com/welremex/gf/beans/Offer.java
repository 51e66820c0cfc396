/*
 * Builds a special offer from a JSON object: id, name, an HTML description with the server base
 * URL put in front of its src attributes, a date range parsed with the GFHelper formatter,
 * participant counts and an image. Keys that are absent leave their fields null or 0.
 */
package com.welremex.gf.beans;

import com.welremex.gf.helpers.GFData;
import com.welremex.gf.helpers.GFHelper;

import java.text.ParsePosition;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Offer {

    public String id;
    public String name;
    public String description;
    public Date startDate;
    public Date endDate;
    public int participants;
    public int maxParticipants;
    public String image;

    public Offer(JSONObject json) {

        try {
            if (json.has("id"))
                this.id = json.getString("id");

            if (json.has("name"))
                this.name = json.getString("name");

            if (json.has("description")) {
                this.description = json.getString("description");
                this.description = this.description.replace("src=\"", "src=\"" + GFData.urlBase);
            }

            // A date that does not match the pattern makes this parse return null rather than
            // throw.
            if (json.has("start_date"))
                this.startDate = GFHelper.gfDateFormatter.parse(json.getString("start_date"), new ParsePosition(0));

            if (json.has("end_date"))
                this.endDate = GFHelper.gfDateFormatter.parse(json.getString("end_date"), new ParsePosition(0));

            // Both counts default to 0 when missing; nothing here checks participants against
            // maxParticipants.
            if (json.has("participants"))
                this.participants = json.getInt("participants");

            if (json.has("max_participants"))
                this.maxParticipants = json.getInt("max_participants");

            if (json.has("image"))
                this.image = json.getString("image");

        } catch (JSONException e) {
            // A wrong-typed value stops parsing at that key.
            e.printStackTrace();
        }
    }
}
