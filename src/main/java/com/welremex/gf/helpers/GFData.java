/*
 * Constants shared across the app: server endpoints built on one base URL, an external ticket
 * page, the product id, fixed venue details, tags and keys for fragments, a template for static
 * map images and HTML templates for the content screens. The templates load fonts from the app
 * assets and stretch images to full width. Words starting with @ in their bodies, such as @title
 * and @content, are text markers to be replaced with real values.
 */
package com.welremex.gf.helpers;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.maps.model.LatLng;

public class GFData {
    /**
     * Every API URL below is built from this base, as are the src prefixes that the bean classes
     * add to HTML content.
     */
    public final static String urlBase = "https://www.venue-app.example";
    public final static String urlData = GFData.urlBase + "/api/data";
    public final static String urlRegister = GFData.urlBase + "/api/register";
    public final static String urlSignup = GFData.urlBase + "/api/sign_up";
    public final static String urlEnroll = GFData.urlBase + "/api/enroll";
    public final static String urlOfferStatus = GFData.urlBase + "/api/offer_status";
    /**
     * External ticketing page, not built from urlBase.
     */
    public final static String urlTickets = "https://montecarloticket.com/0526/fListeManifs.aspx?idstructure=0526";

    /**
     * Identifier string for the audioguide product.
     */
    public final static String audioguideSKU = "welremex.gf.audioguide.1";

    /**
     * Fixed venue position as latitude and longitude in degrees.
     */
    public final static LatLng GFLatLng = new LatLng(43.744007, 7.431415);
    /**
     * A single grey ColorDrawable created once and held as a static field.
     */
    public final static Drawable GFPlaceholder = new ColorDrawable(Color.parseColor("#757575"));
    /**
     * Duration value used for both expanding and collapsing.
     */
    public final static int GFExpandCollapseDuration = 500;

    /**
     * The blank lines between parts come from the double newlines.
     */
    public final static String GFAddress = "1, Avenue Exemple\n\nMC 00000\n\nMONACO";
    public final static String GFTel = "+37700000000";
    public final static String GFUrl = "http://www.venue-app.example";
    public final static String GFEmail = "events@venue-app.example";

    /**
     * Tag strings for finding or replacing fragments; each must be unique among them.
     */
    public static final String fragNewsTag = "FragNews";
    public static final String fragEventsTag = "FragEvents";
    public static final String fragTicketsTag = "FragTickets";
    public static final String fragScheduleTag = "FragSchedule";
    public static final String fragExhibitionTag = "FragExhibition";
    public static final String fragInfoTag = "FragInfo";
    public static final String fragHotSpotTag = "FragHotSpot";
    public static final String fragHotSpotDetailTag = "FragHotSpotDetail";
    /**
     * The two Key constants are names for values passed to fragments rather than fragment tags.
     */
    public static final String fragHotSpotDetailKey = "FragHotSpotDetailKey";
    public static final String fragHotSpotKey = "FragHotSpotKey";
    public static final String fragAudioGuide = "FragAudioGuide";
    public static final String fragSpecialOfferTag = "FragSpecialOffer";

    /**
     * Map parameters kept as strings so they can go straight into infosMapBaseUrl.
     */
    public static final String infosMapScale = "1";
    public static final String infosMapZoom = "20";
    /**
     * A place name rather than coordinates; the Static Maps API geocodes it for the center and the
     * marker.
     */
    public static final String infosMapLatLng = "Grimaldi Forum";
    /**
     * Format string with six %s slots in order: width, height, center, zoom, scale and marker
     * location; for example String.format(infosMapBaseUrl, 600, 300, infosMapLatLng, infosMapZoom,
     * infosMapScale, infosMapLatLng).
     */
    public static final String infosMapBaseUrl = "https://maps.googleapis.com/maps/api/staticmap?size=%sx%s&center=%s&zoom=%s&scale=%s&markers=color:red|%s&key=YOUR_MAPS_API_KEY";

    public static final String htmlEvents = "<head><style type='text/css'>" +
            "  @font-face { font-family: 'gotham_medium'; src: url('file:///android_asset/fonts/Gotham-Medium.ttf');} " +
            "@font-face { font-family: 'gotham_bold'; src: url('file:///android_asset/fonts/Gotham-Bold.ttf');} " +
            "body{background-color: white; margin:15; padding:0;} " +
            "a {font-family:'gotham_bold'; color:#CB1C27 ; font-size: 14px;} " +
            "div {font-family:'gotham_medium'; color:black; font-size: 14px;} " +
            "h1 {font-family:'gotham_bold'; font-size: 18px;} " +
            "h2,h3 {font-family:'gotham_bold'; font-size: 14px;} " +
            "img { width: 100% !important; height: auto !important} " +
            "</style></head>" +
            "<body><h2>@startDate<br/>@endDate</h2>" +
            "<h1>@title</h1><div><br/><br/>@content</div>" +
            "</body>";

    public static final String htmlNews = "<head><style type='text/css'>" +
            "  @font-face { font-family: 'gotham_medium'; src: url('file:///android_asset/fonts/Gotham-Medium.ttf');} " +
            "@font-face { font-family: 'gotham_bold'; src: url('file:///android_asset/fonts/Gotham-Bold.ttf');} " +
            "body{background-color: white; margin:15; padding:0;} " +
            "a {font-family:'gotham_bold'; color:#CB1C27 ; font-size: 14px;} " +
            "div {font-family:'gotham_medium'; color:black; font-size: 14px;} " +
            "h1 {font-family:'gotham_bold'; font-size: 16px;} " +
            "h2,h3 {font-family:'gotham_bold'; font-size: 14px;} " +
            "img { width: 100% !important; height: auto !important} " +
            "</style></head>" +
            "<body><h2>@date</h2>" +
            "<h1>@title</h1><div><br/><br/>@content</div>" +
            "</body>";

    public static final String htmlExhib = "<head><style type='text/css'>" +
            " @font-face { font-family: 'gotham_medium'; src: url('file:///android_asset/fonts/Gotham-Medium.ttf');} " +
            "@font-face { font-family: 'gotham_bold'; src: url('file:///android_asset/fonts/Gotham-Bold.ttf');} " +
            "body{background-color: transparent;  margin:15; padding-top: 50px; color:white; background: -webkit-linear-gradient(top,transparent 0px,transparent 10px, rgba(0, 0, 0, 0.4) 120px);} " +
            "a {font-family:'gotham_bold'; color:white; font-size: 14px;} " +
            "div {font-family:'gotham_medium'; color:white; font-size: 14px;} " +
            "h1 {font-family:'gotham_bold'; font-size: 18px;text-shadow: 0px 0px 4px rgba(0, 0, 0, 0.8);} " +
            "h2,h3 {font-family:'gotham_bold'; font-size: 14px;} " +
            "img { width: 100% !important; height: auto !important} " +
            "</style></head>" +
            "<body><br/><h1>@name</h1><div><br/><br/>@desc</div><br/><br/></body>";

    public static final String htmlExhibOthers = "<head><style type='text/css'> " +
            " @font-face { font-family: 'gotham_medium'; src: url('file:///android_asset/fonts/Gotham-Medium.ttf');} " +
            "@font-face { font-family: 'gotham_bold'; src: url('file:///android_asset/fonts/Gotham-Bold.ttf');} " +
            "body{background-color: transparent; margin:15; padding:0; color: @textColor;} " +
            "a {font-family:'gotham_bold'; color:#CB1C27 ; font-size: 14px;} " +
            "div {font-family:'gotham_medium'; font-size: 14px;} " +
            "h1 {font-family:'gotham_bold'; font-size: 16px;} " +
            "h2,h3 {font-family:'gotham_bold'; font-size: 14px;} " +
            "img { width: 100% !important; height: auto !important} " +
            "</style></head>" +
            "<body><h1>@title</h1><div><br/><br/>@content</div></body>";

    public static final String htmlHotSpot = "<head><style type='text/css'>" +
            " @font-face { font-family: 'gotham_medium'; src: url('file:///android_asset/fonts/Gotham-Medium.ttf');} " +
            "@font-face { font-family: 'gotham_bold'; src: url('file:///android_asset/fonts/Gotham-Bold.ttf');} " +
            "body{background-color: white; margin:15; padding:0;} " +
            "a {font-family:'gotham_bold'; color:#CB1C27 ; font-size: 14px;} " +
            "div {font-family:'gotham_medium'; color:black; font-size: 14px;} " +
            "h1 {font-family:'gotham_bold'; font-size: 18px;} " +
            "h2,h3 {font-family:'gotham_bold'; font-size: 14px;} " +
            "img { width: 100% !important; height: auto !important} " +
            "</style></head>" +
            "<body><h1>@name</h1><div>@content</div></body>";

    /**
     * Offers page: the h1 uses 14px, the same size as the body text.
     */
    public static final String htmlOffers = "<head><style type='text/css'> " +
            "@font-face { font-family: 'gotham_medium'; src: url('file:///android_asset/fonts/Gotham-Medium.ttf');} " +
            "@font-face { font-family: 'gotham_bold'; src: url('file:///android_asset/fonts/Gotham-Bold.ttf');} " +
            "body{background-color: white; margin:15; padding:0;} " +
            "a {font-family:'gotham_bold'; color:#CB1C27 ; font-size: 14px;} " +
            "div {font-family:'gotham_medium'; color:black; font-size: 14px;} " +
            "h1 {font-family:'gotham_bold'; font-size: 14px;} " +
            "h2,h3 {font-family:'gotham_bold'; font-size: 14px;} " +
            "img { width: 100% !important; height: auto !important} " +
            "</style></head>" +
            "<body><h1> @name</h1><div><br/><br/>@content</div></body>";

}
