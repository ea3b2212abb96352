/*
 * Checks the event list reached two ways: from the camera list's long-press menu and from the
 * notification that an event raises. setUp stores the Front and Garden cameras, starts the app
 * through AppHarness and waits until both are in DeviceList and online; tearDown stops the app.
 * Events are raised on the StandInCamera for a UID, and the list's texts are compared with the
 * types and times that camera recorded.
 */
package com.dorratra.EasyN;

import static com.dorratra.EasyN.AppHarness.FRONT;
import static com.dorratra.EasyN.AppHarness.GARDEN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.IOTC.AVIOCTRLDEFs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.camera.Cameras;
import standin.camera.StandInCamera;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {
    private AppHarness app;

    @Before
    public void setUp() {
        app = new AppHarness();
        app.store("Front", FRONT, "12345678");
        app.store("Garden", GARDEN, "garden88");
        app.start();
        app.waitFor("both cameras to connect", () -> CameraListActivity.DeviceList.size() == 2
                && CameraListActivity.DeviceList.get(0).Online
                && CameraListActivity.DeviceList.get(1).Online);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private String text(int id) {
        return app.main.getString(id);
    }

    // the event's time as the camera recorded it
    private static String time(byte[] event) {
        // Reads the first 8 bytes of the event as an STimeDay and formats it zero-padded, so a
        // month of 3 prints as 03, in year-month-day hour:minute:second order.
        AVIOCTRLDEFs.STimeDay t = new AVIOCTRLDEFs.STimeDay(Arrays.copyOf(event, 8));
        return String.format("%04d-%02d-%02d %02d:%02d:%02d", t.year, t.month, t.day, t.hour,
                t.minute, t.second);
    }

    private List<String> waitForText(android.app.Activity screen, String text) {
        // Polls the texts under the screen's decor view until one equals text, then returns all of
        // them so callers can check their order.
        app.waitFor(text, () -> AppHarness.texts(screen.getWindow().getDecorView()).contains(text));
        return AppHarness.texts(screen.getWindow().getDecorView());
    }

    // long-press the camera's row, then "View events" in the icon menu
    private EventListActivity viewEvents(int camera) {
        ListView rows = (ListView) app.screen().findViewById(R.id.lstCameraList);
        // Camera rows start at list position 2, so camera 0 is long-pressed at position 2; no row
        // view is passed.
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, camera + 2, camera + 2);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The third menu item must carry the View events text before it is clicked.
        assertEquals(text(R.string.ctxViewEvent), menu.getListView().getAdapter().getItem(2).toString());
        shadowOf(menu).clickOnItem(2);
        app.idle();
        return (EventListActivity) app.screen();
    }

    @Test
    public void viewEventsListsTheCamerasEventsNewestFirstOrTellsThereAreNone() {
        StandInCamera front = Cameras.find(FRONT);
        front.raiseEvent(1);
        // Two events are raised, the second with a combined value; the list must show the second
        // first, its two type texts joined by two spaces.
        front.raiseEvent(2 | 8);
        // Set beforehand so the test can check that opening the list clears it.
        CameraListActivity.DeviceList.get(0).bCanViewMessage = true;

        EventListActivity events = viewEvents(0);
        String sound = text(R.string.evttype_sound_detection) + "  "
                + text(R.string.evttype_motion_pass2);
        List<String> shown = waitForText(events, sound);
        // The four texts from the combined event's type onward must read type, time, type, time,
        // newest first.
        int at = shown.indexOf(sound);
        assertEquals(Arrays.asList(sound, time(front.events.get(1)),
                text(R.string.evttype_cammove_detection), time(front.events.get(0))),
                shown.subList(at, at + 4));
        assertEquals("Front", ((TextView) app.main.findViewById(R.id.txtTitle)).getText().toString());
        assertFalse(CameraListActivity.DeviceList.get(0).bCanViewMessage);

        app.back();
        assertTrue(app.screen() instanceof CameraListActivity);
        // Garden has raised no events, so its list shows the no-result text.
        waitForText(viewEvents(1), text(R.string.tips_search_event_no_result));
    }

    @Test
    public void theEventNotificationOpensTheCamerasEventsOnTheirOwn() {
        Cameras.find(FRONT).raiseEvent(4);
        NotificationManager manager =
                (NotificationManager) app.main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is awaited because it appears only after the camera's event reaches
        // the app.
        app.waitFor("the notification", () -> shadowOf(manager).getNotification(1) != null);
        Notification notification = shadowOf(manager).getNotification(1);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EventListActivity.class.getName(), intent.getComponent().getClassName());

        EventListActivity events =
                Robolectric.buildActivity(EventListActivity.class, intent).setup().get();
        assertNull(events.getParent());
        waitForText(events, text(R.string.evttype_power_detection));
    }
}
