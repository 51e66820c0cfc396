/*
 * Reads a news item's title, image, creation date and HTML content from JSON; a missing key leaves
 * its field null.
 */
package com.welremex.gf.beans;

import com.welremex.gf.helpers.GFData;
import com.welremex.gf.helpers.GFHelper;

import java.text.ParsePosition;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class News {

    public String title;
    public String image;
    public Date createdAt;
    public String content;

    public News(JSONObject json) {

        try {
            if (json.has("title"))
                this.title = json.getString("title");

            if (json.has("image"))
                this.image = json.getString("image");

            if (json.has("created_at"))
                this.createdAt = GFHelper.gfDateFormatter.parse(json.getString("created_at"), new ParsePosition(0));

            if (json.has("content")) {
                this.content = json.getString("content");
                // Every src=" in the content gets GFData.urlBase inserted after it, e.g.
                // src="img/a.jpg" becomes src=" followed by urlBase and img/a.jpg, so relative
                // image paths resolve against that base.
                this.content = this.content.replace("src=\"", "src=\"" + GFData.urlBase);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
