/*
 * Robolectric tests that drive the client screen from launch through menu items and dialog
 * buttons, then check which activities and services the shadows recorded. The helpers launch a
 * fresh activity, open a menu dialog, click a button and idle the main looper, and read the next
 * started service's class name. Each getNext call on a shadow consumes one recorded intent, so
 * assertions read intents in the order they were issued.
 */
package master.ds.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bdmaster.vpn.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import app.servers.ServerListAdapter;
import master.ds.app.service.InjectorService;
import master.ds.app.service.UDPService;
import master.ds.app.service.VPNService;

@RunWith(RobolectricTestRunner.class)
public class OpenVPNClientTest {

    private static OpenVPNClient launch() {
        // setup runs create, start and resume, so the views and the menu exist.
        return Robolectric.buildActivity(OpenVPNClient.class).setup().get();
    }

    private static AlertDialog menuDialog(OpenVPNClient client, int item) {
        // Fails the test if the menu item was not handled; the dialog it opened is then the latest
        // one Robolectric recorded.
        assertTrue(shadowOf(client).clickMenuItem(item));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling lets work posted by the click finish before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedService(OpenVPNClient client) {
        return shadowOf(client).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void connectAsksForTheVpnPermissionThenStartsTheTunnelTheSwitchChose() {
        OpenVPNClient client = launch();
        client.findViewById(R.id.connect_button).performClick();
        // The first click finds no permission yet, so only the consent intent is started and no
        // service.
        IntentForResult asked = shadowOf(client).getNextStartedActivityForResult();
        assertEquals(OpenVPNClient.VPN_REQUEST, asked.requestCode);
        assertEquals(null, shadowOf(client).getNextStartedService());

        // From here on prepare reports the permission as granted, so the connectVpn call made from
        // onActivityResult goes through.
        ShadowVpnService.setPrepareResult(null);
        shadowOf(client).receiveResult(asked.intent, Activity.RESULT_OK, null);
        // With the switch still off, only the UDP service starts.
        assertEquals(UDPService.class.getName(), startedService(client));

        // Turning the switch on makes the next connect start the injector and then the VPN
        // service, in that order.
        client.findViewById(R.id.switch_button).performClick();
        client.findViewById(R.id.connect_button).performClick();
        assertEquals(InjectorService.class.getName(), startedService(client));
        assertEquals(VPNService.class.getName(), startedService(client));
    }

    @Test
    public void stopDialogStopsTheServicesAndOpensTheNextScreen() {
        OpenVPNClient client = launch();
        click(menuDialog(client, R.id.menu_stop), DialogInterface.BUTTON_POSITIVE);
        // Services are stopped in the order stopVpn issues them.
        assertEquals(UDPService.class.getName(), shadowOf(client).getNextStoppedService().getComponent().getClassName());
        assertEquals(VPNService.class.getName(), shadowOf(client).getNextStoppedService().getComponent().getClassName());
        assertEquals(InjectorService.class.getName(), shadowOf(client).getNextStoppedService().getComponent().getClassName());
        assertEquals("", shadowOf(client).getNextStartedActivity().getAction());
    }

    @Test
    public void exitDialogMinimisesInANewTaskOrIsDismissed() {
        OpenVPNClient client = launch();
        click(menuDialog(client, R.id.menu_exit), DialogInterface.BUTTON_NEUTRAL);
        // The neutral button starts an activity in a new task while the client stays open.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, shadowOf(client).getNextStartedActivity().getFlags());
        assertFalse(client.isFinishing());

        AlertDialog dialog = menuDialog(client, R.id.menu_exit);
        // The negative button only closes the dialog and starts nothing.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        assertEquals(null, shadowOf(client).getNextStartedActivity());
    }

    @Test
    public void importPicksAFileAndAFailedCopyShowsTheAlert() throws Exception {
        OpenVPNClient client = launch();
        AlertDialog dialog = menuDialog(client, R.id.menu_import);
        // The positive button opens the file picker under IMPORT_REQUEST.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        IntentForResult picker = shadowOf(client).getNextStartedActivityForResult();
        assertEquals(OpenVPNClient.IMPORT_REQUEST, picker.requestCode);

        // the config's hidden name is empty: the copy would overwrite the files folder and fails
        File picked = File.createTempFile("config", ".zip");
        // A small temp file gives the picker result a real URI to open.
        Files.write(picked.toPath(), new byte[] {1, 2, 3});
        // The copy fails, so a new alert carrying the import-failed message must be showing, not
        // the import dialog.
        shadowOf(client).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, alert);
        assertTrue(alert.isShowing());
        assertEquals(client.getString(R.string.import_failed), shadowOf(alert).getMessage());
    }

    @Test
    public void infoDialogIsShownFromTheImportDialog() {
        OpenVPNClient client = launch();
        AlertDialog dialog = menuDialog(client, R.id.menu_import);
        click(dialog, DialogInterface.BUTTON_NEUTRAL);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(dialog, info);
        assertTrue(info.isShowing());
        // The info dialog is identified by its app icon.
        assertEquals(R.drawable.app_icon, shadowOf(info).getIconId());
    }

    @Test
    public void warningAcceptShowsTheViewAndIsRememberedDeclineHidesIt() {
        OpenVPNClient client = launch();
        // With no flag stored, the warning view starts hidden.
        assertEquals(View.GONE, client.warningView.getVisibility());
        assertTrue(shadowOf(client).clickMenuItem(R.id.menu_warning));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Accept shows the view, closes the dialog and stores the flag.
        dialog.findViewById(R.id.accept_button).performClick();
        assertEquals(View.VISIBLE, client.warningView.getVisibility());
        assertFalse(dialog.isShowing());
        // Launching a second activity checks that the flag was persisted, not just applied to this
        // view.
        assertEquals(View.VISIBLE, launch().warningView.getVisibility());

        assertTrue(shadowOf(client).clickMenuItem(R.id.menu_warning));
        // Decline hides the view and clears the stored flag, so a new activity also hides it.
        ShadowDialog.getLatestDialog().findViewById(R.id.decline_button).performClick();
        assertEquals(View.GONE, client.warningView.getVisibility());
        assertEquals(View.GONE, launch().warningView.getVisibility());
    }

    @Test
    public void networkRowShowsTheNetworkOfAJsonItem() throws Exception {
        OpenVPNClient client = launch();
        // the item's keys are the hidden (empty) names the adapter reads
        List<JSONObject> items = Collections.singletonList(new JSONObject().put("", "Zain 4G"));
        // getView is called directly with a null convertView, so a new row is inflated.
        View row = new ServerListAdapter(client, (List) items).getView(0, null, new FrameLayout(client));
        assertEquals("Zain 4G", ((TextView) row.findViewById(R.id.networks)).getText().toString());
        // The letter view holds the first character of the network name.
        assertEquals("Z", ((TextView) row.findViewById(R.id.network_textview)).getText().toString());
        ImageView icon = row.findViewById(R.id.network_icon);
        // Checks which drawable resource the icon was created from.
        assertEquals(R.drawable.ic_data, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
