/*
 * Reads an event type's id, name and events from JSON, building each event through Event's JSON
 * constructor, and orders types by name.
 */
package com.welremex.gf.beans;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventType implements Comparable<EventType> {

    public int id;
    public String name;
    /**
     * Starts empty, so a type without an events array has an empty list, never null.
     */
    public List<Event> events = new LinkedList<Event>();

    public EventType(JSONObject json) {

        try {
            if (json.has("id"))
                this.id = json.getInt("id");

            if (json.has("name"))
                this.name = json.getString("name");

            if (json.has("events")) {
                JSONArray jsonEvents = json.getJSONArray("events");

                for (int i = 0; i < jsonEvents.length(); ++i) {
                    this.events.add(new Event(jsonEvents.getJSONObject(i)));
                }
            }

        } catch (JSONException e) {
            // A JSON error stops parsing and is only printed, so the object keeps whatever was
            // read before it, such as the events before a bad entry.
            e.printStackTrace();
        }
    }

    @Override
    public int compareTo(EventType other) {
        // name must be non-null on both sides, or this throws NullPointerException.
        return this.name.compareTo(other.name);
    }
}
