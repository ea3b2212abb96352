/*
 * Walks the camera settings pages the way a user reaches them, checking what each page shows and
 * what it sends to the camera. setUp stores the camera Front and keeps the camera object found for
 * its UID; each test sets that object's fields (alarm masks, image and record masks, card state,
 * time zone) before open(), and reads them after saving. open() starts the app, waits for the
 * camera to be online, signs in as admin and clicks a settings-menu row. page() then waits until
 * the given list has an adapter and the latest dialog has closed. Row state is read from the
 * adapters through checked() and field(), not from laid-out views.
 */
package com.dorratra.EasyN;

import static com.dorratra.EasyN.AppHarness.FRONT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.camera.Cameras;
import standin.camera.StandInCamera;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/** The settings pages, reached as a user does: setting tab, camera, sign-in, menu row. */
@RunWith(RobolectricTestRunner.class)
public class SettingPagesTest {
    private AppHarness app;
    /**
     * The camera answering for FRONT. Fields set before open() are what the page loads, and saved
     * pages change them.
     */
    private StandInCamera cam;

    @Before
    public void setUp() {
        app = new AppHarness();
        app.store("Front", FRONT, "12345678");
        cam = Cameras.find(FRONT);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Signs in to the camera's settings and opens the menu row; waits for the page's list. */
    private Activity open(int row, int builtList) {
        app.start();
        // Waits for the camera to be online before going to the settings tab.
        app.waitFor("connected", () -> CameraListActivity.DeviceList.get(0).Online);
        app.main.findViewById(R.id.activity_group_radioButton3).performClick();
        app.idle();
        // Row 0 of tab 3's camera list asks for the admin login in an alert dialog.
        click(app.screen(), R.id.lstCameraList, 0);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) login.findViewById(R.id.edtsupername)).setText("admin");
        ((EditText) login.findViewById(R.id.edtsuperpassword)).setText("admin");
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.waitFor("the settings menu", () -> app.screen() instanceof MainSettingActivity);
        click(app.screen(), R.id.mainlistview, row);
        return page(builtList);
    }

    private Activity page(int builtList) {
        // A page counts as ready once its list has an adapter and the latest dialog is no longer
        // showing.
        app.waitFor("the page", () -> app.screen().findViewById(builtList) != null
                && ((ListView) app.screen().findViewById(builtList)).getAdapter() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        return app.screen();
    }

    private static void click(Activity screen, int list, int position) {
        ListView view = (ListView) screen.findViewById(list);
        // A freshly made row view is passed, so the item listener runs without any layout.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    private void ok() {
        app.main.findViewById(R.id.btnSettingOK).performClick();
        app.idle();
    }

    private static Adapter adapter(Activity screen, int list) {
        return ((AdapterView<?>) screen.findViewById(list)).getAdapter();
    }

    /** The check state of a switch, check-box or choice row as it is drawn. */
    private static boolean checked(Activity screen, int list, int position) {
        Adapter adapter = adapter(screen, list);
        Object row = adapter.getItem(position);
        // Rows kept as maps with an img entry store their tick as a drawable id, with checkbox_on
        // meaning ticked. Other rows are drawn, and their switch or check box is read.
        if (row instanceof Map && ((Map<?, ?>) row).get("img") != null)
            return ((Map<?, ?>) row).get("img").equals(R.drawable.checkbox_on);
        View view = adapter.getView(position, null, (ListView) screen.findViewById(list));
        View mark = view.findViewById(R.id.itemswitch);
        if (mark == null)
            mark = view.findViewById(R.id.chkbox_list_item_photo2);
        return ((android.widget.Checkable) mark).isChecked();
    }

    private static String field(Activity screen, int list, String key) {
        // Reads the key from row 0 of the list only.
        return (String) ((Map<?, ?>) adapter(screen, list).getItem(0)).get(key);
    }

    private String text(int id) {
        return app.main.getString(id);
    }

    private String latestAlert() {
        // Empty when no alert has been shown yet.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : String.valueOf(org.robolectric.Shadows
                        .shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void phoneAlertsShowTheCameraWordAndOkSavesTheTicks() {
        // Set so the test can check that saving the phone page leaves the email mask unchanged.
        cam.emailAlarm = 0x02000001;
        Activity alerts = open(2, R.id.listviewitem2_1);
        assertEquals("Front door", field(alerts, R.id.listviewitem2_2, "content"));
        click(alerts, R.id.listviewitem2_1, 0);
        Activity phone = page(R.id.listviewitem2_2);
        assertTrue(checked(phone, R.id.listviewitem2_1, 0));
        assertEquals(View.VISIBLE, phone.findViewById(R.id.listviewitem2_2).getVisibility());
        assertEquals(6, adapter(phone, R.id.listviewitem2_2).getCount());
        // Of the six trigger rows, only the first starts ticked.
        boolean[] shown = new boolean[6];
        for (int i = 0; i < 6; i++)
            shown[i] = checked(phone, R.id.listviewitem2_2, i);
        assertTrue(java.util.Arrays.equals(new boolean[] { true, false, false, false, false, false },
                shown));

        // Unticking row 0 and ticking rows 1 and 5, then OK, must write 0xA2000000 to phoneAlarm
        // and keep emailAlarm at 0x02000001.
        click(phone, R.id.listviewitem2_2, 0);
        click(phone, R.id.listviewitem2_2, 1);
        click(phone, R.id.listviewitem2_2, 5);
        ok();
        app.waitFor("the alert page again", () -> app.screen() instanceof WarningNotifyActivity);
        assertEquals(0xA2000000, cam.phoneAlarm);
        assertEquals(0x02000001, cam.emailAlarm);
    }

    @Test
    public void phoneAlertsOnWithNoTriggerWarnsAfterSavingAndWithOnlyPowerLeave() {
        cam.phoneAlarm = 0;
        Activity alerts = open(2, R.id.listviewitem2_1);
        click(alerts, R.id.listviewitem2_1, 0);
        Activity phone = page(R.id.listviewitem2_2);
        // With phoneAlarm 0 the trigger list is hidden.
        assertEquals(View.GONE, phone.findViewById(R.id.listviewitem2_2).getVisibility());
        // Turning alerts on with no trigger and pressing OK saves 0x80000000, shows the
        // dialog_Set_Alarm warning and stays on the page.
        click(phone, R.id.listviewitem2_1, 0);
        ok();
        app.waitFor("the warning", () -> latestAlert().equals(text(R.string.dialog_Set_Alarm)));
        assertEquals(0x80000000, cam.phoneAlarm);
        assertTrue(app.screen() instanceof WarningNotifyNextPageActivity);

        // Ticking trigger 2 and saving gives 0x90000000 and returns to the alert page.
        click(phone, R.id.listviewitem2_2, 2);
        ok();
        app.waitFor("the alert page again", () -> app.screen() instanceof WarningNotifyActivity);
        assertEquals(0x90000000, cam.phoneAlarm);
    }

    @Test
    public void eachVideoSwitchSendsTheWholeMaskAndTheCameraKeepsIt() {
        cam.imageMask = 0x11C;
        Activity video = open(3, R.id.listviewitem2_2);
        assertEquals(text(R.string.image_quality_priority),
                field(video, R.id.listviewitem2_1, "content"));
        assertTrue(checked(video, R.id.listviewitem2_2, 0));
        assertTrue(checked(video, R.id.listviewitem2_2, 1));
        // With 0x11C switches 0 and 1 start on and switch 2 off.
        assertTrue(!checked(video, R.id.listviewitem2_2, 2));

        // Each switch saves at once, without OK. Switch 2 turns 0x11C into 0x11E (adding 2), then
        // switch 1 turns it into 0x116 (removing 8).
        click(video, R.id.listviewitem2_2, 2);
        app.waitFor("flip saved", () -> cam.imageMask == 0x11E);
        click(video, R.id.listviewitem2_2, 1);
        app.waitFor("microphone saved", () -> cam.imageMask == 0x116);

        // Reopening the page reads the camera again, and the switches must match 0x116.
        app.group().goBack();
        click(app.screen(), R.id.mainlistview, 3);
        app.waitFor("the page again", () -> app.screen() != video);
        Activity again = page(R.id.listviewitem2_2);
        app.waitFor("the camera's switches",
                () -> checked(again, R.id.listviewitem2_2, 2) && checked(again, R.id.listviewitem2_2, 0)
                        && !checked(again, R.id.listviewitem2_2, 1));
    }

    @Test
    public void aSwitchRowAddedAfterTheAdapterIsMadeIsDrawnFromItsContent() {
        // Rows added after the adapter is built must still be drawn: content "true" shows as a
        // ticked switch.
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        MySwitchAdapter adapter = new MySwitchAdapter(context, rows);
        HashMap<String, String> row = new HashMap<>();
        row.put("text", "Flip");
        row.put("content", "true");
        rows.add(row);
        adapter.notifyDataSetChanged();
        View view = adapter.getView(0, null, new ListView(context));
        assertTrue(((Checkable) view.findViewById(R.id.itemswitch)).isChecked());
    }

    @Test
    public void videoModeAndResolutionAreSavedAndTheRowShowsTheMode() {
        cam.imageMask = 0x0C;
        Activity video = open(3, R.id.listviewitem2_2);
        assertEquals(text(R.string.motion_image_detection),
                field(video, R.id.listviewitem2_1, "content"));
        // The mode row leads to a page with OK, where row 0 of both lists starts ticked for 0x0C.
        click(video, R.id.listviewitem2_1, 0);
        Activity next = page(R.id.listviewitem22_2);
        assertEquals(View.VISIBLE, app.main.findViewById(R.id.btnSettingOK).getVisibility());
        assertTrue(checked(next, R.id.listviewitem22_1, 0));
        assertTrue(checked(next, R.id.listviewitem22_2, 0));
        // Mode row 1 and resolution row 2 with OK must leave 0x0C + 16 + 96 = 124 in the mask. The
        // video page then shows image_quality_priority.
        click(next, R.id.listviewitem22_1, 1);
        click(next, R.id.listviewitem22_2, 2);
        assertTrue(!checked(next, R.id.listviewitem22_2, 0) && checked(next, R.id.listviewitem22_2, 2));
        ok();
        app.waitFor("the mask", () -> cam.imageMask == 0x0C + 16 + 96);
        assertTrue(app.screen() instanceof RealTimeVideSettingActivity);
        assertEquals(text(R.string.image_quality_priority),
                field(app.screen(), R.id.listviewitem2_1, "content"));
    }

    @Test
    public void sdRecordingShowsTheCameraBitsPollsTheCardAndOkSaves() {
        // With recordMask 3, row 0 of the first three lists starts ticked.
        cam.recordMask = 3;
        Activity rec = open(4, R.id.listviewitem4_4);
        assertTrue(checked(rec, R.id.listviewitem4_1, 0));
        assertTrue(checked(rec, R.id.listviewitem4_2, 0));
        assertTrue(checked(rec, R.id.listviewitem4_3, 0));
        assertEquals(text(R.string.sd_inserted), field(rec, R.id.listviewitem4_4, "content"));
        // A card change on the camera reaches the page without reopening it, through its polling.
        cam.sdState = StandInCamera.SD_FULL;
        app.waitFor("the poll", () -> text(R.string.sd_full)
                .equals(field(rec, R.id.listviewitem4_4, "content")));

        // Ticking row 1 of the third list and pressing OK saves 1 + 2 + 16 = 19.
        click(rec, R.id.listviewitem4_3, 1);
        ok();
        app.waitFor("saved", () -> cam.recordMask == 1 + 2 + 16);
        app.waitFor("the menu", () -> app.screen() instanceof MainSettingActivity);
    }

    @Test
    public void recyclingTickedThenRecordingOffAndOnAgainIsSaved() {
        cam.recordMask = 1;
        Activity rec = open(4, R.id.listviewitem4_4);
        // Recycling is ticked and recording switched off and on again; recycling stays ticked and
        // the mask 1 + 2 = 3 is saved.
        click(rec, R.id.listviewitem4_2, 0);
        click(rec, R.id.listviewitem4_1, 0);
        click(rec, R.id.listviewitem4_1, 0);
        assertTrue(checked(rec, R.id.listviewitem4_2, 0));
        ok();
        app.waitFor("the menu", () -> app.screen() instanceof MainSettingActivity);
        assertEquals(1 + 2, cam.recordMask);
    }

    @Test
    public void recordingCannotBeTurnedOnWithoutAUsableCard() {
        // With the card removed, turning recording on shows sd_removed, leaves it off and keeps
        // the third list hidden.
        cam.sdState = StandInCamera.SD_REMOVED;
        cam.recordMask = 0;
        Activity rec = open(4, R.id.listviewitem4_4);
        click(rec, R.id.listviewitem4_1, 0);
        assertEquals(text(R.string.sd_removed), latestAlert());
        assertTrue(!checked(rec, R.id.listviewitem4_1, 0));
        assertEquals(View.GONE, rec.findViewById(R.id.listviewitem4_3).getVisibility());

        // A damaged card, picked up by the poll, refuses it too, and OK then saves 0.
        cam.sdState = StandInCamera.SD_DAMAGED;
        app.waitFor("the poll", () -> text(R.string.sd_damage)
                .equals(field(rec, R.id.listviewitem4_4, "content")));
        click(rec, R.id.listviewitem4_1, 0);
        assertEquals(text(R.string.sd_damage), latestAlert());
        ok();
        app.waitFor("the menu", () -> app.screen() instanceof MainSettingActivity);
        assertEquals(0, cam.recordMask);
    }

    @Test
    public void dateAndTimeShowTheCameraZoneAndSendDaylightAndANewZone() {
        // Zone 39 must read "(GMT+02:00) Helsinki", and daylight saving starts off.
        cam.timeZone = 39;
        cam.dst = 0;
        Activity time = open(7, R.id.timeitem3_2);
        String[] zones = app.main.getResources().getStringArray(R.array.time_zone);
        assertEquals("(GMT+02:00) Helsinki", field(time, R.id.timeitem3_1, "text"));
        assertTrue(!checked(time, R.id.timeitem3_2, 0));
        // The page's clock runs in the camera's zone; only its HH:mm start is compared.
        SimpleDateFormat clock = new SimpleDateFormat("HH:mm");
        clock.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
        app.waitFor("the clock", () -> ((TextView) time.findViewById(R.id.txtTime)).getText()
                .toString().startsWith(clock.format(new Date())));

        // The daylight switch saves at once and leaves the zone alone.
        click(time, R.id.timeitem3_2, 0);
        app.waitFor("daylight saved", () -> cam.dst == 1);
        assertEquals(39, cam.timeZone);

        // Leaving the zone list with back saves nothing and hides the OK button again.
        click(time, R.id.timeitem3_1, 0);
        page(R.id.listview1_1);
        app.back(); // no OK
        app.waitFor("the page again", () -> app.screen() == time);
        assertEquals(View.GONE, app.main.findViewById(R.id.btnSettingOK).getVisibility());

        click(time, R.id.timeitem3_1, 0);
        Activity select = page(R.id.listview1_1);
        // The zone list holds all 86 zones.
        assertEquals(86, adapter(select, R.id.listview1_1).getCount());
        // Zone 68 with OK sends 68 and keeps the daylight value saved before; the row then shows
        // zones[68].
        click(select, R.id.listview1_1, 68);
        ok();
        app.waitFor("the new zone", () -> cam.timeZone == 68);
        assertEquals(1, cam.dst);
        app.waitFor("the page again", () -> app.screen() == time);
        assertEquals(zones[68], field(time, R.id.timeitem3_1, "text"));
    }

    /** Noon of the day in the zone (GMT+02:00) Helsinki, as the phone's clock gives it. */
    private static long noon(String day) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(TimeZone.getTimeZone("GMT+02:00"));
        // Epoch milliseconds of noon on that day at GMT+02:00.
        return format.parse(day + " 12:00").getTime();
    }

    @Test
    @Config(instrumentedPackages = "com.dorratra.EasyN") // the app then reads Robolectric's clock
    public void theDateShowsTheLastDayOfAMonthAsItIs() throws Exception {
        cam.timeZone = 39;
        // Set before open(), so the page starts on that day.
        SystemClock.setCurrentTimeMillis(noon("2023-01-31"));
        Activity time = open(7, R.id.timeitem3_2);
        // Month ends of 31 and 30 days, February in 2023 and in the leap year 2024, and a year's
        // end.
        for (String day : new String[] { "2023-01-31", "2023-02-28", "2023-04-30", "2024-02-29",
                "2024-12-31" }) {
            SystemClock.setCurrentTimeMillis(noon(day));
            // The page shows the date as yyyy/MM/dd.
            app.waitFor(day, () -> ((TextView) time.findViewById(R.id.txtDate)).getText().toString()
                    .equals(day.replace('-', '/')));
        }
    }
}
