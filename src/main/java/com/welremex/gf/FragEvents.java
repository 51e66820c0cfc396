/*
 * Builds a flat row list from GF.eventTypes, each type followed by its events, and shows it
 * through an inner adapter with two row kinds: type headers and clickable event rows. Tapping an
 * event fills an HTML template with its fields and swaps the list for a web view. Back swaps the
 * two views again, or, from the list, slides the screen out and hands control to MainActivity's
 * showMenu and hideFragment. animateIn runs once layout has given the bar and the content their
 * sizes, and animateOut plays the same slides in reverse.
 */
package com.welremex.gf;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welremex.gf.beans.Event;
import com.welremex.gf.beans.EventType;
import com.welremex.gf.beans.GF;
import com.welremex.gf.helpers.GFData;
import com.welremex.gf.helpers.GFHelper;

import java.util.ArrayList;
import java.util.List;

import kd.kdApp.kdlib.uiElements.KDImageView;

/**
 * Lists the events of GF.eventTypes under their type's name and shows a tapped event's page in a
 * web view. selectedEvent is null while the list is shown.
 */
public class FragEvents extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * showEvent and showList keep exactly one of lv and wv visible.
     */
    private ListView lv;
    private WebView wv;
    /**
     * handleBack reads this to choose between showList and animateOut.
     */
    private Event selectedEvent;

    // Rows of the list: an EventType is a header, an Event an event row
    private List<Object> rows;

    public FragEvents() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_events, container, false);

        // Rebuilt on each view creation, so the list shows GF.eventTypes as they are at that
        // moment, and a type with no events still adds its header; e.g. type A with events a1 and
        // a2 and type B with b1 give the five rows A, a1, a2, B, b1.
        rows = new ArrayList<>();
        for (EventType eventType : GF.eventTypes) {
            rows.add(eventType);
            rows.addAll(eventType.events);
        }
        // A recreated view always opens on the list, even if an event page was shown before.
        selectedEvent = null;

        ((TextView) view.findViewById(R.id.tv_events_title)).setText(getResources().getStringArray(R.array.menu)[0]);
        lv = view.findViewById(R.id.lv_events);
        lv.setAdapter(new EventsAdapter());
        lv.setOnItemClickListener(this);
        wv = view.findViewById(R.id.wv_events);
        view.findViewById(R.id.iv_events_back).setOnClickListener(this);
        view.findViewById(R.id.iv_events_schedule).setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        animateIn(v);
    }

    private class EventsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are never read; onItemClick finds its row by position.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types make the list recycle header and event views separately, so a
            // convertView passed to getView always has the layout of its row's type.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position) instanceof EventType ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Headers are disabled, so onItemClick only receives event rows and its cast to Event
            // holds.
            return getItemViewType(position) == 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            if (getItemViewType(position) == 0) {
                View itemView = convertView != null ? convertView : inflater.inflate(R.layout.item_event_type, parent, false);
                ((TextView) itemView.findViewById(R.id.tv_item_event_type)).setText(((EventType) getItem(position)).name);
                return itemView;
            }

            View itemView = convertView != null ? convertView : inflater.inflate(R.layout.item_event, parent, false);
            Event event = (Event) getItem(position);

            KDImageView iv = itemView.findViewById(R.id.iv_item_event);
            // The image URL is GFData.urlBase joined to event.image, so the event's image path
            // must be relative to that base.
            iv.shouldCacheOnDisk(true);
            iv.shouldCacheOnMemory(true);
            iv.setImageUrl(GFData.urlBase + event.image, GFData.GFPlaceholder, null);
            ((TextView) itemView.findViewById(R.id.tv_item_event_title)).setText(event.title);
            ((TextView) itemView.findViewById(R.id.tv_item_event_dates)).setText(
                    GFHelper.getFormatedDate(event.startDate, true) + "\n" + GFHelper.getFormatedDate(event.endDate, true));

            return itemView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showEvent((Event) rows.get(position));
    }

    /**
     * Swaps the list for the event's page.
     */
    private void showEvent(Event event) {
        // Every occurrence of each placeholder in GFData.htmlEvents is replaced; a null content
        // becomes empty, but the title goes in as is, and String.replace throws
        // NullPointerException on a null replacement.
        String html = GFData.htmlEvents
                .replace("@startDate", GFHelper.getFormatedDate(event.startDate, true))
                .replace("@endDate", GFHelper.getFormatedDate(event.endDate, true))
                .replace("@title", event.title)
                .replace("@content", event.content == null ? "" : event.content);
        // AppLauncher's printTexts reads this HTML back from the web view's shadow to print the
        // event's text.
        wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        wv.setVisibility(View.VISIBLE);
        lv.setVisibility(View.GONE);
        // Set last, so the next back press goes to showList.
        selectedEvent = event;
    }

    private void showList() {
        wv.setVisibility(View.GONE);
        // Loading about:blank drops the previous event's page from the hidden web view.
        wv.loadUrl("about:blank");
        lv.setVisibility(View.VISIBLE);
        selectedEvent = null;
    }

    /**
     * Slides the top bar down and the content in from the right, once their sizes are known.
     */
    private void animateIn(View parent) {

        final View vTop = parent.findViewById(R.id.ll_events_top);
        final View vContent = parent.findViewById(R.id.fl_events_content);

        // Heights and widths are zero before the first layout pass, so each slide waits for its
        // own view's global layout callback.
        vTop.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes each slide run once, not on every later
                // layout.
                vTop.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The bar starts its own height above its place, e.g. 120 px up for a 120 px bar,
                // and becomes visible as the slide starts.
                slide(vTop, new TranslateAnimation(0, 0, -vTop.getHeight(), 0), 300, View.VISIBLE, true);
            }
        });

        vContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The content starts one full width to the right and takes 500 ms, against the
                // bar's 300 ms.
                slide(vContent, new TranslateAnimation(vContent.getWidth(), 0, 0, 0), 500, View.VISIBLE, true);
            }
        });
    }

    /**
     * Slides both parts out, the reverse of animateIn, showing the menu again and hiding this
     * fragment when the content slide ends.
     */
    public void animateOut() {

        // Without a view there is nothing to animate, and the lookups below would fail.
        if (getView() == null) return;

        final View vTop = getView().findViewById(R.id.ll_events_top);
        final View vContent = getView().findViewById(R.id.fl_events_content);

        // The bar hides only when its slide ends, so it stays visible while it moves out.
        slide(vTop, new TranslateAnimation(0, 0, 0, -vTop.getHeight()), 300, View.INVISIBLE, false);

        // Built here rather than through slide because its start and end also drive MainActivity:
        // the menu is shown over the same 500 ms as the slide, and the fragment is hidden only
        // once the content is off screen.
        TranslateAnimation anim = new TranslateAnimation(0, vContent.getWidth(), 0, 0);
        anim.setDuration(500);
        anim.setInterpolator(new OvershootInterpolator(1.5f));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((MainActivity) getActivity()).showMenu(500);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                vContent.setVisibility(View.INVISIBLE);
                ((MainActivity) getActivity()).hideFragment();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        vContent.startAnimation(anim);
    }

    /**
     * Runs the slide on v and sets its visibility when the slide starts (atStart) or ends.
     */
    private void slide(final View v, TranslateAnimation anim, int duration, final int visibility, final boolean atStart) {
        // Both slides overshoot with tension 1.5, so a view passes its end point slightly before
        // settling.
        anim.setDuration(duration);
        anim.setInterpolator(new OvershootInterpolator(1.5f));
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Showing at the start makes a view visible as it slides in; hiding at the end
                // keeps it visible while it slides out.
                if (atStart) v.setVisibility(visibility);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!atStart) v.setVisibility(visibility);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        v.startAnimation(anim);
    }

    /**
     * Back returns from an event's page to the list, and from the list to the menu.
     */
    public void handleBack() {
        // selectedEvent is the only record of which of the two screens is shown.
        if (selectedEvent != null) {
            showList();
        } else {
            animateOut();
        }
    }

    @Override
    public void onClick(View v) {
        // Both image buttons share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.iv_events_back:
                handleBack();
                break;
            case R.id.iv_events_schedule:
                ((MainActivity) getActivity()).showSchedule();
                break;
        }
    }
}
