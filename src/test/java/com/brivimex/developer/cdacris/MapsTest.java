/*
 * Checks the advisory list, the traffic map and the fuel-station map, each reached from a Home
 * whose first sync has finished. Waiting for that sync makes the list counts and markers match the
 * server's seed. The map is checked as text, by flattening the map fragment's view through the
 * inherited texts helper.
 */
package com.brivimex.developer.cdacris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

public class MapsTest extends AppTestBase {
    private HomeActivity loadedHome() throws Exception {
        HomeActivity home = home();
        waitFor("the first load", () -> loaded(app().db), 20);
        return home;
    }

    /**
     * The GoogleMap used here renders a camera line, the open info window and one row per marker,
     * so their text is enough to see what the app drew.
     */
    private static String map(MapsActivity maps) {
        return texts(maps.getSupportFragmentManager().findFragmentById(R.id.map).getView());
    }

    @Test
    public void advisoriesListSectorsDialZonesAndOpenTheMapOnAMessage() throws Exception {
        HomeActivity home = loadedHome();
        click(home, R.id.Hazards);
        VmsMarkers vms = next(home, VmsMarkers.class);
        ExpandableListView list = vms.findViewById(R.id.vmslist);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // There are six groups, two zones and four sectors, in the same order as the stored list
        // box.
        assertEquals(6, adapter.getGroupCount());

        // Group 0 is the Islamabad North zone. Tapping its phone starts a dial intent for that
        // number, which is recorded on the application.
        TextView zonePhone = adapter.getGroupView(0, false, null, list).findViewById(R.id.LblContact);
        assertEquals("Ph:051-9261991", zonePhone.getText().toString());
        zonePhone.performClick();
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:051-9261991"), dial.getData());

        // Sector groups show their message count instead of a phone. The colour follows the
        // highest priority: Srinagar Highway's 2 gives orange, and Margalla Road's 3 gives red.
        TextView count = adapter.getGroupView(1, false, null, list).findViewById(R.id.LblContact);
        assertEquals("2 Messages", count.getText().toString());
        assertEquals(vms.getColor(R.color.ORANGE), count.getCurrentTextColor());
        count = adapter.getGroupView(2, false, null, list).findViewById(R.id.LblContact);
        assertEquals(Color.RED, count.getCurrentTextColor());
        // Park Road's only message is inactive, so it shows 0 Messages.
        count = adapter.getGroupView(5, false, null, list).findViewById(R.id.LblContact);
        assertEquals("0 Messages", count.getText().toString());

        // Group 4 is Islamabad Expressway, and its child 1 is the Koral Chowk message at 33.62,
        // 73.14, which becomes the camera target.
        list.expandGroup(4);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(4, 1));
        assertTrue(list.performItemClick(null, flat, 0));
        MapsActivity maps = next(vms, MapsActivity.class);
        String shown = map(maps);
        assertTrue(shown, shown.contains("Camera: 33.62, 73.14"));
        // Marker rows start with a bullet, and the open window holds the sector / zone title with
        // the message in capitals.
        assertTrue(shown, shown.contains("\u25CF Margalla Road / Islamabad North"));
        assertTrue(shown, shown.contains("Islamabad Expressway / Islamabad South\nONE LANE CLOSED AT KORAL CHOWK\n"));
    }

    @Test
    public void trafficMapShowsAdvisoriesAndTheSectionsAhead() throws Exception {
        HomeActivity home = loadedHome();
        click(home, R.id.Conggestion);
        MapsActivity maps = next(home, MapsActivity.class);
        String shown = map(maps);
        // Counting bullets gives five markers, one per active message.
        assertEquals(5, shown.split("\u25CF").length - 1);
        // Two fixes moving along G-11 to G-9 toward its end let the server tell the direction, so
        // the next section is G-9 to G-7. Its 2348 m at 60 km/h is 2348 / 16.67 ≈ 140.9 s, rounded
        // to 141, shown as 2 min, 21 sec.
        moveTo(33.6610, 72.9990);
        moveTo(33.6630, 73.0025);
        waitFor("the section info", () -> app().MYTraffic.Next_Section.length() > 0, 10);
        assertEquals("G-11 to G-9", app().MYTraffic.Current_Section);
        assertEquals("2 min, 21 sec", app().MYTraffic.Next_TravelTime);
        // The line joins the current section with its remaining time and the next section with its
        // full travel time.
        waitFor("the section line", () -> ((TextView) maps.findViewById(R.id.SectionInfo)).getText().toString()
                .equals("Current: G-11 to G-9 (1 min, 12 sec)\nNext: G-9 to G-7 (2 min, 21 sec)"), 3);
        assertEquals(View.VISIBLE, maps.findViewById(R.id.SectionInfo).getVisibility());

        // Leaving through Back clears the app's ShowTraffic flag.
        click(maps, R.id.Back);
        assertFalse(app().ShowTraffic);
    }

    @Test
    public void fuelStationsShowWithTheirInfoWindows() throws Exception {
        HomeActivity home = loadedHome();
        // Waiting until GlobalMarkers holds all five markers means the fuel map has them before it
        // opens.
        waitFor("the markers", () -> app().GlobalMarkers.size() == 5, 10);
        click(home, R.id.fuelStationBtn);
        MapsActivity maps = next(home, MapsActivity.class);
        // Child 0 of the map's ScrollView is its content, whose third child is the marker list,
        // after the camera line and the info window.
        ViewGroup markers = (ViewGroup) ((ViewGroup) ((ViewGroup) maps.getSupportFragmentManager()
                .findFragmentById(R.id.map).getView()).getChildAt(0)).getChildAt(2);
        // Only the three fuel stations are drawn, and the two police posts are left off.
        assertEquals("\u25CF PSO Fuel Station G-11\n\u25CF Shell Fuel Station Koral\n\u25CF Total Fuel Station Margalla\n",
                texts(markers));
        // Tapping the second row opens Shell's window, whose snippet is its description in
        // capitals.
        markers.getChildAt(1).performClick();
        assertTrue(map(maps).contains("Shell Fuel Station Koral\nPETROL, DIESEL, CNG\n"));
    }
}
