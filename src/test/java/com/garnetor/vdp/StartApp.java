/*
 * Runs the whole start against preset devices and prints what the screens show, while still
 * asserting the end state. start first stores the devices read from a properties file, then runs
 * AppLaunch and finds the device tab's fragment. It waits up to 15 s for every listed device to
 * report status 2 and prints one line per row. The asserts come after the printing, so the output
 * appears even when a device stays offline, and finally closes the launch either way.
 */
package com.garnetor.vdp;

import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garnetor.konka.R;
import com.garnetor.vdp.bean.EdwinDevice;
import com.garnetor.vdp.db.TbDevice;
import com.garnetor.vdp.p2p.P2PMgr;
import com.garnetor.vdp.ui.aty.MainActivity;
import com.garnetor.vdp.ui.frag.HomeDevKJFrag;

import org.junit.Test;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The start command of the README: {@code mvn -B -q test -Dtest=StartApp}.
 *
 * It runs the app in Robolectric as Android starts it from the home screen: the package's
 * launcher intent opens LauncherAty, the service it starts (BridgeService) is created, and the
 * MainActivity it then opens is shown. The phone is taken to have added the devices the device
 * stand-in simulates (stubs/devices.properties, or the file named by -Dvdp.devices) before: they
 * are stored in the device table first, as the add-device screens store them. It waits until
 * they are online and prints what the screens show.
 */
public class StartApp extends VdpTestBase {

    @Test
    public void start() throws IOException {
        storeStandInDevices();

        AppLaunch launch = AppLaunch.run(app);
        try {
            print("Launcher screen: " + text(launch.launcher.get().findViewById(R.id.tv_version)));

            MainActivity main = launch.main.get();
            TabLayout tabs = main.findViewById(R.id.tab_main);
            StringBuilder titles = new StringBuilder();
            for (int i = 0; i < tabs.getTabCount(); i++) {
                titles.append(i == 0 ? "" : " | ").append(tabs.getTabAt(i).getText());
            }
            print("Main screen tabs: " + titles);

            // Keeps the last HomeDevKJFrag the fragment manager lists.
            HomeDevKJFrag frag = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeDevKJFrag) {
                    frag = (HomeDevKJFrag) f;
                }
            }
            final ListView list = frag.getView().findViewById(R.id.lv_dev);
            boolean online = waitFor(() -> allOnline(list), 15000);

            print("Device tab: " + text(frag.getView().findViewById(R.id.tv_welcome)));
            ListAdapter adapter = list.getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                EdwinDevice dev = (EdwinDevice) adapter.getItem(i);
                // getView with a null convertView builds a fresh row the way the list does, so its
                // status text can be read directly.
                View row = adapter.getView(i, null, list);
                print("  " + dev.getName() + " (" + dev.getDevId() + "): " + text(row.findViewById(R.id.tv_status)));
            }
            assertTrue("MainActivity is shown", MainActivity.isReady());
            assertTrue("the devices are online", online);
        } finally {
            launch.close();
        }
    }

    private static boolean allOnline(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // An empty adapter counts as not online, so the wait cannot pass before the list has been
        // filled.
        if (adapter.getCount() == 0) {
            return false;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            EdwinDevice dev = (EdwinDevice) adapter.getItem(i);
            if (P2PMgr.getInstance().getDevStatus(dev.getDevId()) != 2) {
                return false;
            }
        }
        return true;
    }

    /** The devices of the stand-in's device file, stored as the app stores added devices. */
    private static void storeStandInDevices() throws IOException {
        Properties props = new Properties();
        // -Dvdp.devices overrides the default path; a missing file throws an IOException and fails
        // the test.
        String path = System.getProperty("vdp.devices", "stubs/devices.properties");
        // Read through a UTF-8 reader because Properties.load on a raw stream would decode as
        // ISO-8859-1 and garble non-Latin device names.
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            props.load(in);
        }
        // For example, devices=front, back gives the keys front and back after trimming, whose
        // fields are front.id, front.name and so on. An empty devices value yields one empty key,
        // which the check below skips.
        for (String key : props.getProperty("devices", "").split(",")) {
            key = key.trim();
            String id = props.getProperty(key + ".id", "").trim();
            if (key.isEmpty() || id.isEmpty()) {
                continue;
            }
            EdwinDevice dev = new EdwinDevice();
            dev.setDevId(id);
            dev.setName(props.getProperty(key + ".name", "").trim());
            // Missing type, user and password default to 0, admin and admin; a type that is not a
            // whole number throws NumberFormatException.
            dev.setDevType(Integer.parseInt(props.getProperty(key + ".type", "0").trim()));
            dev.setDevUser(props.getProperty(key + ".user", "admin").trim());
            dev.setDevPwd(props.getProperty(key + ".pwd", "admin").trim());
            TbDevice.getInstance().addDevice(dev);
        }
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
