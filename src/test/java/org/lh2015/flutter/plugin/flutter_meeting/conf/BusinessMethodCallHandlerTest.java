/*
 * Drives conference entry and leaving through the Business channel and checks two things: the
 * immediate reply value, and the ordered events posted on conf/Business.Event. app.call results
 * already show the settled outcome. The second test instead pairs dart.invokeMethod with explicit
 * app.settle calls so it can observe the in-between entry states. The helpers read the App's
 * recorded events (names) and the BASE entry state (entryState), so every assertion looks at the
 * plugin from Dart's side.
 */
package org.lh2015.flutter.plugin.flutter_meeting.conf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.lh2015.flutter.plugin.flutter_meeting.conf.Session.BASE;
import static org.lh2015.flutter.plugin.flutter_meeting.conf.Session.BUSINESS;
import static org.lh2015.flutter.plugin.flutter_meeting.conf.Session.pb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import console.App;
import engine.conf.Conference;

@RunWith(RobolectricTestRunner.class)
public class BusinessMethodCallHandlerTest {
    /**
     * Event channel every event read in this class filters on.
     */
    private static final String EVENTS = "conf/Business.Event";

    /**
     * Keeps the events in arrival order, so comparing against a List checks both which events came
     * and their sequence; each event must be a Map carrying an "event" key.
     */
    private static List<Object> names(App app) {
        List<Object> names = new ArrayList<>();
        for (Object e : app.eventsOn(EVENTS)) {
            names.add(((Map<?, ?>) e).get("event"));
        }
        return names;
    }

    /**
     * Unboxes the reply straight to int, so a null reply would throw rather than fail an
     * assertion.
     */
    private static int entryState(App app) {
        return (int) app.dart.invokeMethod(App.channel(BASE), "getConfEntryState", null).value;
    }

    @Test
    public void entryConferenceEntersTheNamedConferenceAsTheSelfAttendee() {
        App app = Session.started();
        // The reply is only 0; the real outcome comes as seven events, whose exact order is
        // asserted next.
        assertEquals(0, app.call(BUSINESS, "entryConference", Session.options(1002, "review42", "ann", "Ann Lee")).value);
        assertEquals(List.of("onEntryConference", "onAddSelfAttendee", "onAttendeeOnline", "onAttendeeOnline",
                "onConfAttributeChangedNotify", "onConfRunStateChangedNotify", "onConfSyncStateChangedNotify"), names(app));
        // The first event carries the result code, and the second carries a buffer that pb turns
        // into JSON whose name matches the display name given in the options.
        assertEquals(0, ((Map<?, ?>) app.eventsOn(EVENTS).get(0)).get("result"));
        assertEquals("Ann Lee", pb(((Map<?, ?>) app.eventsOn(EVENTS).get(1)).get("buffer")).get("name").getAsString());

        // 2 is the entered state, per the state list on the next test.
        assertEquals(2, app.call(BASE, "getConfEntryState", null).value);
        assertEquals("ann", pb(app.call(BASE, "getSelfAttendee", null).value).get("account").getAsString());
        assertEquals("Ann Lee", pb(app.call(BASE, "getAttendee", "ann").value).get("name").getAsString());
        assertEquals("Erin Cho", pb(app.call(BASE, "getAttendee", "erin").value).get("name").getAsString());
        // An account not in the conference answers null rather than an error.
        assertNull(app.call(BASE, "getAttendee", "bob").value);
        assertEquals("Design review", pb(app.call(BASE, "getConfAttribute", null).value).get("name").getAsString());
        assertEquals("Chinese", pb(app.call(BASE, "getConfStartupOptions", null).value).get("language").getAsString());
        assertEquals(0, pb(app.call(BASE, "getConfRunState", null).value).get("flags").getAsInt());
        assertEquals(false, pb(app.call(BASE, "getConfSyncState", null).value).get("sync").getAsBoolean());

        // Passing true waits for the server's answer. onLeaveConference is therefore the eighth
        // event (index 7), right after the seven entry events.
        assertEquals(0, app.call(BUSINESS, "leaveConference", true).value);
        assertEquals(Map.of("event", "onLeaveConference", "result", 0), app.eventsOn(EVENTS).get(7));
        assertEquals(0, app.call(BASE, "getConfEntryState", null).value);
        // After leaving, the self attendee is still returned but with an empty account.
        assertEquals("", pb(app.call(BASE, "getSelfAttendee", null).value).get("account").getAsString());
    }

    // The entry states: 0 none, 1 entering, 2 entered, 3 leaving.
    @Test
    public void entryStateStepsThroughEnteringAndLeaving() {
        // A launched app refuses entry with NOT_STARTED as the reply value until BASE init and
        // CLIENT start have run.
        App app = Session.launched();
        assertEquals(Conference.NOT_STARTED, app.call(BUSINESS, "entryConference", Session.options(1001, "", "ann", "Ann")).value);
        app.call(BASE, "init", Map.of("color", 0));
        app.call(Session.CLIENT, "start", null);

        // Without settling, the server's answer is still pending, which keeps the state at 1
        // (entering).
        app.dart.invokeMethod(App.channel(BUSINESS), "entryConference", Session.options(1001, "", "ann", "Ann"));
        assertEquals(1, entryState(app));
        // A second entry during entering is refused with IN_CONFERENCE even for another conference
        // id, so entering already counts as being in a conference.
        assertEquals(Conference.IN_CONFERENCE, app.dart.invokeMethod(App.channel(BUSINESS), "entryConference",
                Session.options(1003, "quorum", "ann", "Ann")).value);
        app.settle();
        assertEquals(2, entryState(app));
        // The leave is sent without settling, so state 3 (leaving) stays visible until app.settle
        // delivers the answer.
        app.dart.invokeMethod(App.channel(BUSINESS), "leaveConference", true);
        assertEquals(3, entryState(app));
        app.settle();
        assertEquals(0, entryState(app));
        // With state back at 0, a second leave is refused outright.
        assertEquals(Conference.NOT_IN_CONFERENCE, app.call(BUSINESS, "leaveConference", true).value);

        // Not waiting for the server's answer leaves at once; the answer still comes.
        app.call(BUSINESS, "entryConference", Session.options(1001, "", "ann", "Ann"));
        // Marks how many events exist so only those arriving after the leave are compared.
        int before = app.eventsOn(EVENTS).size();
        app.dart.invokeMethod(App.channel(BUSINESS), "leaveConference", false);
        assertEquals(0, entryState(app));
        app.settle();
        // Exactly one onLeaveConference arrives once settled, even though the state was already 0.
        assertEquals(List.of("onLeaveConference"), names(app).subList(before, names(app).size()));
    }

    @Test
    public void aWrongPasswordOrAnUnknownConferenceIsRefused() {
        App app = Session.started();
        // "review" is not 1002's password and 1009 is not a conference; both replies are still 0,
        // so the refusal shows only in the event results.
        assertEquals(0, app.call(BUSINESS, "entryConference", Session.options(1002, "review", "ann", "Ann")).value);
        assertEquals(0, app.call(BUSINESS, "entryConference", Session.options(1009, "", "ann", "Ann")).value);
        assertEquals(List.of(Map.of("event", "onEntryConference", "result", Conference.WRONG_PASSWORD),
                Map.of("event", "onEntryConference", "result", Conference.NO_SUCH_CONFERENCE)), app.eventsOn(EVENTS));
        // A refused entry leaves the entry state at 0 and the conference attribute name empty.
        assertEquals(0, app.call(BASE, "getConfEntryState", null).value);
        assertEquals("", pb(app.call(BASE, "getConfAttribute", null).value).get("name").getAsString());
        // Outside a conference a request goes nowhere.
        assertEquals(Conference.NOT_IN_CONFERENCE, app.call(BUSINESS, "applySpeak", true).value);
        // The refused applySpeak posts no event, so the count stays at the two refusals.
        assertEquals(2, app.eventsOn(EVENTS).size());
    }
}
