/*
 * Builds one event from a JSON object. Text fields are copied as they are, the four timestamps are
 * parsed with the formatter shared through GFHelper, and the type is read as an integer. The HTML
 * content is rewritten so every src attribute starts with the server base URL. Any key that is
 * absent leaves its field at the Java default.
 */
package com.welremex.gf.beans;

import com.welremex.gf.helpers.GFData;
import com.welremex.gf.helpers.GFHelper;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    public String title;
    public String image;
    public String pdfFile;
    public Date createdAt;
    public Date updatedAt;
    public Date startDate;
    public Date endDate;
    public int eventType;
    public String content;

    public Event(JSONObject json)  {

        // Reuses the single formatter held in GFHelper, so every date in this class follows its
        // pattern.
        SimpleDateFormat formatter = GFHelper.gfDateFormatter;

        try {
            if (json.has("title"))
                this.title = json.getString("title");

            if (json.has("image"))
                this.image = json.getString("image");

            if (json.has("pdf_file"))
                this.pdfFile = json.getString("pdf_file");

            // Parsing with a ParsePosition returns null instead of throwing when the text does not
            // fit the pattern, so a malformed date leaves the field null.
            if (json.has("created_at"))
                this.createdAt = formatter.parse(json.getString("created_at"), new ParsePosition(0));

            if (json.has("updated_at"))
                this.updatedAt = formatter.parse(json.getString("updated_at"), new ParsePosition(0));

            if (json.has("start_date"))
                this.startDate = formatter.parse(json.getString("start_date"), new ParsePosition(0));

            if (json.has("end_date"))
                this.endDate = formatter.parse(json.getString("end_date"), new ParsePosition(0));

            // eventType stays 0 when the key is missing.
            if (json.has("event_type"))
                this.eventType = json.getInt("event_type");

            if (json.has("content")){
                this.content = json.getString("content");
                this.content = this.content.replace("src=\"", "src=\"" + GFData.urlBase);

            }

        } catch (JSONException e) {
            // A wrong-typed value ends parsing here, leaving later fields unset.
            e.printStackTrace();
        }
    }
}
